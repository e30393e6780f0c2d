/*
 * Shows the live entries returned by the MYLIVELIST endpoint in a paged pull-to-refresh list that
 * can be filtered by a search keyword. Each row can be opened, edited, deleted, shared or, for a
 * pending co-broadcast invitation, accepted or refused. Every load follows one path: a caller sets
 * mCurrentPage and mState, requestData fetches and parses that page off the UI thread, and
 * getResult merges it into mAdapter and then calls executeOnLoadFinish, which puts mState back to
 * STATE_NONE. Pull-down, search, a NOTICE intent, a successful broadcast and a handled invitation
 * all restart at page 1 with STATE_REFRESH, so the rows are replaced, while reaching the bottom
 * appends the next page.
 */
package com.quararen.yum.laigao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.adapter.LiveAdapter;
import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.LiveModle;
import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.LiveListJson;
import com.quararen.yum.laigao.http.json.ResultJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.utils.SimpleTextWatcher;
import com.quararen.yum.laigao.utils.StringUtils;
import com.quararen.yum.laigao.utils.TDevice;
import com.quararen.yum.laigao.utils.UIHelper;
import com.quararen.yum.laigao.view.dialog.CommonDialog;
import com.quararen.yum.laigao.view.dialog.DialogHelper;
import com.quararen.yum.laigao.view.empty.EmptyLayout;
import com.quararen.yum.laigao.wedget.Share;
import com.umeng.socialize.media.UMImage;

import java.net.URLEncoder;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.message.BasicNameValuePair;

@EActivity(R.layout.activity_main)
public class MyliveActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemLongClickListener, LiveAdapter.OnClickListener {

    /**
     * mState records which kind of load is in flight. STATE_REFRESH makes getResult clear the rows
     * before adding the new ones, STATE_LOADMORE appends, and STATE_NONE means idle, which is the
     * only state in which onLastItemVisible starts another page.
     */
    protected static final int STATE_NONE = 0;
    protected static final int STATE_REFRESH = 1;
    protected static final int STATE_LOADMORE = 2;
    protected int mState = STATE_NONE;
    /**
     * Error-layout state saved in onDestroy. -1 means nothing is saved; any other value is
     * reapplied by initView after it has chosen its own layout.
     */
    protected int mStoreEmptyState = -1;
    /**
     * Page number sent in the request path. It is reset to 1 for every refresh or search and
     * raised by one for each load-more.
     */
    public int mCurrentPage = 1;

    /**
     * Search text from the last press of the search button. It starts empty, so the first load is
     * unfiltered, and it stays in effect for paging and refreshing until the next search.
     */
    public String keyword;
    /**
     * True when the launching intent carried a NOTICE extra; it is passed to the first requestData
     * call.
     */
    private boolean refresh;
    private RefreshReceiver refreshReceiver;

    @ViewById(R.id.title)
    protected TextView mTitle;
    @ViewById(R.id.btnAdd)
    protected TextView mBtnAdd;
    @ViewById(R.id.listview)
    protected PullToRefreshListView mListView;
    @ViewById(R.id.error_layout)
    protected EmptyLayout mErrorLayout;

    /**
     * Created once in initView; results, removals and long-press lookups all go through this one
     * instance.
     */
    protected ListBaseAdapter mAdapter;
    @ViewById(R.id.et_content)
    protected EditText mEtContent;
    @ViewById(R.id.ib_clear)
    protected ImageButton mIbClear;
    @ViewById(R.id.ib_search)
    protected ImageButton mIbSearch;


    /**
     * Runs before the views are bound, so the receiver is registered before the first load starts;
     * onDestroy unregisters it.
     */
    @AfterInject
    public void init() {
        refresh = false;
        if (getIntent().hasExtra("NOTICE"))
            refresh = true;

        this.keyword = "";
        refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.longsun.yum.laigao.action.LIVE_LIST_UPDATE");
        // Only the app's own broadcasts reach it (UIHelper sends them to this package); before API 33
        // the sender needs the app's signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(refreshReceiver, filter, UIHelper.PERMISSION_BROADCAST, null);
        }
    }

    /**
     * Wires the search box and the list listeners. On first creation it builds the adapter and
     * loads page 1 under a loading overlay; if an adapter already exists, its rows are shown again
     * without a request.
     */
    @AfterViews
    public void initView() {
        mTitle.setText("我的直播");
        mBtnAdd.setVisibility(View.VISIBLE);

        mEtContent.addTextChangedListener(mEtContentWatcher);
        mListView.getRefreshableView().setOnItemLongClickListener(this);
        mListView.setOnRefreshListener(this);
        mListView.setOnLastItemVisibleListener(this);

        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
            mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
        } else {
            mAdapter = getListAdapter();
            mListView.setAdapter(mAdapter);
            if (requestDataIfViewCreated()) {
                mCurrentPage = 1;
                mState = STATE_REFRESH;
                mErrorLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                requestData(refresh);
            } else {
                mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            }
            if (mStoreEmptyState != -1) {
                mErrorLayout.setErrorType(mStoreEmptyState);
            }
        }
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Only a NOTICE intent triggers a reload, from page 1.
        if (getIntent().hasExtra("NOTICE")) {
            refresh = true;
            mCurrentPage = 1;
            mState = STATE_REFRESH;
            requestData(refresh);
        }
    }

    /**
     * Saves the error-layout state before teardown and unregisters the receiver registered in
     * init, so the receiver does not outlive the activity.
     */
    @Override
    public void onDestroy() {
        mStoreEmptyState = mErrorLayout.getErrorState();
        if (refreshReceiver != null)
            unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    protected ListBaseAdapter getListAdapter() {
        return new LiveAdapter(this);
    }

    /**
     * Always true here, so initView always starts the first request; returning false would show
     * the empty list without loading.
     */
    protected boolean requestDataIfViewCreated() {
        return true;
    }

    /**
     * Runs off the UI thread. The keyword goes into the URL path encoded, so an empty keyword
     * ends the path with "/keyword/". A network or parse failure hands getResult null.
     */
    @Background
    void requestData(boolean refresh) {
        try {
            // URLEncoder writes spaces as '+', and the replace turns them into %20 for use in a
            // path. A literal plus is escaped before that, so "my live" becomes my%20live and
            // "a+b" becomes a%2Bb.
            String result = HttpUtil.getByHttpClient(this, Url.MYLIVELIST + "/page/" + mCurrentPage + "/keyword/" + URLEncoder.encode(keyword, "UTF-8").replace("+", "%20"));
            List<LiveModle> list = LiveListJson.instance(this).readJsonLiveModles(result);
            getResult(list);
        } catch (Exception e) {
            e.printStackTrace();
            getResult(null);
        }
    }

    /**
     * Runs on the UI thread. A null list (a failed request) keeps the rows, ends the load and stops
     * load-more until a refresh. Adapter state
     * 1 means a full page arrived and more may exist. State 2 means a short page, and state 3
     * means the first page came back empty. For example, if getPageSize() returns 20, 20 rows give
     * state 1 and the next bottom scroll loads page 2, while 7 rows give state 2 and paging stops.
     */
    @UiThread
    void getResult(List<LiveModle> list) {
        try {
            if (mState == STATE_REFRESH && list != null) {
                mAdapter.clear();
            }

            if (list != null) {
                mAdapter.addData(list);

                mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                if (list.size() == 0 && mState == STATE_REFRESH) {
                    mAdapter.setState(ListBaseAdapter.STATE_EMPTY_ITEM);
                    mErrorLayout.setErrorType(EmptyLayout.NODATA);
                } else if (list.size() < TDevice.getPageSize()) {
                    if (mState == STATE_REFRESH)
                        mAdapter.setState(ListBaseAdapter.STATE_NO_MORE);
                    else
                        mAdapter.setState(ListBaseAdapter.STATE_NO_MORE);
                } else
                    mAdapter.setState(ListBaseAdapter.STATE_LOAD_MORE);
                executeOnLoadFinish();
            } else {
                mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                mAdapter.setState(ListBaseAdapter.STATE_NO_MORE);
                showShortToast(getString(R.string.tip_network_error));
                executeOnLoadFinish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the pull-to-refresh indicator and returns mState to STATE_NONE. Both the success and
     * the failure branches of getResult call it, so a failed load does not keep onLastItemVisible
     * blocked.
     */
    protected void executeOnLoadFinish() {
        mListView.onRefreshComplete();
        mState = STATE_NONE;
    }

    /**
     * 检索输入框内容变化时切换清除按钮
     */
    private TextWatcher mEtContentWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mIbClear.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        }
    };

    /**
     * Only empties the box, and the watcher then hides this button. keyword keeps its last
     * submitted value, and no request is made until search is pressed again.
     */
    @Click(R.id.ib_clear)
    void clearSearch() {
        mEtContent.setText("");
    }

    /**
     * A search restarts from page 1 with STATE_REFRESH, so its result replaces the current rows
     * instead of being appended to them.
     */
    @Click(R.id.ib_search)
    void clickSearch() {
        this.keyword = mEtContent.getText().toString();
        mCurrentPage = 1;
        mState = STATE_REFRESH;
        requestData(false);
    }

    /**
     * Registered in init and unregistered in onDestroy. An OK result reloads page 1 with the rows
     * replaced; any other result shows its error message.
     */
    public class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only MSG_WHAT 1 with a RESULT extra is handled.
            int what = intent.getIntExtra("MSG_WHAT", 0);
            if (what == 1 && intent.getSerializableExtra("RESULT") instanceof Result) {
                Result res = (Result) intent.getSerializableExtra("RESULT");
                if (res.OK()) {
                    mCurrentPage = 1;
                    mState = STATE_REFRESH;
                    requestData(true);
                } else {
                    showShortToast(res.getErrorMessage());
                }
            }
        }
    }

    /**
     * 进入对应Activity
     *
     * @param liveModle
     */
    public void enterDetailActivity(LiveModle liveModle) {
        // A positive goods id opens DaiyanActivity_, and any other value opens LiveActivity_. Both
        // screens receive the row under the "liveModle" key.
        Class<?> activityClass = null;
        if (liveModle.getGoodsId() > 0) {
            activityClass = DaiyanActivity_.class;
        } else {
            activityClass = LiveActivity_.class;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("liveModle", liveModle);
        openActivity(activityClass, bundle, 0);
    }

    /**
     * 待处理的协播先询问是否同意，否则进入详情
     */
    public void handleLive(LiveModle liveModle) {
        if (liveModle.isXb() && liveModle.getXb_status() == 0) {
            handleAgree(liveModle);
        } else {
            enterDetailActivity(liveModle);
        }

    }

    /**
     * Item 0 sends status "1" and item 1 sends status "2" for the row's id. Cancel closes the
     * dialog without a request.
     */
    private void handleAgree(final LiveModle liveModle) {
        final String[] items = new String[]{getString(R.string.agreet), getString(R.string.unagreet)};
        final CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(this);
        dialog.setTitle(getString(R.string.agreet_or_refuse_xb, liveModle.getTitle()));
        dialog.setItemsWithoutChk(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                if (position == 0) {
                    agreeXb(liveModle.getId(), "1");
                } else if (position == 1) {
                    agreeXb(liveModle.getId(), "2");
                }
            }
        });
        dialog.setNegativeButton(R.string.cancle, null);
        dialog.show();
    }

    /**
     * Posts live_id and status off the UI thread. Any exception reaches onAgreeResult as a null
     * body.
     */
    @Background
    void agreeXb(int id, String status) {
        BasicNameValuePair param1 = new BasicNameValuePair("live_id", String.valueOf(id));
        BasicNameValuePair param2 = new BasicNameValuePair("status", status);
        try {
            // A failed request shows the failure tip.
            String result = HttpUtil.postByHttpClient(this, Url.XB_AGREE, param1, param2);
            onAgreeResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            onAgreeResult(null);
        }
    }

    /**
     * An empty or null body shows the failure tip, and a body that cannot be parsed shows a
     * generic error. An OK result shows the success tip and reloads page 1 with the rows replaced.
     */
    @UiThread
    void onAgreeResult(String result) {
        hideWaitDialog();
        if (!StringUtils.isEmpty(result)) {
            try {
                Result res = ResultJson.instance(this).readJsonResultModles(result);
                if (res.OK()) {
                    showShortToast(getString(R.string.tip_handle_success));
                    mCurrentPage = 1;
                    mState = STATE_REFRESH;
                    requestData(true);
                } else {
                    showShortToast(res.getErrorMessage());
                }
            } catch (Exception e) {
                showShortToast("发生异常");
            }
        } else {
            showShortToast(getString(R.string.tip_handle_faile));
        }
    }

    /**
     * Owner check: true only when the row's uid equals the logged-in uid. Edit and delete are
     * gated by it, from both the long-press menu and the adapter callbacks; share is not.
     */
    public boolean has_permissions(LiveModle liveModle) {
        return liveModle.getUid() == App.instance().getLoginUid() ? true : false;

    }

    /**
     * Opens AddLiveActivity_ in edit mode with the row. clickAdd opens the same screen with isEdit
     * false and no row.
     */
    public void enterEdit(LiveModle liveModle) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("liveModle", liveModle);
        bundle.putBoolean("isEdit", true);
        openActivity(AddLiveActivity_.class, bundle, 0);
    }

    /**
     * 长按事件：编辑、删除、分享
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // The pull-to-refresh header takes list position 0, so position 1 maps to adapter item 0.
        final LiveModle liveModle =  (LiveModle) mAdapter.getItem(position - 1);
        if (liveModle != null) {
            String[] items =
                    new String[]{getResources().getString(R.string.edit),
                            getResources().getString(R.string.delete),
                            getResources().getString(R.string.share)};
            final CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(this);

            dialog.setNegativeButton(R.string.cancle, null);
            dialog.setItemsWithoutChk(items, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    dialog.dismiss();
                    switch (position) {
                        case 0:
                            if (has_permissions(liveModle)) {
                                enterEdit(liveModle);
                            } else {
                                showShortToast("您没有权限！");
                            }
                            break;
                        case 1:
                            if (has_permissions(liveModle)) {
                                handleDeleteMessage(liveModle, null);
                            } else {
                                showShortToast("您没有权限！");
                            }
                            break;
                        case 2:
                            handleShare(liveModle);
                            break;
                    }

                }
            });
            dialog.show();
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
        return false;
    }


    /**
     * 确认删除直播
     *
     * @param liveModle
     */
    public void handleDeleteMessage(final LiveModle liveModle, final Handler handler) {

        final CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(this);
        dialog.setMessage(getString(R.string.confirm_delete));
        dialog.setNegativeButton(R.string.cancle, null);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                handleDeleteLive(liveModle);
                // The handler, when one is given, receives what 1 as soon as the delete request is
                // started, before the server answers. The long-press path passes null.
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = null;
                    handler.sendMessage(msg);
                }
            }
        });
        dialog.show();
    }

    /**
     * 提交删除直播
     *
     * @param liveModle
     */
    private void handleDeleteLive(LiveModle liveModle) {
        // The wait dialog shown here is hidden by onDelResult on every outcome, including a failed
        // request.
        showWaitDialog(R.string.progress_submit);
        deleteLive(liveModle);
    }

    @Background
    void deleteLive(LiveModle liveModle) {
        BasicNameValuePair param1 = new BasicNameValuePair("id", String.valueOf(liveModle.getId()));
        try {
            String result = HttpUtil.postByHttpClient(this, Url.DELETE_LIVE, param1);
            onDelResult(liveModle, result);
        } catch (Exception e) {
            e.printStackTrace();
            onDelResult(liveModle, null);
        }
    }

    @UiThread
    void onDelResult(LiveModle liveModle, String result) {

        hideWaitDialog();
        if (!StringUtils.isEmpty(result)) {
            try {
                Result res = ResultJson.instance(this).readJsonResultModles(result);
                if (res.OK()) {
                    showShortToast(getString(R.string.tip_delete_success));
                    // A successful delete removes only this row from the adapter instead of
                    // reloading, then calls UIHelper.sendBroCastPersonCenter with code 1 and the
                    // result.
                    mAdapter.removeItem(liveModle);
                    UIHelper.sendBroCastPersonCenter(this, 1, res);
                } else {
                    showShortToast(res.getErrorMessage());
                }
            } catch (Exception e) {
                showShortToast("发生异常");
            }
        } else {
            showShortToast(getString(R.string.tip_delete_faile));
        }
    }

    /**
     * 到底线监听器
     */
    @Override
    public void onLastItemVisible() {
        // Loads the next page only when no load is in flight and the last page was full. For
        // example, after a full page 1 the bottom scroll requests page 2, and further triggers are
        // ignored until executeOnLoadFinish runs.
        if (mState == STATE_NONE && mAdapter.getState() == ListBaseAdapter.STATE_LOAD_MORE) {
            mCurrentPage++;
            mState = STATE_LOADMORE;
            requestData(true);
        }
    }

    /**
     * 刷新监听器
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down always restarts at page 1 and keeps the current keyword.
        mCurrentPage = 1;
        mState = STATE_REFRESH;
        requestData(true);
    }


    @Click(R.id.btnAdd)
    void clickAdd() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isEdit", false);
        openActivity(AddLiveActivity_.class, bundle, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * 获取分享值
     */
    protected String getShareContent(LiveModle liveModle) {
        return liveModle.getTitle();
    }

    protected String getShareUrl(LiveModle liveModle) {
        // Type 1 builds a study page on the host, so id 42 gives Url.HTTP + Url.HOST +
        // "/Study/study/live/study_id/42.html"; every other type gives Url.LIVE_SHARE + "/42".
        return liveModle.getType() == 1 ? Url.HTTP + Url.HOST + "/Study/study/live/study_id/" + liveModle.getId() + ".html" : Url.LIVE_SHARE + "/" + liveModle.getId();
    }

    protected String getShareTitle(LiveModle liveModle) {
        return liveModle.getTitle();
    }

    protected void handleShare(LiveModle liveModle) {
        // Sharing stops with a tip when either the title or the URL is empty.
        if (TextUtils.isEmpty(getShareContent(liveModle))
                || TextUtils.isEmpty(getShareUrl(liveModle))) {
            showShortToast(getString(R.string.tip_share_error));
            return;
        }
        UMImage shareImage = null;

        // The share image falls back from the thumbnail to the long image, and then to a bundled
        // drawable.
        if (!StringUtils.isEmpty(liveModle.getThumb()))
            shareImage = new UMImage(this, liveModle.getThumb());
        else if (!StringUtils.isEmpty(liveModle.getLongImg()))
            shareImage = new UMImage(this, liveModle.getLongImg());
        else
            shareImage = new UMImage(this, R.drawable.botaction_image_icon);

        new Share(this, getShareTitle(liveModle),
                getShareContent(liveModle),
                getShareUrl(liveModle), shareImage).show();
    }

    /**
     * Adapter row callbacks: a tap follows handleLive, and edit and delete apply the same owner
     * check as the long-press menu. Delete also passes the adapter's handler on.
     */
    @Override
    public void onClickMain(LiveModle liveModle) {
        handleLive(liveModle);
    }

    @Override
    public void onClickEdit(LiveModle liveModle) {
        if (has_permissions(liveModle)) {
            enterEdit(liveModle);
        } else {
            showShortToast("您没有权限！");
        }
    }

    @Override
    public void onClickDel(LiveModle liveModle, Handler handler) {
        if (has_permissions(liveModle)) {
            handleDeleteMessage(liveModle, handler);
        } else {
            showShortToast("您没有权限！");
        }
    }
}
