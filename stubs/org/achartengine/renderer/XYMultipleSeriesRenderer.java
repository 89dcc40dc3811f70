// Stand-in for AChartEngine (org.achartengine with its support classes), which no registry serves:
// axes, colours and per-series renderers of a chart. Only what the app's charts set is kept.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.renderer.support.SupportSeriesRender;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XYMultipleSeriesRenderer {
    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();
    private final List<SupportSeriesRender> supportRenderers = new ArrayList<>();
    private final Map<Double, String> xTextLabels = new LinkedHashMap<>();
    /**
     * The axes run from 0 to 10 here until set; AChartEngine takes an unset bound from the data.
     */
    private double xMin, xMax = 10, yMin, yMax = 10;
    private int backgroundColor = Color.BLACK, marginsColor = Color.BLACK, xLabelsColor = Color.LTGRAY;
    private boolean applyBackgroundColor, clickEnabled, displayValues, showLegend = true, showGrid, externalZoom;
    private boolean panX = true, panY = true, zoomX = true, zoomY = true;
    private float barWidth, axisTitleTextSize = 12, labelsTextSize = 10, chartTitleTextSize = 15, legendTextSize = 12, pointSize = 3;
    private double barSpacing;
    private int xLabels = 5, yLabels = 5, selectableBuffer = 15;
    private int[] margins = {0, 0, 0, 0};
    private double[] zoomLimits, panLimits;
    private String xTitle = "", yTitle = "", chartTitle = "";
    private Orientation orientation = Orientation.HORIZONTAL;
    private int targetValue;

    public void addSeriesRenderer(XYSeriesRenderer r) { seriesRenderers.add(r); }
    public int getSeriesRendererCount() { return seriesRenderers.size(); }
    public XYSeriesRenderer getSeriesRendererAt(int i) { return seriesRenderers.get(i); }
    public void addSupportRenderer(SupportSeriesRender r) { supportRenderers.add(r); }
    /** The support renderer paired with series i, or null. */
    public SupportSeriesRender getSupportRendererAt(int i) { return i < supportRenderers.size() ? supportRenderers.get(i) : null; }

    public void setXAxisMin(double v) { xMin = v; }
    public double getXAxisMin() { return xMin; }
    public void setXAxisMax(double v) { xMax = v; }
    public double getXAxisMax() { return xMax; }
    public void setYAxisMin(double v) { yMin = v; }
    public double getYAxisMin() { return yMin; }
    public void setYAxisMax(double v) { yMax = v; }
    public double getYAxisMax() { return yMax; }

    public void setBackgroundColor(int c) { backgroundColor = c; }
    public int getBackgroundColor() { return backgroundColor; }
    public void setApplyBackgroundColor(boolean b) { applyBackgroundColor = b; }
    public boolean isApplyBackgroundColor() { return applyBackgroundColor; }
    public void setMarginsColor(int c) { marginsColor = c; }
    public int getMarginsColor() { return marginsColor; }
    /** Top, left, bottom, right, in pixels. */
    public void setMargins(int[] m) { margins = m; }
    public int[] getMargins() { return margins; }

    public void setBarWidth(float w) { barWidth = w; }
    public float getBarWidth() { return barWidth; }
    public void setBarSpacing(double s) { barSpacing = s; }
    public double getBarSpacing() { return barSpacing; }
    public void setPointSize(float s) { pointSize = s; }
    public float getPointSize() { return pointSize; }
    public void setTargetValue(int v) { targetValue = v; }
    public int getTargetValue() { return targetValue; }

    public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }
    public Map<Double, String> getXTextLabels() { return xTextLabels; }
    public void setXLabelsColor(int c) { xLabelsColor = c; }
    public int getXLabelsColor() { return xLabelsColor; }
    /**
     * This stub ignores both arguments, unlike AChartEngine, where this sets the y label colour of
     * that scale.
     */
    public void setYLabelsColor(int axis, int c) { }
    public void setLabelsTextSize(float s) { labelsTextSize = s; }
    public float getLabelsTextSize() { return labelsTextSize; }
    public void setXLabels(int n) { xLabels = n; }
    public void setYLabels(int n) { yLabels = n; }

    /**
     * From here down, the setters only store their values and nothing in this stub reads them, so
     * click, legend, grid, pan, zoom, orientation, titles and text sizes change nothing on screen,
     * unlike AChartEngine, which applies them.
     */
    public void setClickEnabled(boolean b) { clickEnabled = b; }
    public void setSelectableBuffer(int b) { selectableBuffer = b; }
    public void setDisplayValues(boolean b) { displayValues = b; }
    public void setShowLegend(boolean b) { showLegend = b; }
    public void setShowGrid(boolean b) { showGrid = b; }
    public void setPanEnabled(boolean x, boolean y) { panX = x; panY = y; }
    public void setZoomEnabled(boolean x, boolean y) { zoomX = x; zoomY = y; }
    public void setExternalZoomEnabled(boolean b) { externalZoom = b; }
    public void setZoomLimits(double[] l) { zoomLimits = l; }
    public void setPanLimits(double[] l) { panLimits = l; }
    public void setOrientation(Orientation o) { orientation = o; }
    public void setAxisTitleTextSize(float s) { axisTitleTextSize = s; }
    public void setChartTitleTextSize(float s) { chartTitleTextSize = s; }
    public void setLegendTextSize(float s) { legendTextSize = s; }
    public void setXTitle(String t) { xTitle = t; }
    public void setYTitle(String t) { yTitle = t; }
    public void setChartTitle(String t) { chartTitle = t; }
}
