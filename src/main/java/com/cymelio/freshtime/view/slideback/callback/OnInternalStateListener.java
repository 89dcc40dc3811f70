/*
 * Declares the callbacks SlideBackLayout reports its internal state through: slide progress as a 0
 * to 1 fraction, opening, closing with a flag, and a check that receives the layout.
 */
package com.cymelio.freshtime.view.slideback.callback;

import android.support.annotation.FloatRange;

import com.cymelio.freshtime.view.slideback.widget.SlideBackLayout;

/**
 * SlideBackLayout internal State callback interface
 */
public interface OnInternalStateListener {

    void onSlide(@FloatRange(from = 0.0, to = 1.0) float slideOffset);

    void onOpen();

    void onClose(Boolean close);

    void onCheckPreActivity(SlideBackLayout layout);
}
