package cn.daltetor.comm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageTools {

    /**
     * Decodes an image file scaled down by a power of two so that it is still at least
     * reqWidth x reqHeight.
     */
    public static Bitmap decodeSampledBitmapFromFd(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap getImageDrawableToBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
