// Stand-in for AChartEngine (org.achartengine with its support classes), which no registry serves:
// the point shapes the charts pick.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
