/*
 * Drives sign-up through the screens under Robolectric, using helpers from AccountTestBase. Each
 * test starts at the login screen, reaches the register form through fill and submits it. Accepted
 * sign-ups are then checked three ways: the profile the server returns, the local_login
 * preferences, and the screens that follow. Refused sign-ups must show a toast, keep the form open
 * and start no activity. Addresses and nicknames are made unique per test because accounts stay on
 * the server between tests.
 */
package com.sunny.test.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.main.MainActivity;
import com.me.activity.InformationPerfectActivity;
import com.me.activity.LoginActivity;
import com.me.activity.RegisterActivity;
import com.me.activity.SetHeightActivity;
import com.sunny.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AccountTestBase {

	/**
	 * Fills the form and picks the female radio button, but does not submit, so callers can add an
	 * avatar or press register themselves.
	 */
	private RegisterActivity fill(String nickname, String email, String password) {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.register_but);
		RegisterActivity reg = next(RegisterActivity.class);
		type(reg, R.id.register_Name_et, nickname);
		type(reg, R.id.register_accounts_et, email);
		type(reg, R.id.register_password_et, password);
		click(reg, R.id.ridio_female);
		return reg;
	}

	/** Register with a photo, complete the profile (height, birthday) and land on the main screen. */
	@Test
	public void registerCompleteProfileAndStart() throws Exception {
		String email = uniqueEmail("reg");
		// The space splits the nickname into the first name and surname that the profile screen
		// shows, as checked below.
		String nick = "Ann " + uniqueNick("Reg");
		RegisterActivity reg = fill(nick, email, "secret12");
		pickAvatar(reg);
		click(reg, R.id.register_btn);
		ActivityController<InformationPerfectActivity> infoC = nextController(InformationPerfectActivity.class);
		InformationPerfectActivity info = infoC.get();
		// Moving on finishes the form, so going back cannot return to it.
		assertTrue(reg.isFinishing());
		JSONObject server = serverProfile(email, "secret12");
		assertEquals(nick, server.getString("nickname"));
		assertEquals("1", server.getString("gender"));
		assertTrue(server.getString("image").endsWith(".jpg"));
		// The stored image path must equal the server's, a restart-login flag of 1 is kept, and no
		// password is saved on the device.
		assertEquals(server.getString("image"), prefs("local_login").getString("image_local", ""));
		assertEquals(1, prefs("local_login").getInt("restart_login_local", 0));
		assertFalse(prefs("local_login").contains("password_local"));
		assertEquals("Ann", text(info, R.id.register_Name_et));
		assertEquals(nick.split(" ")[1], text(info, R.id.register_Surname_et));
		assertEquals("01/01/1990", text(info, R.id.birtoday_tv));

		click(info, R.id.height_linear);
		// The profile screen is paused while the height screen is in front and resumed after it
		// finishes, so the saved height is shown on its return.
		infoC.pause();
		SetHeightActivity height = next(SetHeightActivity.class);
		// The offset 181 - 91 = 90 selects 181 cm, as the assertion below confirms, so the wheel's
		// first entry is 91.
		wheel(height, R.id.measureSettingWeightPickerView1, 181 - 91);
		click(height, R.id.measure_detail_setting_btn);
		waitFor("height saved", height::isFinishing);
		infoC.resume();
		assertEquals("181 cm", text(info, R.id.height_tv));

		// Choosing a birthday is enough to open the main screen. The label reads dd/MM/yyyy, while
		// the server keeps yyyy-MM-dd.
		pickBirthday(info, 1985, 7, 14);
		assertEquals("14/07/1985", text(info, R.id.birtoday_tv));
		MainActivity main = next(MainActivity.class);
		server = serverProfile(email, "secret12");
		assertEquals("1985-07-14", server.getString("birthday"));
		assertEquals("181", server.getString("height"));
		assertEquals(nick, text(main, R.id.uesr_name));
	}

	/** Confirming the profile saves an edited surname and gender before the main screen opens. */
	@Test
	public void confirmSavesTheEditedNameAndGender() throws Exception {
		String email = uniqueEmail("conf");
		click(fill(uniqueNick("Bo"), email, "secret12"), R.id.register_btn);
		InformationPerfectActivity info = next(InformationPerfectActivity.class);
		// The new nickname keeps the first name shown and swaps in a fresh unique surname.
		String nick = text(info, R.id.register_Name_et) + " " + uniqueNick("Lee");
		type(info, R.id.register_Surname_et, nick.split(" ")[1]);
		// Male is stored on the server as gender "0"; female, in the first test, is "1".
		click(info, R.id.ridio_male);
		click(info, R.id.confirm_btn);
		MainActivity main = next(MainActivity.class);
		JSONObject server = serverProfile(email, "secret12");
		assertEquals(nick, server.getString("nickname"));
		assertEquals("0", server.getString("gender"));
		assertEquals(nick, text(main, R.id.uesr_name));
	}

	@Test
	public void registeredAddressIsRefused() throws Exception {
		String email = uniqueEmail("taken");
		// The address is registered directly at the server first, so the form's submit meets an
		// existing account.
		registerAtServer(email, "secret12", uniqueNick("Tak"));
		RegisterActivity reg = fill(uniqueNick("New"), email, "secret12");
		click(reg, R.id.register_btn);
		waitForToast(R.string.already_bind);
		assertFalse(reg.isFinishing());
		// Nothing was launched, so the refusal kept the user on the form.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** A nickname the server refuses (too long, or taken) after the account is made shows its own message. */
	@Test
	public void refusedNicknameShowsItsMessage() throws Exception {
		String taken = uniqueNick("Taken");
		registerAtServer(uniqueEmail("other"), "secret12", taken);
		// Each case pairs a nickname with its expected message: "N" plus 40 x's (41 characters)
		// for the length check, and a nickname another account already uses.
		String[][] cases = { { "N" + "x".repeat(40), app.getString(R.string.nickname_check_Fail) },
				{ taken, app.getString(R.string.nickname_already_exists) } };
		for (String[] c : cases) {
			// A fresh address for each case, so only the nickname can cause the refusal.
			RegisterActivity reg = fill(c[0], uniqueEmail("nick"), "secret12");
			click(reg, R.id.register_btn);
			waitForToast(c[1]);
			assertFalse(reg.isFinishing());
			assertNull(shadowOf(app).getNextStartedActivity());
		}
	}
}
