/*
 * Loads the nearby groups in one answer and shows them with no paging. requestData runs in the
 * background and builds a cache key and a URL suffix from the stored coordinates. It reads the
 * list from App's object cache unless a refresh was asked for or the cache can't be read;
 * otherwise it fetches and parses the list and saves it when not empty. getResult then replaces
 * the whole list on the UI thread and ends the pull animation.
 */
package com.quararen.yum.laigao.fragment;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.adapter.FindAdapter;
import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.FindModle;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.http.json.FindListJson;
import com.quararen.yum.laigao.utils.StringUtils;
import com.quararen.yum.laigao.view.empty.EmptyLayout;

import java.io.Serializable;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * First page of the find screen: the nearby articles, lives and goods around the stored position
 * (KEY_XPOINT/KEY_YPOINT, saved by the location fix in MainActivity). Each group is one FindAdapter
 * row; its cells and its "more" link open the detail and search screens themselves.
 */
@EFragment(R.layout.fragment_nearby)
public class NearbyFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

    @ViewById(R.id.listview)
    protected PullToRefreshListView mListView;
    @ViewById(R.id.error_layout)
    protected EmptyLayout mErrorLayout;
    protected ListBaseAdapter mAdapter;
    private String cacheKey;

    @AfterInject
    protected void init() {
        // Prefix of every cache key; the coordinates are appended to it on each request.
        cacheKey = "nearbylist_";
    }

    @AfterViews
    protected void initView() {
        mListView.setOnRefreshListener(this);
        // The adapter outlives the view, so a re-created page shows the groups already loaded.
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
            mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
        } else {
            mAdapter = new FindAdapter();
            mListView.setAdapter(mAdapter);
            mErrorLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
            // The first load may be served from the cache.
            requestData(false);
        }
    }

    @Background
    void requestData(boolean refresh) {
        String lURLParams = "";
        String listCacheKey = cacheKey;
        // The position is used only when both coordinates are known; each place has its own cache.
        if (!StringUtils.isEmpty(App.getVal("KEY_XPOINT", "")) && !StringUtils.isEmpty(App.getVal("KEY_YPOINT", ""))) {
            // Example: X "31.2" and Y "121.4" give the key "nearbylist_31.2121.4" and the suffix
            // "/latitude/31.2/longitude/121.4". If either value is missing, the key is just
            // "nearbylist_" and there is no suffix.
            listCacheKey += App.getVal("KEY_XPOINT", "") + App.getVal("KEY_YPOINT", "");
            lURLParams += "/latitude/" + App.getVal("KEY_XPOINT", "") + "/longitude/" + App.getVal("KEY_YPOINT", "");
        }
        try {
            List<FindModle> list;
            // A pull passes refresh true and so always asks the server.
            if (App.instance().isReadDataCache(listCacheKey) && !refresh) {
                list = (List<FindModle>) App.instance().readObject(listCacheKey);
            } else {
                String result = HttpUtil.getByHttpClient(getActivity(), Url.NEARBY + lURLParams);
                list = FindListJson.instance(getActivity()).readJsonFindModles(result);
                // Empty or failed answers are not saved, so an earlier non-empty list stays in the
                // cache.
                if (list != null && list.size() > 0) {
                    App.instance().saveObject((Serializable) list, listCacheKey);
                }
            }
            getResult(list);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure becomes a null list, which shows the no-data screen.
            getResult(null);
        }
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void getResult(List<FindModle> list) {
        // The list is always cleared, because every answer holds all the groups.
        mAdapter.clear();
        if (list != null && list.size() > 0) {
            mAdapter.addData(list);
            // The groups come in one answer, so there is never a next page.
            mAdapter.setState(ListBaseAdapter.STATE_NO_MORE);
            mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
        } else {
            mAdapter.setState(ListBaseAdapter.STATE_EMPTY_ITEM);
            mErrorLayout.setErrorType(EmptyLayout.NODATA);
        }
        // Ends the pull animation in both branches.
        mListView.onRefreshComplete();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        requestData(true);
    }
}
