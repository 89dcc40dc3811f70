/*
 * Holds one row's date label and its steps and sleep cards, stored as the row's tag for reuse.
 */
package com.cymelio.freshtime.view.chartlistview;

import android.widget.TextView;

import com.cymelio.freshtime.ui.health.card.SleepCard;
import com.cymelio.freshtime.ui.health.card.StepsCard;

//# 		数据小卡片的ViewHolder
public class ChartViewHolder {
    public TextView dateText;
    public StepsCard stepsCard;
    public SleepCard sleepCard;
}
