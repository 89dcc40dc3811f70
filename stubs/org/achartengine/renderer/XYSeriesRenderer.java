// Stand-in for AChartEngine (org.achartengine with its support classes), which no registry serves:
// how one series is drawn.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
    private int color = Color.BLUE;
    private PointStyle pointStyle = PointStyle.CIRCLE;
    private boolean fillPoints;
    private boolean displayChartValues;
    private boolean gradientEnabled;
    private float chartValuesTextSize = 10;
    private float chartValuesSpacing;
    private float pointStrokeWidth = 1;
    private float lineWidth = 1;

    public void setColor(int color) { this.color = color; }
    public int getColor() { return color; }
    /**
     * This stub stores the point style, chart values, gradient and line width but never reads
     * them, while AChartEngine draws with them.
     */
    public void setPointStyle(PointStyle pointStyle) { this.pointStyle = pointStyle; }
    public void setFillPoints(boolean fillPoints) { this.fillPoints = fillPoints; }
    public boolean isFillPoints() { return fillPoints; }
    public void setDisplayChartValues(boolean display) { this.displayChartValues = display; }
    public void setGradientEnabled(boolean enabled) { this.gradientEnabled = enabled; }
    public void setChartValuesTextSize(float size) { this.chartValuesTextSize = size; }
    public void setChartValuesSpacing(float spacing) { this.chartValuesSpacing = spacing; }
    public void setPointStrokeWidth(float width) { this.pointStrokeWidth = width; }
    public float getPointStrokeWidth() { return pointStrokeWidth; }
    public void setLineWidth(float width) { this.lineWidth = width; }
}
