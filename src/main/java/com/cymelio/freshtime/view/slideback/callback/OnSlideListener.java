package com.cymelio.freshtime.view.slideback.callback;

import android.support.annotation.FloatRange;

/**
 * SlideBackLayout slideListener
 */

// e.g. calculate the layout alpha and translation in OnSlide();

public interface OnSlideListener {

    /**
     * Offset from 0.0 to 1.0; the annotation is only a lint check.
     */
    void onSlide(@FloatRange(from = 0.0, to = 1.0) float slideOffset);

    void onOpen();

    void onClose();

}
