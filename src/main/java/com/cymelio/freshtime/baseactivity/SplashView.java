package com.cymelio.freshtime.baseactivity;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cymelio.freshtime.R;

/**
 * A short splash over a screen while it fills in: a plain cover in the app colour that fades out
 * and takes itself away.
 */
public class SplashView extends FrameLayout {
    private static final int FADE_MS = 500;

    public SplashView(Context context) {
        super(context);
        setBackgroundColor(context.getResources().getColor(R.color.colorLoginBack));
        setClickable(true);
    }

    public static void simpleShowSplashView(Activity activity) {
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        final SplashView splash = new SplashView(activity);
        content.addView(splash, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        splash.animate().alpha(0f).setDuration(FADE_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                content.removeView(splash);
            }
        });
    }
}
