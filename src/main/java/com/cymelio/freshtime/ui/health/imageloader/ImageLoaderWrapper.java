/*
 * Declares an image-loading abstraction: callers give a target ImageView, a URL or file source,
 * and placeholder and error resource ids.
 */
package com.cymelio.freshtime.ui.health.imageloader;

import android.widget.ImageView;

import java.io.File;

public interface ImageLoaderWrapper {
    class DisplayOption {
        public int loadingResId;
        public int loadErrorResId;
    }

    void displayImage(ImageView imageView, String url, DisplayOption option);
    void displayImage(ImageView imageView, File file, DisplayOption option);
}
