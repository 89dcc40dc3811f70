package com.cymelio.freshtime.baseactivity;

/**
 * Base of a screen with tabs: a tab's fragment registers a TabListener, which is called when the
 * current tab is tapped again.
 */
public class FragmentBaseActivity extends BaseActivity {

    public interface TabListener {
        void onResult();
    }

    protected TabListener tabListener;

    public void setTabListener(TabListener tabListener) {
        this.tabListener = tabListener;
    }
}
