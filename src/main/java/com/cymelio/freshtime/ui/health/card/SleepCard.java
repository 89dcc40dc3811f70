/*
 * Vertical LinearLayout card that inflates the sleep layout, takes full width and content height,
 * and shows a sleep total and a capped percentage ring. The chart is exposed through a getter for
 * callers to fill.
 */
package com.cymelio.freshtime.ui.health.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymelio.fitdataview.fitchartview.chart.FitSleepChartView;
import com.cymelio.fitdataview.fitshowview.layout.CircleLayout;
import com.cymelio.freshtime.R;

public class SleepCard extends LinearLayout {
    private Context context;
    private FitSleepChartView fitSleepChartView;

    public SleepCard(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SleepCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public SleepCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        this.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.card_sleep, this, true);
        // Gives the card full parent width and content height without needing params from the
        // caller.
        this.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        fitSleepChartView = (FitSleepChartView) findViewById(R.id.basesleepchartview);
    }

    /**
     * Takes seconds and shows hours, an "h", then unpadded minutes: 3,900 s shows as "1h5".
     */
    public void setSleepText(int sleep) {
        TextView stepsText = (TextView) findViewById(R.id.sleep_count);
        String m = "" + (sleep / 60) % 60;
        String h = "" + (sleep / 60) / 60;
        stepsText.setText(h + "h" + m);
    }

    public FitSleepChartView getFitSleepChartView() {
        return fitSleepChartView;
    }

    /**
     * Uses truncating integer division capped at 100, so the ring never passes a full turn. For
     * example, 32,400 of 28,800 gives 112, which is capped to 100 for a rate of 360. A zero target
     * throws ArithmeticException.
     */
    public void setTargetText(int sleepCount, int sleepTarget) {
        int pre = sleepCount * 100 / sleepTarget;
        if (pre > 100) {
            pre = 100;
        }
        CircleLayout circleLayout = (CircleLayout) findViewById(R.id.circle_layout);
        circleLayout.setRate(pre * 360 / 100);
        TextView stepsTarget = (TextView) findViewById(R.id.target_text);
        stepsTarget.setText("" + pre);
    }
}
