/*
 * Lets the user pick the app language from a list of radio buttons, with the one saved under
 * "language" in the "language_setting" preferences pre-checked. Choosing a language sets the
 * resources' configuration locale and saves the choice. It then finishes and starts MainActivity
 * as a new task that clears the old one, so every screen is rebuilt in the new language. The same
 * string codes, such as "zh_rCn" or "en", link the click handler, checkLanguage and
 * switchLanguage.
 */
package com.me.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.main.MainActivity;
import com.sunny.R;
import com.utils.ActivityStackControlUtil;
import com.utils.DisplayUtil;

import java.util.Locale;

public class LanguageSettingsActivity extends Activity implements View.OnClickListener {

	private LinearLayout return_btn;
	private RadioButton radio_followSystem, radio_simplifiedChinese,
			radio_English, radio_traditionalChinese, radio_Spanish,
			radio_Portuguese, radio_German, radio_French, radio_Russian,radio_Japanese;
	private String language_spf;
	private String locale_language;
	private Locale locale;
	/**
	 * Static preference fields are assigned in onCreate, so switchLanguage depends on onCreate
	 * having run first.
	 */
	private static SharedPreferences mSharedPreferences;
	private static SharedPreferences.Editor mEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_languagesettings);
		ActivityStackControlUtil.add(this);
		DisplayUtil.initSystemBar(this);
		return_btn = (LinearLayout) findViewById(R.id.back_btn);
		return_btn.setOnClickListener(this);
		mSharedPreferences = this.getSharedPreferences("language_setting",
				MODE_PRIVATE);
		// With no saved choice the value is "default", which checks the follow-system button.
		language_spf = mSharedPreferences.getString("language", "default");
		locale = Locale.getDefault();
		locale_language = locale.getLanguage();

		radio_followSystem = (RadioButton) findViewById(R.id.following_system);
		radio_followSystem.setOnClickListener(this);
		radio_simplifiedChinese = (RadioButton) findViewById(R.id.simplified_chinese);
		radio_simplifiedChinese.setOnClickListener(this);
		radio_English = (RadioButton) findViewById(R.id.English);
		radio_English.setOnClickListener(this);
		radio_traditionalChinese = (RadioButton) findViewById(R.id.traditional_Chinese);
		radio_traditionalChinese.setOnClickListener(this);
		radio_Spanish = (RadioButton) findViewById(R.id.Spanish);
		radio_Spanish.setOnClickListener(this);
		radio_Portuguese = (RadioButton) findViewById(R.id.Portuguese);
		radio_Portuguese.setOnClickListener(this);
		radio_German = (RadioButton) findViewById(R.id.German);
		radio_German.setOnClickListener(this);
		radio_French = (RadioButton) findViewById(R.id.French);
		radio_French.setOnClickListener(this);
		radio_Russian = (RadioButton) findViewById(R.id.Russian);
		radio_Russian.setOnClickListener(this);
		radio_Japanese = (RadioButton) findViewById(R.id.Japanese);
		radio_Japanese.setOnClickListener(this);
		checkLanguage(language_spf);
	}

	@Override
	public void onClick(View view) {
		if (view == return_btn) {
			finish();
		} else if (view == radio_followSystem) {
			// Each button passes the code that checkLanguage and switchLanguage both match on, so
			// a new language needs the same code added in all three places.
			switchLanguage("default");
		} else if (view == radio_simplifiedChinese) {
			switchLanguage("zh_rCn");
		} else if (view == radio_English) {
			switchLanguage("en");
		} else if (view == radio_traditionalChinese) {
			switchLanguage("zh_rTW");
		} else if (view == radio_Spanish){
			switchLanguage("es");
		} else if (view == radio_Portuguese){
			switchLanguage("pt");
		} else if (view == radio_German){
			switchLanguage("de");
		} else if (view == radio_French){
			switchLanguage("fr");
		} else if (view == radio_Russian){
			switchLanguage("ru");
		} else if (view == radio_Japanese){
			switchLanguage("ja");
		}
	}

	/**
	 * Checks the radio button for a saved code. Any value not listed, including an unexpected
	 * stored string, falls back to following the system.
	 */
	private void checkLanguage(String str) {
		if (str.equals("zh_rCn")) {
			radio_simplifiedChinese.setChecked(true);
		} else if (str.equals("en")) {
			radio_English.setChecked(true);
		} else if (str.equals("default")) {
			radio_followSystem.setChecked(true);
		} else if (str.equals("zh_rTW")) {
			radio_traditionalChinese.setChecked(true);
		} else if (str.equals("es")) {
			radio_Spanish.setChecked(true);
		} else if (str.equals("pt")) {
			radio_Portuguese.setChecked(true);
		} else if (str.equals("de")) {
			radio_German.setChecked(true);
		} else if (str.equals("fr")) {
			radio_French.setChecked(true);
		}else if (str.equals("ru")) {
			radio_Russian.setChecked(true);
		}else if (str.equals("ja")) {
			radio_Japanese.setChecked(true);
		}else {
			radio_followSystem.setChecked(true);
		}
	}

	protected void switchLanguage(String language) {
		// 设置应用语言类
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		if (language.equals("en")) {
			config.locale = Locale.ENGLISH;
		} else if (language.equals("zh_rCn")) {
			config.locale = Locale.SIMPLIFIED_CHINESE;
		} else if (language.equals("default")) {
			// "default" takes Locale.getDefault() at the moment of the click. A code with no
			// branch leaves the current locale in the configuration and still saves the code.
			config.locale = Locale.getDefault();
		} else if (language.equals("zh_rTW")) {
			config.locale = Locale.TRADITIONAL_CHINESE;
		} else if (language.equals("es")) {
			config.locale = new Locale("es");
		} else if (language.equals("pt")) {
			config.locale = new Locale("pt");
		} else if (language.equals("de")) {
			config.locale = new Locale("de");
		} else if (language.equals("fr")) {
			config.locale = Locale.FRENCH;
		} else if (language.equals("ru")) {
			config.locale = new Locale("ru");
		} else if (language.equals("ja")) {
			config.locale = Locale.JAPANESE;
		}
		// The new locale is applied to this process's resources before saving, and the commit
		// writes the preference synchronously before the restart.
		resources.updateConfiguration(config, dm);

		mEditor = mSharedPreferences.edit();
		mEditor.putString("language", language);
		mEditor.commit();

		finish();
		Intent intent = new Intent(LanguageSettingsActivity.this,MainActivity.class);
		// CLEAR_TASK with NEW_TASK removes all earlier activities, so no screen in the old
		// language stays on the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
