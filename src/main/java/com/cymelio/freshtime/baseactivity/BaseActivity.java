package com.cymelio.freshtime.baseactivity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

/**
 * Base of the app's screens. A subclass sets layoutResID (and hasTitle) before super.onCreate,
 * which then shows that layout. A screen without a title runs full screen.
 */
public class BaseActivity extends AppCompatActivity {

    protected int layoutResID;
    protected boolean hasTitle = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!hasTitle) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (layoutResID != 0) {
            setContentView(layoutResID);
        }
    }
}
