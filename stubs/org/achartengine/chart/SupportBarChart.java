// Stand-in for AChartEngine (org.achartengine with its support classes), which no registry serves:
// the bar chart kinds of the support renderer; GraphicalView draws the bars.
package org.achartengine.chart;

public class SupportBarChart {
    public enum Type {
        DEFAULT, STACKED
    }
}
