/*
 * Checks the splash screen's start paths. Privacy consent is asked once and remembered in the
 * privacy_setting preferences, and refusing it finishes the app. A saved login in local_login
 * leads to the main screen with its side menu, and a guest's Start Workout offers login instead.
 * Each test builds activities with Robolectric and advances the main looper by hand, since nothing
 * on it runs otherwise.
 */
package com.sunny.test.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.dialog.OpenNoLoginSportDialog;
import com.dialog.PrivacyDialog;
import com.dravitro.IndoorMainActivity;
import com.main.MainActivity;
import com.me.activity.LoginActivity;
import com.me.activity.SplashActivity;
import com.sunny.R;
import com.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The start: privacy consent once, then the login screen, or the main screen with a saved login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Context app;

	@Before
	public void reset() {
		app = RuntimeEnvironment.getApplication();
		// isLogin and PERSON are static fields, so each test clears them rather than relying on a
		// fresh activity.
		Utility.isLogin = false;
		Utility.PERSON = null;
	}

	private Intent runSplash(SplashActivity splash) {
		// Four seconds of app time let any timed step of the splash run. The result is the next
		// started activity, or null if none was started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstRunAsksConsentOnceThenOpensLogin() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
		assertEquals(null, runSplash(splash)); // nothing goes on before the answer
		dialog.findViewById(R.id.agree_btn).performClick();
		assertTrue(app.getSharedPreferences("privacy_setting", 0).getBoolean("agreed", false));
		// After agreeing, the flag is stored and, with no saved login, the splash goes on to the
		// login screen.
		assertEquals(LoginActivity.class.getName(), runSplash(splash).getComponent().getClassName());

		// Clearing the dialog record means a null latest dialog proves the second splash asked
		// nothing.
		ShadowDialog.reset();
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertEquals(LoginActivity.class.getName(), runSplash(again).getComponent().getClassName());
		assertFalse(Utility.isLogin);
	}

	/** Refusing the notice closes the app, and the next start asks again. */
	@Test
	public void refusalClosesAndAsksAgain() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.disagree_btn).performClick();
		// Refusing finishes the splash, and even four seconds later it starts nothing.
		assertTrue(splash.isFinishing());
		assertEquals(null, runSplash(splash));
		ShadowDialog.reset();
		// The refusal stored no agreement, so a new splash shows the privacy dialog again.
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertTrue(ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
	}

	@Test
	public void savedLoginOpensMainWithProfileInSideMenu() {
		// Both flags are preset: consent given, and a login with restart_login_local 1, a uid and
		// a nickname.
		app.getSharedPreferences("privacy_setting", 0).edit().putBoolean("agreed", true).commit();
		app.getSharedPreferences("local_login", 0).edit().putInt("restart_login_local", 1)
				.putString("uid_local", "7").putString("nickname_local", "Runner Seven").commit();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent main = runSplash(splash);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(Utility.isLogin);
		// The splash loads PERSON from the saved uid.
		assertEquals("7", Utility.PERSON.getUid());

		// Built with the intent the splash started, so the main screen receives what the splash
		// passed on.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.main_menu_btn).performClick();
		android.view.View root = activity.getWindow().getDecorView();
		for (int i = 0; i < 20; i++) { // the drawer slides in as frames are drawn
			// Drawing frames drives the drawer's slide; 20 frames of 50 ms give a second of
			// animation.
			root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(320, 480,
					android.graphics.Bitmap.Config.ARGB_8888)));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(((DrawerLayout) activity.findViewById(R.id.main_drawer)).isDrawerOpen(GravityCompat.START));
		// The saved nickname appears in the side menu's name field.
		assertEquals("Runner Seven", ((TextView) activity.findViewById(R.id.uesr_name)).getText().toString());
		activity.findViewById(R.id.main_start_workout).performClick();
		// With a login, Start Workout goes straight to the scan screen with no dialog.
		assertEquals(IndoorMainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startWorkoutAsGuestOffersLogin() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.main_start_workout).performClick();
		// Without a login, the no-login dialog appears and no screen is started until it is
		// answered.
		assertTrue(ShadowDialog.getLatestDialog() instanceof OpenNoLoginSportDialog);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}
