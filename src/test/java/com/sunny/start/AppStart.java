/*
 * Walks the app's screens from the splash activity under Robolectric, recording each screen's
 * visible text and a PNG. start() seeds preferences and the device switches from system
 * properties. It then alternates show(), which captures the screen and its opened menu, with
 * next(), which runs the looper until another activity is started and then builds it. capture()
 * numbers its files through the shared shot counter, and collect() gathers text depth-first.
 */
package com.sunny.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.me.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of starting the app: Robolectric launches the manifest's launcher activity and follows
 * it from screen to screen; each screen's visible text is printed and a screenshot saved under
 * target/screens/. -Dstart.login=user:password starts with that saved login; -Dstart.steps=N follows N screens;
 * -Dstart.machines=true puts the stand-in treadmill, bike and heart-rate strap (stubs/device) in range;
 * with -Dstart.miles=true the treadmill's console counts in miles.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * Incremented before each file name, so captures are numbered 01, 02 and on in the order
	 * taken.
	 */
	private int shot;
	/**
	 * Dialogs already captured; getLatestDialog() keeps returning the same one, and this list
	 * stops it from being shot again each round.
	 */
	private final List<Dialog> shown = new ArrayList<Dialog>();

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String login = System.getProperty("start.login", "");
		if (login.contains(":")) {
			// Limit 2 splits only at the first colon, so "ann:a:b" gives user "ann" and password
			// "a:b".
			String[] up = login.split(":", 2);
			app.getSharedPreferences("privacy_setting", 0).edit().putBoolean("agreed", true).commit();
			app.getSharedPreferences("local_login", 0).edit().putInt("restart_login_local", 1)
					.putString("uid_local", "1").putString("username_local", up[0])
					.putString("nickname_local", up[0]).putString("password_local", up[1]).commit();
		}
		if (Boolean.getBoolean("start.machines")) {
			com.sunny.device.DeviceStandIns.miles = Boolean.getBoolean("start.miles");
			com.sunny.device.DeviceStandIns.putInRange();
		}
		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Three screens by default; the loop also ends when next() finds no new activity and
		// returns null.
		int steps = Integer.getInteger("start.steps", 3);
		for (int i = 0; i < steps && activity != null; i++) {
			show(activity);
			activity = next(activity);
		}
	}

	/** Lets the screen run until it opens another one; dialogs met on the way are shown and confirmed. */
	private Activity next(Activity activity) throws Exception {
		// At most 60 rounds of 250 ms looper time, about 15 s of app clock; the 20 ms real sleep
		// gives background threads time to post their results.
		for (int t = 0; t < 60; t++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Thread.sleep(20);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing() && !shown.contains(dialog)) {
				shown.add(dialog);
				capture(activity.getClass().getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
				View agree = dialog.findViewById(com.sunny.R.id.agree_btn);
				if (agree != null) {
					agree.performClick();
				}
			}
			// Taking the intent removes it from the shadow, so each start is followed only once.
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null && intent.getComponent() != null) {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				return Robolectric.buildActivity(cls, intent).setup().get();
			}
		}
		return null;
	}

	private void show(Activity activity) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		capture(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
		View menu = activity.findViewById(com.sunny.R.id.main_menu_btn);
		if (menu != null) {
			menu.performClick();
			View root = activity.getWindow().getDecorView();
			// A throwaway frame: each draw plus 50 ms of looper time moves the drawer animation
			// along, about 1 s in all.
			Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			for (int i = 0; i < 20; i++) { // the drawer slides in as frames are drawn
				root.draw(new Canvas(frame));
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			}
			capture(activity.getClass().getSimpleName() + "-menu", activity.getWindow().getDecorView());
		}
	}

	private void capture(String name, View root) throws Exception {
		// Re-measures and lays out at the current window size, so views changed since the last
		// pass are placed before drawing.
		if (root.getWidth() > 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
			root.layout(0, 0, root.getWidth(), root.getHeight());
		}
		StringBuilder text = new StringBuilder();
		collect(root, text);
		// For example, the third capture, taken on MainActivity, is "03-MainActivity.png".
		String file = String.format("%02d-%s.png", ++shot, name);
		System.out.println("== screen " + file + ":" + text);
		// With no width the text is printed, but no image is drawn.
		if (root.getWidth() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, file))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private void collect(View view, StringBuilder text) {
		// A hidden view and its subtree add nothing; visible text goes on its own indented line.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
