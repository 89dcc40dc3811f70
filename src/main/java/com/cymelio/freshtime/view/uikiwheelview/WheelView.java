/*
 * Draws string items around a centre row, with the scroll state held as one pixel count,
 * totalScrollY, relative to initPosition. Drags change that count directly. A fling schedules an
 * InertiaTimerTask every 10 ms on a daemon Timer. Settling runs through the main-thread handler,
 * which rounds the count to a whole row and posts OnItemSelectedRunnable. getSelectedPosition and
 * onDraw both derive the item index from totalScrollY / itemHeightOuter, wrapping it modulo the
 * item count when looping and clamping or skipping it otherwise.
 */
package com.cymelio.freshtime.view.uikiwheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Wheel picker that loops through its items (or stops at both ends when isLoop is false). A drag
 * moves it; a fling is slowed down tick by tick by InertiaTimerTask; either way it settles on the
 * nearest item, which OnItemSelectedRunnable reports to the listener.
 */
public class WheelView extends View {
    /**
     * The measured height fits seven rows; drawing goes one row further on each side so rows
     * sliding in appear.
     */
    private static final int VISIBLE_ITEMS = 7;

    /** 1000: a scroll tick, redraw; 2000: the fling ended, settle on an item. */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                invalidate();
            } else if (msg.what == 2000) {
                settle();
            }
        }
    };

    /** Pixels scrolled away from initPosition; positive towards later items. */
    int totalScrollY;
    boolean isLoop = true;
    /**
     * Row height, twice the text size: 18 sp text gives 36 sp rows.
     */
    float itemHeightOuter;
    int initPosition;
    List<String> items = new ArrayList<>();
    OnItemSelectedListener onItemSelectedListener;

    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OnItemSelectedRunnable onItemSelectedRunnable = new OnItemSelectedRunnable(this);
    /**
     * A daemon timer, so it does not keep the process alive; every fling task shares it.
     */
    private final Timer timer = new Timer(true);
    private TimerTask future;
    private final GestureDetector gestureDetector;
    /**
     * True from a fling until the next finger down; while true, lifting the finger sends no settle
     * message.
     */
    private boolean flinging;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        paintCenter.setTextSize(textSize);
        paintCenter.setColor(Color.BLACK);
        paintCenter.setTextAlign(Paint.Align.CENTER);
        paintOuter.setTextSize(textSize);
        paintOuter.setColor(Color.GRAY);
        paintOuter.setTextAlign(Paint.Align.CENTER);
        itemHeightOuter = textSize * 2;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Without true here, GestureDetector drops the rest of the gesture and onFling
                // never fires.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                flinging = true;
                // A new fling replaces any running one.
                cancelFuture();
                future = new InertiaTimerTask(WheelView.this, velocityY);
                // Runs at once, then every 10 ms.
                timer.schedule(future, 0, 10);
                return true;
            }
        });
    }

    public void setItems(List<String> items) {
        this.items = items;
        invalidate();
    }

    public void setInitPosition(int initPosition) {
        this.initPosition = initPosition;
        // Resetting the scroll puts the given position in the centre.
        totalScrollY = 0;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    void cancelFuture() {
        TimerTask task = future;
        if (task != null) {
            task.cancel();
            // Clearing the field makes later calls no-ops until the next fling.
            future = null;
        }
    }

    public int getSelectedPosition() {
        if (items.isEmpty()) {
            return -1;
        }
        // With 36 px rows, initPosition 2 and totalScrollY -100, round(-2.78) = -3 gives -1.
        // Looping over 5 items turns that into 4; without looping it clamps to 0.
        int position = initPosition + Math.round(totalScrollY / itemHeightOuter);
        int size = items.size();
        if (isLoop) {
            position = ((position % size) + size) % size;
        } else {
            position = Math.max(0, Math.min(size - 1, position));
        }
        return position;
    }

    public String getSelectedItem() {
        // With no items, the position is -1, which get rejects with an exception.
        return items.get(getSelectedPosition());
    }

    private void settle() {
        // Snaps to the nearest whole row: 50 with 36 px rows gives round(1.39) = 1, so 36.
        totalScrollY = (int) (Math.round(totalScrollY / itemHeightOuter) * itemHeightOuter);
        invalidate();
        if (onItemSelectedListener != null) {
            // Posted, so the listener runs after this message has finished.
            handler.post(onItemSelectedRunnable);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is seven rows unless the parent's spec limits or fixes it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeightOuter * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        // floor keeps negative scrolls right: -10 with 36 px rows gives change -1 and offset 26.
        int change = (int) Math.floor(totalScrollY / itemHeightOuter);
        float offset = totalScrollY - change * itemHeightOuter;
        float centerY = getHeight() / 2f;
        int size = items.size();
        // With seven visible rows, i runs from -4 to 4, nine rows in all.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = initPosition + change + i;
            if (isLoop) {
                index = ((index % size) + size) % size;
            } else if (index < 0 || index >= size) {
                continue;
            }
            float y = centerY + i * itemHeightOuter - offset;
            // Only the row within half a row of the centre is drawn black.
            Paint paint = Math.abs(y - centerY) < itemHeightOuter / 2 ? paintCenter : paintOuter;
            // Drops the baseline by a third of the text size so the text sits about centred on y.
            canvas.drawText(items.get(index), getWidth() / 2f, y + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelFuture();
                flinging = false;
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up increases the scroll, bringing later items toward the
                // centre.
                totalScrollY += (int) (lastY - event.getY());
                lastY = event.getY();
                if (!isLoop) {
                    // Keeps the centre between the first item and the last.
                    int top = (int) (-initPosition * itemHeightOuter);
                    int bottom = (int) ((items.size() - 1 - initPosition) * itemHeightOuter);
                    totalScrollY = Math.max(top, Math.min(bottom, totalScrollY));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!flinging) {
                    // A plain drag settles on release through the handler.
                    handler.sendEmptyMessage(2000);
                }
                break;
        }
        return true;
    }
}
