/*
 * Full-screen privacy prompt that the back key and outside touches cannot close. The caller
 * supplies a PrivacyDialogListener, which decides what agree, disagree and policy-link taps do,
 * including dismissing the dialog. The text is read from a Chinese or an English asset file,
 * chosen from the saved language setting. Each occurrence of the privacy_policy string inside that
 * text becomes an underlined, clickable link.
 */
package com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sunny.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public class PrivacyDialog extends Dialog {

    /**
     * This is null until setListener is called; every click checks for null, so taps made before
     * then do nothing.
     */
    private PrivacyDialogListener listener;

    public PrivacyDialog(Context context){
        super(context, R.style.customIsOpenbluDailogStyle);
        // With both flags off, nothing in this class closes the dialog; the listener has to call
        // dismiss on the dialog it receives.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public void setListener(PrivacyDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_privacy_dialog);
        // The white background and the MATCH_PARENT size in both directions make the dialog cover
        // the whole screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.disagree_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onDisagree(PrivacyDialog.this);
                }
            }
        });
        findViewById(R.id.agree_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onAgree(PrivacyDialog.this);
                }
            }
        });
        TextView textView = (TextView) findViewById(R.id.privacy_tip_txt);
        textView.setText(createPrivacyTip());
        // LinkMovementMethod routes taps to the ClickableSpan objects, and the transparent
        // highlight removes the tint normally drawn over a pressed link.
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private SpannableStringBuilder createPrivacyTip(){
        // 获取文本文件中的内容
        String privacyContent = getPrivacyContent(isLocaleChinese());

        // 在字符串资源中获取协议的文本
        String privacyTip = getContext().getString(R.string.privacy_policy);
        // Each span covers the range from start to start plus this length, which is exactly one
        // occurrence of the phrase.
        int length = privacyTip.length();

        // 创建一个包含空间样式的新字符串
        SpannableStringBuilder clickableSpanBuilder = new SpannableStringBuilder();
        clickableSpanBuilder.append(privacyContent);
        // 在位置设置样式
        int start = privacyContent.indexOf(privacyTip);
        // Example: if the phrase is 14 characters long and appears at 20 and at 90, spans cover
        // 20–34 and 90–104. The loop stops when indexOf returns -1.
        while (start != -1){
            clickableSpanBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Log.d("PrivacyDialog", "clickableSpan");
                    if (listener != null){
                        listener.onPrivacyPolicyClicked(PrivacyDialog.this);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(getContext().getResources().getColor(R.color.privacy_color));
                    ds.setUnderlineText(true);
                }
            }, start, start + length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            // The next search starts one position past the last match, not past its end, so
            // overlapping occurrences are also found; advancing by at least one prevents the loop
            // from matching the same index forever.
            start++;
            start = privacyContent.indexOf(privacyTip, start);
        }
        return clickableSpanBuilder;
    }

    private String getPrivacyContent(boolean isLocaleChinese){
        StringBuilder privacyContent = new StringBuilder();
        BufferedReader bufferedReader = null;

        try {
            // The file name depends only on the flag, and both asset files must exist, otherwise
            // open throws and the IOException branch runs.
            String fileName = isLocaleChinese? "privacy_tip_zh.txt" : "privacy_tip_en.txt";
            InputStreamReader inputStreamReader = new InputStreamReader(getContext().getAssets().open(fileName));
            bufferedReader = new BufferedReader(inputStreamReader);
            String line = null;
            while ((line = bufferedReader.readLine()) != null){
                Log.d("PrivacyDialog", line);
                // Every line is followed by two newlines, so each source line becomes its own
                // paragraph with a blank line between paragraphs, and the text also ends with two
                // newlines.
                privacyContent.append(line)
                .append('\n').append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
            // If reading fails, the dialog shows empty text; the finally block still closes the
            // reader, which stays null if the file could not be opened.
            return "";
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return privacyContent.toString();
    }

    private boolean isLocaleChinese() {
        boolean isChinese;
        SharedPreferences sp = getContext().getSharedPreferences("language_setting", Context.MODE_PRIVATE);
        // If no language has been saved, the value is treated as default.
        String settingLanguage = sp.getString("language", "default");
        String systemLanguage = Locale.getDefault().getLanguage();
        // zh_rCn forces Chinese; default follows the device language code zh for any region; any
        // other stored value gives English. For example, default on a device with language zh
        // gives true, and a stored value of en gives false.
        if (settingLanguage.equals("zh_rCn")){
            isChinese = true;

        }else if (settingLanguage.equals("default")) {
            isChinese = systemLanguage.equals("zh");

        }else {
            isChinese = false;
        }
        return isChinese;
    }

    /**
     * Applies the same three-way rule as isLocaleChinese but returns the asset file name directly.
     */
    private String getPrivacyFileName(){
        String fileName;
        SharedPreferences sp = getContext().getSharedPreferences("language_setting", Context.MODE_PRIVATE);
        String settingLanguage = sp.getString("language", "default");
        String systemLanguage = Locale.getDefault().getLanguage();
        if (settingLanguage.equals("zh_rCn")){
            fileName = "privacy_tip_zh.txt";

        }else if (settingLanguage.equals("default")) {
            if (systemLanguage.equals("zh")){
                fileName = "privacy_tip_zh.txt";
            } else {
                fileName = "privacy_tip_en.txt" ;
            }
        }else {
            fileName = "privacy_tip_en.txt";
        }
        return fileName;

    }

    /**
     * Each callback receives the dialog, so the implementer can dismiss it or keep it open.
     */
    public interface PrivacyDialogListener {
        void onAgree(Dialog dialog);
        void onDisagree(Dialog dialog);
        void onPrivacyPolicyClicked(Dialog dialog);
    }
}
