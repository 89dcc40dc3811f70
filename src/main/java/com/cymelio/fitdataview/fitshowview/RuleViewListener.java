/*
 * Callback that RuleView invokes with its new and previous scroll offsets.
 */
package com.cymelio.fitdataview.fitshowview;

import com.cymelio.fitdataview.fitshowview.layout.RuleView;

/**
 * 滑动刻度的变化监听
 *
 */
public interface RuleViewListener {

	void onScrollChanged(RuleView ruleView, int l, int t, int oldl, int oldt);

}
