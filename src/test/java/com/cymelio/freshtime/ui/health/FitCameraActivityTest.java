/*
 * Runs the fit camera screen end to end with a StandInWatch bound through the watch manager.
 * Opening the activity sends the watch the entry-click command, and the surface callbacks open the
 * front camera. The shutter button and a watch click broadcast each save a photo into uikidcim,
 * and the album lists both. Destroying the activity sends the exit-click command. Main-looper time
 * is advanced by hand with idle so delayed work runs.
 */
package com.cymelio.freshtime.ui.health;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.widget.TextView;

import com.belvovan.uikible.ble.utils.WatchCmds;
import com.belvovan.uikible.watch.UikiWatchManager;
import com.belvovan.uikidata.datamanager.FitManagerFactory;
import com.cymelio.freshtime.R;
import com.uiki.standin.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/** Under the app as started (image loader and watch manager set up by FreshTimeApplication). */
@RunWith(RobolectricTestRunner.class)
public class FitCameraActivityTest {

    /**
     * Advances the main looper's clock by ms and runs every task that falls due in that span,
     * including delayed posts.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Registers camera info under id with ShadowCamera; the ids matter because the test later
     * checks which one was opened.
     */
    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * Latest frame the StandInWatch received; throws IndexOutOfBoundsException if it has received
     * none.
     */
    private static byte[] last(StandInWatch watch) {
        return watch.received.get(watch.received.size() - 1);
    }

    @Test
    public void shootsOnTheButtonAndOnTheWatchClickAndTheAlbumShowsBoth() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // The manager is one per process; the app under test gets a fresh one.
        UikiWatchManager.mUikiWatchManager = null;
        FitManagerFactory.load(app);
        // The watch advertises, then the factory's manager scans and binds, with a second of
        // looper time before the activity opens.
        StandInWatch watch = new StandInWatch("UIKI A", "00:11:22:33:66:01", 0x0001, -50);
        watch.advertise(app);
        FitManagerFactory.defaultFitManager().startScanBind();
        idle(1000);

        ActivityController<FitCameraActivity> controller = Robolectric.buildActivity(FitCameraActivity.class).setup();
        FitCameraActivity activity = controller.get();
        idle(100);
        byte[] entry = last(watch);
        // Arrays.copyOf pads the expected command with zeros, or cuts it, to the received frame's
        // length, so the whole frame is compared against the command plus zero padding.
        assertArrayEquals(Arrays.copyOf(WatchCmds.getCMD_entryClick(), entry.length), entry);

        // the system creates the preview surface
        FitCamera camera = (FitCamera) activity.findViewById(R.id.fitcamera);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(camera)).getFakeSurfaceHolder();
        // Each registered callback gets the created and changed events at 480 x 800, as for a new
        // surface.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 480, 800);
        }
        // Id 1 was registered as front-facing, so the preview opened the front camera.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        File folder = new File(Environment.getExternalStorageDirectory() + "/uikidcim/");
        activity.findViewById(R.id.button_take_shoot).performClick();
        // The button saves one file straight away, with no countdown to wait through.
        assertEquals(1, folder.listFiles().length);

        // photos are named by the second
        long second = System.currentTimeMillis() / 1000;
        // Waits for the second to roll over so the second photo's name differs from the first
        // one's.
        while (System.currentTimeMillis() / 1000 == second) {
            Thread.sleep(20);
        }
        // A watch click starts a countdown: 10 ms later the wait text reads 1s, and after a
        // further second it is cleared and a second photo is in the folder.
        app.sendBroadcast(new Intent("UikiWatch.click"));
        idle(10);
        TextView waitTime = (TextView) activity.findViewById(R.id.wait_time);
        assertEquals("1s", waitTime.getText().toString());
        idle(1000);
        assertEquals("", waitTime.getText().toString());
        assertEquals(2, folder.listFiles().length);

        activity.findViewById(R.id.pic_dcim).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(FitAlbumsActivity.class.getName(), album.getComponent().getClassName());
        // The album opened with the intent the button produced shows both photos.
        FitAlbumsActivity albums = Robolectric.buildActivity(FitAlbumsActivity.class, album).setup().get();
        assertEquals(2, ((ViewPager) albums.findViewById(R.id.viewpager)).getAdapter().getCount());

        // Tearing the activity down sends the exit-click command, checked with the same padding as
        // the entry command.
        controller.pause().stop().destroy();
        idle(100);
        byte[] exit = last(watch);
        assertArrayEquals(Arrays.copyOf(WatchCmds.getCMD_exitClick(), exit.length), exit);
    }
}
