/*
 * Card that inflates the sleep layout into itself, shows a sleep total and a percentage ring, and
 * exposes the sleep chart for callers to fill. Clicks are sent to an inner layout instead of the
 * card, and the chart is set up as non-touchable and with time shown, presumably.
 */
package com.cymelio.freshtime.ui.health.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymelio.fitdataview.fitchartview.chart.FitSleepChartView;
import com.cymelio.fitdataview.fitshowview.layout.CircleLayout;
import com.cymelio.freshtime.R;
import com.cymelio.freshtime.view.layout.MyCardView;

public class MySleepCard extends MyCardView {
    private Context context;
    private FitSleepChartView fitSleepChartView;
    private LinearLayout linearLayout;

    public MySleepCard(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public MySleepCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public MySleepCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }

    /**
     * Forwards the listener to the inner ly_click layout, so the card itself gets no listener.
     * This needs initView to have run, as every constructor ensures.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        linearLayout.setOnClickListener(l);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.card_sleep, this, true);
        linearLayout = (LinearLayout) findViewById(R.id.ly_click);
        fitSleepChartView = (FitSleepChartView) findViewById(R.id.basesleepchartview);
        fitSleepChartView.hideTime(false);
        fitSleepChartView.setTouchable(false);
    }

    /**
     * Takes seconds and shows "h:mm" with the minutes padded to two digits. For example, 3,900 s
     * is 65 minutes, which shows as "1:05", and 27,300 s shows as "7:35".
     */
    public void setSleepText(int sleep) {
        TextView stepsText = (TextView) findViewById(R.id.sleep_count);
        String m;
        if((sleep / 60) % 60 < 10){
            m = "0" + (sleep / 60) % 60;
        }else{
            m = "" + (sleep / 60) % 60;
        }
        String h = "" + (sleep / 60) / 60;
        stepsText.setText(h + ":" + m);
    }

    public void setStartTime(String time) {
        TextView textView = (TextView) findViewById(R.id.sleep_time_title);
        textView.setText(time);
    }

    public FitSleepChartView getFitSleepChartView() {
        return fitSleepChartView;
    }

    /**
     * Calculates the percentage with rounding and no cap: 21,600 of a 28,800 target gives 75 and a
     * ring rate of 270. A value above the target draws past a full turn.
     */
    public void setTargetText(int sleepCount, int sleepTarget) {
        int pre = Math.round(sleepCount * 100.0F / sleepTarget);
        CircleLayout circleLayout = (CircleLayout) findViewById(R.id.circle_layout);
        circleLayout.setRate(pre * 360 / 100);
        TextView stepsTarget = (TextView) findViewById(R.id.target_text);
        stepsTarget.setText("" + pre);
    }
}
