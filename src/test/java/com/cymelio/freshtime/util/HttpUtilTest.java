/*
 * Checks that HttpUtil.asyncSendHttpPost reports a refused connection through onFailed. The test
 * picks a loopback port with nothing listening, posts to it, then idles the Robolectric main
 * looper until the listener has recorded a result or the wait runs out.
 */
package com.cymelio.freshtime.util;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpUtilTest {

    /** Nothing listens on the port: the listener hears of the failure, not of an empty success. */
    @Test
    public void failedPostReachesOnFailed() throws Exception {
        // Port 0 lets the system choose a free port. Closing the socket at once leaves a port that
        // refuses connections.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = closed.getLocalPort();
        closed.close();
        final List<String> heard = new ArrayList<String>();
        HttpUtil.asyncSendHttpPost("http://127.0.0.1:" + port + "/", "a=1", new HttpUtil.HttpRequestListener() {
            public void onSuccess(String result) { heard.add("success"); }
            public void onFailed(String error) { heard.add("failed"); }
        });
        // Up to 100 rounds of 50 ms, about five seconds. Idling the main looper runs any callbacks
        // posted to the main thread.
        for (int i = 0; i < 100 && heard.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one "failed" entry is expected. A success, or a second callback, would change
        // the string.
        assertEquals("[failed]", heard.toString());
    }
}
