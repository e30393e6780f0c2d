/*
 * Holds one article's full detail (author, publish time, title, body, link, comment count, two int
 * flags, source URL, location, images and video) as a mutable bean that can also pass between
 * Android components as a Parcel. A Parcel carries no field names, so writeToParcel and the Parcel
 * constructor must handle the fields in exactly the same order and with the same int, string or
 * list calls. CREATOR is how Android rebuilds an instance from that stream. A new field has to go
 * in at the same position in both methods, or every later field is read into the wrong place.
 */
package com.quararen.yum.laigao.bean;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * 文章详情
 */
public class NewsDetailModle extends BaseModle implements Parcelable {
	private static final long serialVersionUID = 1L;

	private int id;
	private int uid;
	private String username;
	private String userFace;
	private String ptime;
	private String title;
	private String body;
	/**
	 * Has no getter; it is only set and carried through the Parcel.
	 */
	private String link;
	private int comment_count;
	private int isOpen;
	private int isDashang;
	private String source_url;
	private String latitude;
	private String longitude;
	private String position;
	/**
	 * Written with writeTypedList and read back through ImageModle.CREATOR, so each element must
	 * be an ImageModle; a null list is written as a null marker and reads back as null.
	 */
	private List<ImageModle> imgList;
	private String video_path;
	private String viedeo_cover;
	private int video_id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getUserFace() {
		return userFace;
	}

	public void setUserFace(String userFace) {
		this.userFace = userFace;
	}

	public String getPtime() {
		return ptime;
	}

	public void setPtime(String ptime) {
		this.ptime = ptime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public int getComment_count() {
		return comment_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public int getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(int isOpen) {
		this.isOpen = isOpen;
	}

	public int getIsDashang() {
		return isDashang;
	}

	public void setIsDashang(int isDashang) {
		this.isDashang = isDashang;
	}

	public String getSource_url() {
		return source_url;
	}

	public void setSource_url(String source_url) {
		this.source_url = source_url;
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

	/**
	 * Empty constructor: ints start at 0 and the strings and image list at null until set.
	 */
	public NewsDetailModle() {
	}

	/**
	 * Reads ints, strings, the image list and then the video fields in the order writeToParcel
	 * writes them; skipping or swapping one read shifts every field after it.
	 */
	protected NewsDetailModle(Parcel in) {
		id = in.readInt();
		uid = in.readInt();
		username = in.readString();
		userFace = in.readString();
		ptime = in.readString();
		title = in.readString();
		body = in.readString();
		link = in.readString();
		comment_count = in.readInt();
		isOpen = in.readInt();
		isDashang = in.readInt();
		source_url = in.readString();
		latitude = in.readString();
		longitude = in.readString();
		position = in.readString();
		imgList = in.createTypedArrayList(ImageModle.CREATOR);
		video_path = in.readString();
		viedeo_cover = in.readString();
		video_id = in.readInt();
	}

	/**
	 * Returns 0 because no field holds a file descriptor or other special object.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The flags argument is not used; every field is written the same way whatever the flags are.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(uid);
		dest.writeString(username);
		dest.writeString(userFace);
		dest.writeString(ptime);
		dest.writeString(title);
		dest.writeString(body);
		dest.writeString(link);
		dest.writeInt(comment_count);
		dest.writeInt(isOpen);
		dest.writeInt(isDashang);
		dest.writeString(source_url);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(position);
		dest.writeTypedList(imgList);
		dest.writeString(video_path);
		dest.writeString(viedeo_cover);
		dest.writeInt(video_id);
	}

	/**
	 * Android looks this static field up by name when unmarshalling; createFromParcel delegates to
	 * the Parcel constructor and newArray only sizes arrays for typed-array reads.
	 */
	public static final Creator<NewsDetailModle> CREATOR = new Creator<NewsDetailModle>() {
		@Override
		public NewsDetailModle createFromParcel(Parcel in) {
			return new NewsDetailModle(in);
		}

		@Override
		public NewsDetailModle[] newArray(int size) {
			return new NewsDetailModle[size];
		}
	};
}
