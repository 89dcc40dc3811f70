package com.cymelio.fitdataview.fitchartview.base;

import org.achartengine.model.XYSeries;

/** Test access to the series a chart was given. */
public class ChartData {
    public static XYSeries series(FitBaseChartView chart, int index) {
        return chart.mDataset.getSeriesAt(index);
    }
}
