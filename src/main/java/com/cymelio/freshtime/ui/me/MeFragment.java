/*
 * Shows the "me" profile screen, with the user's nickname and avatar from FitUser.currentFitUser,
 * the bound watch's name, battery and signal, the app version, and buttons that open other
 * activities. initView, called from onCreateView, registers a receiver for "UikiWatch.info"
 * broadcasts that refreshes the power and signal texts, and onDestroy unregisters it. onResume
 * fetches the current device again and asks it for battery and RSSI, whose answers come back
 * through that receiver. Long presses on two rows run an upload of the local database (market
 * flavor only) and a data reset.
 */
package com.cymelio.freshtime.ui.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.daltetor.fitdata.datamanager.FitLeanCloudManager;
import cn.daltetor.fitdata.fituser.FitUser;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.belvovan.uikible.watch.UikiWatch;
import com.belvovan.uikidata.datamanager.FitManagerFactory;
import com.cymelio.freshtime.BuildConfig;
import com.cymelio.freshtime.R;
import com.cymelio.freshtime.basefragment.BaseFragment;
import com.cymelio.freshtime.ui.main.FreshTimeActivity;
import com.cymelio.freshtime.ui.me.installdevice.InstallDeviceWatchOnScreenActivity;
import com.cymelio.freshtime.ui.me.mysetting.MySettingActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MeFragment extends BaseFragment {
    private final static String TAG="MeFragment";
    /**
     * Watch status row, visible only while a current device exists and hidden otherwise.
     */
    private RelativeLayout ryDevice;
    /**
     * Callbacks run on the main thread, so they cannot arrive while initView is still assigning
     * powerText and signText.
     */
    private BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            Log.d(TAG,action);
            // Only this action passes the filter from initRecevierIntentFilter, so the check
            // mirrors that registration.
            if (action.equals("UikiWatch.info")) {
                String type = intent.getStringExtra("type");
                if (type.equals("fit_battery")) {
                    // A missing extra reads as 0, so the text would show 0%.
                    int values = intent.getIntExtra("battery", 0);
                    powerText.setText(getString(R.string.power)+"        "+values+"%");
                    // Caching the reported level on the watch lets onResume and initView show it
                    // through getPower before a new report arrives.
                    uikiWatch.setPower(values);
                }
                if (type.equals("rssi")) {
                    int values = intent.getIntExtra("rssi", 0);
                    Log.d("MeFragment","rssi"+values);
                    // Unlike battery, the signal value is only displayed and is not written back
                    // to the watch object.
                    signText.setText(getString(R.string.signal)+"   "+values+"db");

                }
            }
        }
    };
    private RelativeLayout buttonToMyInfo;
    private RelativeLayout buttonMyDevices;
    private RelativeLayout buttonAddDevice;
    private RelativeLayout buttonMySetting;
    private RelativeLayout buttonVersionCode;
    private TextView nickName;
    private TextView myDevicesAddress;
    private SimpleDraweeView myHeadImg;
    private TextView versionText;
    private TextView deviceName;
    private TextView signText;
    private TextView powerText;
    /**
     * Bound device or null, fetched again in initView and onResume; null decides which activity
     * the device button opens.
     */
    UikiWatch uikiWatch;
    FreshTimeActivity freshTimeActivity;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must be a FreshTimeActivity, or this cast throws ClassCastException.
        this.freshTimeActivity = (FreshTimeActivity) getActivity();
        // With a null root the layout's own root layout parameters are not applied by the
        // inflater.
        this.baseFragmentView = inflater.inflate(R.layout.layout_me,null);
        this.initView();
        return this.baseFragmentView;
    }

    @Override
    public void onResume(){
        super.onResume();
        Log.d("wei","MeFragment onResume");
        // Fetched again because a device can be bound or unbound in activities opened from this
        // screen.
        uikiWatch = FitManagerFactory.defaultFitManager().getCurrentUikiDevice();
        if (uikiWatch != null) {
            // These calls ask the watch for fresh values, and the receiver updates the texts when
            // they are reported; until then the cached getPower value is shown.
            uikiWatch.getBattery();
            uikiWatch.readRssi();
            int values=uikiWatch.getPower();
            powerText.setText(getString(R.string.power)+"        "+values+"%");
            myDevicesAddress.setText(uikiWatch.getBleDevicesName());
            ryDevice.setVisibility(View.VISIBLE);
            deviceName.setText(uikiWatch.getBleDevicesName());
        }else {
            // With no device the name is cleared and the whole status row is hidden; the power and
            // signal texts keep their old content.
            myDevicesAddress.setText("");
            ryDevice.setVisibility(View.GONE);
        }
    }
    /**
     * Used by initView to register the receiver for the single watch info action.
     */
    public IntentFilter initRecevierIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("UikiWatch.info");
        return intentFilter;
    }
    private void initView(){
        // Registration is paired with the unregisterReceiver call in onDestroy, so it must stay on
        // the same Context.
        getContext().registerReceiver(broadcastReceiver,initRecevierIntentFilter());
        uikiWatch = FitManagerFactory.defaultFitManager().getCurrentUikiDevice();
        nickName = (TextView) this.baseFragmentView.findViewById(R.id.nickname);
        this.buttonToMyInfo = (RelativeLayout) this.baseFragmentView.findViewById(R.id.button_to_myinfo);
        this.buttonToMyInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(),MePersonalInfoActivity.class);
                startActivity(intent);
            }
        });
        this.buttonMyDevices = (RelativeLayout) this.baseFragmentView.findViewById(R.id.button_to_mydevice);
        this.buttonMyDevices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // A bound watch opens its details screen; without one the user goes straight to
                // the install flow.
                if (uikiWatch!=null) {
                    intent.setClass(getActivity(), MeMyDeviceActivity.class);
                    startActivity(intent);
                }else {
                    intent.setClass(getActivity(),InstallDeviceWatchOnScreenActivity.class);
                    startActivity(intent);
                }
            }
        });
        myDevicesAddress = (TextView) this.baseFragmentView.findViewById(R.id.text_device_address) ;
        if(uikiWatch != null){
            myDevicesAddress.setText(uikiWatch.getBleDevicesName());
        }
        this.buttonAddDevice = (RelativeLayout) this.baseFragmentView.findViewById(R.id.button_to_adddevice);
        this.buttonAddDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Binding a new device first asks for confirmation; see showDialog.
                showDialog();
            }
        });

        this.buttonMySetting = (RelativeLayout) this.baseFragmentView.findViewById(R.id.button_mysetting);
        this.buttonMySetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(),MySettingActivity.class);
                startActivityForResult(intent,2);
            }
        });
        this.buttonMySetting.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Together with the inner check, the upload runs only when the build flavor is
                // "market".
                if (!(BuildConfig.FLAVOR.equals("store"))) {
                    if (BuildConfig.FLAVOR.equals("market")) {
                        // Absolute path of the app's private fit.db database, built from the
                        // package name.
                        String fileName="/data/data/"+getContext().getPackageName()+"/databases/fit.db";
                        Date date = new Date();
                        // The 14-digit timestamp prefix gives each upload a distinct server file
                        // name ending in fit.db.
                        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
                        String serverFileName=sdf.format(date);
                        FitLeanCloudManager.uploadFile(serverFileName+"fit.db",fileName);
                        final KProgressHUD kProgressHUD=KProgressHUD.create(getContext())
                                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                .setLabel("Please wait")
                                .setDetailsLabel("upload Data")
                                .setCancellable(true)
                                .setAnimationSpeed(2)
                                .setDimAmount(0.5f);
                        kProgressHUD.show();
                        Handler handler=new Handler();
                        // The spinner is closed by this 1000 ms timer, not by the upload call.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                kProgressHUD.dismiss();
                            }
                        },1000);
                    }
                }

                // Returning true consumes the long press, so the normal click that opens
                // MySettingActivity does not also fire.
                return true;
            }
        });
        this.buttonVersionCode = (RelativeLayout) this.baseFragmentView.findViewById(R.id.button_check_update);
        this.buttonVersionCode.setOnLongClickListener(new View.OnLongClickListener(){

            @Override
            public boolean onLongClick(View view) {
                Log.d("MeFragment","buttonVersionCode resetData");
                final KProgressHUD kProgressHUD=KProgressHUD.create(getContext())
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel("Please wait")
                        .setDetailsLabel("Recovery Data")
                        .setCancellable(true)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f);
                kProgressHUD.show();
                // Posting runs the reset after this long-click callback returns, still on the main
                // thread, and the spinner is dismissed right after it.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Fully qualified because this FitManagerFactory from the fitdata package
                        // differs from the imported uikidata one.
                        cn.daltetor.fitdata.datamanager.FitManagerFactory.defaultDataManager().resetData();
                        kProgressHUD.dismiss();
                    }
                });
                return true;
            }
        });
        myHeadImg = (SimpleDraweeView) baseFragmentView.findViewById(R.id.headimg);
        myHeadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                Log.d("wei","点击头像");
                // The avatar opens MeMyInfoActivity only while FitUser.exUserInfo is null;
                // otherwise the tap just logs.
                if (FitUser.exUserInfo == null){
                    Intent intent=new Intent();
                    intent.setClass(getActivity(),MeMyInfoActivity.class);
                    startActivity(intent);
                }
            }
        });
        nickName.setText(FitUser.currentFitUser.getStringPerperty("nickName"));
        String headImage=FitUser.currentFitUser.getStringPerperty("HeadImage");
        // An empty HeadImage property shows the local placeholder avatar; any other value is
        // parsed as a URI and loaded by Fresco, with animated images played automatically.
        if (headImage.equals("")){
            GenericDraweeHierarchy genericHierarchy = new GenericDraweeHierarchyBuilder(getResources())
                    .setFadeDuration(300)
                    .setPlaceholderImage(getResources().getDrawable(R.drawable.icon_avatar))
                    .build();
            myHeadImg.setHierarchy(genericHierarchy);

        }   else{
            Uri uri = Uri.parse(headImage);
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setAutoPlayAnimations(true)
                    .build();
            myHeadImg.setController(controller);
        }
        ryDevice = (RelativeLayout)baseFragmentView.findViewById(R.id.ry_watch_state);
        deviceName = (TextView)baseFragmentView.findViewById(R.id.name_text);
        powerText = (TextView)baseFragmentView.findViewById(R.id.power_text);
        signText = (TextView)baseFragmentView.findViewById(R.id.level_text);
        // Same status setup as onResume, but the signal text starts from the cached getRssi value
        // before readRssi requests a new one.
        if (uikiWatch!=null){
            ryDevice.setVisibility(View.VISIBLE);
            deviceName.setText(uikiWatch.getBleDevicesName());
            uikiWatch.getBattery();
            signText.setText(getString(R.string.signal)+"   "+uikiWatch.getRssi()+"db");
            powerText.setText(getString(R.string.power)+"        "+uikiWatch.getPower()+"%");
            uikiWatch.readRssi();
        }else{
            ryDevice.setVisibility(View.GONE);
        }
        versionText = (TextView)baseFragmentView.findViewById(R.id.vsersion_text);
        PackageManager pm = getContext().getPackageManager();
        PackageInfo pi = null;
        try {
            // Flags 0 requests only basic package data; versionName is shown as is, and a
            // NameNotFoundException leaves the version text unchanged.
            pi = pm.getPackageInfo(getContext().getPackageName(), 0);
            versionText.setText(""+pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    private void showDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.bind_new_device_title));
        builder.setMessage(getString(R.string.bind_new_device_text));
        builder.setNegativeButton(getString(R.string.cancle_button),null);
        builder.setPositiveButton(getString(R.string.confrim_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Confirming sets the user's SmartFitKeyEnableCallAlarm property to 0 before
                // opening the install flow.
                FitUser.currentFitUser.setIntProperty("SmartFitKeyEnableCallAlarm",0);
                Intent intent = new Intent();
                intent.setClass(getActivity(), InstallDeviceWatchOnScreenActivity.class);
                startActivity(intent);
            }
        });
        builder.show();

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Matches the registration in initView; the receiver stays active until the fragment is
        // destroyed.
        getContext().unregisterReceiver(broadcastReceiver);
    }

}
