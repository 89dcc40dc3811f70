package com.cymelio.freshtime.ui.health.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.daltetor.comm.ImageTools;

import java.io.File;

/**
 * Shows local images: the loading picture first, then the file decoded at the view's size, or the
 * error picture when the file can't be decoded.
 */
public class UniversalAndroidImageLoader implements ImageLoaderWrapper {

    static UniversalAndroidImageLoader sLoader;

    public static void init(Context context) {
        sLoader = new UniversalAndroidImageLoader();
    }

    @Override
    public void displayImage(ImageView imageView, String url, DisplayOption option) {
        displayImage(imageView, new File(url.replaceFirst("^file://", "")), option);
    }

    @Override
    public void displayImage(final ImageView imageView, final File file, final DisplayOption option) {
        imageView.setImageResource(option.loadingResId);
        // Posted, so the view has been laid out and has its size when the file is decoded.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                int width = Math.max(imageView.getWidth(), 1);
                int height = Math.max(imageView.getHeight(), 1);
                Bitmap bitmap = ImageTools.decodeSampledBitmapFromFd(file.getPath(), width, height);
                if (bitmap == null) {
                    imageView.setImageResource(option.loadErrorResId);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }
}
