/*
 * Describes one product: goods and shop ids, name, description, sales count, images and a type.
 * price is kept as the String received, so it must be parsed before any arithmetic. type has a
 * setter but no getter.
 */
package com.quararen.yum.laigao.bean;

import java.util.List;

/**
 * 商品
 */
public class GoodsModle extends BaseModle {
	private static final long serialVersionUID = 1L;

	private int goodsId;
	private String goodsname;
	private String desc;
	private String price;
	private int sales;
	private int shopId;
	/**
	 * Image references in order; null until setImgList is called.
	 */
	private List<String> imgList;
	private String type;

	public int getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getSales() {
		return sales;
	}

	public void setSales(int sales) {
		this.sales = sales;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public List<String> getImgList() {
		return imgList;
	}

	public void setImgList(List<String> imgList) {
		this.imgList = imgList;
	}

	public void setType(String type) {
		this.type = type;
	}
}
