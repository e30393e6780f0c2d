/*
 * Inflates one layout that holds a title, message, list, content frame and two buttons, and looks
 * them up once in init. Each setter fills one part and makes it visible, so a part that is never
 * set keeps the visibility the layout gives it. Both constructors run init before returning,
 * because every setter uses the fields it fills. Callers build the dialog by calling setters and
 * then show.
 */
package com.quararen.yum.laigao.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quararen.yum.laigao.R;

/**
 * Dialog with an optional title, a message, a list or a custom content view, and up to two
 * buttons. The negative button always closes the dialog; the positive one closes it only when it
 * has no listener, so a listener can keep it open for bad input.
 */
public class CommonDialog extends Dialog {
    private TextView mTitle;
    private TextView mMessage;
    private ListView mList;
    private FrameLayout mContent;
    private Button mNegative;
    private Button mPositive;

    /**
     * The cancelable flag and cancel listener are passed straight to Dialog.
     */
    public CommonDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener listener) {
        super(context, cancelable, listener);
        init();
    }

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    private void init() {
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_dialog);
        mTitle = (TextView) findViewById(R.id.common_dialog_title);
        mMessage = (TextView) findViewById(R.id.common_dialog_message);
        mList = (ListView) findViewById(R.id.common_dialog_list);
        mContent = (FrameLayout) findViewById(R.id.common_dialog_content);
        mNegative = (Button) findViewById(R.id.common_dialog_negative);
        mPositive = (Button) findViewById(R.id.common_dialog_positive);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        // Resolved as a CharSequence, so styled text in the resource is kept.
        setTitle(getContext().getText(titleId));
    }

    public void setMessage(CharSequence message) {
        mMessage.setText(message);
        mMessage.setVisibility(View.VISIBLE);
    }

    public void setMessage(int messageId) {
        setMessage(getContext().getText(messageId));
    }

    /** Puts the given view in the content area, padded by padding pixels. */
    public void setContent(View view, int padding) {
        // Clearing first makes a repeat call replace the content rather than stack a second view.
        mContent.removeAllViews();
        mContent.setPadding(padding, padding, padding, padding);
        // The view fills the dialog's width and takes its own height.
        mContent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Shows the items as a plain list; the listener decides whether to close the dialog. */
    public void setItemsWithoutChk(String[] items, AdapterView.OnItemClickListener listener) {
        mList.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
        // The listener gets the position in items; the dialog stays open unless the listener
        // dismisses it.
        mList.setOnItemClickListener(listener);
        mList.setVisibility(View.VISIBLE);
    }

    public void setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
        mNegative.setText(textId);
        mNegative.setVisibility(View.VISIBLE);
        mNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs, so the listener sees the dialog already
                // closed and may open another one.
                dismiss();
                if (listener != null) {
                    listener.onClick(CommonDialog.this, BUTTON_NEGATIVE);
                }
            }
        });
    }

    public void setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
        mPositive.setText(textId);
        mPositive.setVisibility(View.VISIBLE);
        mPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener, closing is up to the listener: it calls dismiss on the dialog
                // it is passed once the input is acceptable.
                if (listener != null) {
                    listener.onClick(CommonDialog.this, BUTTON_POSITIVE);
                } else {
                    dismiss();
                }
            }
        });
    }
}
