/*
 * A dialog without a title bar that shows the wait layout and lets callers set the text shown with
 * the spinner.
 */
package com.quararen.yum.laigao.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.quararen.yum.laigao.R;

/**
 * A spinner with a message, shown while a request runs.
 */
public class WaitDialog extends Dialog {
    private TextView mMessage;

    public WaitDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wait_dialog);
        mMessage = (TextView) findViewById(R.id.wait_dialog_message);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }
}
