/*
 * Lays a row's content and an 80 dp share button side by side. The content gets the row's full
 * width, so the button starts just past the right edge, and sliding scrolls the whole row
 * horizontally to uncover it. Touches reach the content until a mostly horizontal drag past the
 * touch slop is seen. Then onInterceptTouchEvent takes the gesture, the parent is barred from
 * intercepting, and onTouchEvent follows the finger. On release, the scroll position picks the
 * final state, which goes to the OnSlideListener.
 */
package com.cymelio.freshtime.view.layout;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cymelio.freshtime.R;

/**
 * A list row whose content slides left over a share button. Released past half the share button
 * it stays open (SLIDE_STATUS_ON); released past half the row it reports SLIDE_STATUS_DETAIL
 * (the row's detail opens) and closes; otherwise it closes (SLIDE_STATUS_OFF).
 */
public class SwipeItemView extends LinearLayout {
    public static final int SLIDE_STATUS_OFF = 0;
    /**
     * Reported once per gesture, when sliding begins.
     */
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    public static final int SLIDE_STATUS_ON = 2;
    public static final int SLIDE_STATUS_DETAIL = 3;

    public interface OnSlideListener {
        void onSlide(View view, int status);
    }

    /**
     * Distance in pixels a finger must move before it counts as a drag.
     */
    private final int touchSlop;
    private final Button shareButton;
    private View contentView;
    private OnSlideListener onSlideListener;
    private float downX, downY;
    /**
     * Scroll offset at finger down, so a drag that starts on an open row continues from the
     * share-button position.
     */
    private int startScrollX;
    private boolean sliding;

    public SwipeItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        shareButton = new Button(context);
        shareButton.setText(R.string.health_share);
        // 80 dp in pixels. release uses the button's width as the open scroll position.
        addView(shareButton, new LayoutParams((int) (80 * getResources().getDisplayMetrics().density), LayoutParams.MATCH_PARENT));
    }

    /** The row's content, as wide as the row; the share button waits right of it. */
    public void setContentView(View view) {
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        // Index 0 keeps the content to the left of the share button.
        addView(view, 0);
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    public void setShareButtonOnClickListener(OnClickListener listener) {
        shareButton.setOnClickListener(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (contentView != null) {
            // Relies on the content having layout params, which addView gives it.
            contentView.getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec);
        }
        // Measuring with an unspecified width lets the children take content width plus button
        // width without squeezing. The row then reports only the given width, so the button lies
        // outside the visible area.
        super.onMeasure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startScrollX = getScrollX();
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Horizontal travel must beat vertical travel, so vertical scrolling stays with
                // the parent list.
                if (Math.abs(ev.getX() - downX) > touchSlop && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                    startSliding();
                }
                break;
        }
        return sliding;
    }

    private void startSliding() {
        sliding = true;
        getParent().requestDisallowInterceptTouchEvent(true);
        report(SLIDE_STATUS_START_SCROLL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startScrollX = getScrollX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Reached when no child consumed the touch (DOWN returns true here); this check
                // ignores vertical travel.
                if (!sliding && Math.abs(ev.getX() - downX) > touchSlop) {
                    startSliding();
                }
                if (sliding) {
                    // Moving left grows the scroll, clamped to [0, row width]. Starting at 0 with
                    // down at 300 and the finger now at 200 gives a scroll of 100.
                    int x = startScrollX + (int) (downX - ev.getX());
                    scrollTo(Math.max(0, Math.min(x, getWidth())), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    release();
                } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                    // A touch that never slid becomes a click on the row.
                    performClick();
                }
                sliding = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void release() {
        int x = getScrollX();
        // Thresholds are checked in order. With a 1080 px row and a 240 px button, release at 600
        // reports detail and closes, release at 150 snaps open to 240, and release at 100 closes.
        if (x > getWidth() / 2) {
            scrollTo(0, 0);
            report(SLIDE_STATUS_DETAIL);
        } else if (x > shareButton.getWidth() / 2) {
            scrollTo(shareButton.getWidth(), 0);
            report(SLIDE_STATUS_ON);
        } else {
            scrollTo(0, 0);
            report(SLIDE_STATUS_OFF);
        }
    }

    private void report(int status) {
        if (onSlideListener != null) {
            onSlideListener.onSlide(this, status);
        }
    }
}
