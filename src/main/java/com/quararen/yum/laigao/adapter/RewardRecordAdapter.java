/*
 * Lists reward records newest-group-first and shows a year-month header above the first record of
 * each month. add and addAll append to the caller's list and then re-sort the whole list by
 * MyrewardRecord.compareTo. getView compares each record with the one above it to decide whether
 * the header is shown. The inner RView fills a freshly inflated row with the type name, a
 * month-day time stamp, a signed amount in 元 and the group label.
 */
package com.quararen.yum.laigao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.bean.MyrewardRecord;
import com.quararen.yum.laigao.utils.FormatRewardUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RewardRecordAdapter extends BaseAdapter {
	private List<MyrewardRecord> data = null;
	private Context context = null;

	public RewardRecordAdapter(Context context, List<MyrewardRecord> data) {
		this.context = context;
		this.data = data;
	}

	/**
	 * Every add re-sorts the whole list, which costs roughly n² comparisons. The list passed to
	 * the constructor must be non-null and must allow adding and removing.
	 */
	public void add(MyrewardRecord data) {
		this.data.add(data);
		dataSort();
	}

	public void addAll(List<MyrewardRecord> data) {
		this.data.addAll(data);
		dataSort();
	}

	/**
	 * 清空所有数据
	 */
	public void clean() {
		// Clears the shared list without calling notifyDataSetChanged, so the caller must refresh
		// the view.
		this.data.clear();
	};

	@Override
	public int getCount() {

		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * 排序<br>
	 * 冒泡排序
	 */
	protected void dataSort() {
		// The bubble sort always runs n-1 full passes with no early exit. A pair is swapped when
		// element j compares lower than element j+1, so records end up in descending compareTo
		// order.
		for (int i = 0; i < this.data.size() - 1; i++) {
			for (int j = 0; j < this.data.size() - 1; j++) {
				if (this.data.get(j).compareTo(this.data.get(j + 1)) < 0) {
					// The swap is done by removing and re-inserting. For example, with [A,B]:
					// remove index 1 gives [A], inserting A at 1 gives [A,A], removing index 0
					// gives [A], and inserting B at 0 gives [B,A].
					MyrewardRecord tmp = this.data.get(j + 1);
					this.data.remove(j + 1);
					this.data.add(j + 1, this.data.get(j));
					this.data.remove(j);
					this.data.add(j, tmp);
				}
			}
		}
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		// A new row is inflated on every call, so the header visibility set below cannot leak into
		// a reused row.
		rowView = (LinearLayout) LayoutInflater.from(this.context).inflate(
				R.layout.lv_myreward_record_item, null);
		RView rView = new RView(rowView,
				(MyrewardRecord) this.getItem(position));

		// The first row has no previous record, so isNewGroup returns true and the first row
		// always shows a header.
		MyrewardRecord laster = null;
		if (position != 0) {
			laster = (MyrewardRecord) this.getItem(position - 1);
		}

		if (rView.isNewGroup((MyrewardRecord) this.getItem(position), laster)) {
			rView.tvGroupName = (TextView) rowView
					.findViewById(R.id.tvGroupName);

			// The header is only made visible here. Rows in the same month as the row above keep
			// the visibility set in the layout.
			rView.tvGroupName.setVisibility(View.VISIBLE);
		}
		return rowView;
	}

	private class RView {
		public TextView tvTypeName;
		public TextView tvDayAndTime;
		public TextView tvSum;
		public TextView tvGroupName;

		/**
		 * All text is bound in the constructor, so the record must have a non-null type and time.
		 */
		public RView(View view, MyrewardRecord data) {

			this.tvTypeName = (TextView) view.findViewById(R.id.tvTypeName);
			this.tvDayAndTime = (TextView) view.findViewById(R.id.tvDayAndTime);
			this.tvSum = (TextView) view.findViewById(R.id.tvSum);
			this.tvGroupName = (TextView) view.findViewById(R.id.tvGroupName);

			this.tvTypeName.setText(data.getType().getName());
			Date date = data.getPtime();
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH) + 1;
			int day = c.get(Calendar.DAY_OF_MONTH);
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int Menute = c.get(Calendar.MINUTE);
			// Month, day, hour and minute are padded to two digits. For example, March 5 at 9:07
			// gives "03-05 09:07".
			this.tvDayAndTime.setText(new StringBuilder()
					.append(month > 9 ? month : "0" + month).append("-")
					.append(day > 9 ? day : "0" + day).append(" ")
					.append(hour > 9 ? hour : "0" + hour).append(":")
					.append(Menute > 9 ? Menute : "0" + Menute).toString());

			// Negative amounts are shown as formatReward returns them, while zero and positive
			// amounts get a leading "+", such as "+" followed by formatReward(12.5) and "元".
			if (data.getMoney() < 0.0f) {
				this.tvSum.setText(FormatRewardUtil.formatReward(data
						.getMoney())
						+ "元");
			} else {
				this.tvSum.setText("+"
						+ FormatRewardUtil.formatReward(data.getMoney()) + "元");
			}
			// The group label is the four-digit year with 年, then the two-digit month with 月; for
			// example, month 3 gives "03月".
			this.tvGroupName.setText(new StringBuilder().append(year).append("年")
					.append(month > 9 ? month : "0" + month).append("月")
					.toString());
		}

		/**
		 * Returns false only when both records fall in the same calendar year and month in the
		 * default time zone. A null previous record always counts as a new group.
		 */
		private boolean isNewGroup(MyrewardRecord nowData,
				MyrewardRecord laster) {
			if (laster != null) {
				Calendar c = Calendar.getInstance();
				c.setTime(nowData.getPtime());
				int nowyear = c.get(Calendar.YEAR);
				int nowmonth = c.get(Calendar.MONTH) + 1;

				c.setTime(laster.getPtime());
				int lasteryear = c.get(Calendar.YEAR);
				int lastermonth = c.get(Calendar.MONTH) + 1;

				if (nowyear == lasteryear && lastermonth == nowmonth) {
					return false;
				} else {
					return true;
				}
			}
			return true;
		}
	}

}
