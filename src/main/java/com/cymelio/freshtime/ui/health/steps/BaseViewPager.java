/*
 * A ViewPager with only the two constructors that code and layout inflation call, adding no
 * behaviour of its own.
 */
package com.cymelio.freshtime.ui.health.steps;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Plain pager of the detail screens.
 */
public class BaseViewPager extends ViewPager {
    public BaseViewPager(Context context) {
        super(context);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
