/*
 * Dialog that shows the dialog_update layout, cannot be dismissed by an outside touch, and lets
 * callers set the text of its update_content view.
 */
package com.cymelio.freshtime.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.cymelio.freshtime.R;

public class UpdateDialog extends Dialog {
    private TextView updateText;

    public UpdateDialog(Context context) {
        super(context);
        initDialog();
    }

    public UpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
        initDialog();
    }

    public UpdateDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initDialog();
    }

    private void initDialog() {
        setContentView(R.layout.dialog_update);
        setCanceledOnTouchOutside(false);
        // Looked up once during construction, so setUpdateText can be called any time after any
        // constructor.
        updateText = (TextView)findViewById(R.id.update_content);
    }

    public void setUpdateText(String text){
        updateText.setText(text);
    }
}
