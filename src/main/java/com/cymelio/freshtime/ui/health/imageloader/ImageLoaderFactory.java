package com.cymelio.freshtime.ui.health.imageloader;

/**
 * Hands out the image loader that the application set up.
 */
public class ImageLoaderFactory {

    public static ImageLoaderWrapper getLoader() {
        return UniversalAndroidImageLoader.sLoader;
    }
}
