/*
 * Parses goods responses in two shapes. readJsonGoodsListModles turns the "data" array into
 * GoodsModle summaries carrying a single image. readJsonGoodsModles turns the "data" object into
 * one detailed GoodsModle with its sales count and full image list. Both read fields through the
 * inherited helpers and run on one lazily created shared instance.
 */
package com.quararen.yum.laigao.http.json;

import android.content.Context;

import com.quararen.yum.laigao.bean.GoodsModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsListJson extends JsonPacket {

	public static GoodsListJson goodsListJson;

	public GoodsListJson(Context context) {
		super(context);
	}

	public static GoodsListJson instance(Context context) {
		if (goodsListJson == null) {
			goodsListJson = new GoodsListJson(context);
		}
		return goodsListJson;
	}

	/**
	 * Null or empty input returns null. Otherwise the list is created before parsing, so a
	 * response whose "data" is not an array yields an empty list, and a failure midway keeps the
	 * goods already added.
	 */
	public List<GoodsModle> readJsonGoodsListModles(String res) {
		List<GoodsModle> goodsModles = null;
		if (res != null && !res.equals("")) {
			try {
				goodsModles = new ArrayList<GoodsModle>();
				JSONObject jsonObject = new JSONObject(res);
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					GoodsModle goodsModle = new GoodsModle();
					JSONObject js = jsonArray.getJSONObject(i);

					goodsModle.setShopId(getInt("shopid", js));
					goodsModle.setGoodsId(getInt("goods_id", js));
					goodsModle.setGoodsname(getString("goodsname", js));
					// The single "image" string is wrapped in a one-element list, so summaries and
					// details fill the same image-list field.
					List<String> imageList = new ArrayList<String>();
					imageList.add(getString("image", js));
					goodsModle.setImgList(imageList);
					goodsModle.setDesc(getString("desc", js));
					goodsModle.setPrice(getString("pirce", js));
					goodsModle.setType(getString("type", js));
					goodsModles.add(goodsModle);
				}
			} catch (Exception e) {

			} finally {
				System.gc();
			}
		}
		return goodsModles;
	}

	/**
	 * Null or empty input returns null, as does a response whose "data" is not an object. Once the
	 * bean exists, a failure such as a missing "goods_image" array returns it with the fields set
	 * so far and without its image list being set.
	 */
	public GoodsModle readJsonGoodsModles(String res) {
		GoodsModle goodsModle = null;
		if (res != null && !res.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(res);
				JSONObject descJo = jsonObject.getJSONObject("data");
				goodsModle = new GoodsModle();
				goodsModle.setGoodsId(getInt("goods_id", descJo));
				goodsModle.setGoodsname(getString("goodsname", descJo));
				goodsModle.setDesc(getString("desc", descJo));
				goodsModle.setPrice(getString("pirce", descJo));
				goodsModle.setSales(getInt("goods_salenum", descJo));
				List<String> imageList = new ArrayList<String>();
				JSONArray jsonArray = descJo.getJSONArray("goods_image");
				for (int i = 0; i < jsonArray.length(); i++) {
					// Each "goods_image" element is taken as a string, kept in array order.
					imageList.add(jsonArray.getString(i));
				}
				goodsModle.setImgList(imageList);
			} catch (Exception e) {

			} finally {
				System.gc();
			}
		}
		return goodsModle;
	}
}
