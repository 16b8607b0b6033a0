/*
 * Tests the settings screen reached from the main screen's settings entry. Covered: switches read
 * back through SetupUtil, cache clearing behind a confirm dialog, the about and privacy pages, and
 * a language change that restarts the app in a new task with German text. The update check is
 * steered by editing the app's versionName in Robolectric's package manager, against a server
 * version of 1.0.0. A version equal to it gives the no-update toast, while 0.9.0 brings up an
 * offer dialog and a download. The last test reads the server's log file to check what the version
 * request sent.
 */
package com.sunny.test.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.RadioButton;
import android.widget.TextView;

import com.main.MainActivity;
import com.me.activity.AboutActivity;
import com.me.activity.LanguageSettingsActivity;
import com.me.activity.PrivacyActivity;
import com.me.activity.SettingsActivity;
import com.sunny.R;
import com.utils.SetupUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AccountTestBase {

	/**
	 * Goes through the main screen's menu, as a user would, instead of opening settings directly.
	 */
	private SettingsActivity settingsFromMenu() {
		click(open(MainActivity.class), R.id.main_setting);
		return next(SettingsActivity.class);
	}

	@Test
	public void switchesKeepTheirSetting() {
		SettingsActivity s = settingsFromMenu();
		// Asserts go through SetupUtil, so they check what the switches stored rather than what
		// the views show.
		SetupUtil setup = new SetupUtil(app);
		click(s, R.id.highlight_switch);
		click(s, R.id.englishUnit_switch);
		assertTrue(setup.isHighlight());
		assertTrue(setup.isEnglishUnit());
		click(s, R.id.englishUnit_switch);
		assertFalse(setup.isEnglishUnit());
		// A new settings instance must show highlight on, so the state is read back from storage,
		// not kept in the old view.
		SettingsActivity again = open(SettingsActivity.class);
		assertTrue(((Checkable) again.findViewById(R.id.highlight_switch)).isChecked());
	}

	@Test
	public void clearCacheEmptiesBothDirectories() throws Exception {
		// A few kilobytes go into both the cache and the files directory, so the size label reads
		// in KB before clearing.
		try (FileOutputStream o = new FileOutputStream(new File(app.getCacheDir(), "c.bin"))) {
			o.write(new byte[3000]);
		}
		try (FileOutputStream o = new FileOutputStream(new File(app.getFilesDir(), "f.bin"))) {
			o.write(new byte[2000]);
		}
		SettingsActivity s = settingsFromMenu();
		assertTrue(text(s, R.id.cache_count).endsWith("KB"));
		click(s, R.id.wipe_cache_setting_linear);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.Sure_clear_cache), shadowOf(d).getMessage().toString());
		// Only the dialog's positive button clears. Afterwards the label reads "0B" and both
		// directories are empty.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast(R.string.empty_cache);
		assertEquals("0B", text(s, R.id.cache_count));
		assertEquals(0, app.getCacheDir().list().length);
		assertEquals(0, app.getFilesDir().list().length);
	}

	@Test
	public void aboutAndPrivacyScreens() {
		SettingsActivity s = settingsFromMenu();
		click(s, R.id.about);
		AboutActivity about = next(AboutActivity.class);
		// The version text comes from the package's versionName.
		assertEquals("Version 1.0.0", text(about, R.id.about_version));
		click(about, R.id.back_btn);
		assertTrue(about.isFinishing());
		// This entry opens the privacy page; with no language chosen, the English asset is loaded.
		click(s, R.id.about_score_linear);
		PrivacyActivity p = next(PrivacyActivity.class);
		assertEquals("file:///android_asset/privacy_en.html",
				shadowOf((WebView) p.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** The chosen language is kept and the app's screens start again in it, in a new task. */
	@Test
	public void languageRestartsTheScreensInIt() {
		SettingsActivity s = settingsFromMenu();
		click(s, R.id.language_setting);
		LanguageSettingsActivity lang = next(LanguageSettingsActivity.class);
		// Following the system language is the default choice.
		assertTrue(((RadioButton) lang.findViewById(R.id.following_system)).isChecked());
		click(lang, R.id.German);
		assertEquals("de", prefs("language_setting").getString("language", ""));
		assertTrue(lang.isFinishing());
		// peek leaves the intent queued, so next below can still consume it and start the main
		// screen from it.
		Intent restart = shadowOf(app).peekNextStartedActivity();
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		// Only these two flags are masked out, so any other flags on the intent do not affect the
		// check.
		assertEquals(flags, restart.getFlags() & flags);
		MainActivity main = next(MainActivity.class);
		// The settings entry's label is its first child view; German strings now appear there and
		// on the start button.
		assertEquals("Einstellungen", ((TextView) ((ViewGroup) main
				.findViewById(R.id.main_setting)).getChildAt(0)).getText().toString());
		assertEquals("Training starten", text(main, R.id.main_start_workout));
		click(main, R.id.main_setting);
		SettingsActivity de = next(SettingsActivity.class);
		click(de, R.id.about_score_linear);
		PrivacyActivity p = next(PrivacyActivity.class);
		// The privacy asset follows the chosen language too.
		assertEquals("file:///android_asset/privacy_de.html",
				shadowOf((WebView) p.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void upToDateAppSaysSo() {
		SettingsActivity s = settingsFromMenu();
		click(s, R.id.check_updates);
		waitForToast(R.string.soft_update_no);
		assertEquals("Version 1.0.0", text(s, R.id.version_number));
		// a version of two parts counts as x.y.0
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.sunny").versionName = "1.0";
		// Clearing old toasts means the next wait can only pass on a new toast.
		ShadowToast.reset();
		click(s, R.id.check_updates);
		waitForToast(R.string.soft_update_no);
	}

	/** A newer server version is offered; "update" downloads the package, which is refused as not signed like the app. */
	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		// External storage must read as mounted so the download has a place to go.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 0.9.0 is older than the server's 1.0.0, so an offer is expected.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.sunny").versionName = "0.9.0";
		SettingsActivity s = settingsFromMenu();
		click(s, R.id.check_updates);
		// The dialog must be built on this settings screen, so a dialog left from another screen
		// cannot satisfy the wait.
		waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.title_conten) != null
				&& ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext() == s);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("New version 1.0.0", ((TextView) offer.findViewById(R.id.title_conten)).getText().toString());
		assertEquals(app.getString(R.string.soft_update_info2),
				((TextView) offer.findViewById(R.id.Update_content)).getText().toString());

		File apk = new File(Environment.getExternalStorageDirectory(), "download/" + app.getString(R.string.app_name));
		offer.findViewById(R.id.update_confirm_btn).performClick();
		Dialog download = ShadowDialog.getLatestDialog();
		assertTrue(download.isShowing() && download.findViewById(R.id.download_progress) != null);
		// Real time, not looper time, is waited here: up to 30 s for the file to reach 64 KiB
		// (65536 bytes).
		long end = System.currentTimeMillis() + 30000;
		while (apk.length() < 64 * 1024 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(64 * 1024, apk.length());
		assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).startsWith("sunny 1.0.0 stand-in package"));
		// Afterwards the progress dialog closes, the file is deleted and no install screen is
		// started.
		waitFor("download finished", () -> !download.isShowing() && !apk.exists());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** The version check after a login posts no body: the login's username and password are not sent again. */
	@Test
	public void versionCheckSendsNoOldBody() throws Exception {
		String email = uniqueEmail("stale");
		registerAtServer(email, "secret1", uniqueNick("St"));
		// Logging in first leaves a request body with the address behind, which the check below
		// looks for.
		logIn(email, "secret1");
		SettingsActivity s = settingsFromMenu();
		click(s, R.id.check_updates);
		waitForToast(R.string.soft_update_no);
		for (String line : Files.readAllLines(Paths.get("stubs/server/work/server.log"), StandardCharsets.UTF_8)) {
			if (line.contains("/version.php")) {
				// The log line itself is the failure message, so a failing run shows the offending
				// request.
				assertFalse(line, line.contains(email));
			}
		}
	}
}
