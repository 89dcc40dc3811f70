/*
 * Each header is measured and laid out off-screen once per header id, and its view holder is
 * cached in headers. It is drawn by translating the canvas and is never added to the RecyclerView.
 * getItemOffsets reserves the header's height above each row that starts a section, and onDrawOver
 * paints headers into those gaps. The first visible child's header goes through stickyTop so it
 * can be pinned or pushed away. Once built, a header keeps its content and height for that id,
 * even if the adapter's data changes later.
 */
package com.cymelio.freshtime.ui.me.mysetting;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws the adapter's section headers over a vertical list: each row that starts a section (its
 * header id differs from the row before) gets room for a header above it, and the header of the
 * top visible section stays pinned at the top until the next section's header pushes it away.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    private final StickyHeaderAdapter adapter;
    private final Map<Long, RecyclerView.ViewHolder> headers = new HashMap<>();

    public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    private boolean hasHeader(int position) {
        // Position 0 always starts a section. Any other row starts one when its header id differs
        // from the row above, e.g. ids A, A, B give headers at 0 and 2.
        return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
    }

    /** Header views are kept by header id, which decides what they show. */
    @SuppressWarnings("unchecked")
    private View getHeader(RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(id);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            // Bound once, with the position that first asked for this id; later rows with the same
            // id reuse it without rebinding.
            adapter.onBindHeaderViewHolder(holder, position);
            View header = holder.itemView;
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // The width is fixed to the list's width minus its horizontal padding for a
            // MATCH_PARENT header, while the height is unbounded, so a WRAP_CONTENT header takes
            // its natural height.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            header.measure(ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(),
                    header.getLayoutParams().width),
                    ViewGroup.getChildMeasureSpec(heightSpec, 0, header.getLayoutParams().height));
            // Laying it out at 0,0 gives the view a size, so getHeight and draw work even though
            // it has no parent.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            headers.put(id, holder);
        }
        return holder.itemView;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && hasHeader(position)) {
            // The gap above the row equals the header's measured height, and the header is drawn
            // into it.
            outRect.set(0, getHeader(parent, position).getHeight(), 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int layoutPos = 0; layoutPos < count; layoutPos++) {
            View child = parent.getChildAt(layoutPos);
            int position = parent.getChildAdapterPosition(child);
            // The first visible child always gets a header, even mid-section, because that is the
            // pinned one. Other children get one only when they start a section.
            if (position == RecyclerView.NO_POSITION || (layoutPos != 0 && !hasHeader(position))) {
                continue;
            }
            View header = getHeader(parent, position);
            // The header's bottom rests on the child's top, e.g. a child at y = 120 with a
            // 40-pixel header draws the header at 80.
            float top = child.getY() - header.getHeight();
            if (layoutPos == 0) {
                top = stickyTop(parent, header, position, top);
            }
            canvas.save();
            // The header was laid out at 0,0, so translating by child.getLeft() and top draws it
            // in place.
            canvas.translate(child.getLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }

    /** The top header stays at 0, or moves up as the next section's header reaches it. */
    private float stickyTop(RecyclerView parent, View header, int position, float top) {
        long currentId = adapter.getHeaderId(position);
        for (int i = 1; i < parent.getChildCount(); i++) {
            View next = parent.getChildAt(i);
            int nextPosition = parent.getChildAdapterPosition(next);
            if (nextPosition != RecyclerView.NO_POSITION && adapter.getHeaderId(nextPosition) != currentId) {
                // Negative when the next header would overlap the pinned one. e.g. two 40-pixel
                // headers and a next row at y = 60 give 60 - 80 = -20, so the pinned header spans
                // -20 to 20 and the next one 20 to 60.
                float offset = next.getY() - (header.getHeight() + getHeader(parent, nextPosition).getHeight());
                if (offset < 0) {
                    return offset;
                }
                // Only the first row with a different id matters; if it is far enough down, the
                // loop stops.
                break;
            }
        }
        // With no push, the header pins at 0 once its own slot has scrolled above the top, and
        // stays at its natural place while that slot is still below 0.
        return Math.max(0, top);
    }
}
