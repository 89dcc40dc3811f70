/*
 * A white RelativeLayout that builds a 240 px orange label reading "分享" pinned to its right edge,
 * and tracks horizontal drags across itself. Touches go to dispatchTouchEvent, which accumulates
 * leftward travel between a press and its release.
 */
package com.cymelio.fitdataview.fitshowview.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ShareLayout extends RelativeLayout {
    private int x1;
    private int x2;
    private int y1;
    private int y2;
    private int tran;
    private TextView share;
    private RelativeLayout relativeLayout;

    public ShareLayout(Context context) {
        super(context);
        initUI();
    }

    public ShareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    public ShareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI();
    }

    private void initUI() {
        setBackgroundColor(Color.WHITE);
        share = new TextView(getContext());

        LayoutParams layoutParams = new LayoutParams(240,LayoutParams.MATCH_PARENT);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        share.setLayoutParams(layoutParams);

        share.setText("分享");
        share.setTextColor(Color.WHITE);
        share.setGravity(Gravity.CENTER);
        share.setBackgroundColor(Color.parseColor("#F9AE19"));

        this.addView(share);

    }

    /**
     * The one-argument addView is overridden with an empty body, so views passed to it are
     * discarded; the other addView overloads keep their normal behaviour.
     */
    @Override
    public void addView(View child) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Each press starts a new gesture with zero leftward travel.
                tran = 0;
                x1 = (int) ev.getX();
                y1 = (int) ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                x2 = (int) ev.getX();
                y2 = (int) ev.getY();

                // tran grows only with leftward motion since the press, and rightward moves never
                // reduce it; e.g. a press at x 300 followed by moves to 280 and 250 gives tran 50.
                if (x2 < x1) {
                    tran += (x1 -x2);
                    if (tran > 240) {
                    }else {

                    };
                }


                // Storing the current point makes each move measure only the step since the
                // previous event.
                x1 = x2;
                y1 = y2;
                break;
            case MotionEvent.ACTION_UP:
                if(tran > 120) {
                }
                tran = 0;
                break;
        }
        // Returning true without calling super consumes every event here, so child views and
        // onTouchEvent never receive touches.
        return true;
    }
}
