/*
 * Drives the main activity's Find tab and the DIY screen under Robolectric, using shadows to fire
 * WebViewClient callbacks directly and to fake the active network. openFindTab builds the main
 * activity and clicks the tab. Each test then checks one of these: the web view's last loaded URL,
 * the back button's visibility, the activity started next, or the colours in the watch preview.
 */
package com.cymelio.freshtime.ui.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cymelio.freshtime.R;
import com.cymelio.freshtime.ui.main.FreshTimeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** From the app's start: the main screen's Find tab and the DIY screen. */
@RunWith(RobolectricTestRunner.class)
public class FindTest {
    /**
     * Asset page the Find tab loads first; the back button is hidden whenever a page finishes with
     * exactly this URL.
     */
    private static final String EXPLORE = "file:///android_asset/explore/explore.html";

    /**
     * Builds the main activity through setup (create, start, resume) and clicks the Find tab, so
     * the tab's web view exists before tests look it up.
     */
    private FreshTimeActivity openFindTab() {
        FreshTimeActivity activity = Robolectric.buildActivity(FreshTimeActivity.class).setup().get();
        activity.findViewById(R.id.tab_find).performClick();
        return activity;
    }

    /**
     * Makes the ConnectivityManager report a connected active network of the given type, such as
     * ConnectivityManager.TYPE_WIFI; the DIY link behaves differently per type, as the test below
     * shows.
     */
    private void setNetwork(FreshTimeActivity activity, int type) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void findTabLoadsTheExplorePageAndBackButtonShowsOffIt() {
        FreshTimeActivity activity = openFindTab();
        WebView web = (WebView) activity.findViewById(R.id.web);
        assertEquals(EXPLORE, shadowOf(web).getLastLoadedUrl());
        View back = activity.findViewById(R.id.button_back);
        // Calls onPageFinished on the web view's client as if a page other than the explore page
        // had finished, which shows the back button.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://example.org/a");
        assertEquals(View.VISIBLE, back.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, EXPLORE);
        assertEquals(View.GONE, back.getVisibility());
    }

    @Test
    public void diyLinkOpensDiyScreenOnWifiOnly() {
        FreshTimeActivity activity = openFindTab();
        WebView web = (WebView) activity.findViewById(R.id.web);
        setNetwork(activity, ConnectivityManager.TYPE_MOBILE);
        // On mobile data the DIY link starts no activity, and the last loaded URL stays the
        // explore page, so the link is not loaded as a page either.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "uikiwatch://mod/diy");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(EXPLORE, shadowOf(web).getLastLoadedUrl());

        // The same link after switching to Wi-Fi starts DiyWatchActivity.
        setNetwork(activity, ConnectivityManager.TYPE_WIFI);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "uikiwatch://mod/diy");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DiyWatchActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Reads a GradientDrawable's colour so drawables can be compared by colour; the cast throws
     * ClassCastException for any other drawable type.
     */
    private static int colour(android.graphics.drawable.Drawable drawable) {
        return ((GradientDrawable) drawable).getColor().getDefaultColor();
    }

    @Test
    public void pickingDial3AndBand2ShowsThemInThePreview() {
        DiyWatchActivity activity = Robolectric.buildActivity(DiyWatchActivity.class).setup().get();
        ImageView dial = (ImageView) activity.findViewById(R.id.watchviewdial);
        ImageView band = (ImageView) activity.findViewById(R.id.watchviewband);
        // As the assertions below fix, dial3 puts biaopan01 into the dial preview and band2 puts
        // biaodai03 into the band preview.
        activity.findViewById(R.id.dial3).performClick();
        activity.findViewById(R.id.band2).performClick();
        assertEquals(colour(activity.getDrawable(R.drawable.biaopan01)), colour(dial.getDrawable()));
        assertEquals(colour(activity.getDrawable(R.drawable.biaodai03)), colour(band.getDrawable()));
        // each thumbnail shows the picture it puts in the preview
        assertEquals(colour(((ImageView) activity.findViewById(R.id.dial3)).getDrawable()), colour(dial.getDrawable()));
    }
}
