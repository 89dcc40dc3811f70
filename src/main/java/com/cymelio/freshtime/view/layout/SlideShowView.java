/*
 * Shows the four boot pictures as pages of a ViewPager through an anonymous PagerAdapter. It
 * builds a stretched ImageView for a page when the pager asks for it and removes that view when
 * the pager drops it. setPageChangeListener forwards each newly selected page index to the
 * caller's listener.
 */
package com.cymelio.freshtime.view.layout;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cymelio.freshtime.R;

/**
 * The first-boot slideshow: a pager of the intro pictures that reports the page shown.
 */
public class SlideShowView extends ViewPager {

    public interface PageChangeListener {
        void onResult(int pos);
    }

    /**
     * Array order is swipe order, and getCount follows this array's length.
     */
    private static final int[] PAGES = {R.drawable.boot_page1, R.drawable.boot_page2,
            R.drawable.boot_page3, R.drawable.boot_page4};

    public SlideShowView(Context context) {
        this(context, null);
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so an identity check
                // matches them.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(getContext());
                // FIT_XY stretches each picture to fill the page without keeping its aspect ratio.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(PAGES[position]);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void setPageChangeListener(final PageChangeListener listener) {
        // Each call adds one more pager listener, and earlier ones keep being told.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                listener.onResult(position);
            }
        });
    }
}
