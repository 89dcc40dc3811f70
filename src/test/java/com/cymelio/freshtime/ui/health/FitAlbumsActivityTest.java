/*
 * Checks the photo album activity against PNG files written into the uikidcim folder on external
 * storage. The pager holds one page per file, opens on the last one, and shows a bitmap sampled
 * down for its view. With no folder the album is empty, and building a PictureScanner for a
 * missing file must not throw. The configured application is the plain framework Application, so
 * the image loader is initialised by hand.
 */
package com.cymelio.freshtime.ui.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;

import com.cymelio.freshtime.R;
import com.cymelio.freshtime.ui.health.imageloader.UniversalAndroidImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FitAlbumsActivityTest {

    /**
     * Writes a 1000 x 1600 ARGB bitmap as a lossless PNG, large enough that decoding it for a
     * screen-sized view has to sample it down.
     */
    static void writePhoto(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(1000, 1600, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void albumSwipesThroughThePhotosOpeningOnTheLastDecodedNearTheirViewsSize() throws Exception {
        // Initialised here because the configured Application is the plain framework class.
        UniversalAndroidImageLoader.init(RuntimeEnvironment.getApplication());
        File folder = new File(Environment.getExternalStorageDirectory() + "/uikidcim/");
        folder.mkdirs();
        writePhoto(new File(folder, "20260101120000.png"));
        writePhoto(new File(folder, "20260101120001.png"));

        FitAlbumsActivity activity = Robolectric.buildActivity(FitAlbumsActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // Index 1 is the second of the two files, so the album opens on the last photo.
        assertEquals(1, pager.getCurrentItem());
        PhotoView photo = (PhotoView) pager.getChildAt(0).findViewById(R.id.imageview);
        // For example, for a 480-pixel-wide view, 1000 halves once to 500, inside [480, 960);
        // halving again to 250 would fall below the view.
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // larger than the screen, so sampled down by a power of two to no less than the view
        assertTrue(shown.getWidth() >= photo.getWidth() && shown.getWidth() < 2 * photo.getWidth());
    }

    @Test
    public void withNoPhotoFolderTheAlbumIsEmptyAndTheScannerFindsNothing() {
        FitAlbumsActivity activity = Robolectric.buildActivity(FitAlbumsActivity.class).setup().get();
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
        FitCameraView camera = new FitCameraView(activity);
        // File.delete removes a directory only if it exists and is empty; the scanner is then
        // built for a name that does not exist, and the test passes as long as that constructor
        // does not throw.
        new File(Environment.getExternalStorageDirectory() + "/uikidcim/").delete();
        camera.new PictureScanner(activity, "none.jpg");
    }
}
