/*
 * Checks that ShareChartActivity decodes the PNG bytes passed in its "bitmap" extra and shows them
 * in its chart ImageView, running the screen under Robolectric with a plain Application.
 */
package com.cymelio.freshtime.ui.health.share;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.cymelio.freshtime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareChartActivityTest {

    @Test
    public void showsTheImagePassedInTheBitmapExtra() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A blank 10 by 6 bitmap is encoded as PNG at quality 100, so the extra holds real encoded
        // image bytes rather than a raw pixel buffer.
        Bitmap.createBitmap(10, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareChartActivity.class)
                .putExtra("bitmap", bytes.toByteArray());
        ShareChartActivity activity = Robolectric.buildActivity(ShareChartActivity.class, intent).setup().get();
        ImageView image = (ImageView) activity.findViewById(R.id.image_chart);
        // Only the drawable's type is checked, not its size or pixels.
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
    }
}
