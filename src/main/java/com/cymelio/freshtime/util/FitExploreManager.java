/*
 * Sets up a WebView for an explore page and routes its link clicks. Links with the uikiwatch
 * scheme go to the caller's callback when on Wi-Fi, app download pages open in an external
 * browser, and all other links load in place. initWebView must run first, since it stores the view
 * that initCache and loadExplorePage use, and it loads the default page at its end. Finished page
 * loads are reported through ExploreCallback.
 */
package com.cymelio.freshtime.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.cymelio.freshtime.R;

public class FitExploreManager {
    protected WebView mExploreView;
    protected String mLastExplorePage;
    protected String mDefaultExplorePage;
    public static final String UikiUrlScheme = "uikiwatch";
    public static final String PGY = "https://www.pgyer.com";
    public static final String APP_URL = "http://a.app.qq.com";

    /**
     * Enables DOM storage and an 8 MB app cache in the private cache directory;
     * LOAD_CACHE_ELSE_NETWORK serves cached copies even when stale, so changed pages may not show
     * until the cache is cleared.
     */
    void initCache(Context context) {
        WebSettings webSettings = mExploreView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        String appCacheDir = context.getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCacheDir);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    public boolean loadExplorePage(String lastPage) {
        mExploreView.loadUrl(lastPage);
        return true;
    }

    public boolean initWebView(final Context context, final WebView mWebView, final String defaultPage, final ExploreCallback callback) {
        mExploreView = mWebView;
        initCache(context);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // On a non-Wi-Fi network the custom link is not passed on, and the view goes back
                // to the default page.
                if (url.startsWith(UikiUrlScheme + "://")) {
                    Log.d("BLE", "my FitExploreManager" + " URL " + url);
                    if (isWifi(context)) {
                        callback.onLoadUrl(view, url);
                    } else {
                        view.loadUrl(defaultPage);
                    }
                } else if (url.startsWith(PGY) || url.startsWith(APP_URL)) {
                    // app download pages open in the external browser
                    Intent viewWebIntent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    Toast.makeText(context, context.getString(R.string.web_text), Toast.LENGTH_LONG).show();
                    viewWebIntent.setData(uri);
                    context.startActivity(viewWebIntent);
                } else {
                    view.loadUrl(url);
                }
                // Returning true tells the WebView the URL was handled here; in-place loads happen
                // only through the explicit loadUrl calls above.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                callback.onLoadFinish(view, url);
            }
        });
        mWebView.loadUrl(defaultPage);
        return true;
    }

    private boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context
                .CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as not Wi-Fi.
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    public interface ExploreCallback {
        void onLoadUrl(WebView webView, String url);

        void onLoadFinish(WebView view, String url);
    }
}
