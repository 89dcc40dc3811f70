/*
 * Lets the user set a daily steps target by typing a number or dragging a seek bar, then stores it
 * on the current FitUser and sends it to the connected watch. initView loads the saved target and
 * shows it in the text field and as a seek-bar percentage of 30000. The seek-bar listener is
 * attached only after that, so the initial setProgress does not rewrite the text. Dragging
 * overwrites the text, and the save button reads only the text, so the value in the field is what
 * gets checked, stored and sent.
 */
package com.cymelio.freshtime.ui.me.mysetting;

import android.os.Bundle;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

import cn.daltetor.fitdata.fituser.FitUser;

import com.belvovan.uikible.watch.UikiWatch;
import com.belvovan.uikidata.datamanager.FitManagerFactory;
import com.cymelio.freshtime.R;
import com.cymelio.freshtime.baseactivity.BaseTitileActivity;

public class StepsTargetNewActivity extends BaseTitileActivity {
    private EditText editTextSteps;
    private AppCompatSeekBar appCompatSeekBar;
    private int stepsTarget;
    private UikiWatch uikiWatch;
    private final static String TAG = "StepsTargetNewActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResID = R.layout.activity_newsteps_target;
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        uikiWatch = FitManagerFactory.defaultFitManager().getCurrentUikiDevice();
        stepsTarget = FitUser.currentFitUser.getIntPerperty("stepsTarget");
        setTitle(getString(R.string.steps_target_setting));
        setTitileBarColor(R.color.colorWithe);
        setRightTextColor(R.color.colorBlack);
        setRightText(getString(R.string.alarm_save_text));
        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Empty or non-numeric text throws here and gets the same out-of-range toast
                    // as the range check below.
                    stepsTarget = Integer.valueOf(editTextSteps.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(StepsTargetNewActivity.this, "不在计步范围,请重新输入", Toast.LENGTH_LONG).show();
                    return;
                }
                // The accepted range is 100 to 100000, wider than the seek bar's top of 30000, so
                // larger targets can only be typed.
                if (stepsTarget > 100000 || stepsTarget < 100) {
                    Toast.makeText(StepsTargetNewActivity.this, "不在计步范围,请重新输入", Toast.LENGTH_LONG).show();
                    return;
                }
                FitUser.currentFitUser.setIntProperty("stepsTarget", stepsTarget);
                // Without a connected watch the target is still saved on the user; it is just not
                // sent.
                if (uikiWatch != null) {
                    uikiWatch.setStepsTarget(stepsTarget);
                }
                FitUser.currentFitUser.save();
                finish();
            }
        });

        editTextSteps = (EditText) findViewById(R.id.edit_steps);
        appCompatSeekBar = (AppCompatSeekBar) findViewById(R.id.seekbar);
        //进度条上限值为 30000 步
        int pre = stepsTarget * 100 / 30000;
        if (pre > 100) {
            pre = 100;
        }
        String temp = stepsTarget + "";
        editTextSteps.setText(temp);

        // Places the cursor after the last digit.
        editTextSteps.setSelection(temp.length());
        appCompatSeekBar.setProgress(pre);

        // Attached after setProgress, so the initial progress does not fire this and overwrite the
        // saved value in the text field.
        appCompatSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d(TAG, "progress:" + progress);
                // Maps progress 0..100 linearly onto 100..30000: 0 gives 100, 50 gives
                // 50*29900/100+100 = 15050, and 100 gives 30000. This is not the exact inverse of
                // the mapping above: a saved 10000 is shown as 33, and 33 maps back to 9967.
                stepsTarget = progress * (30000 - 100) / 100 + 100;
                String temp = stepsTarget + "";
                editTextSteps.setText(temp);
                editTextSteps.setSelection(temp.length());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
}
