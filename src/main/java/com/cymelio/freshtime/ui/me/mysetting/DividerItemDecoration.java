/*
 * Reads the drawable from the theme's listDivider attribute once and reserves its thickness as an
 * offset after each child. On every draw pass it paints the line into that gap. The thickness
 * comes from size(): the drawable's intrinsic height for vertical lists or its width otherwise, at
 * least 1 pixel, or 0 when the theme has no divider. Any orientation value other than 1 is treated
 * as horizontal.
 */
package com.cymelio.freshtime.ui.me.mysetting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A divider line below each row of a vertical list (orientation 1) or right of each column of a
 * horizontal one (0), drawn with the theme's list divider. inset (dp) keeps the line clear of the
 * rows' start edge, past the initial shown there.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int VERTICAL = 1;

    private Drawable divider;
    private int orientation;
    private int inset;

    public DividerItemDecoration(Context context, int orientation, int inset) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
        this.orientation = orientation;
        // Converts inset from dp to pixels, e.g. 16 dp at density 2.0 gives 32 px.
        this.inset = (int) (inset * context.getResources().getDisplayMetrics().density);
    }

    private int size() {
        if (divider == null) {
            return 0;
        }
        int s = orientation == VERTICAL ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        // A drawable with no intrinsic size reports -1, as a plain color drawable does, so it is
        // drawn one pixel thick.
        return s > 0 ? s : 1;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == VERTICAL) {
                // The line starts just past the child's bottom margin, so it fills the space
                // getItemOffsets reserved. It spans the list's inner width, indented by inset at
                // the start.
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(parent.getPaddingLeft() + inset, top, parent.getWidth() - parent.getPaddingRight(), top + size());
            } else {
                int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, parent.getPaddingTop() + inset, left + size(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // This must use the same size() as onDraw, or the line would overlap the next row or leave
        // a gap.
        if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, size());
        } else {
            outRect.set(0, 0, size(), 0);
        }
    }
}
