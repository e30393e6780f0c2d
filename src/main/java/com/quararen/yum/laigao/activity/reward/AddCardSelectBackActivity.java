/*
 * Shows the list of banks the user can pick and returns the chosen one to the caller. initData
 * builds a SimpleAdapter over the shared data list of icon and name maps. getBankMsgList then
 * loads the banks on a background thread, either from the per-user cache when offline or from the
 * server, which also refreshes that cache. updateUI copies bankCardList into data on the UI
 * thread, and a tap sends bank_id, bank_name and a fixed card class back to AddBankCardActivity.
 * Wifi or mobile connectivity callbacks reload the list from the server.
 */
package com.quararen.yum.laigao.activity.reward;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.BankCard;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.BankCardListJson;
import com.quararen.yum.laigao.http.Url;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.message.BasicNameValuePair;

/**
 * Activity 根据银行类型选择银行
 */
// 资源文件
@EActivity(R.layout.activity_myreward_selectback)
public class AddCardSelectBackActivity extends RewardBaseActivity {
	//请求码
	public static final int REQUEST_CODE=10000000;

	// region title
	@ViewById(R.id.title)
	protected TextView tvTitle;

	@ViewById(R.id.back)
	protected TextView tvBack;
	// endregion

	@ViewById(R.id.myreward_selectback_lvbackList)
	protected ListView lvbackList;
	/**
	 * Map list backing the adapter; updateUI rebuilds it in the same order as bankCardList, so a
	 * list position indexes both.
	 */
	private SimpleAdapter adapter = null;
	private List<Map<String, String>> data = null;//数据
	private List<BankCard> bankCardList=null;//银行列表

	private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes bankCardList directly, which relies on data having been built
			// from it in order.
			BankCard bankCard=bankCardList.get(position);
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			bundle.putInt("bank_id",bankCard.getId());
			bundle.putString("bank_name",bankCard.getName());
			bundle.putString("bank_cardclass","储蓄卡");
			intent.putExtras(bundle);
			// REQUEST_CODE is sent as the result code, which AddBankCardActivity checks together
			// with its request code.
			setResult(REQUEST_CODE,intent);
			finish();
		}
	};

	@AfterViews
	protected void initData() {
		//标题
		tvTitle.setText(R.string.myreward_selectback_title);
		data = new ArrayList();
		adapter = new SimpleAdapter(this, data, R.layout.lv_item_myreward_select_back,
				new String[] { "BankIcon", "BankName"},
				new int[] {R.id.myreward_selectback_item_ivBackIcon,R.id.myreward_selectback_item_tvBackName });
		// Image views get the icon URL loaded through ImageLoader; returning false for other views
		// lets SimpleAdapter set the bank name text itself.
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			//绑定图片
			public boolean setViewValue(View view, Object data,
										String textRepresentation) {
				if (view instanceof ImageView) {
					ImageView iv = (ImageView) view;
					 ImageLoader.getInstance()
					 .displayImage(data.toString(),iv,options);
					return true;
				} else
					return false;
			}
		});
		lvbackList.setAdapter(adapter);
		lvbackList.setOnItemClickListener(onItemClickListener);
		//是否成功获取银行卡列表信息
		if (hasNetWork()){
			getBankMsgList(true);
		}else{
			getBankMsgList(false);
			Toast("无网络连接！");
		}
	}

	/**
	 * 获得银行列表
	 * @param fromServer 为true时从服务器重新获取
     */
	@Background
	protected void getBankMsgList(boolean fromServer){
		//无网络，尝试从缓存中获取
		if(!fromServer&& App.instance().isExistDataCache("bank_list_info_"+App.instance().getLoginUid(),-1)){
			bankCardList=(List<BankCard>)App.instance().readObject("bank_list_info_"+App.instance().getLoginUid());
			//更新UI
			updateUI(true);
		//从远程服务器获取
		}else {
			// 提交数据，返回处理结果集
			BasicNameValuePair _uid=new BasicNameValuePair("uid",String.valueOf(App.instance().getLoginUid())); //用户的唯一编号
			try {
				String json=HttpUtil.getByHttpClient(this,Url.BANKCARD_LIST,_uid);
				bankCardList= BankCardListJson.instance(this).readBankCardListModles(json);
				//缓存
				App.instance().saveObject((ArrayList) bankCardList,"bank_list_info_"+App.instance().getLoginUid());
				//更新UI
				updateUI(true);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, network or parsing, shows the error toast and leaves the list
				// already shown untouched.
				updateUI(false);
			}
		}
	}

	@Click(R.id.back)
	protected void back_click(){
		finish();
	}

	/**
	 * 更新UI
	 *
	 * @param updateSuccess 更新是否成功
     */
	@UiThread
	protected void updateUI(boolean updateSuccess){
		// Closes the wait dialog that onWifi and onMobile open before reloading.
		hideWaitDialog();
		if(!updateSuccess){
			Toast.makeText(this,"网络异常，获取数据失败！", Toast.LENGTH_SHORT).show();
		}else{
			data.clear();
			// Copies each bank into a map keyed BankIcon and BankName, matching the from array
			// given to the adapter.
			int currentNum=0,maxNum=bankCardList.size();
			while(currentNum<maxNum){
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("BankIcon", bankCardList.get(currentNum).getIcon());
				item.put("BankName", bankCardList.get(currentNum).getName());
				data.add(item);
				currentNum++;
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onWifi() {
		super.onWifi();
		// Regaining a connection refetches from the server, replacing any cached list shown while
		// offline.
		showWaitDialog();
		getBankMsgList(true);
	}

	@Override
	public void onMobile() {
		super.onMobile();
		showWaitDialog();
		getBankMsgList(true);
	}

	@UiThread
	protected void Toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Icons are cached in memory and on disk and decoded with EXACTLY_STRETCHED scaling; the
	 * processor returns each bitmap unchanged.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.postProcessor(new BitmapProcessor() {

				@Override
				public Bitmap process(Bitmap bmp) {
					return bmp;
				}
			})
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.displayer(new SimpleBitmapDisplayer()).build();
}
