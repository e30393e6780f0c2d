/*
 * EditText subclass with only the two-argument constructor used by layout inflation, so it is
 * declared in XML layouts and is not built in code.
 */
package com.quararen.yum.laigao.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text box of the comment and entry inputs; emoji go in as plain characters.
 */
public class EmojiEditText extends EditText {

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
