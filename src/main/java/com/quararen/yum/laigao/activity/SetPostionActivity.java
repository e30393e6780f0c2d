/*
 * Lets the user pick a place on a map and returns it to the caller. The place passed in the intent
 * is geocoded to center the map. After that, each time the user finishes moving the map, the
 * center is reverse-geocoded, and the city, district, street name and coordinates are replaced
 * with the result. The done button returns whatever these fields hold at that moment.
 */
package com.quararen.yum.laigao.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.quararen.yum.laigao.R;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_postion)
public class SetPostionActivity extends BaseActivity implements
		OnGetGeoCoderResultListener {

	@ViewById(R.id.title)
	protected TextView mTitle;
	@ViewById(R.id.btnDone)
	protected TextView mBtnDone;

	@ViewById(R.id.bmapView)
	protected MapView mMapView;
	@ViewById(R.id.my_position)
	protected TextView mPostion;

	/**
	 * Map controller taken from mMapView in initView; it is null until then.
	 */
	BaiduMap mBaiduMap;
	/**
	 * A single GeoCoder serves both the forward lookup at start and every reverse lookup; this
	 * activity receives the results of both.
	 */
	GeoCoder mSearch = null;
	/**
	 * Coordinates returned on done; whichever successful lookup ran last sets them, and they stay
	 * 0 until one succeeds.
	 */
	private double latitude;
	private double longitude;
	
	/**
	 * Place parts returned on done; only a successful reverse lookup fills them, and the initial
	 * place from the intent does not.
	 */
	private String mStrName = "";
	private String mStrCity = "";
	private String mStrDistrict = "";
	
	private static final String TAG = SetPostionActivity.class.getSimpleName();

	@AfterInject
	public void init() {
	}

	@AfterViews
	public void initView() {
		mTitle.setText("设置位置");
		mBtnDone.setVisibility(View.VISIBLE);
		mBaiduMap = mMapView.getMap();
		// Starts the map at zoom level 15.
		MapStatus mapStatus = new MapStatus.Builder().zoom(15).build();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));

		// Needs non-null extras carrying the name, city and district; the label joins them with no
		// separator, city first.
		String name = getIntent().getExtras().getString("name");
		String city = getIntent().getExtras().getString("city");
		String district = getIntent().getExtras().getString("district");
		mPostion.setText(city + district + name);

		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		// 正地理编码，按城市及区县加名称查找
		mSearch.geocode(new GeoCodeOption().city(city).address(
				district + name));
		// Each finished pan or zoom starts a reverse lookup of the new center; from the start of a
		// move until the result arrives, the label shows a waiting text.
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			/**
			 * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
			 * 
			 * @param status
			 *            地图状态改变开始时的地图状态
			 */
			public void onMapStatusChangeStart(MapStatus status) {
				mPostion.setText("正在获取位置信息");
			}

			/**
			 * 地图状态变化中
			 * @param status
			 *            当前地图状态
			 */
			public void onMapStatusChange(MapStatus status) {
			}

			/**
			 * 地图状态改变结束
			 * 
			 * @param status
			 *            地图状态改变结束后的地图状态
			 */
			public void onMapStatusChangeFinish(MapStatus status) {
				LatLng ptCenter = mBaiduMap.getMapStatus().target;
				// 反地理编码，获取地图中心的位置描述
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));

			}
		});
	}

	/**
	 * Each lifecycle call is passed on to the map view, because the map view needs the same calls
	 * as the activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	/**
	 * 同时调用 MapView 的 onResume 方法
	 */
	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	
	/**
	 * 正地理编码（由地址转换为经纬度）
	 */
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A failed forward lookup leaves the map where it is and the coordinates unchanged.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(result
				.getLocation());
		mBaiduMap.animateMapStatus(u);
		latitude = result.getLocation().latitude;
		longitude = result.getLocation().longitude;
	}

	/**
	 * 反地理编码（根据经纬度获取位置描述）
	 */
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			// A failed reverse lookup keeps the previous place fields, so done would still return
			// the last successful place.
			Toast.makeText(SetPostionActivity.this, "抱歉，未能找到结果",
					Toast.LENGTH_LONG).show();
			return;
		}
		mBaiduMap.clear();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
				.getLocation()));
		
		// The name joins street and street number with no separator, so street "X" with number
		// "12" gives "X12".
		mStrName = result.getAddressDetail().street
				+ result.getAddressDetail().streetNumber;
		mStrCity = result.getAddressDetail().city;
		mStrDistrict = result.getAddressDetail().district;
		
		latitude = result.getLocation().latitude;
		longitude = result.getLocation().longitude;
		
		mPostion
				.setText(mStrCity + mStrDistrict + mStrName);		
	}
	
	@Click(R.id.btnDone)
	void clickDone() {
		Intent intent = new Intent();
		intent.putExtra("city", mStrCity);
		intent.putExtra("district", mStrDistrict);
		intent.putExtra("name", mStrName);

		intent.putExtra("latitude", latitude);
		intent.putExtra("longitude", longitude);

		// Result code 1001 is used rather than RESULT_OK, so the caller must check for this value.
		setResult(1001, intent);
		finish();		
	}
}
