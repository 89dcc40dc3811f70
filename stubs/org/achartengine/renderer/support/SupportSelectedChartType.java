// Stand-in for AChartEngine (org.achartengine with its support classes), which no registry serves:
// how a selected bar is marked.
package org.achartengine.renderer.support;

public enum SupportSelectedChartType {
    BOTH, SHOW_DIFF_COLOR
}
