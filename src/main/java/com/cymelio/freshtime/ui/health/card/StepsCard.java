/*
 * Vertical LinearLayout card that inflates the steps layout, takes full width and content height,
 * and shows a step count and a capped percentage ring. It fills its chart by querying the default
 * data manager for a date, and also exposes the chart through a getter.
 */
package com.cymelio.freshtime.ui.health.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.daltetor.fitdata.datamanager.FitDataManager;
import cn.daltetor.fitdata.datamanager.FitManagerFactory;
import cn.daltetor.fitdata.datasource.FitDataSource;

import com.cymelio.fitdataview.fitchartview.chart.FitStepsChartView;
import com.cymelio.fitdataview.fitshowview.layout.CircleLayout;
import com.cymelio.freshtime.R;

import java.util.Date;

public class StepsCard extends LinearLayout{
    /**
     * Kept so the query callback can pass a context to the chart.
     */
    private Context context;
    private FitStepsChartView fitStepsChartView;

    public StepsCard(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public StepsCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public StepsCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        this.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.card_steps, this, true);
        this.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        fitStepsChartView = (FitStepsChartView) findViewById(R.id.basestepchartview);
    }

    public void setStepsText(int dateStepCount) {
        TextView stepsText = (TextView) findViewById(R.id.steps_count);
        // Plain decimal text with no separator formatting.
        stepsText.setText(dateStepCount + "");
    }

    /**
     * Queries steps for the date with zero for both extra arguments. The callback passes the
     * returned source to the chart without checking the success flag.
     */
    public void setQueryData(Date date) {
        FitManagerFactory.defaultDataManager().query(fitStepsChartView, date, 0, 0, new FitDataManager.FitQueryCallback() {
            public void onQueryResult(boolean success, FitDataSource fitDataSource, Object chartView) {
               fitStepsChartView.setData(fitDataSource,context);
            }
        });
    }

    public FitStepsChartView getFitStepsChartView(){
        return fitStepsChartView;
    }

    /**
     * Truncates and caps at 100: 7,599 of 10,000 gives 75 for a rate of 270, and 12,000 gives 120,
     * capped to 100 for a rate of 360. The target must be nonzero.
     */
    public void setTargetText(int dateStepCount, int stepsTarget) {
        int pre = dateStepCount * 100 / stepsTarget;
        if (pre > 100) {
            pre = 100;
        }
        CircleLayout circleLayout = (CircleLayout) findViewById(R.id.circle_layout);
        circleLayout.setRate(pre * 360 / 100);
        TextView stepsTarget1 = (TextView) findViewById(R.id.target_text);
        stepsTarget1.setText("" + pre);
    }
}
