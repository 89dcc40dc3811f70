/*
 * Hosts the explore page, a local HTML asset, in a WebView and adds a native back button for pages
 * reached from it. FitExploreManager drives the WebView and reports two events back: a finished
 * load, which shows or hides the back button by comparing the URL with the start page, and a
 * requested URL, which opens the watch customisation screen for one custom-scheme address.
 */
package com.cymelio.freshtime.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cymelio.freshtime.R;
import com.cymelio.freshtime.basefragment.BaseFragment;
import com.cymelio.freshtime.ui.main.FreshTimeActivity;
import com.cymelio.freshtime.util.FitExploreManager;

/**
 * 发现Fragment
 */

public class FindFragment extends BaseFragment {
    private View view;
    private WebView webView;
    private TextView buttonBack;
    FreshTimeActivity freshTimeActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host to be a FreshTimeActivity; any other host throws
        // ClassCastException.
        freshTimeActivity = (FreshTimeActivity) getActivity();
        // The inflated view is kept across onCreateView calls, so when the fragment's view is
        // recreated the same WebView, with its history and current page, is returned instead of
        // being built and loaded again.
        if(view==null){
            view = inflater.inflate(R.layout.layout_find,null);
            initView();
        }
        return view;
    }

    private void initView(){
        webView = (WebView) view.findViewById(R.id.web);
        buttonBack = (TextView) view.findViewById(R.id.button_back);
        buttonBack.setVisibility(View.GONE);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back one page in the WebView history; onLoadFinish hides the button again
                // once the start page is reached.
                webView.goBack();
            }
        });
        FitExploreManager fitExploreManager = new FitExploreManager();
        fitExploreManager.initWebView(getContext(), webView, "file:///android_asset/explore/explore.html", new FitExploreManager.ExploreCallback() {
            @Override
            public void onLoadFinish(WebView view, String url) {
                // Exact string match, so a start-page URL carrying a query or fragment counts as
                // another page and shows the button.
                if(!url.equals("file:///android_asset/explore/explore.html")){
                    Log.d("wei","android_asset:"+url);
                    buttonBack.setVisibility(View.VISIBLE);
                }else{
                    buttonBack.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadUrl(WebView view, String url) {
                //处理手表自定义
                Log.d("wei","url:"+url);
                // Only this exact address starts DiyWatchActivity; other URLs get no extra
                // handling here.
                if(url.equals("uikiwatch://mod/diy")){
                    Intent intent = new Intent();
                    intent.setClass(getActivity(),DiyWatchActivity.class);
                    startActivity(intent);
                }
            }
        });
    }
}
