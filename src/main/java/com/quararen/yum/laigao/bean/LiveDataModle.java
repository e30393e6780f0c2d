/*
 * Holds one posted item of a live session: author, text, times, location, images, and optional
 * video and sound. It travels as a Parcelable. writeToParcel writes the fields in a fixed
 * sequence, and the Parcel constructor reads them back in the same sequence, with images going
 * through ImageModle.CREATOR. The layout matches InterviewDataModle, keyed by liveId and without
 * the userType int.
 */
package com.quararen.yum.laigao.bean;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * 直播内容条目
 */
public class LiveDataModle extends BaseModle implements Parcelable {
	private static final long serialVersionUID = 1L;

	private int id;
	private int liveId;
	private int uid;
	private String username;
	private String portrait;
	private String content;
	/**
	 * flowers and add_time have setters only, so apart from the parcel they cannot be read back.
	 */
	private String flowers;
	private String add_time;
	private String datetime;
	/**
	 * Coordinates are kept as received Strings; parse them before doing any math.
	 */
	private String latitude;
	private String longitude;
	private String position;
	private List<ImageModle> imgList;
	private String video_path;
	private String viedeo_cover;
	private int video_id;
	private String sound_path;
	private String sound_length;
	private int sound_id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLiveId() {
		return liveId;
	}

	public void setLiveId(int liveId) {
		this.liveId = liveId;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setFlowers(String flowers) {
		this.flowers = flowers;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public List<ImageModle> getImgList() {
		return imgList;
	}

	public void setImgList(List<ImageModle> imgList) {
		this.imgList = imgList;
	}

	public String getVideo_path() {
		return video_path;
	}

	public void setVideo_path(String video_path) {
		this.video_path = video_path;
	}

	public String getViedeo_cover() {
		return viedeo_cover;
	}

	public void setViedeo_cover(String viedeo_cover) {
		this.viedeo_cover = viedeo_cover;
	}

	public int getVideo_id() {
		return video_id;
	}

	public void setVideo_id(int video_id) {
		this.video_id = video_id;
	}

	public String getSound_path() {
		return sound_path;
	}

	public void setSound_path(String sound_path) {
		this.sound_path = sound_path;
	}

	public String getSound_length() {
		return sound_length;
	}

	public void setSound_length(String sound_length) {
		this.sound_length = sound_length;
	}

	public int getSound_id() {
		return sound_id;
	}

	public void setSound_id(int sound_id) {
		this.sound_id = sound_id;
	}

	public LiveDataModle() {
	}

	/**
	 * Reads must follow writeToParcel field for field. A slot added to only one side shifts every
	 * later value and corrupts the object.
	 */
	protected LiveDataModle(Parcel in) {
		id = in.readInt();
		liveId = in.readInt();
		uid = in.readInt();
		username = in.readString();
		portrait = in.readString();
		// content comes right after portrait here, with no int between them as in
		// InterviewDataModle.
		content = in.readString();
		flowers = in.readString();
		add_time = in.readString();
		datetime = in.readString();
		latitude = in.readString();
		longitude = in.readString();
		position = in.readString();
		// A null list written by writeTypedList reads back as null; otherwise a new ArrayList is
		// built through ImageModle.CREATOR.
		imgList = in.createTypedArrayList(ImageModle.CREATOR);
		video_path = in.readString();
		viedeo_cover = in.readString();
		video_id = in.readInt();
		sound_path = in.readString();
		sound_length = in.readString();
		sound_id = in.readInt();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so this returns zero.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(liveId);
		dest.writeInt(uid);
		dest.writeString(username);
		dest.writeString(portrait);
		dest.writeString(content);
		dest.writeString(flowers);
		dest.writeString(add_time);
		dest.writeString(datetime);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(position);
		// Writes the element count and then each image, or only a marker when the list is null.
		dest.writeTypedList(imgList);
		dest.writeString(video_path);
		dest.writeString(viedeo_cover);
		dest.writeInt(video_id);
		dest.writeString(sound_path);
		dest.writeString(sound_length);
		dest.writeInt(sound_id);
	}

	/**
	 * Lets Parcel and Intent extras rebuild single instances and arrays.
	 */
	public static final Creator<LiveDataModle> CREATOR = new Creator<LiveDataModle>() {
		@Override
		public LiveDataModle createFromParcel(Parcel in) {
			return new LiveDataModle(in);
		}

		@Override
		public LiveDataModle[] newArray(int size) {
			return new LiveDataModle[size];
		}
	};
}
