/*
 * Runs a firmware upgrade end to end. A firmware record written into the app's files names a file
 * on a local HTTP server. The device hub starts the upgrade screen, and that screen talks to an
 * upgrade service bound by hand. The StandInWatch receives the frames, holds its own firmware
 * bytes and can refuse the request. waitForTitle drives the looper until the title shows the
 * expected outcome, and frames counts frames of a given kind so tests can check how many were
 * sent.
 */
package com.cymelio.freshtime.ui.me.fitwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.belvovan.uikible.watch.UikiWatchConfig;
import com.belvovan.uikible.watch.UikiWatchManager;
import com.belvovan.uikidata.datamanager.FitManagerFactory;
import com.cymelio.freshtime.R;
import com.cymelio.freshtime.service.UpgradeService;
import com.cymelio.freshtime.service.UpgradeServicePop;
import com.cymelio.freshtime.ui.me.MeMyDeviceActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.uiki.standin.StandInWatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;

/**
 * Device hub -> upgrade screen -> service: the firmware record comes from the cloud stand-in, the
 * file from an HTTP server on loopback, and the stand-in watch checks what it is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirmwareUpgradeTest {
    private Application app;
    private HttpServer server;
    /**
     * The same bytes are served over HTTP and, unless a test swaps them, are also held by the
     * watch.
     */
    private final byte[] bin = firmware();

    /** Header FE EF 01 10, 2 records of 12 bytes, board 1; images of 40 and 20 bytes at 40 and 80. */
    private static byte[] firmware() {
        byte[] b = new byte[100];
        byte[] head = {(byte) 0xfe, (byte) 0xef, 1, 0x10, 2, 12, 0, 1};
        System.arraycopy(head, 0, b, 0, head.length);
        byte[] rec1 = {1, 1, 3, 0, 40, 0, 0, 0, 40, 0, 0, 0};
        byte[] rec2 = {2, 2, 1, 0, 80, 0, 0, 0, 20, 0, 0, 0};
        System.arraycopy(rec1, 0, b, 16, 12);
        System.arraycopy(rec2, 0, b, 28, 12);
        // Image bytes from index 40 on follow i * 7 cut to a byte, so they vary and a single
        // changed byte stands out.
        for (int i = 40; i < b.length; i++) {
            b[i] = (byte) (i * 7);
        }
        return b;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AVOSCloud.initialize(app, "id", "key");
        UikiWatchManager.mUikiWatchManager = null;
        FitManagerFactory.load(app);
        // Port 0 lets the system pick a free loopback port; cloudRecord reads the chosen port
        // back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Only this path is served; other names such as missing.bin get the server's 404 response.
        server.createContext("/uiki_fw.bin", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The body length is sent in the headers before the body is written.
                exchange.sendResponseHeaders(200, bin.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bin);
                out.close();
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Stops with no delay so the server is gone before the next test creates a new one.
        server.stop(0);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The firmware record as the cloud holds it, its file on this machine's loopback server. */
    private void cloudRecord(String fileName) throws Exception {
        String url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/" + fileName;
        // The version object holds two version strings, the file URL and the file name, and is
        // stored as a string inside fields.version.
        JSONObject version = new JSONObject().put("bv", "1.3").put("cv", "2.1").put("bf", url).put("bn", fileName);
        JSONObject record = new JSONObject().put("objectId", "58194b937ce2f900458faa76").put("createdAt", 0)
                .put("updatedAt", 0).put("fields", new JSONObject().put("version", version.toString()));
        // The record is written as a JSON file under the app's files directory, keyed by the same
        // objectId it carries.
        OutputStream out = new FileOutputStream(new File(app.getFilesDir(), "avoscloud/UiKiHardWare.json"));
        out.write(new JSONObject().put("58194b937ce2f900458faa76", record).toString().getBytes("UTF-8"));
        out.close();
    }

    private void bind(StandInWatch watch) throws Exception {
        watch.advertise(app);
        UikiWatchManager manager = FitManagerFactory.defaultFitManager();
        manager.startScanBind();
        idle(1000);
        manager.bindDevices(manager.getCurrentUikiDevice(), new UikiWatchConfig());
        idle(100);
    }

    /** Opens the hub, taps upgrade and opens the screen it starts, with its service. */
    private Activity upgradeFromHub(String fileName, Class<? extends Service> serviceClass) throws Exception {
        cloudRecord(fileName);
        Activity hub = Robolectric.buildActivity(MeMyDeviceActivity.class).setup().get();
        idle(100);
        hub.findViewById(R.id.button_upgrade).performClick();
        Intent intent = shadowOf(hub).getNextStartedActivity();
        // The service is created first and its binder registered for its component, so the upgrade
        // screen gets this instance when it binds during setup.
        Service service = Robolectric.setupService(serviceClass);
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass), binder);
        return Robolectric.buildActivity(InstallDeviceUpdateActivity.class, intent).setup().get();
    }

    /** Runs the main looper (the watch's answers, the broadcasts) until the title shows text. */
    private String waitForTitle(Activity activity, int textId) throws Exception {
        TextView title = activity.findViewById(R.id.update_title);
        String want = activity.getString(textId);
        // Each round runs 5 ms of looper time and sleeps 5 ms for real, giving the HTTP server's
        // threads time to work. After 1000 rounds it returns whatever title is shown and leaves
        // the failure to the caller's assertion.
        for (int i = 0; i < 1000 && !want.equals(title.getText().toString()); i++) {
            idle(5);
            Thread.sleep(5);
        }
        return title.getText().toString();
    }

    private int frames(StandInWatch watch, int type, int sub) {
        int n = 0;
        for (byte[] f : watch.received) {
            // Bytes 3 and 4 of each frame are matched against type and sub.
            n += f[3] == type && f[4] == sub ? 1 : 0;
        }
        return n;
    }

    @Test
    public void hubUpgradeSendsEveryFrameAndOpensSuccessScreen() throws Exception {
        StandInWatch watch = new StandInWatch("UIKI Watch", "00:11:22:33:88:11", 0x0001, -55);
        watch.firmware = bin;
        bind(watch);
        Activity activity = upgradeFromHub("uiki_fw.bin", UpgradeService.class);

        assertEquals(activity.getString(R.string.upgrade_success), waitForTitle(activity, R.string.upgrade_success));
        idle(100);
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.pb_progressbar)).getProgress());
        assertEquals(FinishUpgradeActivity.class, shadowOf(shadowOf(activity).getNextStartedActivity()).getIntentClass());
        // Two frames of kind 8/3 and five of kind 8/4 are expected for this image.
        assertEquals(2, frames(watch, 8, 3));
        assertEquals(5, frames(watch, 8, 4));
    }

    @Test
    public void popWatchUpgradesWithPopFrames() throws Exception {
        // Advertised with a different id, this watch is upgraded through UpgradeServicePop and
        // gets 4/1 frames where the other test counts 8/3.
        StandInWatch watch = new StandInWatch("UIKI Watch", "00:11:22:33:88:12", 0x8002, -55);
        watch.firmware = bin;
        bind(watch);
        Activity activity = upgradeFromHub("uiki_fw.bin", UpgradeServicePop.class);

        assertEquals(activity.getString(R.string.upgrade_success), waitForTitle(activity, R.string.upgrade_success));
        idle(100);
        assertEquals(FinishUpgradeActivity.class, shadowOf(shadowOf(activity).getNextStartedActivity()).getIntentClass());
        assertEquals(2, frames(watch, 4, 1));
        assertEquals(5, frames(watch, 8, 4));
    }

    @Test
    public void wakeLockTakenAtEachResumeIsLetGoAfterTheScreenCloses() {
        // Resuming twice takes the wake lock twice; 10 seconds of looper time lets any delayed
        // release run before the check.
        Robolectric.buildActivity(InstallDeviceUpdateActivity.class).setup().pause().resume().pause().stop().destroy();
        idle(10000);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void failuresShowTheirMessage() throws Exception {
        StandInWatch watch = new StandInWatch("UIKI Watch", "00:11:22:33:88:13", 0x0001, -55);
        watch.firmware = bin;
        bind(watch);
        // No handler serves missing.bin, so the download fails and the screen reports a failed
        // start.
        Activity missing = upgradeFromHub("missing.bin", UpgradeService.class);
        assertEquals(missing.getString(R.string.upgrade_start_fail), waitForTitle(missing, R.string.upgrade_start_fail));

        // The watch now refuses the upgrade request.
        watch.acceptUpgrade = false;
        Activity refused = upgradeFromHub("uiki_fw.bin", UpgradeService.class);
        assertEquals(refused.getString(R.string.upgrade_request_fail), waitForTitle(refused, R.string.upgrade_request_fail));

        watch.acceptUpgrade = true;
        // Cloning keeps the served bytes intact, so the watch's copy differs from them by one byte
        // inside the second image and the transfer ends in failure.
        watch.firmware = bin.clone();
        watch.firmware[85]++;
        Activity corrupt = upgradeFromHub("uiki_fw.bin", UpgradeService.class);
        assertEquals(corrupt.getString(R.string.upgrade_fail), waitForTitle(corrupt, R.string.upgrade_fail));
    }
}
