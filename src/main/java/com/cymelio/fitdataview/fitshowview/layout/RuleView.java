/*
 * Draws a horizontal scrolling ruler of white ticks 20 px apart, built once by setScaleCount, and
 * passes each scroll change to the registered RuleViewListener. Twenty extra ticks pad each end,
 * and labels count from 0 at the first tick after the leading padding.
 */
package com.cymelio.fitdataview.fitshowview.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymelio.fitdataview.fitshowview.RuleViewListener;

import java.util.List;

/**
 * 刻度尺
 */
public class RuleView extends HorizontalScrollView {
	private RuleViewListener ruleViewListener = null;

	private List<View> scaleViewList;
	private List<TextView> textViewList;

	private int scaleCount = 120;
	private int totalLength = 3000;
	private int value = 0;
	private int viewWidth = 0;

    public RuleView(Context context) {
        super(context);
    }

    public RuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

	
    /**
     * 设置刻度数量（两端各额外增加20格）
     * @param scaleCount
     */
	public void setScaleCount(int scaleCount) {
		// Adds 20 padding ticks to each end; e.g. 100 gives 140 ticks and a total length of 2800
		// px.
		this.scaleCount = scaleCount + 40;
		totalLength = this.scaleCount * 20 ;
		// initScale adds a new child on every call and a HorizontalScrollView holds only one, so
		// call this once per view.
		initScale();
	}
	
	private void initScale() {
		RelativeLayout relativeLayout = new RelativeLayout(getContext());

        RelativeLayout.LayoutParams paramsLy = new RelativeLayout.LayoutParams(totalLength, ViewGroup.LayoutParams.WRAP_CONTENT);

        RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(80,ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsText.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		for (int i = 0; i < scaleCount; i++) {
            RelativeLayout.LayoutParams params ;
            View view = new View(getContext());
			// Every fifth tick except the first and last is 60 px tall and gets an 80 px label;
			// the rest are 40 px tall.
			if (i % 5 == 0&&i!=0&&i!=scaleCount-1) {
                params = new RelativeLayout.LayoutParams(2, 60);
                TextView textView = new TextView(getContext());
                textView.setTextColor(Color.WHITE);
                textView.setLayoutParams(paramsText);
                relativeLayout.addView(textView);
                // Shifting left by half the 80 px label width centres the text on its tick, e.g.
                // tick 25 at x 500 has its label at 460.
                textView.setX(i*20-40);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);

				// Labels read i-20, so tick 20 shows 0; ticks in the leading padding and any tick
				// with fewer than 20 ticks after it show a blank. With 140 ticks, tick 120 reads
				// 100 and tick 125 is blank.
				if((i-20) < 0){
					textView.setText(" ");
				}else if (scaleCount - i < 20){//末尾20格不显示数值
					textView.setText(" ");
				}else{
					textView.setText(i-20+"");
				}

            } else {
                params = new RelativeLayout.LayoutParams(2,40);
            }
            view.setBackgroundColor(Color.WHITE);
            view.setLayoutParams(params);
            relativeLayout.addView(view);
            view.setX(i*20);

		}

        addView(relativeLayout,paramsLy);
	}

    /**
     * 获取刻度总长度
     * @return
     */
	public int getTotalLength() {
		return totalLength;
	}

	
	public void setViewWidth(int viewWidth) {
		this.viewWidth = viewWidth;
	}

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (ruleViewListener != null) {
            // l is the new horizontal scroll offset in pixels and oldl the previous one.
            ruleViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public void setValueChangeListener(RuleViewListener ruleListener) {
        ruleViewListener = ruleListener;
    }

}
