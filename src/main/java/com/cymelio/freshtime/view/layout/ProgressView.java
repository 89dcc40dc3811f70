package com.cymelio.freshtime.view.layout;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * The spinning wait indicator that MyProgressDialog shows.
 */
public class ProgressView extends ProgressBar {
    public ProgressView(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
