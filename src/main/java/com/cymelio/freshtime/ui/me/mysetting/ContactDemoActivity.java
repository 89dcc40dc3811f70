/*
 * A screen with a SearchView that only logs the query text on each change and on submit. Both
 * callbacks return false, so the SearchView still carries out its own default handling for every
 * event and this screen adds no filtering or navigation of its own.
 */
package com.cymelio.freshtime.ui.me.mysetting;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.util.Log;

import com.cymelio.freshtime.R;
import com.cymelio.freshtime.baseactivity.BaseTitileActivity;

public class ContactDemoActivity extends BaseTitileActivity {

    /**
     * Log tag shared by both query callbacks.
     */
    private static final String TAG = "ContactDemoActivity";

    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResID = R.layout.activity_contactdemo;
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {

        searchView = (SearchView) findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override public boolean onQueryTextSubmit(String query) {

                Log.d(TAG, "onQueryTextSubmit:" + query);
                return false;
            }

            @Override public boolean onQueryTextChange(String newText) {

                Log.d(TAG, "onQueryTextChange:" + newText);
                return false;
            }
        });

    }
}
