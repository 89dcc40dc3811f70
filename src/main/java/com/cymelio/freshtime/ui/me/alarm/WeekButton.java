/*
 * Circular weekday toggle that keeps its own checked flag, restyles itself on each click and
 * reports the click to one optional listener. Callers set the initial state with setButtonCheck
 * and then call initView, which applies the matching style and makes the button its own click
 * listener.
 */
package com.cymelio.freshtime.ui.me.alarm;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.cymelio.freshtime.R;

public class WeekButton extends AppCompatButton implements View.OnClickListener {
    private boolean isButtonCheck = false;
    private WeekOnClickListener weekOnClickListener = null;

    public WeekButton(Context context) {
        super(context);
    }

    public WeekButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeekButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setWeekOnClickListener(WeekOnClickListener weekOnClickListener) {
        this.weekOnClickListener = weekOnClickListener;
    }

    public boolean isCheck() {
        return isButtonCheck;
    }

    /**
     * Only stores the flag; the look changes the next time initView or a click runs.
     */
    public void setButtonCheck(boolean check) {
        isButtonCheck = check;
    }



    @Override
    public void onClick(View v) {
        Log.d("wei", "check week button");
        // The flag flips right after the style changes, so the listener below sees the new state
        // through isCheck.
        if (isButtonCheck) {
            setBackground(getResources().getDrawable(R.drawable.freshtime_alarm_circlebtn));
            setTextColor(getResources().getColor(R.color.colorDrakLine));
            isButtonCheck = false;
        } else {
            setBackground(getResources().getDrawable(R.drawable.freshtime_alarm_circlebtn_select));
            setTextColor(getResources().getColor(R.color.colorBlack));
            isButtonCheck = true;
        }

        if (weekOnClickListener != null) {
            // v is this button, because initView registers the button as its own click listener.
            weekOnClickListener.onResult(v);
        }

    }

    /**
     * Notified after each click, with the button already showing its new state.
     */
    public interface WeekOnClickListener {
        void onResult(View v);
    }

    public void initView() {
        setOnClickListener(this);
        if (isButtonCheck) {
            setBackground(getResources().getDrawable(R.drawable.freshtime_alarm_circlebtn_select));
            setTextColor(getResources().getColor(R.color.colorBlack));
        }else {
            setBackground(getResources().getDrawable(R.drawable.freshtime_alarm_circlebtn));
            setTextColor(getResources().getColor(R.color.colorDrakLine));
        }
    }
}
