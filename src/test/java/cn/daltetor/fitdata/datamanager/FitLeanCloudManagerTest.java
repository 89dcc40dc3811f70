/*
 * Robolectric tests of FitLeanCloudManager's static calls to the AVOSCloud backend. They cover SMS
 * send and verify, sign-up, login, profile upload, posts with and without a photo, and the local
 * post cache. They also cover likes, comments, refresh and load-more, and errors from queries.
 * Callbacks run on the main looper, so each async call is followed by idle() before reading
 * results, the list every callback appends to. The backend keeps its tables and SMS codes in files
 * under "avoscloud" in the app's files dir, which smsCode reads and the last test overwrites.
 */
package cn.daltetor.fitdata.datamanager;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.daltetor.fitdata.fituser.FitUser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FitLeanCloudManagerTest {
    private Context ctx;
    private final List<Object> results = new ArrayList<Object>();

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        AVOSCloud.initialize(ctx, "id", "key");
        new FitUser(ctx);
        // Clears any user object left by an earlier test, so the login checks start from none.
        FitUser.exUserInfo = null;
    }

    /**
     * Runs every task queued on the main looper, which delivers the pending callbacks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the code kept for the phone number from sms_codes.json.
     */
    private String smsCode(String phone) throws Exception {
        File f = new File(ctx.getFilesDir(), "avoscloud/sms_codes.json");
        return new JSONObject(new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8")).getString(phone);
    }

    /** Sign-up with the SMS code the stand-in kept; then password login and a wrong password. */
    private void register(String phone, String password) throws Exception {
        FitLeanCloudManager.sendSMSCode(phone, new FitLeanCloudManagerCallback.SendSMSCodeCallback<FitUser>() {
            public void onSMSResult(boolean ok) { results.add(ok); }
        });
        idle();
        FitLeanCloudManagerCallback.VerifySMSCodeCallback<FitUser> verify = new FitLeanCloudManagerCallback.VerifySMSCodeCallback<FitUser>() {
            public void onSMSResult(boolean ok) { results.add(ok); }
        };
        String code = smsCode(phone);
        // A code that is sure to differ from the real one is tried first. The expected [true,
        // false, true] is send, wrong code, right code, in that order.
        FitLeanCloudManager.verifySMSCode(code.equals("000000") ? "000001" : "000000", phone, verify);
        FitLeanCloudManager.verifySMSCode(code, phone, verify);
        idle();
        assertEquals(java.util.Arrays.<Object>asList(true, false, true), results);
        results.clear();
        FitLeanCloudManager.register(phone, password, new FitLeanCloudManagerCallback.LoginCallBack<FitUser>() {
            public void onLoginResult(AVUser u, AVException e) { results.add(u); }
        });
        idle();
        assertNotNull(results.get(0));
        // After sign-up the local user's HeadImage is an empty string.
        assertEquals("", FitUser.currentFitUser.getStringPerperty("HeadImage"));
        results.clear();
    }

    private AVException login(String phone, String password) {
        // A one-element array lets the anonymous callback hand the error back.
        final AVException[] err = {null};
        FitLeanCloudManager.login(phone, password, new FitLeanCloudManagerCallback.LoginCallBack<FitUser>() {
            public void onLoginResult(AVUser u, AVException e) { err[0] = e; results.add(u); }
        });
        idle();
        return err[0];
    }

    @Test
    public void registerThenLoginChecksPasswordAndFillsProfile() throws Exception {
        register("13800000001", "secret");
        // A wrong password gives an error and a null user.
        assertNotNull(login("13800000001", "wrong"));
        assertNull(results.get(0));
        assertNull(login("13800000001", "secret"));
        AVUser user = (AVUser) FitUser.exUserInfo;
        // A successful login copies the backend user's objectId into the local user.
        assertEquals(user.getObjectId(), FitUser.currentFitUser.getStringPerperty("objectId"));

        Map<String, Object> info = new HashMap<String, Object>();
        info.put("weight", 70); info.put("height", 175); info.put("age", 30); info.put("gender", 1);
        FitLeanCloudManager.sendAVUserInfo(info);
        idle();
        // A restart: the store is read back from the files, the user stays logged in.
        AVOSCloud.initialize(ctx, "id", "key");
        // After the client is set up again, the weight that was sent is still on the current user,
        // so the profile and the session are read back from the files.
        assertEquals(70, AVUser.getCurrentUser().get("weight"));
        // A number that was never registered fails to log in.
        assertNotNull(login("13800000002", "secret"));
    }

    @Test
    public void postsAreListedLikedAndCommented() throws Exception {
        register("13800000003", "pw");
        login("13800000003", "pw");
        results.clear();
        File photo = new File(ctx.getCacheDir(), "p.png");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[]{1, 2, 3});
        out.close();
        FitLeanCloudManager.sendAVStatus("with photo", photo.getPath(), "");
        idle();
        FitLeanCloudManager.sendAVStatus("text only", null, "");
        idle();

        // The feed is newest first. The text-only post has no imgurl, and the photo post's imgurl
        // is a URI whose path is a real local file.
        List<Map<String, Object>> feed = FitLeanCloudManager.setStatusToCache(ctx);
        assertEquals(2, feed.size());
        assertEquals("text only", feed.get(0).get("text"));
        assertNull(feed.get(0).get("imgurl"));
        assertTrue(new File(android.net.Uri.parse((String) feed.get(1).get("imgurl")).getPath()).isFile());
        // Reading the cache back gives the same two posts.
        assertEquals(2, FitLeanCloudManager.getStatusFromCache(ctx).size());

        String id = (String) feed.get(1).get("statusid");
        FitLeanCloudManager.sendLike(id);
        idle();
        FitLeanCloudManagerCallback.StatusLikeCallBack<FitUser> liked = new FitLeanCloudManagerCallback.StatusLikeCallBack<FitUser>() {
            public void onStatusResult(boolean b) { results.add(b); }
        };
        // isLike reports true after sendLike and, on the later call, false after delLike.
        FitLeanCloudManager.isLike(id, liked);
        idle();
        FitLeanCloudManager.delLike(id);
        idle();
        FitLeanCloudManager.isLike(id, liked);
        idle();
        assertEquals(java.util.Arrays.<Object>asList(true, false), results);
        results.clear();

        FitLeanCloudManager.sendComment("first", id);
        idle();
        FitLeanCloudManager.sendComment("second", id);
        idle();
        FitLeanCloudManager.getStatusComment(id, new FitLeanCloudManagerCallback.CommentListCallBack<FitUser>() {
            public void onCommentResult(List<Map<String, Object>> list, AVException e) { results.add(new ArrayList<Object>(list)); }
        });
        idle();
        // The comment callback is called once, with both comments, newest first.
        assertEquals(1, results.size());
        List<?> comments = (List<?>) results.get(0);
        assertEquals("second", ((Map<?, ?>) comments.get(0)).get("commenttext"));
        assertEquals(2, comments.size());
        // Liked and unliked by the first user, liked by a second: one like stands.
        results.clear();
        register("13800000004", "pw");
        login("13800000004", "pw");
        FitLeanCloudManager.sendLike(id);
        idle();
        results.clear();
        FitLeanCloudManager.getAVStatus(id, new FitLeanCloudManagerCallback.StatusCallBack<FitUser>() {
            public void onStatusResult(Map<String, Object> map, AVException e) { results.add(map); }
        });
        idle();
        Map<?, ?> status = (Map<?, ?>) results.get(0);
        // The first user's like was removed, so only the second user's counts.
        assertEquals(1, status.get("likescount"));
        assertEquals(2, status.get("commentscount"));
    }

    /**
     * Gives the "text" of each map, keeping the list's order.
     */
    private static List<Object> texts(List<Map<String, Object>> list) {
        List<Object> texts = new ArrayList<Object>();
        for (Map<String, Object> map : list) {
            texts.add(map.get("text"));
        }
        return texts;
    }

    /** A refresh and a load-more under way together over three posts; then the cache brought up to date. */
    @Test
    public void refreshLoadMoreAndCacheUpdateTakeEveryStatusInOrder() throws Exception {
        register("13800000005", "pw");
        assertTrue(FitLeanCloudManager.setStatusToCache(ctx).isEmpty());
        for (String text : new String[]{"a", "b", "c"}) {
            FitLeanCloudManager.sendAVStatus(text, null, "");
        }
        idle();
        FitLeanCloudManagerCallback.StatusListCallBack<FitUser> feed = new FitLeanCloudManagerCallback.StatusListCallBack<FitUser>() {
            public void onStatusResult(List<Map<String, Object>> list, AVException e) { results.add(texts(list)); }
        };
        FitLeanCloudManager.updateAVStatus(new Date(0), feed);
        // Both requests are under way before idle runs. A refresh from the epoch and a load-more
        // before the latest possible date each cover all three posts.
        FitLeanCloudManager.loadMoreAVStatus(new Date(Long.MAX_VALUE), feed);
        idle();
        List<Object> newestFirst = Arrays.<Object>asList("c", "b", "a");
        assertEquals(Arrays.<Object>asList(newestFirst, newestFirst), results);
        FitLeanCloudManager.updateStatusToCache(new Date(0), ctx);
        // The cache is read with no idle in between, so updateStatusToCache has finished writing
        // when it returns.
        assertEquals(newestFirst, texts(FitLeanCloudManager.getStatusFromCache(ctx)));
    }

    /** The backend answers the status and comment queries with an error: no crash, one comment callback with it. */
    @Test
    public void queryErrorsAreReportedWithoutRows() throws Exception {
        for (String table : new String[]{"UiKiStatus", "UiKiComment"}) {
            // Writing "x" over the post and comment table files makes the backend's queries fail.
            java.nio.file.Files.write(new File(ctx.getFilesDir(), "avoscloud/" + table + ".json").toPath(), "x".getBytes("UTF-8"));
        }
        FitLeanCloudManager.setStatusToCache(ctx, new FitLeanCloudManagerCallback.StatusListCacheCallBack<FitUser>() {
            public void onStatusResult() { results.add("cached"); }
        });
        FitLeanCloudManager.getStatusComment("s", new FitLeanCloudManagerCallback.CommentListCallBack<FitUser>() {
            public void onCommentResult(List<Map<String, Object>> list, AVException e) { results.add(e); }
        });
        idle();
        // Only the comment callback reports; the cache callback is not called when its query
        // fails.
        assertEquals(1, results.size());
        assertTrue(results.get(0) instanceof AVException);
    }
}
