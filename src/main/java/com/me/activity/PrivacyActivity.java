/*
 * Shows the privacy policy as a bundled HTML asset in a WebView. The file is chosen from the
 * language saved under "language" in the "language_setting" preferences or, when that value is
 * "default", from the system locale. Any saved value or system language without its own branch
 * falls back to privacy_en.html. The back button's ClickEvent finishes the activity, and the
 * activity registers with ActivityStackControlUtil on create and unregisters on destroy.
 */
package com.me.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.sunny.R;
import com.utils.ActivityStackControlUtil;
import com.utils.DisplayUtil;

import java.util.Locale;

/**
 * 隐私政策
 */
public class PrivacyActivity extends Activity {

    private SharedPreferences sharedPreferences = null;

    private String language;
    private Locale locale;
    private String locale_language;
    private String country_locale_language;
    private WebView webView;

    LinearLayout return_but;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.avtivity_privacy);
        DisplayUtil.initSystemBar(this);// 状态栏以及虚拟按键颜色变化
        ActivityStackControlUtil.add(PrivacyActivity.this);

        sharedPreferences = getSharedPreferences("language_setting",
                Context.MODE_PRIVATE);
        // A missing key yields "default", which sends the choice down the system-locale branch.
        language = sharedPreferences.getString("language", "default");// 获取的是保存的语言
        locale = Locale.getDefault();// 系统语言
        locale_language = locale.getLanguage();  // 系统的语言
        // The country is lowercased so it can be compared with "cn"; locale.getLanguage() is
        // compared as returned.
        country_locale_language = locale.getCountry().toLowerCase();

        return_but = (LinearLayout) findViewById(R.id.back_btn);
        return_but.setOnClickListener(new ClickEvent());

        webView = (WebView) findViewById(R.id.webview);


        // Saved values are matched exactly and case-sensitively, so only "zh_rCn" and "zh_rTW"
        // select the two Chinese files directly.
        if (language.equals("zh_rCn")) {
            webView.loadUrl("file:///android_asset/privacy_zh.html");
        } else if (language.equals("default")) {
            if (locale_language.equals("zh")) {
                // Only country "cn" gets the simplified file; any other Chinese locale, for
                // example zh_HK giving "hk", loads privacy_zh_rtw.html.
                if (country_locale_language.equals("cn")) {
                    webView.loadUrl("file:///android_asset/privacy_zh.html");
                } else {
                    webView.loadUrl("file:///android_asset/privacy_zh_rtw.html");
                }
            } else if (locale_language.equals("en")) {
                webView.loadUrl("file:///android_asset/privacy_en.html");
            } else if (locale_language.equals("es")) {
                webView.loadUrl("file:///android_asset/privacy_es.html");
            } else if (locale_language.equals("pt")) {
                webView.loadUrl("file:///android_asset/privacy_pt.html");
            } else if (locale_language.equals("de")) {
                webView.loadUrl("file:///android_asset/privacy_de.html");
            } else if (locale_language.equals("fr")) {
                webView.loadUrl("file:///android_asset/privacy_fr.html");
            } else if (locale_language.equals("ru")) {
                webView.loadUrl("file:///android_asset/privacy_ru.html");
            } else if (locale_language.equals("ja")) {
                webView.loadUrl("file:///android_asset/privacy_ja.html");
            } else {
                // A system language with no branch here, for example "it", shows the English
                // policy.
                webView.loadUrl("file:///android_asset/privacy_en.html");
            }

        } else if (language.equals("en")) {

            webView.loadUrl("file:///android_asset/privacy_en.html");

        } else if (language.equals("zh_rTW")) {

            webView.loadUrl("file:///android_asset/privacy_zh_rtw.html");


        } else if (language.equals("es")) {

            webView.loadUrl("file:///android_asset/privacy_es.html");


        } else if (language.equals("pt")) {

            webView.loadUrl("file:///android_asset/privacy_pt.html");


        } else if (language.equals("de")) {

            webView.loadUrl("file:///android_asset/privacy_de.html");

        } else if (language.equals("fr")) {


            webView.loadUrl("file:///android_asset/privacy_fr.html");

        } else if (language.equals("ru")) {


            webView.loadUrl("file:///android_asset/privacy_ru.html");

        } else if (language.equals("ja")) {

            webView.loadUrl("file:///android_asset/privacy_ja.html");

        } else {

            // Any saved value not matched above also falls back to English.
            webView.loadUrl("file:///android_asset/privacy_en.html");

        }
    }

    @Override
    protected void onResume() {

        super.onResume();

    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    /**
     * The listener is attached only to return_but; the equality check keeps other views from
     * closing the screen if they reuse it.
     */
    class ClickEvent implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v == return_but) {
                PrivacyActivity.this.finish();

            }
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Unregisters after super.onDestroy, matching the add in onCreate, so finishProgram no
        // longer tracks this finished activity.
        ActivityStackControlUtil.remove(this);
    }

}
