package com.quararen.yum.laigao.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.adapter.MediaInviteAdapter;
import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.MediaInviteModle;
import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.MediaInviteListJson;
import com.quararen.yum.laigao.http.json.ResultJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.utils.StringUtils;
import com.quararen.yum.laigao.utils.TDevice;
import com.quararen.yum.laigao.view.dialog.CommonDialog;
import com.quararen.yum.laigao.view.dialog.DialogHelper;
import com.quararen.yum.laigao.view.empty.EmptyLayout;

import java.io.Serializable;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.message.BasicNameValuePair;

/**
 * Paged list of the logged-in user's media or shop invitations. Pages load on pull-to-refresh and
 * when the last row is shown, and tapping a pending invite (status "2") asks whether to accept or
 * decline it.
 */
@EActivity(R.layout.activity_message)
public class MediaInviteActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener,
        AdapterView.OnItemClickListener {

    protected static final int STATE_NONE = 0;
    protected static final int STATE_REFRESH = 1;
    protected static final int STATE_LOADMORE = 2;
    /**
     * Built once in init from type and uid, so lists of different types or users never share cache
     * entries.
     */
    private String cacheKey;
    private boolean refresh;

    /**
     * Only STATE_NONE lets onLastItemVisible start a new page; executeOnLoadFinish puts it back to
     * STATE_NONE after each answer or failure.
     */
    protected int mState = STATE_NONE;
    /**
     * -1 means no error state was saved; onDestroy stores the layout's state here, and initView
     * reapplies it.
     */
    protected int mStoreEmptyState = -1;
    public int mCurrentPage = 1;
    private int type = 0;

    protected ListBaseAdapter mAdapter;

    @ViewById(R.id.listview)
    protected PullToRefreshListView mListView;

    @ViewById(R.id.error_layout)
    protected EmptyLayout mErrorLayout;

    @ViewById(R.id.title)
    protected TextView mTitle;


    /**
     * Runs before the views exist. A "NOTICE" extra makes the first load skip the page cache and
     * go to the network.
     */
    @AfterInject
    public void init() {
        refresh = false;
        if (getIntent().hasExtra("NOTICE")) {
            refresh = true;
        }
        if(getIntent().hasExtra("type")){
            type = getIntent().getIntExtra("type", 0);
        }

        // Each page is cached under this key plus "_" and the page number, e.g. type 3, uid 42,
        // page 2 gives "mediainvitelist_3_42_2".
        cacheKey = "mediainvitelist_" + type + "_"
                + App.instance().getLoginUid();
    }

    @AfterViews
    public void initView() {

        if(type == 3){
            mTitle.setText("店铺邀请");
        }else{
            mTitle.setText("媒体邀请");
        }

        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(this);
        mListView.setOnLastItemVisibleListener(this);

        // An adapter that already exists is reattached without reloading data.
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
            // A saved error state overrides the loading state set just above.
            if (mStoreEmptyState != -1) {
                mErrorLayout.setErrorType(mStoreEmptyState);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that getIntent, here and later, sees the new extras.
        setIntent(intent);
        if (getIntent().hasExtra("NOTICE")) {
            refresh = true;
            // Reloads the list from page 1.
            mCurrentPage = 1;
            mState = STATE_REFRESH;
            requestData(refresh);
        }
    }

    @Override
    public void onDestroy() {
        mStoreEmptyState = mErrorLayout.getErrorState();
        super.onDestroy();
    }

    protected ListBaseAdapter getListAdapter() {
        return new MediaInviteAdapter();
    }

    protected boolean requestDataIfViewCreated() {
        return true;
    }

    /**
     * Runs off the UI thread. The cache is read only when refresh is false and the page is cached;
     * otherwise the page is fetched.
     */
    @Background
    void requestData(boolean refresh) {
        String param = "";
        // Only positive types add a path segment, e.g. type 3, page 2 gives
        // ".../message/type/3/page/2".
        if(type > 0){
            param = "/type/"+type;
        }
        try {
            List<MediaInviteModle> list = null;
            if (App.instance().isReadDataCache(
                    cacheKey + "_" + mCurrentPage)
                    && !refresh) {
                list = (List<MediaInviteModle>) App.instance()
                        .readObject(cacheKey + "_" + mCurrentPage);
            } else {
                String result = HttpUtil.getByHttpClient(MediaInviteActivity.this,
                        Url.MEDIA_INVATE_LIST+param+"/page/" + mCurrentPage);

                list = MediaInviteListJson.instance(MediaInviteActivity.this).readJsonMediaInviteModles(result);

                // Empty pages are not cached, so an empty page is always fetched again.
                if (list.size() > 0) {
                    App.instance().saveObject((Serializable) list,
                            cacheKey + "_" + mCurrentPage);
                }
            }
            // getResult runs on the UI thread. An exception above hands it null.
            getResult(list);
        } catch (Exception e) {
            e.printStackTrace();
            getResult(null);
        }
    }

    /**
     * Adapter state 1 is set only when a full page arrives (size at least TDevice.getPageSize()),
     * and only state 1 lets onLastItemVisible fetch the next page. With a page size of 20, 20 rows
     * give state 1 and 7 rows give state 2.
     */
    @UiThread
    void getResult(List<MediaInviteModle> list) {
        try {
            if (mState == STATE_REFRESH && list != null) {
                // Clearing before addData makes a refresh replace the rows instead of appending to
                // them; a failed refresh keeps them.
                mAdapter.clear();
            }
            if (list != null) {
                mAdapter.addData(list);
                mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                // An empty result counts as "no data" only on a refresh; an empty load-more page
                // falls to the shorter-page branch.
                if (list.size() == 0
                        && mState == STATE_REFRESH) {
                    mAdapter.setState(ListBaseAdapter.STATE_EMPTY_ITEM);
                    mErrorLayout.setErrorType(EmptyLayout.NODATA);
                } else if (list.size() < TDevice.getPageSize()) {
                    if (mState == STATE_REFRESH) {
                        mAdapter.setState(ListBaseAdapter.STATE_NO_MORE);
                    } else {
                        mAdapter.setState(ListBaseAdapter.STATE_NO_MORE);
                    }
                } else {
                    mAdapter.setState(ListBaseAdapter.STATE_LOAD_MORE);
                }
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

    protected void executeOnLoadFinish() {
        mListView.onRefreshComplete();
        mState = STATE_NONE;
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
     * Position 0 sends action "1" and position 1 sends "-1"; the server receives it as the "type"
     * parameter.
     */
    private void handleAgreetChoose(final MediaInviteModle mediaInviteModle){
        final String[] items = { getResources().getString(
                R.string.agreet), getResources().getString(
                R.string.unagreet) };

        final CommonDialog dialog = DialogHelper
                .getPinterestDialogCancelable(this);
        dialog.setNegativeButton(R.string.cancle, null);
        dialog.setItemsWithoutChk(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                dialog.dismiss();
                switch (position) {
                    case 0:
                        handleAgreetMessage(mediaInviteModle, "1");
                        break;
                    case 1:
                        handleAgreetMessage(mediaInviteModle, "-1");
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    private void handleAgreetMessage(final MediaInviteModle mediaInviteModle, final String action){
        String mediaTypeName;
        // A positive shop id picks the store's role name, then a positive mediaid one, and anything
        // else the third; the name fills the confirmation message.
        if(mediaInviteModle.getShopId() > 0){
            mediaTypeName = "推销员";
        }else if(mediaInviteModle.getMediaid() > 0){
            mediaTypeName = "小伙伴";
        }else{
            mediaTypeName = "记者";
        }
        final CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(this);
        if("1".equals(action)){
            dialog.setMessage(getString(R.string.confirm_agreet,mediaInviteModle.getAppname(),mediaTypeName));
        }else{
            dialog.setMessage(getString(R.string.confirm_unagreet,mediaInviteModle.getAppname(),mediaTypeName));
        }

        dialog.setNegativeButton(R.string.cancle, null);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The wait dialog is hidden in onHandleInviteResult once the post returns.
                showWaitDialog(R.string.progress_submit);
                onHandleInvite(mediaInviteModle.getAppid(), mediaInviteModle.getMediaid(), mediaInviteModle.getShopId(), action);
            }
        });
        dialog.show();
    }

    @Background
    void onHandleInvite(int appid, int mediaid, int shopId, String action){
        BasicNameValuePair appidParam = new BasicNameValuePair("appid", String.valueOf(appid));
        BasicNameValuePair mediaIdParam = new BasicNameValuePair("media_id", String.valueOf(mediaid));
        BasicNameValuePair shopIdParam = new BasicNameValuePair("shop_id", String.valueOf(shopId));
        BasicNameValuePair actionParam = new BasicNameValuePair("type", action);

        try{
            String result = HttpUtil.postByHttpClient(MediaInviteActivity.this,
                    Url.HANDLE_INVITE,
                    appidParam, mediaIdParam, shopIdParam, actionParam);
            onHandleInviteResult(result);
        }catch (Exception e){
            e.printStackTrace();
            onHandleInviteResult(null);
        }
    }

    @UiThread
    void onHandleInviteResult(String result){
        hideWaitDialog();
        if(!StringUtils.isEmpty(result)){
            try{
                Result res = ResultJson.instance(MediaInviteActivity.this).readJsonResultModles(result);
                if(res.OK()){
                    showShortToast(getString(R.string.tip_handle_success));
                    // After a successful answer the list restarts at page 1 and bypasses the
                    // cache, so the changed status shows.
                    mCurrentPage = 1;
                    mState = STATE_REFRESH;
                    requestData(true);
                }else{
                    showShortToast(res.getErrorMessage());
                }
            }catch (Exception e){
                showShortToast("发生异常");
            }
        }else{
            showShortToast(getString(R.string.tip_handle_faile));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The offset of one is there because the pull-to-refresh list adds a header row at
        // position 0.
        MediaInviteModle mediaInviteModle = (MediaInviteModle) mAdapter.getItem(position-1);
        if (mediaInviteModle != null) {
            // Only status "2" invites open the accept/decline choice; taps on other rows do
            // nothing.
            if("2".equals(mediaInviteModle.getStatus())){
                handleAgreetChoose(mediaInviteModle);
            }
        }
    }

    @Override
    public void onLastItemVisible() {
        if (mState == STATE_NONE && mAdapter.getState() == ListBaseAdapter.STATE_LOAD_MORE) {
            mCurrentPage++;
            // mState is set before the request so that repeated last-item events are ignored while
            // a page is loading.
            mState = STATE_LOADMORE;
            requestData(true);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull resets to the first page, and requestData(true) bypasses the cache.
        mCurrentPage = 1;
        mState = STATE_REFRESH;
        requestData(true);
    }
}
