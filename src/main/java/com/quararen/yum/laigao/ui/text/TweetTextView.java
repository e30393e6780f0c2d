/*
 * Text view for post bodies that turns web addresses in its text into clickable links.
 */
package com.quararen.yum.laigao.ui.text;

import android.content.Context;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 动态正文: 文字中的网址可以点击打开
 */
public class TweetTextView extends TextView {

    public TweetTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The mask is applied each time text is set through setText.
        setAutoLinkMask(Linkify.WEB_URLS);
        setLinksClickable(true);
    }
}
