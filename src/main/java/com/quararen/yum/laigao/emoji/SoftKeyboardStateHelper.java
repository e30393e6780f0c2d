/*
 * Watches one root view's global layout passes and compares the window's visible frame with the
 * root's full height to decide whether the soft keyboard is up. The last decision is kept in
 * isSoftKeyboardOpened, and listeners are called only when it flips. Repeated layouts while the
 * keyboard stays open or closed therefore send nothing. A listener added later hears only the
 * changes that come after it.
 */
package com.quararen.yum.laigao.emoji;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells listeners when the soft keyboard opens or closes, from how much of the window the visible
 * frame leaves out.
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        /** The height is the part of the window the visible frame leaves out, status bar included. */
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private final View activityRootView;
    private final List<SoftKeyboardStateListener> listeners = new ArrayList<SoftKeyboardStateListener>();
    /**
     * Starts false, so a keyboard already open at the first layout still fires
     * onSoftKeyboardOpened.
     */
    private boolean isSoftKeyboardOpened;

    public SoftKeyboardStateHelper(View activityRootView) {
        this.activityRootView = activityRootView;
        // Registers during construction, so a layout pass can reach onGlobalLayout before any
        // listener has been added.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        activityRootView.getWindowVisibleDisplayFrame(r);
        int rootHeight = activityRootView.getRootView().getHeight();
        // Example: with a root 1920 px high, a frame from 72 to 1920 leaves out 72 px, only the
        // status bar. That is under the 1920 / 4 = 480 threshold, so the keyboard counts as
        // closed. A frame ending at 1100 leaves out 1920 - 1028 = 892, so the keyboard counts as
        // open and 892 is reported.
        int heightDiff = rootHeight - (r.bottom - r.top);
        // Bars alone leave out far less than a quarter of the window; a keyboard leaves out more.
        boolean open = heightDiff > rootHeight / 4;
        if (open && !isSoftKeyboardOpened) {
            isSoftKeyboardOpened = true;
            for (SoftKeyboardStateListener listener : listeners) {
                listener.onSoftKeyboardOpened(heightDiff);
            }
        } else if (!open && isSoftKeyboardOpened) {
            isSoftKeyboardOpened = false;
            for (SoftKeyboardStateListener listener : listeners) {
                listener.onSoftKeyboardClosed();
            }
        }
    }
}
