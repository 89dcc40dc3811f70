/*
 * CardView that applies a fixed look from every constructor: background colour, elevation 8,
 * radius 3, corner-overlap prevention, compat padding and clickability. It also stores a
 * move-status listener and move and scroll flags, and getIsScroll returns the scroll flag, which
 * starts false.
 */
package com.cymelio.freshtime.view.layout;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;

import com.cymelio.freshtime.R;

public class MyCardView extends CardView {
    public MyCardView(Context context) {
        super(context);
        initView();
    }

    public MyCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MyCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setCardBackgroundColor(getResources().getColor(R.color.colorWithe));
        setCardElevation(8);
        setRadius(3);
        setPreventCornerOverlap(true);
        setUseCompatPadding(true);
        setClickable(true);
    }

    public interface MoveStatusListener {
        void onResult(boolean remove);
    }

    public boolean getIsScroll(){
        return isScroll;
    }

    private MoveStatusListener moveStatusListener;

    private float initialXPress;
    private float initialYPress;

    private boolean isMove = true;
    /**
     * Starts false, and no code in this class sets it, so getIsScroll returns false unless a
     * subclass changes it.
     */
    private boolean isScroll = false;

    public void enableMove(boolean flag) {

    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    public void setMoveStatusListener(MoveStatusListener moveStatusListener) {
        this.moveStatusListener = moveStatusListener;
    }

}
