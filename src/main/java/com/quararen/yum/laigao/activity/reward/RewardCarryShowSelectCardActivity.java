/*
 * Lists the logged-in user's bank cards for a withdrawal, reading them from a per-user cache file
 * or from the server. From the list the user picks a card to go on to amount entry, taps the last
 * row to add a card, or long-presses a card to delete it. loadBankCrad runs off the UI thread and
 * replaces cardList, then updateToUI pushes that list into the adapter on the UI thread. A delete,
 * a successful add and a network-change callback all reload with isRefresh true, so the cache read
 * is skipped and the cache is rewritten.
 */
package com.quararen.yum.laigao.activity.reward;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.adapter.MyCardListViewApapter;
import com.quararen.yum.laigao.bean.MyBankCard;
import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.json.MyBankCardListJson;
import com.quararen.yum.laigao.http.json.ResultJson;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.view.dialog.EnterOrEscDialog;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.message.BasicNameValuePair;

/** 我的钱包——提现——选择银行卡 */
@EActivity(R.layout.activity_myreward_carryshow_selectcard)
public class RewardCarryShowSelectCardActivity extends RewardBaseActivity{

	@ViewById(R.id.title)
	protected TextView tvTitle;
	@ViewById(R.id.back)
	protected TextView tvBack;
	@ViewById(R.id.myreward_carryshow_selectcard_lvCardList)
	protected ListView lvMyCard;
	/**
	 * Reassigned, not edited in place, by each load on the background thread; the adapter is
	 * refilled from it only through updateToUI.
	 */
	private List<MyBankCard> cardList = new ArrayList<MyBankCard>();
	private MyCardListViewApapter cardListViewApapter = null;
	/**
	 * Built on the first long-press and reused afterwards; only its click listener changes between
	 * presses.
	 */
	private EnterOrEscDialog enterOrEscDialog = null;
	
	@AfterViews
	protected void initListView(){
		tvTitle.setText(R.string.myreward_carryshow_title);
		cardListViewApapter = new MyCardListViewApapter(this, cardList);
		lvMyCard.setAdapter(cardListViewApapter);
		// Passing false lets an existing cache entry fill the list without any request.
		loadBankCrad(false);
	}
	
	/**
	 * Runs on the UI thread because the background loads call it and it touches the adapter.
	 */
	@UiThread
	protected void updateToUI(){
		cardListViewApapter.clean();
		cardListViewApapter.addAll(cardList);
		cardListViewApapter.notifyDataSetChanged();
	}
	
	@Background
	protected void loadBankCrad(boolean isRefresh){
		// With isRefresh false the cache is tried first; true goes straight to the server.
		if(!isRefresh){
			//根据用户ID得到缓存文件名
			String cacheFileName = "user_bankcard_info_" + App.instance().getLoginUid(); 
			// When the cache entry exists it is shown and no request is made, so only the refresh
			// paths replace it with server data.
			if(App.instance().isExistDataCache(cacheFileName,-1)){
				//得到缓存中的数据
				cardList = (List<MyBankCard>) App.instance().readObject(cacheFileName);
				updateToUI();
				return ;
			}
		}
		//创建请求参数值集合
		BasicNameValuePair uid = new BasicNameValuePair("uid", String.valueOf(App.instance().getLoginUid()));
		// On success the parsed list is saved under the same per-user file name read above, so the
		// next non-refresh load shows it.
		try {
			//请求我的银行卡列表数据接口
			String jsonResult = HttpUtil.getByHttpClient(this, Url.MY_BANKCARD_LIST, uid);
			//解析json数据
			cardList = MyBankCardListJson.instance(this).readMyBankCardListModles(jsonResult);
			//保存缓存至本地
			App.instance().saveObject((ArrayList<MyBankCard>)cardList, "user_bankcard_info_" + App.instance().getLoginUid());
			//更新数据到UI
			updateToUI();
		} catch (Exception e) {
			e.printStackTrace();
			// Still refreshes the adapter, which then shows whatever cardList already held (a
			// cached or earlier list, or empty).
			updateToUI();		//更新UI
			//判断网络连接状况
			if(!hasNetWork()){										//网络未连接
				Toast("网络未连接，请检查网络设置！");				//网络未连接提示
			}else{													//网络链接异常
				Toast("网络异常，请检查网络设置！"); 				//网络异常提示
			}
			return ;
		} 
	}
	
	/**
	 * Posts the user id and the card id; only an errorCode of 1 counts as deleted, and it then
	 * refetches with isRefresh true so the cache cannot bring the card back.
	 */
	@Background
	protected void delBankCard(MyBankCard bankCard){
		BasicNameValuePair uid = new BasicNameValuePair("uid", String.valueOf(App.instance().getLoginUid()));
		BasicNameValuePair id = new BasicNameValuePair("id", String.valueOf(bankCard.getId()));
		try {
			String result = HttpUtil.postByHttpClient(this, Url.DEL_BANKCARD, uid, id);
			Result res = ResultJson.instance(this).readJsonResultModles(result);
			if(res.getErrorCode() == 1){
				Toast("银行卡删除成功！");
				loadBankCrad(true);
			}else{
				Toast(res.getErrorMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(!hasNetWork()){										//网络未连接
				Toast("网络未连接，请检查网络设置！");				//网络未连接提示
			}else{													//网络链接异常
				Toast("网络异常，请检查网络设置！"); 				//网络异常提示
			}
			return ;
		} 
	}
	
	/**
	 * The last position is the add-card row; 363601 must match the request code checked in
	 * onActivityResult.
	 */
	@ItemClick(R.id.myreward_carryshow_selectcard_lvCardList)
	protected void onItemClick(int position){
		//银行卡列表
		if(position == cardListViewApapter.getCount() - 1){
			//添加银行卡
			openActivityForResult(AddBankCardActivity_.class, 363601);
		}else{
			// Positions below the last row index cardList directly; these four keys are the ones
			// RewardInputSumActivity reads back in onCreate.
			MyBankCard myBankCard = cardList.get(position);
			Bundle bundle = new Bundle();
			bundle.putInt("id", myBankCard.getId());
			bundle.putInt("bank_type", myBankCard.getBank_type());
			bundle.putString("bank_name", myBankCard.getBank_name());
			bundle.putString("number", myBankCard.getNumber());
			//输入要提现的金额
			openActivity(RewardInputSumActivity_.class, bundle,100);
		}
	}
	
	@ItemLongClick(R.id.myreward_carryshow_selectcard_lvCardList)
	protected void onItemLongClick(int position){
		// The add-card row has no card and cannot be deleted.
		if(position == cardListViewApapter.getCount() - 1){ return ;}
		if(enterOrEscDialog == null){
			enterOrEscDialog = new EnterOrEscDialog(RewardCarryShowSelectCardActivity.this);
			enterOrEscDialog.setDialogTitleMsg("确定要删除吗？");
		}
		//每次长按都重新绑定当前位置
		enterOrEscDialog.setOnEnterOrEscClickListener(new EnterOrEscDialog.OnEnterOrEscClickListener() {
			@Override
			public void onEscClick() { }
			
			@Override
			public void onEnterClick() {
				// The card is looked up when Enter is pressed, using the position of the
				// long-press that opened the dialog.
				delBankCard(cardList.get(position));
			}
		});
		enterOrEscDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is refetched only when the add screen returns AddBankCardActivity.REQUEST_CODE
		// with isAddCardSuccess true; a cancel or missing extras leave it unchanged.
		if(requestCode == 363601
				&& resultCode == AddBankCardActivity.REQUEST_CODE){
			if(data != null){
				Bundle bundle = data.getExtras();
				if(bundle != null){
					if(bundle.getBoolean("isAddCardSuccess")){
						loadBankCrad(true);
					}
				}
			}
		}
	}

	/**
	 * Regaining a Wi-Fi or mobile connection refetches from the server, skipping the cache.
	 */
	@Override
	public void onWifi() {
		super.onWifi();
		loadBankCrad(true);
	}
	
	@Override
	public void onMobile() {
		super.onMobile();
		loadBankCrad(true);
	}
	
	@Click(R.id.back)
	protected void click_back(){
		finish();
	}
	
	@UiThread
	protected void Toast(String msg){
		android.widget.Toast.makeText(this, msg, android.widget.Toast.LENGTH_SHORT).show();
	}
}
