/*
 * Shows the logged-in user's profile summary and counts, and opens the related screens when their
 * rows are tapped. Profile data comes either from a cache object keyed by the user's uid or from
 * the server through loadMyInfo on a background thread. getResult then parses the response on the
 * UI thread, saves it to the cache and fills the views. The data is reloaded when an
 * UCENTER_UPDATE broadcast reports success, or on resume while mInfo is still null. The receiver
 * is registered in init and unregistered in onDestroy.
 */
package com.quararen.yum.laigao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.activity.reward.MyRewardSumActivity_;
import com.quararen.yum.laigao.bean.MyInformation;
import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.MyInformationJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.utils.StringUtils;
import com.quararen.yum.laigao.utils.UIHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_userprofile)
public class UserProfileActivity extends BaseActivity {

    @ViewById(R.id.iv_avatar)
    protected ImageView mIvAvatar;
    @ViewById(R.id.tv_name)
    protected TextView mTvName;
    @ViewById(R.id.iv_gender)
    protected ImageView mIvGender;
    @ViewById(R.id.tv_mobile)
    protected TextView mTvMobile;

    @ViewById(R.id.tv_msg)
    protected TextView mTvMsg;

    @ViewById(R.id.tv_article)
    protected TextView mTvArticle;
    @ViewById(R.id.tv_live)
    protected TextView mTvLive;
    @ViewById(R.id.tv_reward)
    protected TextView mReward;
    @ViewById(R.id.tv_interview)
    protected TextView mTvinterview;

    @ViewById(R.id.title)
    protected TextView mTitle;

    private MyInformation mInfo;
    private String cacheKey;
    private RefreshReceiver refreshReceiver;
    @AfterInject
    public void init() {
        refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.longsun.yum.laigao.action.UCENTER_UPDATE");
        // Only the app's own broadcasts reach it (UIHelper sends them to this package); before API 33
        // the sender needs the app's signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(refreshReceiver, filter, UIHelper.PERMISSION_BROADCAST, null);
        }
        Log.i("ucenter", "init"+ App.instance().getLoginUid());
    }
    @AfterViews
    public void initView() {
        mTitle.setText("我的");
        cacheKey = "userprofileinfo_" + App.instance().getLoginUid();
        App.instance().getLoginInfo();
        // When isReadDataCache returns false, the cached object is shown with no request. If that
        // object is null, nothing is filled here and onResume loads from the server. When it
        // returns true, a wait dialog is shown while the server is asked.
        if(!App.instance().isReadDataCache(cacheKey)){
            mInfo = (MyInformation)App.instance().readObject(cacheKey);
            if(mInfo != null){
                fillUI();
            }
        }else{
            setDialogVisible();
            showWaitDialog();
            loadMyInfo(Url.MYINFORMATION);
        }
    }

    private void fillUI() {
        ImageLoader.getInstance().displayImage(mInfo.getFace(), mIvAvatar);
        mTvName.setText(mInfo.getName());
        // A gender of 1 shows the male icon; any other value shows the female icon.
        mIvGender.setImageResource(mInfo.getGender() == 1 ? R.drawable.userinfo_icon_male : R.drawable.userinfo_icon_female);
        // The mobile row is hidden when the number is empty.
        if(!StringUtils.isEmpty(mInfo.getMobile())){
            mTvMobile.setText("手机：" + mInfo.getMobile());
        }else{
            mTvMobile.setVisibility(View.GONE);
        }
        mTvMsg.setText(String.valueOf(mInfo.getMsgcount()));
        mTvArticle.setText(String.valueOf(mInfo.getArticlecount()));
        mTvLive.setText(String.valueOf(mInfo.getLivecount()));
        mTvinterview.setText(String.valueOf(mInfo.getInterviewcount()));
        mReward.setText("￥"+ String.valueOf(mInfo.getReward()));
    }

    @Background
    void loadMyInfo(String url){
        try{
            String result = HttpUtil.getByHttpClient(this, url);
            // An empty response leaves the views as they are. Exceptions are printed, and the
            // finally block hides the wait dialog on every path.
            if(!StringUtils.isEmpty(result)){
                getResult(result);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            hideWaitDialog();
        }

    }
    @UiThread
    public void getResult(String result){
        // The parsed value is saved under cacheKey before the views are filled. A null parse
        // leaves the views unchanged.
        mInfo = MyInformationJson.instance(this).readJsonMyinformationModles(result);
        App.instance().saveObject(mInfo, cacheKey);
        if (mInfo != null) {
            fillUI();
        }
    }

    @Click(R.id.ly_msg)
    void click_ly_msg(){
        openActivity(MessageActivity_.class);
    }
    @Click(R.id.ly_article)
    void click_ly_article(){
        openActivity(MyarticleActivity_.class);
    }
    @Click(R.id.ly_live)
    void click_ly_live(){
        openActivity(MyliveActivity_.class);
    }
    @Click(R.id.ly_interview)
    void click_ly_interview(){
        openActivity(MyinterviewActivity_.class);
    }
    private double back_pressed;
    @Override
    public void onBackPressed() {
        System.out.println(isShow());
        if (isShow()) {
            dismissProgressDialog();
        } else {
            // Uses the same double-press rule as the hot list: a second press within 3000 ms
            // exits, while an open progress dialog only gets dismissed.
            if (back_pressed + 3000 > System.currentTimeMillis()) {
                finish();
                super.onBackPressed();
            } else {
                Toast.makeText(this, getString(R.string.press_again_exit), Toast.LENGTH_SHORT).show();
            }
            back_pressed = System.currentTimeMillis();
        }
    }
    @Click(R.id.ly_setting)
    void enterSetting(){
        openActivity(SettingActivity_.class);
    }
    @Click(R.id.ly_mediaunits)
    void enterMediaunits(){
        openActivity(MymediaUnitsActivity_.class);
    }
    @Click(R.id.ly_stores)
    void enterStores(){
        openActivity(MyStoresActivity_.class);
    }
    @Click(R.id.ly_subscribe)
    void enterSubscribe(){
        openActivity(MySubscribeActivity_.class);
    }
    @Click(R.id.ly_info)
    void enterUserinfo(){
        Bundle bundle = new Bundle();
        // The current mInfo is passed as it stands, and is null if no data has loaded yet.
        bundle.putSerializable("mInfo", mInfo);
        openActivity(EditUserInfoActivity_.class,bundle,0);
    }

    @Click(R.id.ly_reward)
    void click_ly_reward(){
        openActivity(MyRewardSumActivity_.class);
    }
    @Override
    public void onResume(){
        super.onResume();
        // This covers both a failed first load and a cache miss that produced nothing.
        if(mInfo == null){
            loadMyInfo(Url.MYINFORMATION);
        }
    }
    @Override
    public void onDestroy() {
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }
    public class RefreshReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("RefreshReceiver", "daole");
            // Only MSG_WHAT 1 carrying a Result is handled. On OK the profile is fetched again;
            // otherwise the error message is shown.
            int what = intent.getIntExtra("MSG_WHAT", 0);
            switch (what) {
                case 1:
                    if (!(intent.getSerializableExtra("RESULT") instanceof Result)) {
                        break;
                    }
                    Result res = (Result) intent.getSerializableExtra("RESULT");
                    if(res.OK()){
                        loadMyInfo(Url.MYINFORMATION);
                    }else{
                        showShortToast(res.getErrorMessage());
                    }
                    break;
            }

        }

    }
}
