package com.cymelio.freshtime.ui.boot;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import cn.daltetor.comm.FileTools;
import cn.daltetor.fitdata.fituser.FitUser;

import com.cymelio.freshtime.BuildConfig;
import com.cymelio.freshtime.R;
import com.cymelio.freshtime.baseactivity.BaseActivity;
import com.cymelio.freshtime.ui.main.FreshTimeActivity;
import com.cymelio.freshtime.view.layout.SlideShowView;

import java.io.File;

/**
 * Boot screen. On first boot it shows slide pages and an entry button that leads to the entry
 * screen (register, log in or skip); on later boots it shows activity_boot and moves on to the
 * main screen after one second.
 */
public class BootActivity extends BaseActivity{

    private SlideShowView slideShowView;
    private Button buttonEntry;
    private boolean isFirstBoot = true;
    private SharedPreferences sp;
    private String userNameValue;
    private String passwordValue;
    private String accessToken;
    private String expiresIn;
    private String openId;
    private String isLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences must be read first, because isFirstBoot decides which layoutResID is set
        // before super.onCreate runs.
        getSharedPreferences();
        if (isFirstBoot) {
            layoutResID = R.layout.activity_boot_frist;
            super.onCreate(savedInstanceState);
            buttonEntry = (Button)findViewById(R.id.button_entry);
            buttonEntry.setVisibility(View.GONE);
            slideShowView = (SlideShowView)findViewById(R.id.slide);
            slideShowView.setPageChangeListener(new SlideShowView.PageChangeListener() {
                @Override
                public void onResult(int pos) {
                    // The entry button is visible only on page index 3.
                    if (pos == 3){
                        buttonEntry.setVisibility(View.VISIBLE);
                    }else {
                        buttonEntry.setVisibility(View.GONE);
                    }
                }
            });
            buttonEntry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One tap only: a second one would queue a second launch.
                    v.setEnabled(false);
                    sp.edit().putBoolean("isFristBoot", false).apply();
                    startApp();
                }
            });
        }else {
            layoutResID = R.layout.activity_boot;
            super.onCreate(savedInstanceState);
            startApp();
        }

        if (!BuildConfig.FLAVOR.equals("store")) {
            if (BuildConfig.FLAVOR.equals("market")) {
                // 文件夹路径
                String pathUrl = Environment.getExternalStorageDirectory() + "/" + "uikidbtemp" + "/";
                File f = new File(pathUrl);
                if (!f.exists()) {
                    f.mkdir();
                }
                File fileTest;
                //删除 fit.db
                fileTest = new File(pathUrl + "fit.db");
                if (fileTest.exists()) {
                    fileTest.delete();
                }
                //将数据库文件copy到uikidbtemp文件夹下面
                String srcDir = "/data/data" + "/" + getPackageName() + "/databases/";
                FileTools.copyFile(srcDir + "fit.db",pathUrl + "fit.db");
                FileTools.copyFile(srcDir + "fit_debug.db",pathUrl + "fit_debug.db");
            }
        }
    }

    /**
     * After 1000 ms, initialises the current user and opens FitBootActivity on a first boot,
     * FreshTimeActivity otherwise. It then finishes this screen so Back does not return to it.
     */
    private void startApp(){
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent();
                FitUser.currentFitUser.init();
                intent.setClass(BootActivity.this, isFirstBoot ? FitBootActivity.class : FreshTimeActivity.class);
                startActivity(intent);
                BootActivity.this.finish();
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    /**
     * 初始化变量
     */
    private void getSharedPreferences(){
        sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        isFirstBoot = sp.getBoolean("isFristBoot", true);
        userNameValue = sp.getString("USER_PHONE", "");
        passwordValue = sp.getString("PASSWORD", "");

        accessToken = sp.getString("ACCESS_TOKEN", "");
        expiresIn = sp.getString("expiresIn", "");
        openId = sp.getString("openId", "");
        isLogin = sp.getString("isLogin", "");
    }
}
