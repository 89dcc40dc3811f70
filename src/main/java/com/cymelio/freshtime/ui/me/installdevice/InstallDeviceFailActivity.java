/*
 * Screen shown when binding fails. It receives an integer "key" extra and passes that same value
 * back to InstallDeviceBindActivity on retry; the exit button simply closes the screen.
 */
package com.cymelio.freshtime.ui.me.installdevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cymelio.freshtime.R;

public class InstallDeviceFailActivity extends BaseInstallActivity {

    private Button buttonReBind;
    private Button buttonExit;
    private int key = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResID = R.layout.layout_bindwatch_fail;
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // This overrides the colour the base class applied during super.onCreate.
        setTitileBarColor(R.color.colorWithe);
        // A missing extra defaults to 0, so a retry then sends key 0 onward.
        key = getIntent().getIntExtra("key",0);
        buttonReBind = (Button) findViewById(R.id.button_rebind);
        buttonExit = (Button) findViewById(R.id.button_exit);
        buttonReBind.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("key",key);
                intent.setClass(InstallDeviceFailActivity.this, InstallDeviceBindActivity.class);
                startActivity(intent);
            }
        });
        buttonExit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                InstallDeviceFailActivity.this.finish();
            }
        });
    }
}
