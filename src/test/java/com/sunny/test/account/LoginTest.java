/*
 * Logs in through the real screens against the backend and checks what the app remembers. The
 * cases cover the full start from splash with a remembered second start, entering as a guest, each
 * refused login with its own message, and a password made of form-special characters.
 */
package com.sunny.test.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.main.MainActivity;
import com.me.activity.LoginActivity;
import com.me.activity.SplashActivity;
import com.sunny.R;
import com.utils.Utility;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AccountTestBase {

	/** From the start: login screen, log in, main screen with the profile in the menu; the next start skips the login. */
	@Test
	public void logInFromTheStartIsRemembered() throws Exception {
		String email = uniqueEmail("login");
		JSONObject user = registerAtServer(email, "secret1", uniqueNick("Lia"));
		open(SplashActivity.class);
		// Four seconds of looper time let the splash screen move on to the login screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		LoginActivity login = next(LoginActivity.class);
		// The spaces around the address are typed on purpose; the login still succeeds with them.
		type(login, R.id.lgoin_accounts, " " + email + " ");
		type(login, R.id.login_password, "secret1");
		click(login, R.id.login_btn);
		MainActivity main = next(MainActivity.class);
		assertTrue(login.isFinishing());
		assertTrue(Utility.isLogin);
		// The restart flag and uid are saved, so a later start can log in by itself.
		assertEquals(1, prefs("local_login").getInt("restart_login_local", 0));
		assertEquals(user.getString("uid"), prefs("local_login").getString("uid_local", ""));
		assertEquals(user.getString("nickname"), text(main, R.id.uesr_name));
		waitFor("avatar", () -> Utility.PERSON.getPhoto_bitmap() != null);

		// Clears the in-memory login only and keeps the preferences, as a new process start would.
		Utility.isLogin = false;
		Utility.PERSON = null;
		open(SplashActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		next(MainActivity.class);
		assertTrue(Utility.isLogin);
		assertEquals(user.getString("uid"), Utility.PERSON.getUid());
	}

	@Test
	public void skipEntersAsGuest() {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.no_sign_in_tv);
		MainActivity main = next(MainActivity.class);
		assertTrue(login.isFinishing());
		assertFalse(Utility.isLogin);
		// Records open only for a logged-in user, so a guest is sent to the login screen.
		click(main, R.id.main_myrecords);
		next(LoginActivity.class);
	}

	/** Each refusal has its own message; the local checks send nothing and keep the user logged out. */
	@Test
	public void refusedLoginsShowTheirMessage() throws Exception {
		String email = uniqueEmail("refused");
		registerAtServer(email, "secret1", uniqueNick("Ref"));
		LoginActivity login = open(LoginActivity.class);
		// Each row holds the typed account, the password and the expected toast: server refusals
		// first, then the local checks on address form, length and empty input.
		String[][] cases = {
				{ email, "wrong12", app.getString(R.string.wrong_password) },
				{ uniqueEmail("nobody"), "secret1", app.getString(R.string.user_does_not_exist) },
				{ "someone", "secret1", app.getString(R.string.login_username_not_email) },
				{ "a", "secret1", app.getString(R.string.username_small) },
				{ email, "12345", app.getString(R.string.password_small) },
				{ "  ", "secret1", app.getString(R.string.all_info) } };
		for (String[] c : cases) {
			// Resetting for each case keeps the previous row's toast from matching.
			ShadowToast.reset();
			type(login, R.id.lgoin_accounts, c[0]);
			type(login, R.id.login_password, c[1]);
			click(login, R.id.login_btn);
			waitForToast(c[2]);
		}
		assertFalse(Utility.isLogin);
		// None of the attempts started a screen.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(0, prefs("local_login").getInt("restart_login_local", 0));
	}

	/** Passwords are sent form-encoded: "+", "&", "=" and "%" reach the server as typed; none is kept on the device. */
	@Test
	public void passwordWithFormCharactersLogsIn() throws Exception {
		String email = uniqueEmail("plus");
		registerAtServer(email, "a+b&c=d%e", uniqueNick("Pl"));
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.lgoin_accounts, email);
		type(login, R.id.login_password, "a+b&c=d%e");
		click(login, R.id.login_btn);
		next(MainActivity.class);
		// The password is not stored in the saved-login preferences.
		assertFalse(prefs("local_login").contains("password_local"));
	}
}
