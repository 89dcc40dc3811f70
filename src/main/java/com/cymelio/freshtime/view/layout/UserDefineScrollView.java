package com.cymelio.freshtime.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Vertical scroll view that subclasses extend to follow the scroll position (onScrollChanged).
 */
public class UserDefineScrollView extends ScrollView {
    public UserDefineScrollView(Context context) {
        super(context);
    }

    public UserDefineScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
