/*
 * Builds a vertical ruler picker: a RelativeLayout that stacks a scrollable strip of tick marks
 * and a round button pinned to its right edge. initMyTargetScrollView must run first. It stores
 * the data list, draws one labelled group of ten ticks per entry, and wires up the scroll
 * callback. As the strip scrolls, the scroll fraction picks an entry and moves the button down in
 * step, and the listener writes that entry's title and value into the fields returned by getTitle
 * and getValue. setPre scrolls the strip to a given fraction after a delay.
 */
package com.cymelio.freshtime.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymelio.freshtime.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyTargetScrollView extends RelativeLayout {
    private int value;
    private String title ;
    /**
     * Each entry must hold a "title", shown through toString, and an Integer "value".
     * initMyTargetScrollView replaces this list with the caller's list object itself, not a copy.
     */
    private ArrayList<HashMap<String, Object>> mData = new ArrayList<>();

    private TargetScrollView targetScrollView;
    private Button buttonSetTarget;
    /**
     * startY is the blank top margin of the strip and the base for the button's first position.
     * drawSetY is the running y of the next tick; initTargetScrollView advances it as it draws.
     */
    private int startY = 300;
    private int drawSetY = 300;

    /**
     * None of the constructors builds children. Until initMyTargetScrollView runs,
     * targetScrollView is null, so setPre and setScrollViewBackground cannot be used yet.
     */
    public MyTargetScrollView(Context context) {
        super(context);
    }

    public MyTargetScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTargetScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * getValue and getTitle return the last values reported by a scroll. Before any scroll they
     * are 0 and null.
     */
    public int getValue() {
        return value;
    }
    public String getTitle() {
        return title;
    }
    public void initMyTargetScrollView(ArrayList<HashMap<String, Object>> mData){
        this.mData = mData;
        targetScrollView = new TargetScrollView(getContext());
        targetScrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // mData is assigned above because drawing the ticks reads it.
        targetScrollView.initTargetScrollView();
        addView(targetScrollView);

        buttonSetTarget = new Button(getContext());
        RelativeLayout.LayoutParams buttonL = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        buttonL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonSetTarget.setLayoutParams(buttonL);
        buttonSetTarget.setWidth(300);
        buttonSetTarget.setHeight(300);
        // The button is 300 tall and placed at startY - 150 = 150. This matches the y the scroll
        // callback computes for fraction 0 (buttonScrollHeight * 0 + 150).
        buttonSetTarget.setY(startY-150);
        buttonSetTarget.setBackground(getResources().getDrawable(R.drawable.freshtime_buttonbg_withe_circle));
        addView(buttonSetTarget);

        // The listener is the only path from the strip back to this view: it moves the button,
        // relabels it and records the selected title and value.
        targetScrollView.setValueChangeListener(new MyTargetScrollViewListener() {
            @Override
            public void onScrollChanged(TargetScrollView targetScroll, int y, float setY, String buttonTitle, int valueData) {
                buttonSetTarget.setY(setY);
                buttonSetTarget.setText(buttonTitle);
                Log.d("devlog", "valueData:" + valueData);
                title = buttonTitle;
                value = valueData;
            }
        });
    }



    public void setPre(final float pre){
        // new Handler() binds to the calling thread's looper, so setPre must be called from a
        // thread that has one, such as the UI thread.
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Log.d("devlog", "pre:" + pre);
                // The heights are read when run fires, 500 ms after the call, not at call time.
                // Before layout they can still be 0.
                int scrollHeight = targetScrollView.getRlHeight() - targetScrollView.getHeight();
                // pre is the reverse of the callback's fraction: pre 1 scrolls to the top and pre
                // 0 to the bottom. With scrollHeight 1000 and pre 0.25, the target is 750.
                int smoothScrollTo = (int)( (1-pre) * scrollHeight);
                // A target of 0 is sent as 1, which keeps the scroll off offset 0. The callback
                // still maps offset 1 to the first entry, since pre is then about 0.001.
                if(smoothScrollTo == 0){
                    targetScrollView.smoothScrollTo(0, 1);
                }else {
                    targetScrollView.smoothScrollTo(0, smoothScrollTo);
                }
            }
        }, 500);

    }

    public void setScrollViewBackground(int background){
        targetScrollView.setScrollViewBackground(background);
    }

    /**
     * Reads time as a count of half hours: an even count gives whole hours and an odd count adds
     * 30 minutes. For example, 7 gives h = 3 and "3h 30min", and 4 gives "2h 00min".
     */
    public String timeToString(int time){
        String min;
        String stringTime;

        if (time % 2 == 0){
            min = "00";
        }else {
            min = "30";
        }
        int h = time / 2;
        stringTime = h + "h " + min + "min";
        return stringTime;
    }

    /**
     * y is the strip's scroll offset and setY is the y to give the button; buttonTitle and
     * valueData come from the selected entry.
     */
    public interface MyTargetScrollViewListener {
        void onScrollChanged(TargetScrollView targetScroll, int y, float setY, String buttonTitle, int valueData);
    }

    /**
     * This is an inner, non-static class, so it reads the outer mData, drawSetY and startY
     * directly.
     */
    public class TargetScrollView extends UserDefineScrollView {

        private RelativeLayout relativeLayout;


        public TargetScrollView(Context context) {
            super(context);
        }

        public TargetScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public int getRlHeight(){
            return relativeLayout.getHeight();
        }

        public void setScrollViewBackground(int background){
            setBackground(getResources().getDrawable(background));
        }

        /**
         * Draws 10 ticks per entry, 30 px apart, with the first 30 px below drawSetY. Tick 0 is
         * 100 wide with the entry title beside it, tick 5 is 60 wide, and the rest are 50 wide.
         */
        public void initTargetScrollView() {
            setOverScrollMode(OVER_SCROLL_NEVER);//禁止水波纹
            setFocusable(false); //禁止自动聚焦
            setVerticalScrollBarEnabled(false); //隐藏垂直滚动条

            relativeLayout = new RelativeLayout(getContext());
            for (int i = 0; i < mData.size(); i++) {
                for (int j = 0; j < 10; j++) {
                    View view = new View(getContext());
                    if (j == 0) {
                        view.setLayoutParams(new ViewGroup.LayoutParams(100, 2));

                        TextView textView = new TextView(getContext());
                        textView.setTextColor(Color.WHITE);
                        textView.setTextSize(22);

                        RelativeLayout.LayoutParams l2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 150);
                        textView.setLayoutParams(l2);
                        textView.setText(mData.get(i).get("title").toString());
                        textView.setGravity(Gravity.CENTER);
                        // The label is 150 tall and shifted up 75 from its tick's y, so it sits
                        // centred on the tick line.
                        textView.setY(drawSetY + 30 - 75);
                        textView.setX(150);
                        relativeLayout.addView(textView);
                    } else if (j == 5) {
                        view.setLayoutParams(new ViewGroup.LayoutParams(60, 2));
                    } else {
                        view.setLayoutParams(new ViewGroup.LayoutParams(50, 2));
                    }
                    view.setBackgroundColor(Color.WHITE);
                    view.setY(drawSetY + 30);
                    view.setX(15);
                    relativeLayout.addView(view);
                    drawSetY = drawSetY + 30;
                }
            }
            // Content height is one 300 px group per entry plus startY. With 4 entries that is 4 *
            // 300 + 300 = 1500, and the last tick lands at 300 + 40 * 30 = 1500.
            RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mData.size() * 30 * 10 + startY );
            addView(relativeLayout,l);
        }

        private MyTargetScrollViewListener myTargetViewListener = null;

        @Override
        protected void onScrollChanged(int l, int y, int oldl, int oldt) {
            super.onScrollChanged(l, y, oldl, oldt);

            // scrollHeight is the scroll range, so pre runs from 0 at the top to 1 at the bottom.
            // buttonScrollHeight keeps 300 px clear at each end of the button's travel.
            int scrollHeight = getRlHeight() - getHeight();
            int buttonScrollHeight = getHeight() - 300 - 300;
            float pre = (float) y/ (float) scrollHeight;

            // For example, with 4 entries, pre 0.6 gives pos (int) 2.4 = 2.
            int pos = getPos(pre);
            Log.d("devlog","pos:"+pos+" pre:"+pre);

            // For example, a view height of 1000 gives buttonScrollHeight 400, so pre 0.5 puts the
            // button at 400 * 0.5 + 150 = 350.
            float buttonSetY = (float) buttonScrollHeight * pre + 150 ;
            // At the very bottom pre is 1 and pos equals mData.size(), one past the last index.
            // That case is skipped and the button keeps its previous place. The int cast on
            // "value" needs an Integer.
            if (myTargetViewListener != null && pos != mData.size()) {
                myTargetViewListener.onScrollChanged(this, y, buttonSetY, mData.get(pos).get("title").toString(),(int)mData.get(pos).get("value") );
            }
        }

        public void setValueChangeListener(MyTargetScrollViewListener myTargetViewListener) {
            this.myTargetViewListener = myTargetViewListener;
        }

        public int getPos(float pre){
            int pos = (int)( mData.size() * pre);
            return pos;
        }

    }


}
