/*
 * End-to-end Robolectric tests that drive the app's screens against its cloud layer, from
 * registration and login to the status feed, likes and comments. Two further tests check
 * comment-row recycling and the friendly-time text directly on the adapters. submit fills the
 * register form and reads the SMS code that the send step writes to a file, and register requires
 * that success opens FreshTimeActivity. Cloud results arrive as tasks on the main looper or from
 * worker threads. So each action is followed by idle, and feed loads are polled by awaitRows until
 * the row count matches.
 */
package com.cymelio.freshtime.ui.status;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.daltetor.fitdata.datamanager.FitLeanCloudManager;
import cn.daltetor.fitdata.fituser.FitUser;

import com.avos.avoscloud.AVUser;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cymelio.freshtime.R;
import com.cymelio.freshtime.application.TestFreshTimeApplication;
import com.cymelio.freshtime.ui.login.LoginActivity;
import com.cymelio.freshtime.ui.login.RegisterActivity;
import com.cymelio.freshtime.ui.main.FreshTimeActivity;
import com.cymelio.freshtime.ui.me.MeMyInfoActivity;
import com.cymelio.freshtime.ui.status.comment.CommentActivity;
import com.cymelio.freshtime.ui.status.comment.CommentAdapter;
import com.cymelio.freshtime.view.mylistview.MyListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** From the app's start (the Application as the manifest names it). */
@RunWith(RobolectricTestRunner.class)
public class CloudScreensTest {

    /**
     * Runs every task queued on the main looper, where the screens' cloud callbacks are delivered.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started activity off the shadow's queue, or null if none started. A second
     * call does not return the same intent.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Public and static so other tests can create a logged-in user. It fails unless registration
     * opens FreshTimeActivity.
     */
    public static void register(String phone, String password) throws Exception {
        assertEquals(FreshTimeActivity.class.getName(), next(submit(phone, password)).getComponent().getClassName());
    }

    /**
     * Idling after sending the code lets the send finish writing avoscloud/sms_codes.json, a JSON
     * object keyed by phone number. getString throws and fails the test if no code was written for
     * this phone.
     */
    private static RegisterActivity submit(String phone, String password) throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.register_phone, phone);
        a.findViewById(R.id.register_send_code).performClick();
        idle();
        File codes = new File(a.getFilesDir(), "avoscloud/sms_codes.json");
        type(a, R.id.register_code, new JSONObject(new String(Files.readAllBytes(codes.toPath()), "UTF-8")).getString(phone));
        type(a, R.id.register_password, password);
        a.findViewById(R.id.register_submit).performClick();
        idle();
        return a;
    }

    @Test
    public void registerLoginAndEditProfile() throws Exception {
        register("13900000001", "pw1");
        // The number is taken: the screen says so and stays.
        RegisterActivity taken = submit("13900000001", "pw2");
        // A second registration with the same number toasts a failure and starts nothing. The
        // "userInfo" preferences still hold the first registration's phone and login flag.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Registration failed"));
        assertNull(next(taken));
        Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
        assertEquals("13900000001", ctx.getSharedPreferences("userInfo", 0).getString("USER_PHONE", ""));
        assertEquals("true", ctx.getSharedPreferences("userInfo", 0).getString("isLogin", ""));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Submitting the empty form toasts login_empty straight away, with no idle needed.
        login.findViewById(R.id.login_submit).performClick();
        assertEquals(login.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_phone, "13900000001");
        type(login, R.id.login_password, "wrong");
        login.findViewById(R.id.login_submit).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Login failed"));
        assertNull(next(login));
        // The QQ button shows the login_failed message formatted with the not-available reason.
        login.findViewById(R.id.login_qq).performClick();
        idle();
        assertEquals(login.getString(R.string.login_failed, "QQ sign-in is not available"), ShadowToast.getTextOfLatestToast());
        // The phone is still in its field from the failed try, so only the password changes.
        type(login, R.id.login_password, "pw1");
        login.findViewById(R.id.login_submit).performClick();
        idle();
        assertEquals(FreshTimeActivity.class.getName(), next(login).getComponent().getClassName());

        MeMyInfoActivity me = Robolectric.buildActivity(MeMyInfoActivity.class).setup().get();
        type(me, R.id.me_info_nickname, "Ann");
        type(me, R.id.me_info_weight, "60");
        type(me, R.id.me_info_height, "170");
        type(me, R.id.me_info_age, "30");
        me.findViewById(R.id.me_info_female).performClick();
        // Saving the profile goes to the cloud. After idling, the screen must have finished.
        me.findViewById(R.id.title_right_text).performClick();
        idle();
        assertTrue(me.isFinishing());
        // A restart reads the profile back from the store.
        com.avos.avoscloud.AVOSCloud.initialize(ctx, "id", "key");
        AVUser user = AVUser.getCurrentUser();
        assertEquals("Ann", user.get("nickName"));
        // The weight typed as "60" is stored as the number 60, and the female button stores gender
        // 1.
        assertEquals(60, user.get("weight"));
        assertEquals(1, user.get("gender"));
        // A new profile screen fills its fields from the stored user, including height "170",
        // which is not asserted on the AVUser above.
        me = Robolectric.buildActivity(MeMyInfoActivity.class).setup().get();
        assertEquals("Ann", text(me, R.id.me_info_nickname));
        assertEquals("170", text(me, R.id.me_info_height));
    }

    @Test
    public void aLoginLastsPastARestart() throws Exception {
        register("13900000003", "pw3");
        // A restart: a new process, which holds no login in memory, and a new Application on the same files.
        FitUser.exUserInfo = null;
        // Application.attach is called by reflection with the running app's base context, so the
        // new Application reads the same files. onCreate then runs the app's startup again.
        Application restarted = new TestFreshTimeApplication();
        ReflectionHelpers.callInstanceMethod(Application.class, restarted, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        restarted.onCreate();
        FreshTimeActivity host = Robolectric.buildActivity(FreshTimeActivity.class).setup().get();
        host.findViewById(R.id.tab_status).performClick();
        idle();
        // Reaching SendStatusActivity from the status tab shows the restarted app still treats the
        // user as logged in.
        host.findViewById(R.id.tosend_status).performClick();
        assertEquals(SendStatusActivity.class.getName(), next(host).getComponent().getClassName());
    }

    /** Eleven statuses, the oldest a second before the rest: the feed shows ten, load-more the eleventh. */
    @Test
    public void loadMoreShowsALoneOlderStatus() throws Exception {
        register("13900000004", "pw4");
        // Sleeping 1.1 s after the first post puts its time at least a full second before the ten
        // that follow.
        FitLeanCloudManager.sendAVStatus("oldest", null, "");
        Thread.sleep(1100);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A few bytes beginning with the PNG signature are enough to stand as a photo file for the
        // post.
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        for (int i = 0; i < 10; i++) {
            // Only "newer 9", the newest status, carries the photo.
            FitLeanCloudManager.sendAVStatus("newer " + i, i == 9 ? photo.getPath() : null, "");
        }
        idle();
        FreshTimeActivity host = Robolectric.buildActivity(FreshTimeActivity.class).setup().get();
        host.findViewById(R.id.tab_status).performClick();
        idle();
        MyListView list = (MyListView) host.findViewById(R.id.listview_status);
        // The first page shows ten statuses, so "oldest" is not loaded yet.
        assertEquals(10, rows(list));
        // The last adapter position is the footer. Clicking its view loads the next, older page.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        awaitRows(list, 11);
        // In a row recycled from the photo's, the older status without a photo shows none, and opens.
        View row = list.getAdapter().getView(11, list.getAdapter().getView(1, null, list), list);
        assertEquals("oldest", ((TextView) row.findViewById(R.id.find_text)).getText().toString());
        // The drawee controller's text includes its image URI, so the absence of "file:" means the
        // old photo was not carried over.
        assertFalse(image(row, R.id.find_image).contains("file:"));
        list.performItemClick(row, 11, 0);
        // The intent the click started is used to build StatusActivity, so the status screen gets
        // exactly the extras the feed sent.
        StatusActivity status = Robolectric.buildActivity(StatusActivity.class, next(host)).setup().get();
        idle();
        assertEquals("oldest", text(status, R.id.status_content));

        // A refresh task pulls the statuses newer than the feed's newest into the cache.
        Thread.sleep(1100);
        FitLeanCloudManager.sendAVStatus("newest", null, "");
        FitLeanCloudManager.sendAVStatus("newest 2", null, "");
        idle();
        ((StatusAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).new MyStatusAsyncTask(true).doInBackground(new Object[0]);
        assertTrue(FitLeanCloudManager.getStatusFromCache(host).size() > 10);
    }

    /**
     * Returns the drawee controller's toString, which the asserts search for the image URI and the
     * postprocessor.
     */
    private static String image(View row, int id) {
        return ((SimpleDraweeView) row.findViewById(id)).getController().toString();
    }

    /**
     * A photo is attached by clicking the image button and feeding the started picker a RESULT_OK
     * intent with a "picker_result" path list. Sending must finish the screen after idling.
     */
    private static void post(String text, String photo) {
        SendStatusActivity send = Robolectric.buildActivity(SendStatusActivity.class).setup().get();
        type(send, R.id.edit_content, text);
        if (photo != null) {
            send.findViewById(R.id.button_send_image).performClick();
            ArrayList<String> paths = new ArrayList<String>();
            paths.add(photo);
            shadowOf(send).receiveResult(next(send), Activity.RESULT_OK, new Intent().putStringArrayListExtra("picker_result", paths));
        }
        send.findViewById(R.id.title_right_text).performClick();
        idle();
        assertTrue(send.isFinishing());
    }

    /**
     * Counts the wrapped adapter only, leaving out the header and footer. It returns 0 while the
     * list has no adapter yet.
     */
    private static int rows(MyListView list) {
        ListAdapter a = list.getAdapter();
        return a == null ? 0 : ((HeaderViewListAdapter) a).getWrappedAdapter().getCount();
    }

    /**
     * A synthetic drag of 490 px down from the top, as down, move and up events with one
     * timestamp, starts the list's pull-to-refresh. The method then waits for the expected rows.
     */
    private static void pullToRefresh(MyListView list, int expectedRows) throws Exception {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 500, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 500, 0));
        awaitRows(list, expectedRows);
    }

    /** The feed loads on a worker thread: waits up to five seconds for the rows. */
    private static void awaitRows(MyListView list, int expectedRows) throws Exception {
        // 100 rounds of 50 ms give the five seconds. Each round idles, so results posted by the
        // worker reach the adapter.
        for (int i = 0; i < 100 && rows(list) != expectedRows; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(expectedRows, rows(list));
    }

    @Test
    public void postSeeOnFeedLikeAndComment() throws Exception {
        register("13900000002", "pw2");
        FreshTimeActivity host = Robolectric.buildActivity(FreshTimeActivity.class).setup().get();
        host.findViewById(R.id.tab_status).performClick();
        idle();
        MyListView list = (MyListView) host.findViewById(R.id.listview_status);
        // The new user has no statuses yet, so the feed starts empty.
        assertEquals(0, rows(list));

        File photo = new File(host.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        out.close();
        post("with a photo", photo.getPath());
        post("only text", null);
        // Two posts make two rows. The photo post was made first, so it is the older one.
        pullToRefresh(list, 2);

        // The older post, with the photo, is the second row (after the pull-to-refresh header).
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("with a photo", ((TextView) row.findViewById(R.id.find_text)).getText().toString());
        assertFalse(image(row, R.id.find_image).contains("postprocessor=null")); // drawn through the filter
        // Opening the row sends the photo as a local "file:" URI in the "imageurl" extra.
        list.performItemClick(row, 2, 0);
        Intent open = next(host);
        assertTrue(open.getStringExtra("imageurl").startsWith("file:"));
        StatusActivity status = Robolectric.buildActivity(StatusActivity.class, open).setup().get();
        idle();
        assertEquals("with a photo", text(status, R.id.status_content));
        // A like on the status raises the shown count to "1".
        status.findViewById(R.id.collect_wrie).performClick();
        idle();
        assertEquals("1", text(status, R.id.collect_wrie_text));
        // Built with create() only, so start and resume have not run on this screen.
        status = Robolectric.buildActivity(StatusActivity.class, open).create().get();
        status.findViewById(R.id.collect_wrie).performClick(); // before the like state came: no second like
        idle();
        // A fully set-up screen still shows "1", so the early click added no like; a click now
        // removes it.
        status = Robolectric.buildActivity(StatusActivity.class, open).setup().get();
        idle();
        assertEquals("1", text(status, R.id.collect_wrie_text));
        status.findViewById(R.id.collect_wrie).performClick(); // liked: this unlikes
        idle();
        assertEquals("0", text(status, R.id.collect_wrie_text));

        status.findViewById(R.id.comment_wrie).performClick();
        // The comment button starts CommentActivity, and its intent is reused to reopen the screen
        // later.
        Intent comments = next(status);
        CommentActivity c = Robolectric.buildActivity(CommentActivity.class, comments).setup().get();
        for (String s : new String[]{"nice", "great"}) {
            type(c, R.id.comment_edit, s);
            ((EditText) c.findViewById(R.id.comment_edit)).onEditorAction(EditorInfo.IME_ACTION_SEND);
            idle();
        }
        // Reopening loads the comments from the cloud, not from the previous screen's state.
        c = Robolectric.buildActivity(CommentActivity.class, comments).setup().get();
        idle();
        MyListView commentList = (MyListView) c.findViewById(R.id.comment_list);
        assertEquals(2, rows(commentList));
        // Position 1 (after the header) is "great", the later comment, so comments list newest
        // first.
        View first = commentList.getAdapter().getView(1, null, commentList);
        assertEquals("great", ((TextView) first.findViewById(R.id.comment_text)).getText().toString());
    }

    /** A recycled comment row shows no head image or name of the commenter before. */
    @Test
    public void recycledCommentRowDropsTheCommenterBefore() {
        // Ann has a head image and a name. The anonymous map has only the text and time set in the
        // loop.
        Map<String, Object> ann = new HashMap<String, Object>(), anonymous = new HashMap<String, Object>();
        ann.put("headimage", "file:///ann.png");
        ann.put("username", "Ann");
        for (Map<String, Object> m : Arrays.asList(ann, anonymous)) {
            m.put("commenttext", "hi");
            m.put("commenttime", "2026-01-01 10:00:00");
        }
        CommentAdapter comments = new CommentAdapter(Arrays.asList(ann, anonymous), RuntimeEnvironment.getApplication());
        // The anonymous row is built over Ann's row as convertView. It must show an empty name and
        // not Ann's image.
        View row = comments.getView(1, comments.getView(0, null, null), null);
        assertEquals("", ((TextView) row.findViewById(R.id.comment_username)).getText().toString());
        assertFalse(image(row, R.id.comment_head_img).contains("ann.png"));
    }

    /** Earlier today in local time but on the day before in UTC: still "today" (hours or minutes ago). */
    @Test
    public void friendlyTimeCountsTodayByLocalDate() {
        long now = System.currentTimeMillis();
        // Milliseconds since UTC midnight today, because epoch time starts at a UTC midnight.
        long utcTimeOfDay = now % 86400000L;
        // The test is skipped in the last ten minutes of the UTC day, so the offset below is at
        // least five minutes.
        org.junit.Assume.assumeTrue(utcTimeOfDay < 86400000L - 10 * 60000L);
        // The offset is half the time left in the UTC day, in whole minutes. For example, at 20:00
        // UTC the offset is +2 h, so local time is 22:00, still on the same date as UTC. Local
        // midnight is then 22:00 UTC on the day before.
        int offset = (int) ((86400000L - utcTimeOfDay) / 2 / 60000L * 60000L);
        java.util.TimeZone saved = java.util.TimeZone.getDefault();
        // SimpleTimeZone with only a raw offset has no daylight saving, so local midnight is
        // exactly UTC midnight minus the offset.
        java.util.TimeZone.setDefault(new java.util.SimpleTimeZone(offset, "test"));
        try {
            long localMidnight = now - utcTimeOfDay - offset;
            // SimpleDateFormat uses the default zone just set, so this is local 00:01 today, a
            // time that falls on the previous day in UTC.
            String justAfter = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(localMidnight + 60000L));
            // Both adapters must give an "hours ago" or "minutes ago" form, not an older-day form.
            assertTrue(StatusAdapter.friendly_time(justAfter).matches("\\d+(小时|分钟)前"));
            assertTrue(com.cymelio.freshtime.ui.status.comment.CommentAdapter.friendly_time(justAfter).matches("\\d+(小时|分钟)前"));
        } finally {
            // The saved default zone is restored even if an assert fails, so later tests keep the
            // real zone.
            java.util.TimeZone.setDefault(saved);
        }
    }
}
