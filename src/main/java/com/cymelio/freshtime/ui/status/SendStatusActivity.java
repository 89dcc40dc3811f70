/*
 * Lets the user write a status, optionally attach one picked photo, and send it with a place name.
 * onCreate finds the views, wires the image button to a photo picker and the title bar's right
 * text to sending, then starts a Baidu location request. The picked photo's path comes back
 * through onActivityResult into imgFile, and MyLocationListener fills addressStr from its first
 * fix. Sending reads the text box and passes the text, imgFile and addressStr to
 * FitLeanCloudManager.sendAVStatus, then closes the screen.
 */
package com.cymelio.freshtime.ui.status;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.daltetor.comm.ImageTools;
import cn.daltetor.comm.StringTools;
import cn.daltetor.fitdata.datamanager.FitLeanCloudManager;

import com.avos.avoscloud.AVFile;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lling.photopicker.PhotoPickerActivity;
import com.cymelio.freshtime.R;
import com.cymelio.freshtime.baseactivity.BaseTitileActivity;
import com.cymelio.freshtime.baseactivity.SplashView;

import java.util.ArrayList;

public class SendStatusActivity extends BaseTitileActivity {
    private EditText editTextStatusContent;
    private AVFile file;
    private static final int PICK_PHOTO = 1;
    /**
     * Path of the first picked photo. It stays null until a pick succeeds, and it is sent as it
     * stands.
     */
    private String imgFile;
    private ImageButton imageButtonSend;
    private String imageUrl;
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();
    /**
     * Starts as "" and is filled only by the first location callback, so sending before a fix
     * arrives passes "".
     */
    private String addressStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so that the base class call can already see it.
        layoutResID = R.layout.activity_sendstatus;
        super.onCreate(savedInstanceState);

        SplashView.simpleShowSplashView(this);

        // initView must run first because selectImage and sendStatus attach listeners to the views
        // it finds.
        initView();
        selectImage();
        sendStatus();
        initLocation();
    }


    /**
     * The option asks for a fix every second with address details. MyLocationListener stops the
     * client after its first callback, so addressStr takes at most one reading; onDestroy stops it
     * if none came.
     */
    private void initLocation() {
        mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        int span = 1000;
        option.setScanSpan(span);//设置发起定位请求的间隔
        option.setIsNeedAddress(true);//设置是否需要地址信息
        option.setOpenGps(true);//设置是否使用gps
        option.setLocationNotify(true);//设置是否当gps有效时输出GPS结果
        option.setIsNeedLocationDescribe(true);//设置是否需要位置语义化结果
        option.setIsNeedLocationPoiList(true);//设置是否需要POI结果
        option.setIgnoreKillProcess(false);//设置是否在stop的时候杀死定位进程
        option.SetIgnoreCacheException(false);//设置是否收集CRASH信息
        option.setEnableSimulateGps(false);//设置是否需要过滤GPS仿真结果
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(myListener);    //注册监听函数
        mLocationClient.start();
    }



    private void initView() {
        setTitileBarColor(R.color.colorLoginBack);
        setTitleBackButtonImage(this.getResources().getDrawable(R.drawable.freshtime_icon_back_white));

        editTextStatusContent = (EditText) findViewById(R.id.edit_content);
        imageButtonSend = (ImageButton) findViewById(R.id.button_send_image);
    }

    private void selectImage() {
        imageButtonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the photo picker, which can offer a camera button, rather than starting
                // the camera itself.
                openCamera();
            }
        });
    }

    private void sendStatus() {
        setRightText(getString(R.string.send_status));
        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("wei", "has click");

                // Text, photo path and address are read at tap time, so a photo or fix that
                // arrives later is not included.
                String content = StringTools.getStatusContentFromEditText(editTextStatusContent);
                FitLeanCloudManager.sendAVStatus(content, imgFile,addressStr);
                // The screen closes right after the call returns, without waiting for any result.
                finish();
            }
        });
    }


    private void openCamera() {
        Intent intent = new Intent(SendStatusActivity.this,PhotoPickerActivity.class);
        boolean isShowCamera = true; // 是否显示照相机按钮
        int selectedMode = 0;
        // The picker may return up to 9 paths in mode 0, but onActivityResult keeps only the
        // first.
        int maxNum = 9;

        intent.putExtra("is_show_camera", isShowCamera);
        intent.putExtra("select_mode", selectedMode);
        intent.putExtra("max_num", maxNum);

        startActivityForResult(intent, PICK_PHOTO);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // No fix may have come, so the client may still be running.
        mLocationClient.unRegisterLocationListener(myListener);
        mLocationClient.stop();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code leaves imgFile and the preview unchanged.
        if (requestCode == PICK_PHOTO && resultCode == Activity.RESULT_OK) {
            ArrayList<String> photos = data.getStringArrayListExtra("picker_result");
            // For example, if the picker returns three paths, only photos.get(0) is kept.
            imgFile = photos.get(0).toString();
            try {
                // If decoding throws, imgFile already holds the new path while the button keeps
                // its previous image.
                Drawable drawable = new BitmapDrawable(ImageTools.getImageDrawableToBitmap(imgFile));
                imageButtonSend.setImageDrawable(drawable);
            } catch (Exception e){

            }



        }
    }

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            Log.d("wei", bdLocation.getAddress().city +" "+ bdLocation.getAddress().district +" "+bdLocation.getAddress().street);
            // Builds the label as city, district and street joined by single spaces, such as "A B
            // C".
            addressStr = bdLocation.getAddress().city +" "+ bdLocation.getAddress().district +" "+bdLocation.getAddress().street;
            // Stopping after the first callback keeps the 1000 ms scan span from overwriting
            // addressStr.
            mLocationClient.stop();
        }
    }
}
