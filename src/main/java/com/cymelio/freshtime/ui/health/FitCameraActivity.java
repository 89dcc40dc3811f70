/*
 * Hosts the fit camera screen and lets a connected watch act as a remote shutter. On creation it
 * inflates the layout, puts the current watch (if any) into click mode, mutes the system stream
 * when notification volume is zero, and registers one receiver for watch clicks and camera-open
 * failures. A click shows a one-second countdown on FitCameraView, then takes a photo. A failure
 * broadcast, sent by FitCameraView, shows a toast and finishes the activity. onDestroy undoes the
 * setup: it leaves click mode, unmutes the system stream and unregisters the receiver.
 */
package com.cymelio.freshtime.ui.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.belvovan.uikible.watch.UikiWatch;
import com.belvovan.uikidata.datamanager.FitManagerFactory;
import com.cymelio.freshtime.R;

public class FitCameraActivity extends AppCompatActivity {
    private final static String TAG = "FitCameraActivity";

    private FitCameraView fitCameraView;
    private int clickcount = 0;
    private UikiWatch uikiWatch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView(){
        setContentView(R.layout.activity_fit_camera);
        fitCameraView = (FitCameraView) findViewById(R.id.fitcameraview);
        // The watch is null when no device is current; then click mode is never entered and
        // onDestroy skips exiting it.
        uikiWatch = FitManagerFactory.defaultFitManager().getCurrentUikiDevice();
        if(uikiWatch != null){
            uikiWatch.entryClickMode();
        }

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        Log.d("wei", "takePhotoShoot currentVolume "+currentVolume);
        // The system stream is muted only when notification volume reads zero, but onDestroy
        // unmutes it either way.
        if (currentVolume == 0){
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
        }

        // Registered here and unregistered only in onDestroy, so clicks are handled for the whole
        // activity lifetime, including while paused.
        registerReceiver(broadcastReceiver, initRecevierIntentFilter());
        Log.d("wei","registerReceiver");
    }

    public IntentFilter initRecevierIntentFilter() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("UikiWatch.click");
        myIntentFilter.addAction(FitCameraView.CAMERA_OPEN_FAIL);
        return myIntentFilter;
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("UikiWatch.click")) {
                // clickcount gates the shutter: while it is 1, further clicks are ignored until
                // the delayed runnable resets it, so a burst of clicks within one second yields
                // one photo.
                if(clickcount == 0){
                    Log.d("wei", "count:click");
                    clickcount = 1;
                    fitCameraView.setWaitTime();
                    // A receiver registered without a handler runs on the main thread, so this
                    // Handler posts the runnable back to the UI thread, where touching the view is
                    // allowed.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fitCameraView.clearWaitTime();
                            fitCameraView.takePhotoShoot();
                            clickcount = 0;
                        }
                    },1000);

                }
            }if(action.equals(FitCameraView.CAMERA_OPEN_FAIL)){
                // The toast asks the user to grant the camera permission before the screen closes.
                Toast.makeText(FitCameraActivity.this,"无法打开相机,请打开相机权限",Toast.LENGTH_SHORT).show();
                FitCameraActivity.this.finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(uikiWatch != null){
            uikiWatch.exitClickMode();
        }

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Unmutes unconditionally, even when initView left the stream untouched.
        audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);

        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.d(TAG,"onPostResume");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG,"onResume");
    }
}
