/*
 * Dialog whose whole content is a ProgressView built from the dialog's own context. Every
 * constructor applies this setup right after super, and a touch outside does not dismiss the
 * dialog.
 */
package com.cymelio.freshtime.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cymelio.freshtime.view.layout.ProgressView;

public class MyProgressDialog extends Dialog{
    public MyProgressDialog(Context context) {
        super(context);
        initDialog();
    }

    public MyProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        initDialog();
    }

    protected MyProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initDialog();
    }

    private void initDialog() {
        // The view is created here rather than inflated, so each dialog instance owns its own
        // ProgressView.
        setContentView(new ProgressView(getContext()));
        setCanceledOnTouchOutside(false);
    }

}
