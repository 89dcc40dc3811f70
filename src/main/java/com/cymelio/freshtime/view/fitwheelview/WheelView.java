/*
 * Keeps only VISIBLE_ITEMS child views, rebuilt around currentItem whenever the item or the
 * adapter changes, instead of a long scrolling list. Motion is shown by moving the whole layout
 * with scrollTo, by at most half an item. A drag adds finger movement to scrollingOffset and turns
 * whole item heights into steps of currentItem through setCurrentItem, which rebuilds and
 * notifies. The remainder stays as the visible offset. The adapter's DataSetObserver also triggers
 * rebuild, and setViewAdapter moves that observer from the old adapter to the new one.
 */
package com.cymelio.freshtime.view.fitwheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel that shows the adapter's items around the current one. Dragging scrolls it item by item
 * (each step is a change); a tap that did not scroll reports the item under the finger.
 */
public class WheelView extends LinearLayout {
    /**
     * The rebuild loop spans currentItem plus or minus VISIBLE_ITEMS / 2, so 5 gives two items on
     * each side of the current one.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    /**
     * Pixels the layout is scrolled from rest; positive means the content has moved up toward
     * later items.
     */
    private int scrollingOffset;
    private boolean isScrollingPerformed;
    private float downY;
    private float lastTouchedY;
    private final int touchSlop;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Movement within the touch slop still counts as a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        // Unregistering first stops the old adapter from rebuilding this wheel after it is
        // replaced.
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // With no adapter or no items, currentItem is left as it was.
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // e.g. 12 with 10 items becomes 9, and -3 becomes 0.
        index = Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, index));
        // Nothing is rebuilt or reported when the clamped index equals the current one, so
        // dragging past an end is quiet.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            rebuild();
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void removeClickingListener(OnWheelClickedListener listener) {
        clickingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    /** Lays out the visible items, the current one in the middle; empty items pad both ends. */
    private void rebuild() {
        List<View> recycled = new ArrayList<>();
        // The old children are offered back to the adapter as convertView, in order, before they
        // are removed.
        for (int i = 0; i < getChildCount(); i++) {
            recycled.add(getChildAt(i));
        }
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        for (int i = currentItem - VISIBLE_ITEMS / 2; i <= currentItem + VISIBLE_ITEMS / 2; i++) {
            View convertView = recycled.isEmpty() ? null : recycled.remove(0);
            // Slots before item 0 or past the last item get the adapter's empty item, e.g. with
            // currentItem 0, slots -2 and -1 are empty.
            if (i >= 0 && i < viewAdapter.getItemsCount()) {
                addView(viewAdapter.getItem(i, convertView, this));
            } else {
                addView(viewAdapter.getEmptyItem(convertView, this));
            }
        }
    }

    private int getItemHeight() {
        int height = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
        // Before the first layout the children have height 0, so a fifth of the wheel's height is
        // used instead, never below 1 pixel.
        return height > 0 ? height : Math.max(1, getHeight() / VISIBLE_ITEMS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled wheel, or one with no adapter, declines the event, so it goes on to the
        // parent.
        if (!isEnabled() || viewAdapter == null) {
            return false;
        }
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                lastTouchedY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Scrolling starts only once the finger is more than touchSlop from where it went
                // down, and listeners hear onScrollingStarted once per gesture.
                if (!isScrollingPerformed && Math.abs(y - downY) > touchSlop) {
                    isScrollingPerformed = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                if (isScrollingPerformed) {
                    // A finger moving up (y falling) raises the offset and so advances to later
                    // items.
                    scrollingOffset += (int) (lastTouchedY - y);
                    int itemHeight = getItemHeight();
                    int steps = Math.round((float) scrollingOffset / itemHeight);
                    int from = currentItem;
                    setCurrentItem(currentItem + steps);
                    // Only the steps actually taken are taken off. With 40-pixel items, an offset
                    // of 50 gives round(1.25) = 1 step and leaves 10. At the last item no step is
                    // taken, so the offset stays 50 and the clamp below cuts it to 20.
                    scrollingOffset -= (currentItem - from) * itemHeight;
                    // at either end the wheel moves at most half an item further
                    scrollingOffset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, scrollingOffset));
                    // Shifts the drawn children by the remainder, so the wheel follows the finger
                    // between steps.
                    scrollTo(0, scrollingOffset);
                }
                // Updated on every move, even before scrolling starts, so the distance inside the
                // slop is never added to the offset.
                lastTouchedY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isScrollingPerformed) {
                    isScrollingPerformed = false;
                    // The release snaps back to rest on the current item; there is no fling.
                    scrollingOffset = 0;
                    scrollTo(0, 0);
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Maps the lift point to a slot measured from the centre, e.g. a wheel 200
                    // tall with 40-pixel items and y = 170 gives round(70 / 40) = 2, so
                    // currentItem + 2.
                    int index = currentItem + Math.round((y - getHeight() / 2f) / getItemHeight());
                    // Taps on the empty slots past either end are ignored.
                    if (index >= 0 && index < viewAdapter.getItemsCount()) {
                        for (OnWheelClickedListener listener : clickingListeners) {
                            listener.onItemClicked(this, index);
                        }
                    }
                }
                break;
        }
        // Returning true keeps the rest of the gesture coming after DOWN.
        return true;
    }
}
