/*
 * The install step that only explains a watch action. Its single button opens
 * InstallDeviceBindActivity without passing any extras.
 */
package com.cymelio.freshtime.ui.me.installdevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cymelio.freshtime.R;

public class InstallDeviceClickWatchActivity extends BaseInstallActivity {
    private Button buttonGoNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // layoutResID is assigned before super.onCreate, and initView runs afterwards because its
        // findViewById lookup needs the layout in place.
        layoutResID = R.layout.layout_me_installdevice_clickwatch;
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {

        buttonGoNext = (Button) findViewById(R.id.button_gonext);
        buttonGoNext.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(InstallDeviceClickWatchActivity.this, InstallDeviceBindActivity.class);
                startActivity(intent);
            }
        });
    }
}
