/*
 * Static factories that create dialogs in the shared dialog_common style and set how they can be
 * closed; callers still add content and call show.
 */
package com.quararen.yum.laigao.view.dialog;

import android.content.Context;

import com.quararen.yum.laigao.R;

/**
 * Builds the app's common dialogs.
 */
public class DialogHelper {

    /** A CommonDialog that back and a touch outside both close. */
    public static CommonDialog getPinterestDialogCancelable(Context context) {
        CommonDialog dialog = new CommonDialog(context, R.style.dialog_common);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /** A wait dialog that back closes; a touch outside does not. */
    public static WaitDialog getCancelableWaitDialog(Context context, String message) {
        WaitDialog dialog = new WaitDialog(context, R.style.dialog_common);
        // Set here, so the text is in place when the dialog first appears.
        dialog.setMessage(message);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
