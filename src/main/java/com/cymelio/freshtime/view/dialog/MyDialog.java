/*
 * Dialog whose three constructors all run the same setup after super: they show the mydialog
 * layout and stop touches outside from dismissing it, while other cancelling follows the
 * constructor arguments.
 */
package com.cymelio.freshtime.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cymelio.freshtime.R;

public class MyDialog extends Dialog {
    public MyDialog(Context context) {
        super(context);
        initDialog();
    }

    public MyDialog(Context context, int themeResId) {
        super(context, themeResId);
        initDialog();
    }

    public MyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initDialog();
    }

    private void initDialog() {
        setContentView(R.layout.mydialog);
        setCanceledOnTouchOutside(false);
    }
}
