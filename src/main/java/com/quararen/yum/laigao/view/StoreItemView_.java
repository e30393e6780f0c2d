/*
 * A subclass that puts StoreItemView's annotations into effect. It inflates item_list_store into
 * itself once and binds the five view fields through an OnViewChangedNotifier. It also sends
 * onApply to BackgroundExecutor and onApplyResult to UiThreadExecutor. build(context) returns a
 * ready instance, because the constructor only registers for binding while inflation happens in
 * onFinishInflate.
 */
package com.quararen.yum.laigao.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.MediaUnitModle;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StoreItemView_ extends StoreItemView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public StoreItemView_(Context context) {
        super(context);
        init_();
    }

    public static StoreItemView build(Context context) {
        StoreItemView_ instance = new StoreItemView_(context);
        // Triggers the inflation and field binding. Without this call the view fields stay null
        // and setTexts would fail.
        instance.onFinishInflate();
        return instance;
    }

    // Inflates the layout only once, then binds the views
    @Override
    public void onFinishInflate() {
        // The flag stops a second call from inflating the layout again, for example a call made
        // after build has already run.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_list_store, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's own notifier is made current just long enough to register with it, then the
        // previous notifier is restored so other views are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ivIcon = (ImageView) hasViews.findViewById(R.id.iv_icon);
        tvName = (TextView) hasViews.findViewById(R.id.tv_name);
        tvDesc = (TextView) hasViews.findViewById(R.id.tv_desc);
        mIvTip = (ImageView) hasViews.findViewById(R.id.iv_tip);
        mIvStatus = (ImageView) hasViews.findViewById(R.id.iv_status);
    }

    @Override
    void onApplyResult(final Context context, final String result) {
        // Posts the base result handling to the main thread with an empty id and no delay, since
        // it touches views and shows toasts.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                StoreItemView_.super.onApplyResult(context, result);
            }
        }, 0L);
    }

    @Override
    void onApply(final Context context, final MediaUnitModle mediaUnitModle) {
        // Runs the base request off the main thread. The base onApply catches Exception itself, so
        // only other throwables reach the default uncaught-exception handler here.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    StoreItemView_.super.onApply(context, mediaUnitModle);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
