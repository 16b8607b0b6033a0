/*
 * Changes a logged-in user's profile through the detail screen and checks both the screen and the
 * server's copy. Each case registers a fresh account with the password secret1, logs in, and opens
 * the detail screen from the main menu. Height and weight go through their own wheel screens while
 * the detail controller is paused. The locale is saved at construction and restored after each
 * test, because one case switches to a comma-decimal locale.
 */
package com.sunny.test.account;

import static com.sunny.test.Backend.enc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.RadioButton;

import com.main.MainActivity;
import com.me.activity.LoginActivity;
import com.me.activity.SetHeightActivity;
import com.me.activity.SetWeightActivity;
import com.me.activity.SplashActivity;
import com.me.activity.UserDetailInfoActivity;
import com.sunny.R;
import com.utils.SetupUtil;
import com.utils.Utility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AccountTestBase {

	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	private ActivityController<UserDetailInfoActivity> profileFromMenu(MainActivity main) {
		click(main, R.id.circularImageView1);
		return nextController(UserDetailInfoActivity.class);
	}

	/**
	 * Polls the server profile, logging in with secret1 each round, until the field equals the
	 * value; the checked exception is rethrown unchecked because BooleanSupplier cannot throw.
	 */
	private void waitForServer(String what, String email, String field, String value) {
		waitFor(what, () -> {
			try {
				return value.equals(serverProfile(email, "secret1").getString(field));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** Gender, birthday, photo and nickname are saved as they are changed and shown again on the next visit. */
	@Test
	public void profileChangesAreSavedAndShownAgain() throws Exception {
		String email = uniqueEmail("profile");
		registerAtServer(email, "secret1", uniqueNick("Pro"));
		// Stores a settings value of "abc" on the server beforehand, which the login must copy
		// into settings_local.
		post("https://oldapi.vendor.example/interface/user.php?method=savedetail", "uid="
				+ serverProfile(email, "secret1").getString("uid") + "&username=" + enc(email)
				+ "&json=" + enc("{\"settings\":\"abc\"}"));
		ActivityController<MainActivity> main = logIn(email, "secret1");
		UserDetailInfoActivity detail = profileFromMenu(main.get()).get();
		assertEquals(email, text(detail, R.id.emali_tv));
		// A new account shows the birthday 01/01/1990 and male.
		assertEquals("01/01/1990", text(detail, R.id.birtoday_tv));
		assertTrue(((RadioButton) detail.findViewById(R.id.ridio_male)).isChecked());

		click(detail, R.id.ridio_female);
		waitForServer("gender", email, "gender", "1");
		// Sets wheel indices 88, 1 and 28, which gives the leap day 29 February 1988; the screen
		// shows it day first, and the server keeps it as 1988-02-29.
		pickBirthday(detail, 1988, 2, 29);
		assertEquals("29/02/1988", text(detail, R.id.birtoday_tv));
		waitForToast(R.string.save_success);
		pickAvatar(detail);
		waitForToast(R.string.update_success);
		String image = serverProfile(email, "secret1").getString("image");
		assertTrue(image.endsWith(".jpg"));
		assertEquals(image, prefs("local_login").getString("image_local", ""));
		String nick = uniqueNick("Renamed");
		type(detail, R.id.register_Name_et, nick);
		// Leaving the screen is what saves the typed nickname.
		click(detail, R.id.back_btn);
		assertTrue(detail.isFinishing());
		waitForServer("nickname", email, "nickname", nick);
		assertEquals("abc", prefs("local_login").getString("settings_local", null));

		// Pausing and resuming the main screen makes it show the new nickname.
		main.pause().resume();
		assertEquals(nick, text(main.get(), R.id.uesr_name));
		detail = profileFromMenu(main.get()).get();
		assertEquals(nick, text(detail, R.id.register_Name_et));
		assertTrue(((RadioButton) detail.findViewById(R.id.ridio_female)).isChecked());
		assertEquals("29/02/1988", text(detail, R.id.birtoday_tv));
		assertEquals("1988-02-29", serverProfile(email, "secret1").getString("birthday"));
	}

	/** Height and weight from their wheels, first in metric units, then in imperial ones. */
	@Test
	public void heightAndWeightInMetricAndImperial() throws Exception {
		String email = uniqueEmail("body");
		registerAtServer(email, "secret1", uniqueNick("Bo"));
		ActivityController<UserDetailInfoActivity> c = profileFromMenu(logIn(email, "secret1").get());
		UserDetailInfoActivity detail = c.get();
		assertEquals("170 cm", text(detail, R.id.height_tv));
		assertEquals("60 kg", text(detail, R.id.weight_tv));

		// Wheel indices count from each wheel's lowest value: 175 - 91 = 84 picks 175 cm, and -1
		// leaves the second wheel alone.
		setHeight(c, "cm", 175 - 91, -1);
		// Index 52 picks 72 kg, and tenths index 5 adds .5, giving 72.5 kg.
		setWeight(c, "kg", 72 - 20, 5);
		assertEquals("175 cm", text(detail, R.id.height_tv));
		assertEquals("72.5 kg", text(detail, R.id.weight_tv));
		assertEquals("175", serverProfile(email, "secret1").getString("height"));
		assertEquals("72.5", serverProfile(email, "secret1").getString("weight"));

		new SetupUtil(app).setEnglishUnit();
		c.pause().resume();
		// The same values in imperial units: 175 cm is shown as 5'9'' and 72.5 kg as 159.8 lbs
		// (72.5 × 2.2046 ≈ 159.83).
		assertEquals("5'9'' ft", text(detail, R.id.height_tv));
		assertEquals("159.8 lbs", text(detail, R.id.weight_tv));
		// Index 3 on a wheel starting at 3 ft gives 6 ft, 0 inches; 72 in × 2.54 = 182.88, stored
		// as 183 cm.
		setHeight(c, "ft", 6 - 3, 0);
		// 160.0 lbs is stored as 72.6 kg (160 / 2.2046 ≈ 72.57), which shows back as 160.1 lbs
		// (72.6 × 2.2046 ≈ 160.06).
		setWeight(c, "lbs", 160 - 44, 0);
		assertEquals("6'0'' ft", text(detail, R.id.height_tv));
		assertEquals("160.1 lbs", text(detail, R.id.weight_tv));
		assertEquals("183", serverProfile(email, "secret1").getString("height"));
		assertEquals("72.6", serverProfile(email, "secret1").getString("weight"));
	}

	private void setHeight(ActivityController<UserDetailInfoActivity> c, String unit, int first, int inches) {
		click(c.get(), R.id.height_linear);
		// Pauses the detail screen while the wheel screen is in front and resumes it after the
		// save, so that its resume redraws the new value.
		c.pause();
		SetHeightActivity h = next(SetHeightActivity.class);
		assertEquals(unit, text(h, R.id.height_unit_tv));
		wheel(h, R.id.measureSettingWeightPickerView1, first);
		if (inches >= 0) {
			wheel(h, R.id.measureSettingWeightPickerView2, inches);
		}
		click(h, R.id.measure_detail_setting_btn);
		waitFor("height saved", h::isFinishing);
		c.resume();
	}

	private void setWeight(ActivityController<UserDetailInfoActivity> c, String unit, int whole, int tenths) {
		click(c.get(), R.id.weight_linear);
		c.pause();
		SetWeightActivity w = next(SetWeightActivity.class);
		assertEquals(unit, text(w, R.id.weight_unit_tv));
		wheel(w, R.id.measureSettingWeightPickerView1, whole);
		wheel(w, R.id.measureSettingWeightPickerView2, tenths);
		click(w, R.id.measure_detail_setting_btn);
		waitFor("weight saved", w::isFinishing);
		c.resume();
	}

	/** In a locale with a decimal comma the imperial weight screen opens and still sends "72.6". */
	@Test
	public void imperialWeightInACommaLocale() throws Exception {
		String email = uniqueEmail("komma");
		registerAtServer(email, "secret1", uniqueNick("Ko"));
		new SetupUtil(app).setEnglishUnit();
		// The German locale formats decimals with a comma; the value sent and kept must still use
		// a point.
		Locale.setDefault(Locale.GERMANY);
		ActivityController<UserDetailInfoActivity> c = profileFromMenu(logIn(email, "secret1").get());
		setWeight(c, "lbs", 160 - 44, 0);
		assertEquals("72.6", serverProfile(email, "secret1").getString("weight"));
		assertEquals("72.6", Utility.PERSON.getWeight());
	}

	/** Log out from the profile: back to the login screen, and the next start asks to log in again. */
	@Test
	public void logOutForgetsTheLogin() throws Exception {
		String email = uniqueEmail("bye");
		registerAtServer(email, "secret1", uniqueNick("Bye"));
		UserDetailInfoActivity detail = profileFromMenu(logIn(email, "secret1").get()).get();
		click(detail, R.id.logout_tv);
		// Confirms the logout dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.outLogin_confirm_btn).performClick();
		next(LoginActivity.class);
		assertTrue(detail.isFinishing());
		assertFalse(Utility.isLogin);
		// Defaults of 1 and "x" make these checks prove the values were written, not just missing.
		assertEquals(0, prefs("local_login").getInt("restart_login_local", 1));
		assertEquals("", prefs("local_login").getString("uid_local", "x"));

		open(SplashActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		next(LoginActivity.class);
		assertFalse(Utility.isLogin);
	}
}
