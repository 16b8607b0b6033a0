/*
 * Login screen that prefills the account and password from the "local_login" preferences, switches
 * the login button's background as both fields fill in, and checks the network and input before
 * starting a LoginAsynctask. A login click shows the shared progress dialog and schedules an
 * 8-second check on connectHandler. If LoginAsynctask's static isConnectFaile flag is set by then,
 * the task is cancelled and the dialog closed. Other clicks open registration, password recovery,
 * or the main screen without signing in. Each occurrence of the agreement text under the form
 * opens PrivacyActivity, and Back exits the whole program through ActivityStackControlUtil.
 */
package com.me.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.base.BaseApplication;
import com.dialog.CustomProgressDialog;
import com.main.MainActivity;
import com.me.asynctask.LoginAsynctask;
import com.sunny.R;
import com.utils.ActivityStackControlUtil;
import com.utils.DisplayUtil;
import com.utils.NetConnect;
import com.utils.VolleyHelper;

/**
 * 登录叶面
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    private TextView noSignin_tv;

    EditText lgoinAccounts;
    EditText loginPassword;
    TextView login_btn;
    private TextView registerButton;
    private TextView forgetPassword;

    /**
     * Passed into the LoginAsynctask constructor; the timeout check reads the static
     * LoginAsynctask.isConnectFaile, not this field.
     */
    boolean isConnectFaile = false;
    /**
     * Holds the pending 8-second timeout runnable; onDestroy clears it so the check cannot run
     * after the activity is gone.
     */
    Handler connectHandler = new Handler();
    private NetConnect netConnect;
    private LoginAsynctask loginAsynctask;

    /**
     * Backed by the "local_login" file and read in initView under the keys "username_tmp" and
     * "password".
     */
    SharedPreferences sharedPreferences = null;
    private SharedPreferences.Editor editor;
    private ImageLoader loader;
    /**
     * Created in initView as non-cancelable, handed to LoginAsynctask, and closed by the timeout
     * check or onDestroy.
     */
    private CustomProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtil.initSystemBar(this);// 状态栏以及虚拟按键颜色变化
        setContentView(R.layout.activity_login);
        // Registered so that ActivityStackControlUtil.finishProgram can finish this screen with
        // the rest of the program.
        ActivityStackControlUtil.add(this);
        loader = VolleyHelper.getSingleton().getmImageLoader();
        netConnect = new NetConnect(BaseApplication.getInstance());
        initView();
    }

    public void initView() {
        noSignin_tv = (TextView) findViewById(R.id.no_sign_in_tv);
        noSignin_tv.setOnClickListener(this);

        sharedPreferences = LoginActivity.this.getSharedPreferences("local_login",
                Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        lgoinAccounts = (EditText) findViewById(R.id.lgoin_accounts);
        loginPassword = (EditText) findViewById(R.id.login_password);

        // 判断之前是否登录过服务器,并取出保存的用户名和密码
        String username_tmp = sharedPreferences
                .getString("username_tmp", "");
        String password_tmp = sharedPreferences.getString(
                "password", "");
        // Prefill only happens when both values are non-empty; for example, a saved username with
        // no saved password leaves both fields blank.
        if (username_tmp != null && !username_tmp.equals("")
                && password_tmp != null && !password_tmp.equals("")) {
            lgoinAccounts.setText(username_tmp);
            loginPassword.setText(password_tmp);
        } else {
            lgoinAccounts.setText("");
            loginPassword.setText("");
        }
        login_btn = (TextView) findViewById(R.id.login_btn);
        // The fields are filled before the watchers are attached, so the prefill does not change
        // the button background; only later edits do.
        lgoinAccounts.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The edited account text is tested untrimmed and the password trimmed; the button
                // gets the unselect drawable when either one is empty.
                if (s.toString() == null || s.toString().equals("")
                        || loginPassword.getText().toString().trim() == null
                        || loginPassword.getText().toString().trim().equals("")) {
                    login_btn.setBackground(getResources().getDrawable(
                            R.drawable.me_loginactivity_login_unselect));
                } else {
                    login_btn.setBackground(getResources().getDrawable(
                            R.drawable.me_loginactivity_login_select));
                }

            }
        });

        loginPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Mirrors the account watcher: the edited password is tested untrimmed and the
                // account trimmed.
                if (s.toString() == null || s.toString().equals("")
                        || lgoinAccounts.getText().toString().trim() == null
                        || lgoinAccounts.getText().toString().trim().equals("")) {
                    login_btn.setBackground(getResources().getDrawable(
                            R.drawable.me_loginactivity_login_unselect));
                } else {
                    login_btn.setBackground(getResources().getDrawable(
                            R.drawable.me_loginactivity_login_select));
                }

            }
        });

        login_btn.setOnClickListener(this);
        registerButton = (TextView) findViewById(R.id.register_but);
        registerButton.setOnClickListener(this);
        forgetPassword = (TextView) findViewById(R.id.forget_password);
        forgetPassword.setOnClickListener(this);
        progressDialog = CustomProgressDialog.createDialog(this);
        // Non-cancelable, so Back does not dismiss the dialog while a login is running.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.logining));

        //隐私政策
        TextView privacyTV = (TextView) findViewById(R.id.privacy_tv);
        privacyTV.setText(createLoginAgreementSpannable());
        // A transparent highlight hides the tap background on the agreement link, and
        // LinkMovementMethod is what lets ClickableSpan receive taps.
        privacyTV.setHighlightColor(Color.TRANSPARENT);
        privacyTV.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onDestroy() {

        // Passing null removes every pending callback, including the timeout runnable, so it
        // cannot run against a destroyed activity.
        connectHandler.removeCallbacksAndMessages(null);
        // Dismissing a dialog that is still showing before super.onDestroy keeps its window from
        // outliving the activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        ActivityStackControlUtil.remove(this);
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed and exits the whole program instead of returning to a previous screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityStackControlUtil.finishProgram();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v == login_btn) {
            // The task starts only if validation passes; otherwise the validator's toast is the
            // only feedback.
            if (isUsernameLoginNet()) {
                // Both values are trimmed, so surrounding spaces are never sent.
                loginAsynctask = new LoginAsynctask(LoginActivity.this,
                        isConnectFaile, lgoinAccounts.getText().toString()
                        .trim(), loginPassword.getText().toString()
                        .trim(), netConnect, progressDialog, loader);
                loginAsynctask.execute();
                progressDialog.show();
                // After 8000 ms the runnable checks the static flag; if the flag is not set, it
                // does nothing and the task keeps running.
                connectHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (LoginAsynctask.isConnectFaile) {
                            Toast.makeText(
                                    LoginActivity.this,
                                    getResources().getString(
                                            R.string.login_timeout),
                                    Toast.LENGTH_SHORT).show();
                            // Cancels the task and resets the static flag so the next attempt does
                            // not immediately time out.
                            loginAsynctask.cancel(true);
                            LoginAsynctask.isConnectFaile = false;
                            if (progressDialog.isShowing()) {
                                progressDialog.cancel();// 取消
                                progressDialog.dismiss();// 关闭
                            }
                        }

                    }
                }, 8000L);
            }

        } else if (v == registerButton) {
            startActivity(new Intent(LoginActivity.this, RegisterActivity.class));

        } else if (v == forgetPassword) {
            startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));

        } else if (v == noSignin_tv) {
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            // Finishing here means Back from MainActivity does not return to the login screen.
            LoginActivity.this.finish();

        }

    }


    /**
     * The checks run in a fixed order and stop at the first failure with its own toast. Network
     * open, network available, empty account, empty password, account shorter than 2, password
     * shorter than 6. For example, account "a" with password "123456" shows username_small. An
     * empty account shows all_info, because the empty checks come before the length checks.
     */
    public boolean isUsernameLoginNet() {
        if (!netConnect.isNetOpen()) {
            Toast.makeText(LoginActivity.this, R.string.network_close,
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (!netConnect.isNetAvailable()) {
            Toast.makeText(LoginActivity.this, R.string.network_not_available,
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (lgoinAccounts.getText().toString().trim().length() == 0) {
            Toast.makeText(LoginActivity.this, R.string.all_info,
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (loginPassword.getText().toString().trim().length() == 0) {
            Toast.makeText(LoginActivity.this, R.string.all_info,
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (lgoinAccounts.getText().toString().trim().length() < 2) {
            Toast.makeText(LoginActivity.this, R.string.username_small,
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (loginPassword.getText().toString().trim().length() < 6) {
            Toast.makeText(LoginActivity.this, R.string.password_small,
                    Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * 创建注册协议Spannable
     */
    private SpannableStringBuilder createLoginAgreementSpannable() {
        // The agreement string is searched for inside the full tip text. For example, with tip
        // "Read A and A" and agreement "A", the matches are at positions 5 and 11, and each span
        // runs from its position over length characters.
        String loginPrivacyText = getString(R.string.login_privacy_tip);
        String agreementText = getString(R.string.login_agreement);
        int length = agreementText.length();
        int position = loginPrivacyText.indexOf(agreementText);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(loginPrivacyText);
        //为协议文字的每一次出现设置点击事件
        while (position != -1) {
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(LoginActivity.this, PrivacyActivity.class);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(getResources().getColor(R.color.privacy_color));
                    ds.setUnderlineText(true);
                }
            }, position, position + length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            //找下一个
            position = loginPrivacyText.indexOf(agreementText, position + 1);
        }
        return spannableStringBuilder;
    }

}
