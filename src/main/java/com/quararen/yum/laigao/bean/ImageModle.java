/*
 * Carries one image through a Parcel. writeToParcel writes id, path and desc, and the Parcel
 * constructor reads them back in that same order.
 */
package com.quararen.yum.laigao.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片：服务器id为空时表示尚未上传的本地图片
 */
public class ImageModle extends BaseModle implements Parcelable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String path;
	private String desc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public ImageModle() {
	}

	protected ImageModle(Parcel in) {
		// This order must match writeToParcel exactly. A null written by writeString reads back as
		// null.
		id = in.readString();
		path = in.readString();
		desc = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(path);
		dest.writeString(desc);
	}

	/**
	 * Rebuilds instances for the platform. The typed image lists in InterviewDataModle and
	 * LiveDataModle are restored through it.
	 */
	public static final Creator<ImageModle> CREATOR = new Creator<ImageModle>() {
		@Override
		public ImageModle createFromParcel(Parcel in) {
			return new ImageModle(in);
		}

		@Override
		public ImageModle[] newArray(int size) {
			return new ImageModle[size];
		}
	};
}
