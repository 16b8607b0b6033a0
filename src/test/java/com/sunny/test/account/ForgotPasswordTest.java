/*
 * Drives the forgot-password screen against the backend and reads mailed codes from the server
 * log. One case resets a password and checks how the login screen behaves afterwards. The other
 * walks the refusals in order: empty field, unknown address, wrong code and no network, ending
 * with the server still holding the old password.
 */
package com.sunny.test.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.main.MainActivity;
import com.me.activity.ForgotPasswordActivity;
import com.me.activity.LoginActivity;
import com.sunny.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest extends AccountTestBase {

	/** The code the stand-in "mailed" (its log is the mailbox). */
	private static String mailedCode(String email) throws Exception {
		// Each line is checked in order, and a later match overwrites an earlier one, so the
		// newest code sent to the address wins; the code is the last space-separated word of the
		// line.
		List<String> log = Files.readAllLines(Paths.get("stubs/server/work/server.log"), StandardCharsets.UTF_8);
		String code = null;
		for (String line : log) {
			int i = line.indexOf("verification code for " + email + ": ");
			if (i >= 0) {
				code = line.substring(line.lastIndexOf(' ') + 1);
			}
		}
		// Fails the calling test when the log holds no code for the address.
		assertNotNull("no code mailed to " + email, code);
		return code;
	}

	private ForgotPasswordActivity openFromLogin() {
		click(open(LoginActivity.class), R.id.forget_password);
		return next(ForgotPasswordActivity.class);
	}

	/** Code by mail, new password; the login screen then offers it, the old password fails, the new one works. */
	@Test
	public void resetPasswordThenLogIn() throws Exception {
		String email = uniqueEmail("forgot");
		registerAtServer(email, "oldpass1", uniqueNick("Fo"));
		ForgotPasswordActivity fp = openFromLogin();
		type(fp, R.id.forgotpassword_emails, email);
		click(fp, R.id.forgotpassword_send);
		waitForToast(R.string.send_successful);
		// After a successful send the send button stays disabled.
		assertFalse(fp.findViewById(R.id.forgotpassword_send).isEnabled());
		type(fp, R.id.forgotpassword_validation_code, mailedCode(email));
		type(fp, R.id.forgotpassword_password, "newpass1");
		click(fp, R.id.forgotpassword_Change_the_password);
		waitForToast(R.string.Change_successfully);
		assertTrue(fp.isFinishing());

		// A fresh login screen comes up filled with the address and the new password.
		LoginActivity login = open(LoginActivity.class);
		assertEquals(email, text(login, R.id.lgoin_accounts));
		assertEquals("newpass1", text(login, R.id.login_password));
		type(login, R.id.login_password, "oldpass1");
		click(login, R.id.login_btn);
		waitForToast(R.string.wrong_password);
		type(login, R.id.login_password, "newpass1");
		click(login, R.id.login_btn);
		next(MainActivity.class);
	}

	/** Wrong code, unknown address, empty field and no network are refused with their message; the password stays. */
	@Test
	public void refusedResetsShowTheirMessage() throws Exception {
		String email = uniqueEmail("badcode");
		registerAtServer(email, "oldpass1", uniqueNick("Bc"));
		ForgotPasswordActivity fp = openFromLogin();
		// Nothing has been typed yet, so the empty-field message comes first.
		click(fp, R.id.forgotpassword_send);
		waitForToast(R.string.all_info);
		type(fp, R.id.forgotpassword_emails, uniqueEmail("nobody"));
		click(fp, R.id.forgotpassword_send);
		waitForToast(R.string.user_does_not_exist);

		type(fp, R.id.forgotpassword_emails, email);
		click(fp, R.id.forgotpassword_send);
		waitForToast(R.string.send_successful);
		// Picks a six-digit code that surely differs from the mailed one.
		String wrong = mailedCode(email).equals("000000") ? "111111" : "000000";
		type(fp, R.id.forgotpassword_validation_code, wrong);
		type(fp, R.id.forgotpassword_password, "newpass1");
		click(fp, R.id.forgotpassword_Change_the_password);
		waitForToast(R.string.Verification_code_error);

		// Clears the last toast so that an earlier message cannot satisfy the next wait.
		ShadowToast.reset();
		type(fp, R.id.forgotpassword_validation_code, mailedCode(email));
		// With no active network the change must be refused and the screen must stay open.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(fp, R.id.forgotpassword_Change_the_password);
		waitForToast(R.string.network_close);
		assertFalse(fp.isFinishing());
		// The server still holds the old password.
		assertEquals("oldpass1", serverProfile(email, "oldpass1").getString("password"));
	}
}
