/*
 * Gives every screen shared helpers: short toasts, starting another screen with optional extras
 * and an optional result, a network check, and two separate dialogs. The wait dialog is cached in
 * _waitDialog and shows only while _isVisible is true, which onResume sets and onPause clears. The
 * loading dialog is a ProgressDialog built once and reused. onDestroy dismisses both dialogs so
 * that neither outlives the screen, and both attach to the parent activity when the screen is
 * embedded in one.
 */
package com.quararen.yum.laigao.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.view.dialog.DialogControl;
import com.quararen.yum.laigao.view.dialog.DialogHelper;
import com.quararen.yum.laigao.view.dialog.WaitDialog;

/**
 * Base of the app's screens: toasts, starting screens, the wait dialog and the loading dialog.
 */
public class BaseActivity extends FragmentActivity implements DialogControl {

    /**
     * The wait dialog shows only while the screen is in front; setDialogVisible lets a screen show
     * it earlier, from its view setup or an activity result.
     */
    private boolean _isVisible;
    /**
     * Built on the first show and reused after that, with its message replaced on every call;
     * hideWaitDialog sets it back to null, so the next show builds a new one.
     */
    private WaitDialog _waitDialog;
    /**
     * Built on the first showProgressDialog and kept for the life of the screen; dismissing it
     * only hides it.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onResume() {
        super.onResume();
        _isVisible = true;
    }

    @Override
    protected void onPause() {
        // The flag is cleared before super.onPause, so any showWaitDialog call from this point
        // returns null instead of showing on a screen that is leaving the front.
        _isVisible = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed before super.onDestroy, so a showing dialog is not left
        // attached to a window that is going away.
        hideWaitDialog();
        dismissProgressDialog();
        super.onDestroy();
    }

    public void showShortToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void openActivity(Class<?> pClass) {
        // A null bundle adds no extras.
        openActivity(pClass, null, 0);
    }

    /** requestCode 0 means a plain start with no result expected. */
    public void openActivity(Class<?> pClass, Bundle pBundle, int requestCode) {
        Intent intent = new Intent(this, pClass);
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        if (requestCode == 0) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    protected boolean hasNetWork() {
        return HttpUtil.isNetworkAvailable(this);
    }

    public void setDialogVisible() {
        // This only sets the flag, and the next onPause clears it again.
        _isVisible = true;
    }

    @Override
    public WaitDialog showWaitDialog() {
        return showWaitDialog(R.string.loading);
    }

    @Override
    public WaitDialog showWaitDialog(int resid) {
        return showWaitDialog(getString(resid));
    }

    @Override
    public WaitDialog showWaitDialog(String message) {
        // Callers get null back here and must allow for it.
        if (!_isVisible) {
            return null;
        }
        if (_waitDialog == null) {
            _waitDialog = DialogHelper.getCancelableWaitDialog(dialogContext(), message);
        }
        // A reused dialog takes the new text, so a second call with a different message updates
        // the same dialog.
        _waitDialog.setMessage(message);
        _waitDialog.show();
        return _waitDialog;
    }

    @Override
    public void hideWaitDialog() {
        if (_waitDialog != null) {
            _waitDialog.dismiss();
            // Because of the null check, a second hide, or a hide before any show, does nothing.
            _waitDialog = null;
        }
    }

    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(dialogContext());
            mProgressDialog.setMessage(getString(R.string.loading));
        }
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        // isShow checks for null as well as showing, so a call before any show or after a dismiss
        // does nothing.
        if (isShow()) {
            mProgressDialog.dismiss();
        }
    }

    /** A screen inside the tab host shows its dialogs through the host's window. */
    private Activity dialogContext() {
        // getParent is null for a top-level screen, so that screen's own window is used.
        return getParent() != null ? getParent() : this;
    }

    /** Whether the loading dialog is showing. */
    public boolean isShow() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }
}
