/*
 * Splits the view's height into 27 equal cells, one per letter, and draws each letter centred in
 * its cell. A touch's y is mapped to a cell index. touchIndex holds the last cell reported, so the
 * listener hears only when the finger crosses into a different cell, not on every move. It goes
 * back to -1 when the finger lifts or the gesture is cancelled.
 */
package com.cymelio.freshtime.ui.me.mysetting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A column of index letters ("#", A to Z). Touching or sliding over it reports each letter reached
 * to the listener; lifting the finger reports a reset.
 */
public class QuickIndexBar extends View {
    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public interface OnLetterChangeListener {
        void onLetterChange(String letter);

        void onReset();
    }

    private OnLetterChangeListener onLetterChangeListener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int touchIndex = -1;

    public QuickIndexBar(Context context) {
        this(context, null);
    }

    public QuickIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12 sp converted to pixels with scaledDensity, so the letters follow the user's font size
        // setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnLetterChangeListener(OnLetterChangeListener onLetterChangeListener) {
        this.onLetterChangeListener = onLetterChangeListener;
    }

    private float cellHeight() {
        // e.g. a 540-pixel bar gives cells 20 pixels tall.
        return (float) getHeight() / LETTERS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellHeight();
        for (int i = 0; i < LETTERS.length; i++) {
            // The baseline sits half the text size below the cell centre, which roughly centres
            // capital letters in their cell.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 + paint.getTextSize() / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int index = (int) (event.getY() / cellHeight());
                // Clamping keeps a finger dragged past either end on "#" or "Z" instead of
                // indexing outside the array. e.g. y = 550 on a 540-pixel bar gives 27, clamped to
                // 26, which is "Z".
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                if (index != touchIndex) {
                    touchIndex = index;
                    if (onLetterChangeListener != null) {
                        onLetterChangeListener.onLetterChange(LETTERS[index]);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchIndex = -1;
                if (onLetterChangeListener != null) {
                    onLetterChangeListener.onReset();
                }
                break;
        }
        // Returning true claims the whole gesture, so MOVE and UP events keep arriving after DOWN.
        return true;
    }
}
