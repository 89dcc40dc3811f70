/*
 * Entry screen reached on first boot, offering register, log in or skip. onCreate sets layoutResID
 * before super.onCreate so the base activity inflates activity_fitboot, then wires the three
 * buttons to the single onClick, which picks the next screen by view id.
 */
package com.cymelio.freshtime.ui.boot;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cymelio.freshtime.R;
import com.cymelio.freshtime.baseactivity.BaseActivity;
import com.cymelio.freshtime.ui.login.LoginActivity;
import com.cymelio.freshtime.ui.login.RegisterActivity;
import com.cymelio.freshtime.ui.main.FreshTimeActivity;

public class FitBootActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be assigned before super.onCreate, which uses it to set the content view.
        layoutResID = R.layout.activity_fitboot;
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView(){
        findViewById(R.id.register_button).setOnClickListener(this);
        findViewById(R.id.login_button).setOnClickListener(this);
        findViewById(R.id.button_skip).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = new Intent();
        switch (id){
            case R.id.register_button:
                intent.setClass(this,RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.login_button:
                intent.setClass(this,LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.button_skip:
                intent.setClass(this, FreshTimeActivity.class);
                startActivity(intent);
                // Only skip finishes this screen; after register or log in, Back returns here.
                finish();
                break;
            default:
                break;
        }
    }
}
