/*
 * Card that inflates the steps layout into itself, shows the day's step count and a percentage
 * ring, and fills its steps chart from the default data manager. Clicks are redirected to an inner
 * layout, and the chart is also exposed so callers can work with it directly.
 */
package com.cymelio.freshtime.ui.health.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daltetor.comm.StringTools;
import cn.daltetor.fitdata.datamanager.FitDataManager;
import cn.daltetor.fitdata.datamanager.FitManagerFactory;
import cn.daltetor.fitdata.datasource.FitDataSource;

import com.cymelio.fitdataview.fitchartview.chart.FitStepsChartView;
import com.cymelio.fitdataview.fitshowview.layout.CircleLayout;
import com.cymelio.freshtime.R;
import com.cymelio.freshtime.view.layout.MyCardView;

import java.util.Date;

public class MyStepsCard extends MyCardView {
    /**
     * Kept so the asynchronous query callback can pass a context to the chart.
     */
    private Context context;
    private FitStepsChartView fitStepsChartView;
    private LinearLayout linearLayout;

    public MyStepsCard(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public MyStepsCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public MyStepsCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }



    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.card_steps, this, true);
        linearLayout = (LinearLayout) findViewById(R.id.ly_click);
        fitStepsChartView = (FitStepsChartView) findViewById(R.id.basestepchartview);
    }

    /**
     * The listener goes to the inner ly_click layout rather than the card, so taps on the card
     * outside that layout do nothing.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        linearLayout.setOnClickListener(l);
    }

    public void setStepsText(int dateStepCount) {
        TextView stepsText = (TextView) findViewById(R.id.steps_count);
        // The count is formatted through StringTools.formatTosepara, not plain concatenation as in
        // StepsCard.
        stepsText.setText(StringTools.formatTosepara(dateStepCount));
    }

    /**
     * Asks the default data manager to query steps for the given date, passing zero for both extra
     * arguments. The callback hands whatever source it gets to the chart and does not consult the
     * success flag.
     */
    public void setQueryData(Date date) {
        FitManagerFactory.defaultDataManager().query(fitStepsChartView, date, 0, 0, new FitDataManager.FitQueryCallback() {
            public void onQueryResult(boolean success, FitDataSource fitDataSource, Object chartView) {
                fitStepsChartView.setData(fitDataSource, context);
            }
        });
    }

    public FitStepsChartView getFitStepsChartView() {
        return fitStepsChartView;
    }

    /**
     * Calculates the percentage with rounding and no cap: 7,500 of 10,000 gives 75 and a ring rate
     * of 270, while 12,000 gives 120 and a rate of 432.
     */
    public void setTargetText(int dateStepCount, int stepsTarget) {
        int pre = Math.round(dateStepCount * 100.0F / stepsTarget);
        CircleLayout circleLayout = (CircleLayout) findViewById(R.id.circle_layout);
        circleLayout.setRate(pre * 360 / 100);
        TextView stepsTarget1 = (TextView) findViewById(R.id.target_text);
        stepsTarget1.setText("" + pre);
    }
}
