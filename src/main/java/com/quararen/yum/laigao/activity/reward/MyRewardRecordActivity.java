/*
 * Shows the logged-in user's exchange records in a list, with a placeholder when there are none. A
 * background load fetches from the server when refreshing or when no cached copy exists; otherwise
 * it reads the list cached under a key that includes the user id. Results reach the list and the
 * placeholder through UI-thread methods. When a Wi-Fi or mobile connection becomes available, the
 * list is fetched again.
 */
package com.quararen.yum.laigao.activity.reward;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.adapter.RewardRecordAdapter;
import com.quararen.yum.laigao.bean.MyrewardRecord;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.MyrewardRecordListJson;
import com.quararen.yum.laigao.http.Url;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.message.BasicNameValuePair;

/**
 * 兑换记录界面
 */
@EActivity(R.layout.activity_myreward_record)
public class MyRewardRecordActivity extends RewardBaseActivity {

    @ViewById(R.id.title)
    protected TextView tvTitle;

    @ViewById(R.id.back)
    protected TextView tvBack;

    @ViewById
    protected ListView lvRecord;

    @ViewById
    protected TextView tvNotRecord;

    private RewardRecordAdapter recordAdapter = null;

    @SuppressLint("SimpleDateFormat")
    @AfterViews
    protected void initUI() {
        tvTitle.setText(R.string.myreward_record_title);

        // Starts with an empty list; updateData replaces the contents on each load.
        recordAdapter = new RewardRecordAdapter(this, new ArrayList<MyrewardRecord>());
        lvRecord.setAdapter(recordAdapter);

        // Offline it asks for the cache. If no cache entry exists, loadRecord still falls through
        // to a server request.
        if(hasNetWork()){
            loadRecord(true);
        }else {
            loadRecord(false);
            Toast("无网络连接！");
        }
    }

    @Background
    protected void loadRecord(boolean isRefresh) {

        if (isRefresh || !App.instance().isExistDataCache("RewardRecord_list_info_" + App.instance().getLoginUid(), -1)) {
            BasicNameValuePair params = new BasicNameValuePair("uid", String.valueOf(App.instance().getLoginUid()));
            try {
                String result = HttpUtil.getByHttpClient(this,Url.REWARD_RECORD,params);
                Log.d("result",result);
                List<MyrewardRecord> records = MyrewardRecordListJson.instance(this).readMyrewardRecordListModles(result);
                // A non-empty result is cached and shown. A null or empty result shows the
                // placeholder and leaves any earlier cache entry in place.
                if(records!=null&&records.size()>0){
                    App.instance().saveObject((ArrayList<MyrewardRecord>)records, "RewardRecord_list_info_"+App.instance().getLoginUid());
                    updateViewState(false);
                    updateData(records);
                }else {
                    updateViewState(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the list keeps whatever it showed before.
                Toast("记录查询失败！");
            }
        }else {
            // The cache returns an untyped object, so the list cast is unchecked.
            @SuppressWarnings("unchecked")
            List<MyrewardRecord> records = (List<MyrewardRecord>) App.instance().readObject("RewardRecord_list_info_"+App.instance().getLoginUid());
            if(records!=null&&records.size()>0){
                updateViewState(false);
                // Cached data takes the same show-or-placeholder path as fresh data.
                updateData(records);
            }else {
                updateViewState(true);
            }
        }
    }

    @UiThread
    protected void updateViewState(boolean isEmpty){
        if(isEmpty){
            tvNotRecord.setVisibility(View.VISIBLE);
            lvRecord.setVisibility(View.GONE);
        }else {
            tvNotRecord.setVisibility(View.GONE);
            lvRecord.setVisibility(View.VISIBLE);
        }
    }

    @UiThread
    protected void Toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @UiThread
    protected void updateData(List<MyrewardRecord> records) {
        // Clears first, so repeated loads replace the rows instead of appending to them.
        recordAdapter.clean();
        recordAdapter.addAll(records);
        recordAdapter.notifyDataSetChanged();
    }

    @Click(R.id.back)
    protected void back_click() {
        finish();
    }
    
	/**
	 * The connectivity callbacks from the base class force a refresh once a network is available.
	 */
	@Override
	public void onWifi() {
		super.onWifi();
		loadRecord(true);
	}
	@Override
	public void onMobile() {
		super.onMobile();
		loadRecord(true);
	}
}
