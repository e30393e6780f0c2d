/*
 * Describes one live session: owner, title, description, a thumbnail and a long image with their
 * ids, shop and goods links, video and iframe URLs, online and offline times, an open flag, a type
 * and an xb pair. goodsId and type are the two codes a caller checks to tell kinds of live apart.
 * Nothing here checks them against each other.
 */
package com.quararen.yum.laigao.bean;

/**
 * 直播
 */
public class LiveModle extends BaseModle {
	private static final long serialVersionUID = 1L;

	private int id;
	private int uid;
	private String title;
	private String desc;
	private String thumb;
	private String longImg;
	/**
	 * ptime and iframe_url have setters but no getters in this class.
	 */
	private String ptime;
	private int thumb_id;
	private int longimg_id;
	private int shopId;
	/**
	 * 大于0时为代言直播
	 */
	private int goodsId;
	private String goodsName;
	private String video_url;
	private String iframe_url;
	/**
	 * Online and offline times stay as received Strings and must be parsed before comparing them.
	 */
	private String onlinetime;
	private String offlinetime;
	private int isOpen;
	/**
	 * 1 学习直播
	 */
	private int type;
	/**
	 * xb is a boolean and xb_status an int. They are set independently, and nothing here ties one
	 * to the other.
	 */
	private boolean xb;
	private int xb_status;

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getLongImg() {
		return longImg;
	}

	public void setLongImg(String longImg) {
		this.longImg = longImg;
	}

	public void setPtime(String ptime) {
		this.ptime = ptime;
	}

	public int getThumb_id() {
		return thumb_id;
	}

	public void setThumb_id(int thumb_id) {
		this.thumb_id = thumb_id;
	}

	public int getLongimg_id() {
		return longimg_id;
	}

	public void setLongimg_id(int longimg_id) {
		this.longimg_id = longimg_id;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public int getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public void setIframe_url(String iframe_url) {
		this.iframe_url = iframe_url;
	}

	public String getOnlinetime() {
		return onlinetime;
	}

	public void setOnlinetime(String onlinetime) {
		this.onlinetime = onlinetime;
	}

	public String getOfflinetime() {
		return offlinetime;
	}

	public void setOfflinetime(String offlinetime) {
		this.offlinetime = offlinetime;
	}

	public int getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(int isOpen) {
		this.isOpen = isOpen;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isXb() {
		return xb;
	}

	public void setXb(boolean xb) {
		this.xb = xb;
	}

	public int getXb_status() {
		return xb_status;
	}

	public void setXb_status(int xb_status) {
		this.xb_status = xb_status;
	}
}
