/*
 * Adds a header that grows as the list is pulled down at its top, plus a footer text row for
 * loading more. onTouchEvent tracks the raw finger Y and decides on release whether to refresh or
 * load. mPullRefreshing and mPullLoading block a second request until stopRefresh or stopLoadMore
 * is called, and those reset the header height and the footer text. Moves not taken by the header
 * pull still go to ListView's own scrolling.
 */
package com.cymelio.freshtime.view.mylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cymelio.freshtime.R;

/**
 * ListView with pull-to-refresh: pulling the first row down opens MyListViewHeader, and letting go
 * past the header height calls onRefresh until stopRefresh. With pull-load enabled (the default) a
 * footer row calls onLoadMore when tapped, or when the list is pulled up at its end, until
 * stopLoadMore.
 */
public class MyListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Finger travel is divided by this to grow the header, so a 90 px drag adds 50 px.
     */
    private static final float OFFSET_RATIO = 1.8f;

    private MyListViewHeader mHeaderView;
    private TextView mFooterView;
    private IXListViewListener mListener;
    /**
     * 60 dp: the release height that triggers a refresh, the height held while refreshing, and the
     * footer's minimum height.
     */
    private int mHeaderViewHeight;
    /**
     * Current visible header height, never below zero.
     */
    private int mHeaderHeight;
    /**
     * -1 means no gesture is being tracked.
     */
    private float mLastY = -1;
    /**
     * Upward travel summed during one gesture while the last row is visible.
     */
    private float mPullUp;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = true;
    private boolean mPullRefreshing;
    private boolean mPullLoading;

    public MyListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mHeaderViewHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        mHeaderView = new MyListViewHeader(context);
        // Passing false keeps the header, and the footer below, from being selectable list items.
        addHeaderView(mHeaderView, null, false);
        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setMinHeight(mHeaderViewHeight);
        mFooterView.setText(R.string.mylistview_load_more);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(mFooterView, null, false);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            // Collapses the header, but leaves mPullRefreshing as it is.
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Hiding the footer does not clear mPullLoading.
        mFooterView.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void stopRefresh() {
        // Does nothing unless a refresh was started, so extra calls are harmless.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderView.setState(MyListViewHeader.STATE_NORMAL);
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setText(R.string.mylistview_load_more);
        }
    }

    private void setHeaderHeight(int height) {
        mHeaderHeight = Math.max(height, 0);
        mHeaderView.setVisibleHeight(mHeaderHeight);
    }

    private void startRefresh() {
        mPullRefreshing = true;
        mHeaderView.setState(MyListViewHeader.STATE_REFRESHING);
        setHeaderHeight(mHeaderViewHeight);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // A tap and a pull-up both land here, and this check stops them from overlapping.
        if (mEnablePullLoad && !mPullLoading) {
            mPullLoading = true;
            mFooterView.setText(R.string.mylistview_loading);
            if (mListener != null) {
                mListener.onLoadMore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If DOWN never arrived here, this seeds mLastY from the first event, so the first move's
        // delta is 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPullUp = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (mHeaderHeight > 0 || deltaY > 0)) {
                    setHeaderHeight(mHeaderHeight + (int) (deltaY / OFFSET_RATIO));
                    mHeaderView.setState(mHeaderHeight > mHeaderViewHeight
                            ? MyListViewHeader.STATE_READY : MyListViewHeader.STATE_NORMAL);
                    // Returning true skips ListView's scrolling while the header is being pulled.
                    return true;
                } else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
                    // deltaY is negative going up, so subtracting it adds to the pull.
                    mPullUp -= deltaY;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                // Example: a header at 80 dp starts a refresh and settles to 60 dp, while one at
                // 40 dp collapses.
                if (mHeaderHeight > 0 && !mPullRefreshing) {
                    if (mEnablePullRefresh && mHeaderHeight > mHeaderViewHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                } else if (mPullUp > mHeaderViewHeight) {
                    startLoadMore();
                }
                mPullUp = 0;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
