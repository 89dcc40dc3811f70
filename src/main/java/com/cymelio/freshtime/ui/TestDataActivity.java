/*
 * Screen that shows the activity_testdata layout; onCreate calls initCardView after
 * super.onCreate, and initCardView only sets that content view.
 */
package com.cymelio.freshtime.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.cymelio.freshtime.R;

public class TestDataActivity extends AppCompatActivity {

    private CardView cardView;
    private LinearLayout lyTest;
    private ScrollView userDefineScrollView;
    private boolean isMove = false;
    private int initialX;
    private int initialY;
    private float initialXPress;
    private float initialYPress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCardView();
    }

    private void initCardView(){
        // The layout must be set here, before any view lookup, because findViewById returns null
        // until a content view exists.
        setContentView(R.layout.activity_testdata);
    }
}
