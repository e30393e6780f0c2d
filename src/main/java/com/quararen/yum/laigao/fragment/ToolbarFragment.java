/*
 * Shows four action buttons and reports their clicks to a host listener. Visibility and the
 * comment count are kept in fields, so setters called before onCreateView still take effect when
 * the view is built. Each setter and onCreateView end in applyState, which copies the fields to
 * the views once they exist.
 */
package com.quararen.yum.laigao.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quararen.yum.laigao.R;

import java.util.EnumSet;

/**
 * The bar under a detail screen: favourite, write a comment, view the comments (with their count)
 * and share. The host may set the listener, the visible actions and the count before the view
 * exists.
 */
public class ToolbarFragment extends BaseFragment {

    public enum ToolAction {
        ACTION_FAVORITE, ACTION_WRITE_COMMENT, ACTION_VIEW_COMMENT, ACTION_SHARE
    }

    public interface OnActionClickListener {
        void onActionClick(ToolAction action);
    }

    /**
     * Indexed by ToolAction.ordinal(), so this order must match the order of the enum constants.
     */
    private static final int[] ACTION_VIEW_IDS = {R.id.toolbar_favorite, R.id.toolbar_write_comment,
            R.id.toolbar_view_comment, R.id.toolbar_share};

    private OnActionClickListener mListener;
    /**
     * All actions start visible.
     */
    private final EnumSet<ToolAction> mVisible = EnumSet.allOf(ToolAction.class);
    private int mCommentCount;
    private View mView;

    public void setOnActionClickListener(OnActionClickListener listener) {
        mListener = listener;
    }

    public void setActionVisiable(ToolAction action, boolean visible) {
        if (visible) {
            mVisible.add(action);
        } else {
            mVisible.remove(action);
        }
        applyState();
    }

    public void setCommentCount(int count) {
        mCommentCount = count;
        applyState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.toolbar_fragment, container, false);
        for (final ToolAction action : ToolAction.values()) {
            // The listener is read at click time, so setting it later still works, and clicks are
            // ignored while it is null.
            mView.findViewById(ACTION_VIEW_IDS[action.ordinal()]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onActionClick(action);
                    }
                }
            });
        }
        applyState();
        return mView;
    }

    private void applyState() {
        // Before onCreateView there are no views; onCreateView applies the stored values itself.
        if (mView == null) {
            return;
        }
        for (ToolAction action : ToolAction.values()) {
            mView.findViewById(ACTION_VIEW_IDS[action.ordinal()])
                    .setVisibility(mVisible.contains(action) ? View.VISIBLE : View.GONE);
        }
        // The view-comment button is used as a TextView; a count of 0 or less shows the plain
        // label, and a count above 0 shows the label with the number.
        TextView comments = (TextView) mView.findViewById(R.id.toolbar_view_comment);
        comments.setText(mCommentCount > 0 ? getString(R.string.toolbar_view_comment_count, mCommentCount)
                : getString(R.string.toolbar_view_comment));
    }
}
