/*
 * Collects digits from a NumberInputKeyboard through its callbacks into the password string and
 * redraws the boxes after each change. A set listener takes over the close button and the back key
 * and decides whether to dismiss; without one, both simply dismiss. show clears the string, so a
 * dialog reused after a wrong password starts empty. The listener hears of the password each time
 * the sixth digit is typed.
 */
package com.quararen.yum.laigao.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.view.NumberInputKeyboard;

/**
 * Asks for the six-digit payment password on the number keyboard; the sixth digit hands the
 * password to the listener.
 */
public class InputPasswordDialog extends Dialog implements NumberInputKeyboard.OnNumberInputKeyboardListener {
    /**
     * showPassword dots only as many boxes as mPasswordLayout has children, so the layout is
     * expected to hold six.
     */
    private static final int PASSWORD_LENGTH = 6;

    public interface OnInputPasswordDialogListener {
        void onInputFinish(String password);

        void onCloseClick();

        void onBackKeyDowm();
    }

    private TextView tvTitle;
    private TextView tvMessageTitle;
    private TextView tvMessage;
    private LinearLayout mPasswordLayout;
    /**
     * Never null: it starts empty and changes only through the key callbacks and show.
     */
    private String password = "";
    private OnInputPasswordDialogListener mListener;

    public InputPasswordDialog(Context context) {
        super(context, R.style.InputPasswordErrorDialogStyle);
        setContentView(R.layout.input_password_dialog);
        tvTitle = (TextView) findViewById(R.id.input_password_title);
        tvMessageTitle = (TextView) findViewById(R.id.input_password_message_title);
        tvMessage = (TextView) findViewById(R.id.input_password_message);
        mPasswordLayout = (LinearLayout) findViewById(R.id.input_password_boxes);
        findViewById(R.id.input_password_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must dismiss the dialog itself if it wants it closed.
                if (mListener != null) {
                    mListener.onCloseClick();
                } else {
                    dismiss();
                }
            }
        });
        NumberInputKeyboard keyboard = (NumberInputKeyboard) findViewById(R.id.input_password_keyboard);
        keyboard.setOnNumberInputKeyboardListener(this);
        // The keyboard's hide button is disabled and the keyboard forced visible, so digits can
        // always be typed while the dialog shows.
        keyboard.setIbHideKeyboardEnabled(false);
        keyboard.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    public void setMessageTitle(String messageTitle) {
        tvMessageTitle.setText(messageTitle);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    public void setOnInputPasswordDialogListener(OnInputPasswordDialogListener listener) {
        mListener = listener;
    }

    /** Every showing starts with empty boxes. */
    @Override
    public void show() {
        password = "";
        showPassword();
        super.show();
    }

    @Override
    public void onBackPressed() {
        if (mListener != null) {
            mListener.onBackKeyDowm();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onKeyDown(View view, char keyValue) {
        // Non-digit keys are ignored, and so is every key once six digits are held.
        if (password.length() < PASSWORD_LENGTH && Character.isDigit(keyValue)) {
            password += keyValue;
            showPassword();
            // "12345" plus '6' reaches length 6 and the listener gets "123456"; a seventh key
            // changes nothing, but deleting one and typing again calls the listener again.
            if (password.length() == PASSWORD_LENGTH && mListener != null) {
                mListener.onInputFinish(password);
            }
        }
    }

    @Override
    public void onBackKeyDown(View view) {
        // Delete on an empty password does nothing.
        if (password.length() > 0) {
            password = password.substring(0, password.length() - 1);
            showPassword();
        }
    }

    /** One dot per typed digit, in the six boxes. */
    private void showPassword() {
        // Box i shows a dot when i is below the length: with three digits, boxes 0 to 2 are dotted
        // and 3 to 5 blank. Every child is cast to TextView.
        for (int i = 0; i < mPasswordLayout.getChildCount(); i++) {
            ((TextView) mPasswordLayout.getChildAt(i)).setText(i < password.length() ? "●" : "");
        }
    }
}
