// Stand-in for AChartEngine (org.achartengine with its support classes), which no registry serves:
// the bar chart kinds; GraphicalView draws the bars.
package org.achartengine.chart;

public class BarChart {
    /** STACKED draws the series over one another from the baseline, first series first. */
    public enum Type {
        DEFAULT, STACKED
    }
}
