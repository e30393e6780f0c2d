/*
 * Subclass that inflates R.layout.item_article into the row and binds every view field of
 * ArticleItemView. The constructor registers this object with its own OnViewChangedNotifier. build
 * then calls onFinishInflate, which inflates the layout once and fires the notifier, and the
 * notifier calls onViewChanged to look up each child view by id.
 */
package com.quararen.yum.laigao.view;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararen.yum.laigao.R;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ArticleItemView_ extends ArticleItemView implements HasViews, OnViewChangedListener {

    /**
     * Makes any repeated onFinishInflate call skip inflation and binding.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    public ArticleItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Use this rather than the constructor: a bare instance has no children, and its view fields
     * stay null until onFinishInflate runs.
     */
    public static ArticleItemView build(Context context) {
        ArticleItemView_ instance = new ArticleItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflation must come before notifyViewChanged, because onViewChanged looks up the
            // inflated children.
            inflate(getContext(), R.layout.item_article, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier the current one just long enough for the registration to
        // land on it, then restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);

    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        leftImage = ((ImageView) hasViews.findViewById(R.id.left_image));
        itemTitle = ((TextView) hasViews.findViewById(R.id.item_title));
        itemTime = ((TextView) hasViews.findViewById(R.id.news_time));
        itemSource = ((TextView) hasViews.findViewById(R.id.news_source));
        itemViews = ((TextView) hasViews.findViewById(R.id.news_view));
        mIvTip = (ImageView) hasViews.findViewById(R.id.iv_tip);
        mRlMain=(RelativeLayout)hasViews.findViewById(R.id.rl_main);
        mBtnDel=(Button)hasViews.findViewById(R.id.btn_del);
        mBtnEdit=(Button)hasViews.findViewById(R.id.btn_edit);
        mSlRoot=(SwipeMenuLayout)hasViews.findViewById(R.id.sl_root);
    }
}
