/*
 * Wraps each subclass layout in a shared title bar layout: setContentView, reached from
 * BaseActivity.onCreate, inflates activity_base_title, stores its bar views and inflates the
 * subclass layout into the title_content frame. The setters and getters then act on those stored
 * views, so they work only after setContentView has run. The back button finishes the screen
 * unless setBackButton replaces that listener, and initSlideBack rehosts the window's root view in
 * a SlideBackLayout.
 */
package com.cymelio.freshtime.baseactivity;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymelio.freshtime.R;
import com.cymelio.freshtime.view.slideback.widget.SlideBackLayout;

/**
 * A screen with a title bar (back button, title, right text, an optional date chooser) above the
 * subclass's layout.
 */
public class BaseTitileActivity extends BaseActivity {

    private View titleBar;
    private TextView titleText;
    private TextView rightText;
    private ImageView backButton;
    private View titleLine;
    private RelativeLayout rlTitle;

    @Override
    public void setContentView(int layoutResID) {
        // The passed layout does not become the window content: the base title layout does, and
        // the subclass layout is inflated into its title_content frame below.
        super.setContentView(R.layout.activity_base_title);
        titleBar = findViewById(R.id.title_bar);
        titleText = (TextView) findViewById(R.id.title_text);
        rightText = (TextView) findViewById(R.id.title_right_text);
        backButton = (ImageView) findViewById(R.id.title_back);
        titleLine = findViewById(R.id.title_line);
        rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
        FrameLayout content = (FrameLayout) findViewById(R.id.title_content);
        getLayoutInflater().inflate(layoutResID, content, true);
        // Default back action; a later setBackButton call replaces this listener.
        setBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // titleText is assigned only in setContentView, so calling this earlier throws
        // NullPointerException.
        titleText.setText(title);
    }

    public void setTitileBarColor(int colorRes) {
        titleBar.setBackgroundColor(getResources().getColor(colorRes));
    }

    public void setTitleTextColor(int colorRes) {
        titleText.setTextColor(getResources().getColor(colorRes));
    }

    /** An empty text hides the right button. */
    public void setRightText(String text) {
        rightText.setText(text);
        rightText.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /** Takes a colour resource or a colour value. */
    public void setRightTextColor(int color) {
        try {
            // A value that is not a colour resource id throws NotFoundException and is then used
            // as the colour itself.
            color = getResources().getColor(color);
        } catch (Resources.NotFoundException e) {
            // a colour value already
        }
        rightText.setTextColor(color);
    }

    public void setRightClick(View.OnClickListener listener) {
        rightText.setOnClickListener(listener);
    }

    public void setTitleBackButtonImage(Drawable drawable) {
        backButton.setImageDrawable(drawable);
    }

    public void setBackButton(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void hideBackButton() {
        backButton.setVisibility(View.GONE);
    }

    public void hideTheLine() {
        titleLine.setVisibility(View.GONE);
    }

    public RelativeLayout getRlTitle() {
        return rlTitle;
    }

    public TextView getDataTypeText() {
        // Looked up on each call rather than stored in setContentView.
        return (TextView) findViewById(R.id.title_data_type);
    }

    public TextView getDateText() {
        return (TextView) findViewById(R.id.title_date);
    }

    /** Lets a swipe from the left edge close this screen. */
    public void initSlideBack() {
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        View root = decor.getChildAt(0);
        // Removed from the decor first, since an Android view can have only one parent; the
        // SlideBackLayout built around it then becomes the decor's child.
        decor.removeView(root);
        decor.addView(new SlideBackLayout(this, root));
    }
}
