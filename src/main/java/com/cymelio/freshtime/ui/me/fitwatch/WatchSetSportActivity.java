/*
 * Sport-needle step of hand setting: it sets up the pointer for rotate type 3 and, on the right
 * action, calls setSportNeedleReset on the current watch (skipped when there is none) and opens
 * FinishActivity. This screen stays on the back stack.
 */
package com.cymelio.freshtime.ui.me.fitwatch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvovan.uikible.watch.UikiWatch;
import com.belvovan.uikidata.datamanager.FitManagerFactory;
import com.cymelio.freshtime.R;
import com.cymelio.freshtime.view.layout.PointerView;

public class WatchSetSportActivity extends BaseWatchActivity {
    private PointerView pointerView;
    private TextView addressText;
    private UikiWatch uikiWatch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResID = R.layout.layout_me_setsport;
        super.onCreate(savedInstanceState);
        pointerView = (PointerView) findViewById(R.id.my_setpointer);
        pointerView.setRotateType(3);
        uikiWatch  = FitManagerFactory.defaultFitManager().getCurrentUikiDevice();
        initView();
    }

    private void initView() {
        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(uikiWatch != null) {
                    uikiWatch.setSportNeedleReset();
                }
                Intent intent = new Intent();
                intent.setClass(WatchSetSportActivity.this, FinishActivity.class);
                startActivity(intent);
            }
        });
        addressText = (TextView) findViewById(R.id.address_text);

    }
}
