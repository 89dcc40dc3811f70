/*
 * Registers a phone-number account through three chained callbacks. The send-code button asks
 * FitLeanCloudManager to text a code. Submit verifies the typed code, registers the number and
 * password if the code is right, and then hands the new user to LoginActivity.onLoggedIn. Both
 * buttons share one onClick that rejects an empty phone number first.
 */
package com.cymelio.freshtime.ui.login;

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

/**
 * Sign-up with a phone number: the SMS code is sent to the number, checked, and then the account
 * is registered and logged in, as LoginActivity does after a login.
 */
public class RegisterActivity extends BaseTitileActivity implements View.OnClickListener {
    private EditText editPhone;
    private EditText editCode;
    private EditText editPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResID = R.layout.activity_register;
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.register));
        editPhone = (EditText) findViewById(R.id.register_phone);
        editCode = (EditText) findViewById(R.id.register_code);
        editPassword = (EditText) findViewById(R.id.register_password);
        findViewById(R.id.register_send_code).setOnClickListener(this);
        findViewById(R.id.register_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The phone number is read for both buttons, so neither one sends a request without a
        // number.
        final String phone = editPhone.getText().toString().trim();
        if (phone.isEmpty()) {
            Toast.makeText(this, R.string.login_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (v.getId() == R.id.register_send_code) {
            FitLeanCloudManager.sendSMSCode(phone, new FitLeanCloudManagerCallback.SendSMSCodeCallback<FitUser>() {
                @Override
                public void onSMSResult(boolean bResult) {
                    // bResult only says whether the code went out, and the toast picks the
                    // matching message.
                    Toast.makeText(RegisterActivity.this, bResult ? R.string.register_code_sent : R.string.register_code_not_sent, Toast.LENGTH_SHORT).show();
                }
            });
        } else if (v.getId() == R.id.register_submit) {
            final String password = editPassword.getText().toString();
            // Only the password is checked here; an empty code still goes to verifySMSCode, which
            // decides whether it passes.
            if (password.isEmpty()) {
                Toast.makeText(this, R.string.login_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            // The code is trimmed but the password is not. phone and password are captured as
            // finals for the nested callbacks, so edits made after tapping do not change what gets
            // registered.
            FitLeanCloudManager.verifySMSCode(editCode.getText().toString().trim(), phone, new FitLeanCloudManagerCallback.VerifySMSCodeCallback<FitUser>() {
                @Override
                public void onSMSResult(boolean bResult) {
                    if (!bResult) {
                        Toast.makeText(RegisterActivity.this, R.string.register_code_wrong, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Registration is tried only after the code checks out, so a wrong code never
                    // creates an account.
                    FitLeanCloudManager.register(phone, password, new FitLeanCloudManagerCallback.LoginCallBack<FitUser>() {
                        @Override
                        public void onLoginResult(AVUser avUser, AVException e) {
                            if (e == null) {
                                // The same storing and restart as after a login, using the phone
                                // number and password just registered.
                                LoginActivity.onLoggedIn(RegisterActivity.this, avUser, phone, password);
                            } else {
                                Toast.makeText(RegisterActivity.this, getString(R.string.register_failed, e.getMessage()), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            });
        }
    }
}
