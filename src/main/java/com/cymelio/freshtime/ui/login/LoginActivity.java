/*
 * Logs a user in with a phone number and password, or through WeChat or QQ, and every path that
 * succeeds ends in onLoggedIn. The password form checks for empty fields before calling
 * FitLeanCloudManager.login. The third-party buttons share thirdPartyCallback, and
 * onActivityResult passes results on to the manager. A failure shows the error message in a toast
 * and leaves the screen open.
 */
package com.cymelio.freshtime.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.daltetor.fitdata.datamanager.FitLeanCloudManager;
import cn.daltetor.fitdata.datamanager.FitLeanCloudManagerCallback;
import cn.daltetor.fitdata.fituser.FitUser;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.cymelio.freshtime.R;
import com.cymelio.freshtime.baseactivity.BaseTitileActivity;
import com.cymelio.freshtime.ui.main.FreshTimeActivity;

/**
 * Phone number and password login, or WeChat/QQ login. On success the account goes into the
 * "userInfo" preferences that BootActivity reads, the profile into FitUser, and the main screen
 * opens afresh.
 */
public class LoginActivity extends BaseTitileActivity implements View.OnClickListener {
    private EditText editPhone;
    private EditText editPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResID = R.layout.activity_login;
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.login));
        editPhone = (EditText) findViewById(R.id.login_phone);
        editPassword = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_submit).setOnClickListener(this);
        findViewById(R.id.login_weixin).setOnClickListener(this);
        findViewById(R.id.login_qq).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_submit:
                // The phone number is trimmed, but the password is kept exactly as typed, so
                // spaces count: a password of two spaces is not empty and is sent.
                final String phone = editPhone.getText().toString().trim();
                final String password = editPassword.getText().toString();
                if (phone.isEmpty() || password.isEmpty()) {
                    Toast.makeText(this, R.string.login_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The callback runs after the request ends and uses the phone and password
                // captured here, so edits to the fields in the meantime do not change what is
                // stored.
                FitLeanCloudManager.login(phone, password, new FitLeanCloudManagerCallback.LoginCallBack<FitUser>() {
                    @Override
                    public void onLoginResult(AVUser avUser, AVException e) {
                        if (e == null) {
                            // LoginActivity.this is passed because onLoggedIn is static and is
                            // shared with RegisterActivity.
                            onLoggedIn(LoginActivity.this, avUser, phone, password);
                        } else {
                            Toast.makeText(LoginActivity.this, getString(R.string.login_failed, e.getMessage()), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                break;
            case R.id.login_weixin:
                FitLeanCloudManager.loginByWeixin(this, this, thirdPartyCallback);
                break;
            case R.id.login_qq:
                FitLeanCloudManager.loginByQQ(this, this, thirdPartyCallback);
                break;
            default:
                break;
        }
    }

    /**
     * WeChat and QQ share this callback. These logins have no phone number or password, so empty
     * strings are stored in their place.
     */
    private final FitLeanCloudManagerCallback.LoginCallBack<FitUser> thirdPartyCallback = new FitLeanCloudManagerCallback.LoginCallBack<FitUser>() {
        @Override
        public void onLoginResult(AVUser avUser, AVException e) {
            if (e == null) {
                onLoggedIn(LoginActivity.this, avUser, "", "");
            } else {
                Toast.makeText(LoginActivity.this, getString(R.string.login_failed, e.getMessage()), Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is passed on to FitLeanCloudManager after the
        // base class has seen it.
        FitLeanCloudManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps the account where BootActivity reads it, takes the profile into FitUser and opens the
     * main screen on a new task, so every screen shows the logged-in user.
     */
    static void onLoggedIn(android.app.Activity activity, AVUser avUser, String phone, String password) {
        // apply writes to disk in the background, but the values are in memory at once, so the
        // main screen opened next can read them. isLogin is stored as the string "true", not as a
        // boolean.
        activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("USER_PHONE", phone)
                .putString("PASSWORD", password)
                .putString("isLogin", "true")
                .apply();
        // FitUser.currentFitUser is filled before the main screen starts, so the screens that read
        // it find the logged-in profile.
        FitUser.currentFitUser.setAVUserInfo(avUser);
        Intent intent = new Intent(activity, FreshTimeActivity.class);
        // CLEAR_TASK together with NEW_TASK drops every activity beneath the new main screen, so
        // Back cannot return to the login or registration screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
