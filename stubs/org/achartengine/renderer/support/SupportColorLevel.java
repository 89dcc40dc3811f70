// Stand-in for AChartEngine (org.achartengine with its support classes), which no registry serves:
// a colour for the values from start to end.
package org.achartengine.renderer.support;

public class SupportColorLevel {
    private final double start;
    private final double end;
    private final int color;

    public SupportColorLevel(double start, double end, int color) {
        this.start = start;
        this.end = end;
        this.color = color;
    }

    public boolean contains(double value) {
        return value >= start && value <= end;
    }

    public int getColor() {
        return color;
    }
}
