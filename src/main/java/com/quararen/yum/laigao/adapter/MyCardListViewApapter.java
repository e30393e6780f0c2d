/*
 * Adapter for a list of bank cards that shows one row per card plus one trailing "add card" row,
 * so the count is always the number of cards plus one. Each card row shows a masked card number
 * and a background image, which is loaded through Universal Image Loader with one options object
 * that is built once and reused. The adapter keeps the list reference it is given, so clean,
 * addAll and setList act on the caller's list and not on a copy.
 */
package com.quararen.yum.laigao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.MyBankCard;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.List;

public class MyCardListViewApapter extends BaseAdapter {
	private List<MyBankCard> list;

	public List<MyBankCard> getList() {
		return list;
	}

	public void setList(List<MyBankCard> list) {
		this.list = list;
	}

	/**
	 * The list must be non-null and must support clear and addAll, because clean, addAll, getCount
	 * and getView all use it directly.
	 */
	public MyCardListViewApapter(Context context, List<MyBankCard> list) {
		super();
		this.mContext = context;
		this.list = list;
		
	}

	private Context mContext = null;

	private DisplayImageOptions options = null;

	/**
	 * Neither clean nor addAll calls notifyDataSetChanged, so the caller must do that to refresh
	 * the view.
	 */
	public void clean() {
		list.clear();
	}

	public void addAll(List<? extends MyBankCard> data) {
		list.addAll(data);
	}


	@Override
	public int getCount() {
		// The extra position is the "add card" row. For example, two cards give a count of 3, and
		// position 2 shows the add row.
		return list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The "add card" position has no backing card, so it returns null instead of indexing past
		// the end.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup rowView = null;
		// With an empty list the count is 1, so position 0 takes this branch and only the add row
		// is shown.
		if (list.size() == 0 || position >= list.size()) {// 添加卡片
			// A new row is inflated on every call and convertView is never reused, so the two row
			// layouts cannot be mixed up.
			rowView = (ViewGroup) LayoutInflater.from(mContext).inflate(
					R.layout.lv_item_myreward_carryshow_addcard, null);
		} else {
			rowView = (ViewGroup) LayoutInflater.from(mContext).inflate(
					R.layout.lv_item_myreward_carryshow_showcard, null);
			ImageView ivBj = (ImageView) rowView.findViewById(R.id.ivCardBj);
			TextView tvCardNumber = (TextView) rowView
					.findViewById(R.id.tvCardNumber);
			MyBankCard bc = list.get(position);
			tvCardNumber.setText(formatBankCradNumber(bc));

			ImageLoader.getInstance().displayImage(bc.getBgimageUrl(), ivBj,
					getListOptions());
		}
		return rowView;
	}

	/**
	 * Only the last four characters are kept. For example, "6222021234567890" becomes "**** ****
	 * **** 7890", and any number shorter than 4 characters gets the fixed full mask.
	 */
	private String formatBankCradNumber(MyBankCard bc) {
		String BankCradNumber = bc.getNumber();
		if (BankCradNumber.length() < 4) {
			return "**** **** **** **** ***";
		}
		return "**** **** **** "
				+ BankCradNumber
						.substring(BankCradNumber.length() - 4);
	}

	/**
	 * 卡片背景图片的显示选项
	 */
	public DisplayImageOptions getListOptions() {
		// The options are built on the first call and then shared by every row: memory and disk
		// caching are on, the post-processor returns the bitmap unchanged, and the image is
		// stretched exactly to the ImageView.
		if (options == null) {
			options = new DisplayImageOptions.Builder()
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
		return options;
	}

}
