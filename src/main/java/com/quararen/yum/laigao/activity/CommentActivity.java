/*
 * Shows the comments on one news item with paged loading, and lets the user post a comment,
 * optionally with an image. `init` reads the `news_id` extra, and `initView` sets up the adapter,
 * starts the first load and places an `EmojiFragment` whose send callback starts a post.
 * `requestData` runs in the background and takes a page from the `App` object cache when it is
 * under an hour old, else from the server. `getResult` then merges the page into the adapter on
 * the UI thread according to `mState`. A post with an image is compressed and uploaded first, and
 * its server path goes into the comment; a successful post reloads page 1.
 */
package com.quararen.yum.laigao.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.AppConfig;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.adapter.CommentAdapter;
import com.quararen.yum.laigao.base.ListBaseAdapter;
import com.quararen.yum.laigao.bean.Comment;
import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.bean.Upload;
import com.quararen.yum.laigao.emoji.EmojiFragment;
import com.quararen.yum.laigao.fragment.BaseFragment;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.CommentListJson;
import com.quararen.yum.laigao.http.json.ResultJson;
import com.quararen.yum.laigao.http.json.UploadJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.utils.ImageUtils;
import com.quararen.yum.laigao.utils.StringUtils;
import com.quararen.yum.laigao.utils.TDevice;
import com.quararen.yum.laigao.view.empty.EmptyLayout;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.message.BasicNameValuePair;

@EActivity(R.layout.activity_comment)
public class CommentActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener {

    /**
     * `STATE_NONE` means no load is in flight; `onLastItemVisible` starts a new page only in that
     * state, and `executeOnLoadFinish` returns to it.
     */
    protected static final int STATE_NONE = 0;
    protected static final int STATE_REFRESH = 1;
    protected static final int STATE_LOADMORE = 2;

    @ViewById(R.id.listview)
    protected PullToRefreshListView mListView;
    @ViewById(R.id.error_layout)
    protected EmptyLayout mErrorLayout;

    protected int mState = STATE_NONE;

    protected ListBaseAdapter mAdapter;
    /**
     * -1 means nothing stored; `onDestroy` saves the error layout state here, and `initView`
     * reapplies it when it is not -1.
     */
    protected int mStoreEmptyState = -1;

    /**
     * Pages start at 1; `onLastItemVisible` increments before loading, and a failed load-more
     * steps back.
     */
    protected int mCurrentPage = 1;
    private String newID;
    private String url;

    private String cacheKey;

    /**
     * Holds only the most recently delivered page, because `getResult` clears it before adding.
     */
    protected List<Comment> listsModles;

    @ViewById(R.id.title)
    protected TextView mTitle;

    @AfterInject
    public void init() {
        // Extras are read without null checks; `newID` feeds both the cache key and the request
        // URL.
        newID = getIntent().getExtras().getString("news_id");
        url = getIntent().getExtras().getString("url");

        listsModles = new ArrayList<Comment>();
        // requestData appends "_" plus the page, e.g. news 42, page 1 gives "commentlist_42_1".
        cacheKey = "commentlist_" + newID;

    }

    /**
     * 当前列表数据为空的时候是否主动加载数据
     */
    protected boolean requestDataIfViewCreated() {
        // Returning true makes `initView` start the first load as soon as the view exists.
        return true;
    }

    @ViewById(R.id.emoji_container)
    protected View mViewEmojiContaienr;
    private WeakReference<BaseFragment> mEmojiFragment;

    @AfterViews
    public void initView() {
        mTitle.setText("评论");
        mListView.setOnItemClickListener(this);

        // 点击刷新时间调用此方法
        mListView.setOnRefreshListener(this);

        mListView.setOnLastItemVisibleListener(this);

        // Only an adapter that already exists skips the first load; otherwise a new adapter is
        // made and page 1 requested.
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
            mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
        } else {
            mAdapter = getListAdapter();
            mListView.setAdapter(mAdapter);
            if (requestDataIfViewCreated()) {
                // The first load is a refresh of page 1, so getResult clears the adapter before
                // adding.
                mCurrentPage = 1;
                mState = STATE_REFRESH;
                mErrorLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                requestData(false);
            } else {
                mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            }
            // A stored error state overrides the loading indicator that was just set.
            if (mStoreEmptyState != -1) {
                mErrorLayout.setErrorType(mStoreEmptyState);
            }

        }

        FragmentTransaction trans = this.getSupportFragmentManager().beginTransaction();

        // A new `EmojiFragment` replaces whatever is in the container; only a weak reference is
        // kept, which `onKeyDown` reads back through `get()`.
        EmojiFragment emojiFragment = new EmojiFragment();
        mEmojiFragment = new WeakReference<BaseFragment>(emojiFragment);
        trans.replace(R.id.emoji_container, emojiFragment);
        setEmojiFragment(emojiFragment);
        mViewEmojiContaienr.setVisibility(View.VISIBLE);
        trans.commit();
    }

    public void setEmojiFragment(EmojiFragment emojiFragment) {
        emojiFragment.setEmojiTextListener(new EmojiFragment.EmojiTextListener() {
            // Holds the image picked for the next send, which goes through the upload path; the
            // fragment's reset() clears it after the send.
            private Uri img = null;

            @Override
            public void onSendClick(String text) {
                // Checks run in order of network, login, then empty text, and the post starts only
                // when all three pass.
                if (!TDevice.hasInternet()) {
                    showShortToast(getString(R.string.tip_network_error));
                } else if (!App.instance().isLogin()) {
                    openActivity(LoginActivity_.class);
                } else {
                    if (TextUtils.isEmpty(text)) {
                        showShortToast(getString(R.string.tip_comment_content_empty));
                        emojiFragment.requestFocusInput();
                    } else {

                        // This dialog is closed by `onCommentResult` or
                        // `onCommentUploadFileResult`; with an image, `onCommentUploadImg` shows
                        // its upload message on top.
                        showWaitDialog(R.string.progress_submit);
                        if (img == null) {
                            onComment(text, null, String.valueOf(newID));
                        } else {
                            onCommentUploadImg(text, img, String.valueOf(newID));
                        }
                        // `reset` runs as soon as the request is started, so the input clears even
                        // if the post later fails.
                        emojiFragment.reset();
                    }
                }
            }

            @Override
            public void onSelectImage(Uri imguri) {
                img = imguri;
            }
        });
    }

    private void onCommentUploadImg(String text, Uri imguri, String news_id) {
        if (!TDevice.hasInternet()) {
            showShortToast(getString(R.string.tip_network_error));
        } else if (!App.instance().isLogin()) {
            openActivity(LoginActivity_.class);
        } else {
            // 选择了图片
            showWaitDialog(R.string.progress_upload);
            // Compresses to at most 480 px wide at quality 100 into a temporary file; a null path
            // means compression failed.
            String tmpSavaUploadImgPath = compressImg(imguri, 480);
            File imgFile = tmpSavaUploadImgPath == null ? null : new File(tmpSavaUploadImgPath);
            // The null test comes first and `||` short-circuits, so `imgFile.exists()` is never
            // called on null.
            if (StringUtils.isEmpty(tmpSavaUploadImgPath) || !imgFile.exists()) {
                // 转移对象失败
                showShortToast("评论失败，上传图片不存在!");
                hideWaitDialog();
            } else {
                // 上传图片
                Map<String, File> files = new HashMap<String, File>();
                files.put("file", imgFile);
                onCommentUploadFile(files, text, news_id);
            }
        }
    }

    /**
     * 压缩图片
     *
     * @param imguri
     * @param imgMaxWidth
     * @return 返回null表示上传文件不存在
     */
    @SuppressLint("SimpleDateFormat")
    private String compressImg(Uri imguri, int imgMaxWidth) {
        String tmpSavaImgPath;
        // 转存图片
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis());
        tmpSavaImgPath = AppConfig.DEFAULT_SAVE_IMAGE_PATH + "uploadImg_tmpsava_" + timeStamp
                + ".jpg";
        try {
            // On `IOException` any partly written file is deleted and null is returned, which the
            // caller reports as a missing image.
            ImageUtils.createImageThumbnail(this, imguri.getPath(), tmpSavaImgPath, imgMaxWidth, 100);
        } catch (IOException e) {
            e.printStackTrace();
            File tmpFile = new File(tmpSavaImgPath);
            if (tmpFile.exists() && tmpFile.isFile()) {
                tmpFile.delete();
            }
            tmpSavaImgPath = null;
        }
        return tmpSavaImgPath;
    }

    @Background
    void onCommentUploadFile(Map<String, File> files, String text, String news_id) {
        try {
            // Runs on a background thread; on any exception `onCommentResult(null)` closes the
            // dialog and shows the failure message.
            String result = HttpUtil.uploadByHttpClient(getApplicationContext(),
                    Url.UPLOADIMG_URL, files);
            onCommentUploadFileResult(result, text, news_id);
        } catch (Exception e) {
            e.printStackTrace();
            onCommentResult(null);
        } finally {
            // 删除文件
            File uploadFile = files.get("file");
            if (uploadFile.exists() && uploadFile.isFile()) {
                uploadFile.delete();
            }
        }
    }

    @UiThread
    void onCommentUploadFileResult(String result, String text, String news_id) {
        // An empty response just closes the dialog with no message; a valid one starts the comment
        // post with the uploaded file path.
        hideWaitDialog();
        if (!StringUtils.isEmpty(result)) {
            Upload upload = UploadJson.instance(getApplicationContext()).readJsonUploadModles(result);
            Result res = upload.getValidate();
            if (res.OK()) {
                onComment(text, upload.getFilePath(), news_id);
            } else {
                showShortToast(res.getErrorMessage());
            }
        }
    }

    @Override
    public void onDestroy() {
        mStoreEmptyState = mErrorLayout.getErrorState();
        super.onDestroy();
    }

    @Background
    void requestData(boolean clearing) {
        // Each page has its own cache entry.
        String cacheKeyPage = cacheKey + "_" + mCurrentPage;
        try {
            List<Comment> list;
            // The cache is used only when its entry is younger than 3600000 ms (one hour) and
            // `clearing` is false, so refreshes always hit the network and rewrite the cache.
            if (App.instance().isExistDataCache(cacheKeyPage, 3600000) && !clearing) {
                list = (List<Comment>) App.instance().readObject(cacheKeyPage);
            } else {

                String result = HttpUtil
                        .getByHttpClient(this, Url.COMMENT + "/document_id/" + newID + "/page/" + mCurrentPage);
                list = CommentListJson.instance(this).readJsonCommentListModles(result);

                // Empty pages are not cached, so they are fetched again next time.
                if (list.size() > 0) {
                    App.instance().saveObject((Serializable) list, cacheKeyPage);
                }
            }
            getResult(list);
        } catch (Exception e) {
            e.printStackTrace();
            getResult(null);
        }
    }

    @UiThread
    void getResult(List<Comment> list) {
        // A failed load (null) ends the load with the list as it was; the next scroll to the end
        // asks the same page again.
        if (list == null) {
            // Only load-more steps back; for example a failed page 3 returns `mCurrentPage` to 2,
            // while a failed refresh stays at 1.
            mCurrentPage -= mState == STATE_LOADMORE ? 1 : 0;
            // `NODATA` shows only when the adapter holds nothing; otherwise the existing list
            // stays visible.
            mErrorLayout.setErrorType(mAdapter.getDataSize() > 0 ? EmptyLayout.HIDE_LAYOUT : EmptyLayout.NODATA);
            executeOnLoadFinish();
            return;
        }
        // A refresh replaces the contents, and a load-more appends.
        if (mState == STATE_REFRESH) {
            mAdapter.clear();
        }
        listsModles.clear();
        mAdapter.addData(list);
        listsModles.addAll(list);

        mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
        // The page size decides the footer; for example, with a page size of 20, a full page of 20
        // keeps `STATE_LOAD_MORE`, 7 gives `STATE_NO_MORE`, and an empty first page shows
        // `NODATA`.
        if (list.size() == 0 && mState == STATE_REFRESH) {
            mAdapter.setState(ListBaseAdapter.STATE_EMPTY_ITEM);
            mErrorLayout.setErrorType(EmptyLayout.NODATA);
        } else if (list.size() < TDevice.getPageSize()) {
            if (mState == STATE_REFRESH) {
                // 第一页就加载完成
                mAdapter.setState(ListBaseAdapter.STATE_NO_MORE);
            } else {
                mAdapter.setState(ListBaseAdapter.STATE_NO_MORE);
            }
        } else {
            mAdapter.setState(ListBaseAdapter.STATE_LOAD_MORE);
        }
        executeOnLoadFinish();
    }

    protected ListBaseAdapter getListAdapter() {
        return new CommentAdapter();
    }

    protected void executeOnLoadFinish() {
        // Ends the pull animation and returns to `STATE_NONE`, which allows the next load-more.
        mListView.onRefreshComplete();
        mState = STATE_NONE;
    }

    @Override
    public void onLastItemVisible() {
        // Starts at most one load at a time, and only while the adapter reports more pages.
        if (mState == STATE_NONE && mAdapter.getState() == ListBaseAdapter.STATE_LOAD_MORE) {
            mCurrentPage++;
            mState = STATE_LOADMORE;
            requestData(false);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        mCurrentPage = 1;
        mState = STATE_REFRESH;
        // Pull-to-refresh bypasses the cache (clearing true) and restarts at page 1.
        requestData(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Background
    void onComment(String text, String image, String news_id) {
        try {
            BasicNameValuePair param1 = new BasicNameValuePair("content", text);
            BasicNameValuePair param2 = new BasicNameValuePair("news_id", news_id);
            // With no image the server receives an empty string.
            BasicNameValuePair param3 = new BasicNameValuePair("image", image == null ? "" : image);

            String result = HttpUtil.postByHttpClient(this, Url.ADD_COMMENT, param1, param2, param3);
            onCommentResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            onCommentResult(null);
        }
    }

    @UiThread
    void onCommentResult(String result) {
        hideWaitDialog();
        Result res = ResultJson.instance(this).readJsonResultModles(result);
        // A null or failed result, including from a network error, gives the failure message and
        // no reload.
        if (res != null && res.OK()) {
            showShortToast(getString(R.string.comment_success));
            // After a successful post, page 1 is reloaded from the network so the new comment
            // shows.
            mCurrentPage = 1;
            mState = STATE_REFRESH;
            requestData(true);
        } else {
            showShortToast(getString(R.string.comment_faile));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // The emoji fragment sees the key first; the activity's normal handling, such as back,
        // runs only when it does not return `KEY_CONSUMED`.
        switch (((EmojiFragment) mEmojiFragment.get()).onKeyDown(keyCode, event)) {
            case EmojiFragment.KEY_CONSUMED:
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }
}
