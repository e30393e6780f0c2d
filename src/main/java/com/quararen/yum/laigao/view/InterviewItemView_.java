/*
 * Subclass that inflates R.layout.item_interview into the row and assigns each view field of
 * InterviewItemView by id. The constructor makes the instance the listener of its own notifier.
 * build calls onFinishInflate, which inflates once and fires the notifier, so onViewChanged binds
 * the fields before the instance is returned.
 */
package com.quararen.yum.laigao.view;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quararen.yum.laigao.R;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InterviewItemView_ extends InterviewItemView implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate, so later calls skip inflation and rebinding.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public InterviewItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Returns a row ready for setData; an instance built only with the constructor keeps null view
     * fields until onFinishInflate runs.
     */
    public static InterviewItemView build(Context context) {
        InterviewItemView_ instance = new InterviewItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_interview, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The parent's onFinishInflate runs on every call, after the first-time binding.
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier only for the registration call and then restores the
        // previous one, so the listener is attached to this instance alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);

    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is cast to the field's declared type; a layout that uses a different view
        // class for one of these ids throws ClassCastException here.
        ivIcon = ((ImageView) hasViews.findViewById(R.id.iv_icon));
        tvName = ((TextView) hasViews.findViewById(R.id.tv_name));
        tvDesc = ((TextView) hasViews.findViewById(R.id.tv_desc));
        mIvTip= (ImageView) hasViews.findViewById(R.id.iv_tip);
        mIvStatus= (ImageView) hasViews.findViewById(R.id.iv_status);
        mRlMain=(LinearLayout)hasViews.findViewById(R.id.rl_main);
        mBtnDel=(Button)hasViews.findViewById(R.id.btn_del);
        mBtnEdit=(Button)hasViews.findViewById(R.id.btn_edit);
        mSlRoot=(SwipeMenuLayout)hasViews.findViewById(R.id.sl_root);
    }
}
