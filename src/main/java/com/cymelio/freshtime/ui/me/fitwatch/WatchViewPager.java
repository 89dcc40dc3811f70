/*
 * Builds a watch-setup widget: a row of three circular dots pinned to the bottom centre, and a
 * centred ViewPager whose three pages are PointerView dials. The order of the pointer list fixes
 * the page positions. The page-change listener maps each position to a fixed label and writes it
 * into the current TextView, which setTextView can swap out. The adapter pages the same view
 * objects back and forth rather than creating new ones.
 */
package com.cymelio.freshtime.ui.me.fitwatch;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymelio.freshtime.view.layout.PointerView;

import java.util.ArrayList;
import java.util.List;

public class WatchViewPager extends RelativeLayout {
    List<PointerView> watchList;
    List<CirclePointView> viewList;
    private int currentItem = 0;
    private ViewPager watchViewPager;
    private TextView textView;

    public WatchViewPager(Context context) {
        super(context);
        initView();
    }

    public WatchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Inside a RelativeLayout subclass, LayoutParams means RelativeLayout.LayoutParams. The
        // dot row is 100px tall and wraps its width: three 30px dots with 20px margins on each
        // side give 3 × (30 + 40) = 210px.
        LinearLayout    PointList = new LinearLayout(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,100);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        PointList.setLayoutParams(layoutParams);
        // One params object is shared by all three dots, so they always keep the same size and
        // margins.
        LinearLayout.LayoutParams paramsPoint = new LinearLayout.LayoutParams(30, 30);
        paramsPoint.setMargins(20, 20, 20, 20);
        CirclePointView point1 = new CirclePointView(getContext());
        CirclePointView point2 = new CirclePointView(getContext());
        CirclePointView point3 = new CirclePointView(getContext());
        PointList.addView(point1, paramsPoint);
        PointList.addView(point2, paramsPoint);
        PointList.addView(point3, paramsPoint);
        addView(PointList);
        watchList = new ArrayList<>();
        viewList = new ArrayList<>();
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        watchViewPager = new ViewPager(getContext());
        watchViewPager.setLayoutParams(params);
        LayoutParams numParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The first dial gets rotate type 1 and the third gets type 3, while the middle dial keeps
        // PointerView's default.
        PointerView pointerViewHour = new PointerView(getContext());
        pointerViewHour.setRotateType(1);
        PointerView pointerViewMin = new PointerView(getContext());
        PointerView pointerViewSport = new PointerView(getContext());
        pointerViewSport.setRotateType(3);

        // The label starts on the page-0 text because the listener only fires on later page
        // changes.
        textView = new TextView(getContext());
        textView.setText("设置时针");

        // The order of these adds gives the pages positions 0, 1 and 2, which the switch in
        // onPageSelected relies on.
        watchList.add(pointerViewHour);
        watchList.add(pointerViewMin);
        watchList.add(pointerViewSport);
        watchViewPager.setAdapter(new WatchPagerAdapter(watchList));
        watchViewPager.setOnPageChangeListener(new MyPageChangeListener());
        addView(watchViewPager);
    }

    /**
     * This only redirects later page-change updates to the new view; nothing is copied into it
     * from the previous label.
     */
    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Positions other than 0–2 fall through and leave the label unchanged; with three pages,
         * only these three occur.
         */
        @Override public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    textView.setText("设置时针");
                    break;
                case 1:
                    textView.setText("设置分针");
                    break;
                case 2:
                    textView.setText("设置运动指针");
                    break;
            }
        }

        @Override public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * The page key for each position is the PointerView itself, so no separate key objects are
     * kept.
     */
    public class WatchPagerAdapter extends PagerAdapter {

        List<PointerView> viewLists;

        public WatchPagerAdapter(List<PointerView> lists) {
            this.viewLists = lists;
        }

        @Override
        public int getCount() {
            return viewLists.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The identity check works because instantiateItem returns the very view it added.
            return view == object;
        }

        /**
         * This removes the view that belongs to this position from the pager. The list entry
         * stays, so the view can be added again later.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(viewLists.get(position));
        }


        /**
         * The view is inserted at child index 0, and the same view is returned as the page key.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(viewLists.get(position), 0);
            return viewLists.get(position);

        }
    }
}
