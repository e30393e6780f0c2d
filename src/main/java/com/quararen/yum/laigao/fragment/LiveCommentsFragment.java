/*
 * Loads comments for a live or an interview one page at a time and shows them in a pull-to-refresh
 * list. Each request runs on a background thread and its answer is applied on the UI thread: a
 * reload clears the list and a load-more appends to it. mState and mCurrentPage are shared by
 * every trigger, which are the first view creation, a pull, reaching the last row and the update
 * broadcast. Each trigger sets both fields before calling requestData, and executeOnLoadFinish
 * sets the state back to STATE_NONE. The receiver registered in init is unregistered in onDestroy,
 * so the two calls must stay paired.
 */
package com.quararen.yum.laigao.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.adapter.CommentAdapter;
import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.Comment;
import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.http.json.CommentListJson;
import com.quararen.yum.laigao.utils.TDevice;
import com.quararen.yum.laigao.utils.UIHelper;
import com.quararen.yum.laigao.view.empty.EmptyLayout;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * The comments page of a live ("liveid" argument) or of an interview ("interviewId" argument).
 * The comment is posted by the host activity, which then sends LIVE_COMMENT_UPDATE
 * (UIHelper.sendBroCastUpdataLiveComment) to reload the first page.
 */
@EFragment(R.layout.fragment_live_comments)
public class LiveCommentsFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {

    /**
     * No load is running, which is the only state in which a load-more may start.
     */
    protected static final int STATE_NONE = 0;

    /**
     * A load of page 1 whose answer replaces the list.
     */
    protected static final int STATE_REFRESH = 1;

    /**
     * A load of the next page whose answer is appended.
     */
    protected static final int STATE_LOADMORE = 2;

    @ViewById(R.id.listview)
    protected PullToRefreshListView mListView;
    @ViewById(R.id.error_layout)
    protected EmptyLayout mErrorLayout;
    /**
     * Kept across view re-creation, because initView reuses it when it is set.
     */
    protected ListBaseAdapter mAdapter;
    protected int mState = STATE_NONE;
    /**
     * Page the next request asks for, counted from 1.
     */
    public int mCurrentPage = 1;
    /**
     * "live_id" or "interview_id", the same names the comment is posted with.
     */
    private String idKey;
    /**
     * Id that follows idKey in the request path.
     */
    private int objId;
    private RefreshReceiver refreshReceiver;

    @AfterInject
    protected void init() {
        // An interview argument wins; without one the live id is read, and getInt gives 0 when
        // "liveid" is also absent.
        if (getArguments().containsKey("interviewId")) {
            idKey = "interview_id";
            objId = getArguments().getInt("interviewId");
        } else {
            idKey = "live_id";
            objId = getArguments().getInt("liveid");
        }
        refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(UIHelper.ACTION_LIVE_COMMENT_UPDATE);
        // Only the app's own broadcasts reach it (UIHelper sends them to this package); before API 33
        // the sender needs the app's signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(refreshReceiver, filter, UIHelper.PERMISSION_BROADCAST, null);
        }
    }

    @AfterViews
    protected void initView() {
        mListView.setOnRefreshListener(this);
        mListView.setOnLastItemVisibleListener(this);
        // A second view creation for the same fragment instance keeps the rows already loaded and
        // sends no request.
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
            mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
        } else {
            // On first creation, page 1 is requested as a reload, and the loading screen covers
            // the list until getResult hides it.
            mAdapter = new CommentAdapter();
            mListView.setAdapter(mAdapter);
            mCurrentPage = 1;
            mState = STATE_REFRESH;
            mErrorLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
            requestData();
        }
    }

    @Background
    void requestData() {
        try {
            // Example: an interview with id 7 on page 2 is requested as Url.LIVECOMMENTLIST +
            // "/interview_id/7/page/2".
            String url = Url.LIVECOMMENTLIST + "/" + idKey + "/" + objId + "/page/" + mCurrentPage;
            // Any failure in the request or in parsing is turned into a null list, so getResult
            // always runs.
            String result = HttpUtil.getByHttpClient(getActivity(), url);
            List<Comment> list = CommentListJson.instance(getActivity()).readJsonCommentListModles(result);
            getResult(list);
        } catch (Exception e) {
            e.printStackTrace();
            getResult(null);
        }
    }

    /**
     * The answer is dropped once the view is destroyed, so a late answer never touches views that
     * are gone.
     */
    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void getResult(List<Comment> list) {
        try {
            if (mState == STATE_REFRESH) {
                // The list is cleared before the null check, so a failed reload leaves it empty.
                mAdapter.clear();
            }
            if (list != null) {
                mAdapter.addData(list);
                mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                // An empty first page shows the no-data screen, a page shorter than
                // TDevice.getPageSize() ends paging, and a full page allows the next load-more.
                // Example with a page size of 20: 20 rows give STATE_LOAD_MORE and 13 give
                // STATE_NO_MORE. An empty later page counts as a short page.
                if (list.size() == 0 && mState == STATE_REFRESH) {
                    mAdapter.setState(ListBaseAdapter.STATE_EMPTY_ITEM);
                    mErrorLayout.setErrorType(EmptyLayout.NODATA);
                } else if (list.size() < TDevice.getPageSize()) {
                    mAdapter.setState(ListBaseAdapter.STATE_NO_MORE);
                } else {
                    mAdapter.setState(ListBaseAdapter.STATE_LOAD_MORE);
                }
            } else {
                Toast.makeText(getActivity(), R.string.tip_network_error, Toast.LENGTH_SHORT).show();
                // A failed load uncovers the list; a failed load-more asks for the same page again.
                mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                if (mState == STATE_LOADMORE) {
                    mCurrentPage--;
                }
            }
        } catch (Exception e) {
            // Errors while updating the list are only logged, so the state below is still reset.
            e.printStackTrace();
        }
        executeOnLoadFinish();
    }

    protected void executeOnLoadFinish() {
        mListView.onRefreshComplete();
        mState = STATE_NONE;
    }

    @Override
    public void onLastItemVisible() {
        // A load starts only when idle and after a full page, so repeated last-row callbacks
        // during a load don't skip pages.
        if (mState == STATE_NONE && mAdapter.getState() == ListBaseAdapter.STATE_LOAD_MORE) {
            mCurrentPage++;
            mState = STATE_LOADMORE;
            requestData();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull always restarts from page 1, with no check for a load already running.
        mCurrentPage = 1;
        mState = STATE_REFRESH;
        requestData();
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    public class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a message with MSG_WHAT 1 and an OK result reloads; any other message leaves
            // the list unchanged.
            if (intent.getIntExtra("MSG_WHAT", 0) == 1) {
                Result res = (Result) intent.getSerializableExtra("RESULT");
                if (res != null && res.OK()) {
                    mCurrentPage = 1;
                    mState = STATE_REFRESH;
                    requestData();
                }
            }
        }
    }
}
