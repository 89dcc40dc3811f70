package com.cymelio.freshtime.view.slideback.widget;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds an activity's content. A drag that starts at the left edge moves the content with the
 * finger; released past a third of the width, it finishes the activity, else the content springs
 * back.
 */
public class SlideBackLayout extends FrameLayout {

    private final Activity activity;
    private final View content;
    private final float edgeSize;
    private float downX;
    private boolean dragging;

    public SlideBackLayout(Activity activity, View content) {
        super(activity);
        this.activity = activity;
        this.content = content;
        this.edgeSize = 24 * getResources().getDisplayMetrics().density;
        addView(content);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            dragging = downX <= edgeSize;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        float offset = Math.max(0, event.getX() - downX);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(offset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (offset > getWidth() / 3f) {
                    activity.finish();
                } else {
                    content.setTranslationX(0);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
