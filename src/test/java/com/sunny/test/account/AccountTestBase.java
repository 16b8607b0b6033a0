package com.sunny.test.account;

import static com.sunny.test.Backend.enc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.custom.wheel.views.WheelView;
import com.main.MainActivity;
import com.me.activity.LoginActivity;
import com.me.asynctask.LoginAsynctask;
import com.sunny.R;
import com.sunny.test.Backend;
import com.utils.Utility;
import com.sunny.test.Screens;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the account tests share: a fresh start, waiting for the app, and the backend stand-in. */
abstract class AccountTestBase {

	Application app;

	@Before
	public void freshStart() {
		app = RuntimeEnvironment.getApplication();
		loggedOut();
		prefs("privacy_setting").edit().putBoolean("agreed", true).commit();
	}

	/** The app keeps its login in statics; later tests start logged out. */
	@After
	public void loggedOut() {
		Utility.isLogin = false;
		Utility.PERSON = null;
		Utility.restart_login = 0;
		LoginAsynctask.isConnectFaile = false;
	}

	SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, 0);
	}

	/** Runs the main looper, its clock going along with real time, until the condition holds (30 s at most). */
	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	void waitForToast(String text) {
		waitFor("toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	void waitForToast(int res) {
		waitForToast(app.getString(res));
	}

	/** Waits until the app starts an activity of the given class and starts it the same way. */
	<T extends Activity> T next(Class<T> cls) {
		return nextController(cls).get();
	}

	<T extends Activity> ActivityController<T> nextController(Class<T> cls) {
		waitFor(cls.getSimpleName(), () -> Screens.startedNext(app, cls));
		return Robolectric.buildActivity(cls, shadowOf(app).getNextStartedActivity()).setup();
	}

	/** Logs in through the login screen and returns the main screen it opens. */
	ActivityController<MainActivity> logIn(String email, String password) {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.lgoin_accounts, email);
		type(login, R.id.login_password, password);
		click(login, R.id.login_btn);
		ActivityController<MainActivity> main = nextController(MainActivity.class);
		waitFor("avatar", () -> Utility.PERSON.getPhoto_bitmap() != null);
		return main;
	}

	static <T extends Activity> T open(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Chooses a head image the way a user does: popup, gallery, then the system crop answers. */
	void pickAvatar(Activity a) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		click(a, R.id.circularImageView1);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.head_image_gallery).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap square = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		square.eraseColor(Color.RED);
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", square));
	}

	/** Opens the birthday popup of the screen and confirms the given date on its wheels. */
	void pickBirthday(Activity a, int year, int month, int day) {
		click(a, R.id.birtoday_linear);
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		((WheelView) popup.findViewById(R.id.birthday_year)).setCurrentItem(year - 1900);
		((WheelView) popup.findViewById(R.id.birthday_month)).setCurrentItem(month - 1);
		((WheelView) popup.findViewById(R.id.birthday_day)).setCurrentItem(day - 1);
		popup.findViewById(R.id.birthday_confirm).performClick();
	}

	static void wheel(Activity a, int id, int index) {
		((WheelView) a.findViewById(id)).setCurrentItem(index);
	}

	static String uniqueEmail(String name) {
		return name + System.nanoTime() + "@example.com";
	}

	/** Registers an account with a nickname at the stand-in and returns its profile. */
	static JSONObject registerAtServer(String email, String password, String nickname) throws Exception {
		post("https://oldapi.vendor.example/interface/user.php?method=savedetail", "uid=" + Backend.register(email, password)
				+ "&username=" + enc(email) + "&nickname=" + enc(nickname));
		return serverProfile(email, password);
	}

	static String uniqueNick(String name) {
		return name + System.nanoTime() % 10000000;
	}

	/** The account's profile as the stand-in keeps it (through its login). */
	static JSONObject serverProfile(String email, String password) throws Exception {
		return post("https://oldapi.service.example/interface/user.php?method=login",
				"username=" + enc(email) + "&password=" + enc(password) + "&appkey=sunny");
	}

	static JSONObject post(String url, String body) throws Exception {
		return new JSONObject(Backend.post(url, body));
	}
}
