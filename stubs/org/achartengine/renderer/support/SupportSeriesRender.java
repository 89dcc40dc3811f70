// Stand-in for AChartEngine (org.achartengine with its support classes), which no registry serves:
// the extra drawing options of the support charts (colour levels by value, selection marking).
package org.achartengine.renderer.support;

import java.util.ArrayList;
import java.util.List;

public class SupportSeriesRender {
    private SupportSelectedChartType selectedChartType = SupportSelectedChartType.BOTH;
    private List<SupportColorLevel> colorLevelList = new ArrayList<>();
    private boolean colorLevelValid;
    private int clickPointColor;

    public void setSelectedChartType(SupportSelectedChartType type) { this.selectedChartType = type; }
    public void setColorLevelList(List<SupportColorLevel> list) { this.colorLevelList = list; }
    public void setColorLevelValid(boolean valid) { this.colorLevelValid = valid; }
    public void setClickPointColor(int color) { this.clickPointColor = color; }

    /** The colour of the first level holding value, or defaultColor when levels are off or none holds it. */
    public int colorFor(double value, int defaultColor) {
        if (colorLevelValid) {
            for (SupportColorLevel level : colorLevelList) {
                if (level.contains(value)) {
                    return level.getColor();
                }
            }
        }
        return defaultColor;
    }
}
