/*
 * Serializable bean for one earnings record: an amount, a message, a direction, a related id, a
 * creation time and a RecordTypeEnum category. compareTo orders records by the calendar year and
 * month of ptime alone, so records in the same month compare as equal. ptime defaults to
 * construction time and money to zero.
 */
package com.quararen.yum.laigao.bean;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * 我的收益记录
 */
public class MyrewardRecord extends BaseModle implements Comparable<MyrewardRecord> {
	private static final long serialVersionUID = 1L;
	private long id;
	private long uid;
	private String message;
	private float money = 0.00f;
	private long direction;
	private RecordTypeEnum type;
	/**
	 * Defaults to the moment of construction, so a record never given setPtime still sorts by the
	 * month it was created.
	 */
	private Date ptime = new Date(System.currentTimeMillis());
	private long relate_id;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public SimpleDateFormat getSdf() {
		return sdf;
	}

	public long getId() {
		return id;
	}

	public long getUid() {
		return uid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public float getMoney() {
		return money;
	}

	public void setMoney(float money) {
		this.money = money;
	}

	public RecordTypeEnum getType() {
		return type;
	}

	public void setType(RecordTypeEnum type) {
		this.type = type;
	}

	public Date getPtime() {
		return ptime;
	}

	public void setPtime(Date ptime) {
		this.ptime = ptime;
	}

	/**
	 * 收益记录类型
	 */
	public enum RecordTypeEnum {

		/**
		 * Each constant pairs a numeric code with a display label; NULL has code 0 and an empty
		 * label.
		 */
		NULL(0, ""), DH(1, "兑换"), WZDS(2, "文章打赏"), TX(3, "提现"), SPZBDL(4, "商品直播得利"), GFSD(5,
				"稿费所得"), ZBDS(6, "直播打赏");
		private int value = 0;
		private String name = "";

		private RecordTypeEnum(int value, String name) {
			this.value = value;
			this.name = name;
		}

		public int getValue() {
			return value;
		}

		public String getName() {
			return name;
		}
	}

	public void setSdf(SimpleDateFormat sdf) {
		this.sdf = sdf;
	}

	/*
	 * 关联Id
	 */
	public long getRelate_id() {
		return relate_id;
	}

	public void setRelate_id(long relate_id) {
		this.relate_id = relate_id;
	}

	public long getDirection() {
		return direction;
	}

	public void setDirection(long direction) {
		this.direction = direction;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	@Override
	public int compareTo(MyrewardRecord another) {
		// One Calendar in the default time zone is reused for both dates; each setTime replaces
		// the previous reading.
		Calendar c = Calendar.getInstance();
		c.setTime(this.getPtime());
		int y1 = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so adding one gives 1 to 12; the shift cancels out in
		// m1 - m2.
		int m1 = c.get(Calendar.MONTH) + 1;

		c.setTime(another.getPtime());
		int y2 = c.get(Calendar.YEAR);
		int m2 = c.get(Calendar.MONTH) + 1;
		// With equal years, months 3 and 1 give 2, so this record sorts after the other. With
		// different years the month is ignored: this in month 1 against the other in month 12 of
		// the year before gives 1.
		if ( (y1 == y2 && m2 == m1)) {
			return 0;
		} else if (y1 == y2 && m1 != m2 ) {
			return m1 - m2;
		}else {
			return y1 - y2;
		}
	}
}
