/*
 * Entry step of device installation. On creation it unbinds the watch the fit manager currently
 * reports, if there is one, so a fresh bind can begin. Its button opens InstallDeviceBindActivity
 * with key 0. The title back button and the hardware back key both just finish this screen.
 */
package com.cymelio.freshtime.ui.me.installdevice;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.belvovan.uikible.watch.UikiWatch;
import com.belvovan.uikidata.datamanager.FitManagerFactory;
import com.cymelio.freshtime.R;

public class InstallDeviceWatchOnScreenActivity extends BaseInstallActivity {

    private Button buttonGoNext;

    private UikiWatch uikiWatch;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResID = R.layout.layout_me_installwatch_watchonscreen;
        super.onCreate(savedInstanceState);
        initView();

    }

    private void initView() {
        setTitileBarColor(R.color.colorLoginBack);
        setTitleBackButtonImage(getResources().getDrawable(R.drawable.freshtime_icon_back_white));
        Log.d("wei","unBindDevices");
        // A null result means no current device, and then the unbind call is skipped.
        uikiWatch = FitManagerFactory.defaultFitManager().getCurrentUikiDevice();
        if(uikiWatch!=null){
            FitManagerFactory.defaultFitManager().unBindDevices(uikiWatch);
        }
        buttonGoNext = (Button) findViewById(R.id.button_gonext);
        buttonGoNext.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(InstallDeviceWatchOnScreenActivity.this, InstallDeviceBindActivity.class);
                // Key 0 is also the default that InstallDeviceFailActivity falls back to when no
                // key extra is present.
                intent.putExtra("key",0);
                startActivity(intent);
            }
        });
        setBackButton(new View.OnClickListener() {
            @Override public void onClick(View v) {

                InstallDeviceWatchOnScreenActivity.this.finish();
            }
        });
    }

    /**
     * The back key finishes the activity directly and returns false instead of passing the event
     * to super; all other keys go through the default handling.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode== KeyEvent.KEYCODE_BACK){
            Log.d("wei","keycode back");
            InstallDeviceWatchOnScreenActivity.this.finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
