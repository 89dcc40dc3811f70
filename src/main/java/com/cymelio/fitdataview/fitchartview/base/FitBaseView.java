package com.cymelio.fitdataview.fitchartview.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Base of the data views. Every constructor ends in initUi, which subclasses override to build
 * their content.
 */
public class FitBaseView extends RelativeLayout {

    public FitBaseView(Context context) {
        super(context);
        initUi(context);
    }

    public FitBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUi(context);
    }

    public FitBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUi(context);
    }

    protected void initUi(Context context) {
    }

    /**
     * A new view of the same kind with the same settings; views that can be copied override this.
     */
    public FitBaseView newInstance() {
        return null;
    }
}
