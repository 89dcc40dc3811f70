// Stand-in for AChartEngine (org.achartengine with its support classes), which no registry serves:
// builds the chart views the app asks for.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.chart.SupportBarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
    /** Bars; a stacked chart draws each series over the previous one from the baseline. */
    public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
                                                XYMultipleSeriesRenderer renderer, BarChart.Type type) {
        return new GraphicalView(context, dataset, renderer, true);
    }

    public static GraphicalView getSupportBarChartView(Context context, XYMultipleSeriesDataset dataset,
                                                       XYMultipleSeriesRenderer renderer, SupportBarChart.Type type) {
        return new GraphicalView(context, dataset, renderer, true);
    }

    public static GraphicalView getScatterChartView(Context context, XYMultipleSeriesDataset dataset,
                                                    XYMultipleSeriesRenderer renderer) {
        return new GraphicalView(context, dataset, renderer, false);
    }
}
