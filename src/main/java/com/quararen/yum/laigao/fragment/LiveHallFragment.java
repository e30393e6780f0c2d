/*
 * Shows a live's entries page by page and keeps them current by reloading page 1 on a pull, on the
 * publish broadcast, or when a timed check finds an id above mLastDataId. Loads run on a
 * background thread and their answers are applied on the UI thread. There a reload clears the
 * list, a load-more appends to it, each entry is stamped with liveId and mLastDataId is raised.
 * mState guards load-more and the timed reload, and every finished load sets it back to
 * STATE_NONE. handleDeleteMessage asks for confirmation, posts the entry id and removes the row
 * when the server answers OK.
 */
package com.quararen.yum.laigao.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.adapter.LiveDataAdapter;
import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.LiveDataModle;
import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.http.json.LiveDataListJson;
import com.quararen.yum.laigao.http.json.ResultJson;
import com.quararen.yum.laigao.utils.StringUtils;
import com.quararen.yum.laigao.utils.TDevice;
import com.quararen.yum.laigao.utils.UIHelper;
import com.quararen.yum.laigao.view.dialog.CommonDialog;
import com.quararen.yum.laigao.view.dialog.DialogHelper;
import com.quararen.yum.laigao.view.empty.EmptyLayout;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The hall page of a live ("liveid" argument): its entries, newest first, paged, reloaded when an
 * entry is published (LIVE_DATA_UPDATE) or when the server reports a newer entry than the newest
 * shown. LiveDataItemView asks {@link #instance} whether a row may be edited or deleted.
 */
@EFragment(R.layout.fragment_live_hall)
public class LiveHallFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {

    /**
     * The hall shown last; rows read it on every bind.
     */
    public static LiveHallFragment instance;

    /**
     * No load is running; load-more and the timed reload start only from here.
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

    /**
     * Milliseconds between two newest-entry checks, which is 10 seconds.
     */
    private static final int CHECK_NEW_INTERVAL = 10000;

    @ViewById(R.id.listview)
    protected PullToRefreshListView mListView;
    @ViewById(R.id.error_layout)
    protected EmptyLayout mErrorLayout;
    protected ListBaseAdapter mAdapter;
    protected int mState = STATE_NONE;
    public int mCurrentPage = 1;
    private int liveId;
    /**
     * Highest entry id loaded so far; the newest check compares the server's last id with it.
     */
    private int mLastDataId;
    private RefreshReceiver refreshReceiver;
    /**
     * The handler uses the main looper, so the task runs on the UI thread, and checkNewData hands
     * the request off to the background itself.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Each run starts a check and posts itself again, so checks repeat every CHECK_NEW_INTERVAL
     * until onPause removes the task.
     */
    private Runnable mCheckNewTask = new Runnable() {
        @Override
        public void run() {
            checkNewData();
            mHandler.postDelayed(this, CHECK_NEW_INTERVAL);
        }
    };

    @AfterInject
    protected void init() {
        // Set before the list exists, so no row can bind without it.
        instance = this;
        // getInt gives 0 when the argument is absent.
        liveId = getArguments().getInt("liveid");
        refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(UIHelper.ACTION_LIVE_DATA_UPDATE);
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
        // A re-created view keeps the adapter and its rows and sends no request.
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
            mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
        } else {
            mAdapter = new LiveDataAdapter();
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
            // Example: live 12, page 3 is requested as Url.LIVECONTENT + "/live_id/12/page/3".
            String url = Url.LIVECONTENT + "/live_id/" + liveId + "/page/" + mCurrentPage;
            String result = HttpUtil.getByHttpClient(getActivity(), url);
            List<LiveDataModle> list = LiveDataListJson.instance(getActivity()).readJsonLiveDataModles(result);
            getResult(list);
        } catch (Exception e) {
            // A failure in the request or in parsing becomes a null list, so getResult always
            // runs.
            e.printStackTrace();
            getResult(null);
        }
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void getResult(List<LiveDataModle> list) {
        try {
            // The list is cleared before the null check, so a failed reload leaves it empty.
            if (mState == STATE_REFRESH) {
                mAdapter.clear();
            }
            if (list != null) {
                // The JSON carries no live id; the edit button passes this one on.
                for (LiveDataModle liveDataModle : list) {
                    liveDataModle.setLiveId(liveId);
                    // mLastDataId only grows, even across reloads. Example: loaded ids 40, 41 and
                    // 45 leave it at 45, so a check that reports 45 does nothing and one that
                    // reports 46 reloads.
                    if (liveDataModle.getId() > mLastDataId) {
                        mLastDataId = liveDataModle.getId();
                    }
                }
                mAdapter.addData(list);
                mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                // An empty first page shows the no-data screen, a page shorter than
                // TDevice.getPageSize() ends paging, and a full page lets the next load-more
                // start.
                if (list.size() == 0 && mState == STATE_REFRESH) {
                    mAdapter.setState(ListBaseAdapter.STATE_EMPTY_ITEM);
                    mErrorLayout.setErrorType(EmptyLayout.NODATA);
                } else if (list.size() < TDevice.getPageSize()) {
                    mAdapter.setState(ListBaseAdapter.STATE_NO_MORE);
                } else {
                    mAdapter.setState(ListBaseAdapter.STATE_LOAD_MORE);
                }
            } else {
                showToast(getString(R.string.tip_network_error));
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

    /**
     * Only the author of an entry may edit or delete it.
     */
    public boolean has_permissions(LiveDataModle liveDataModle) {
        return liveDataModle.getUid() == App.instance().getLoginUid();
    }

    public void handleDeleteMessage(final LiveDataModle liveDataModle) {
        // The dialog can be cancelled; cancel does nothing, and OK closes the dialog and starts
        // the delete in the background.
        final CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(getActivity());
        dialog.setMessage(getString(R.string.confirm_delete));
        dialog.setNegativeButton(R.string.cancle, null);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteLiveData(liveDataModle);
            }
        });
        dialog.show();
    }

    @Background
    void deleteLiveData(LiveDataModle liveDataModle) {
        try {
            // Only the entry id is posted to the server.
            BasicNameValuePair param1 = new BasicNameValuePair("id", String.valueOf(liveDataModle.getId()));
            String result = HttpUtil.postByHttpClient(getActivity(), Url.DELETE_LIVEDATA, param1);
            // Any failure is passed on as a null result, which onDelResult reports as a failed
            // delete.
            onDelResult(liveDataModle, result);
        } catch (Exception e) {
            e.printStackTrace();
            onDelResult(liveDataModle, null);
        }
    }

    @UiThread
    void onDelResult(LiveDataModle liveDataModle, String result) {
        // An empty or failed answer shows the generic failure toast, and an answer that parses but
        // is not OK shows the server's own message.
        if (!StringUtils.isEmpty(result)) {
            Result res = ResultJson.instance(getActivity()).readJsonResultModles(result);
            if (res.OK()) {
                showToast(getString(R.string.tip_delete_success));
                // On success the row is removed locally with no reload, and mLastDataId keeps its
                // value.
                mAdapter.removeItem(liveDataModle);
            } else {
                showToast(res.getErrorMessage());
            }
        } else {
            showToast(getString(R.string.tip_delete_faile));
        }
    }

    /**
     * The server answers with the id of the live's last entry under "data".
     */
    @Background
    void checkNewData() {
        try {
            String result = HttpUtil.getByHttpClient(getActivity(), Url.CHECK_NEW_LIVE + "/" + liveId);
            // Any network or parse failure is only logged, and the next timed run tries again.
            onCheckNewResult(new JSONObject(result).getJSONObject("data").getInt("id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @UiThread
    void onCheckNewResult(int lastDataId) {
        // A load already running brings the new entry itself.
        if (lastDataId > mLastDataId && mState == STATE_NONE) {
            mCurrentPage = 1;
            mState = STATE_REFRESH;
            requestData();
        }
    }

    private void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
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
    public void onResume() {
        super.onResume();
        // Set again on resume, so after coming back to this page instance points here again.
        instance = this;
        // The first check runs one interval after resume, and onPause removes the task, so checks
        // run only while the page is resumed.
        mHandler.postDelayed(mCheckNewTask, CHECK_NEW_INTERVAL);
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mCheckNewTask);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in init.
        getActivity().unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    public class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sent by ServerTaskService once an entry is published (UIHelper.sendBroCastUpdataLiveData).
            if (intent.getIntExtra("MSG_WHAT", 0) == 1) {
                Result res = (Result) intent.getSerializableExtra("RESULT");
                // Only an OK result reloads; a failed publish leaves the list unchanged.
                if (res != null && res.OK()) {
                    mCurrentPage = 1;
                    mState = STATE_REFRESH;
                    requestData();
                }
            }
        }
    }
}
