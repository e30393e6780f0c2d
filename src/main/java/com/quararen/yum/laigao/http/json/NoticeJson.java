/*
 * Parses a notice reply: readNoticeList reads the "data" array item by item into NoticeItem beans,
 * which are attached to a Notice kept in the notice field of the shared instance.
 */
package com.quararen.yum.laigao.http.json;

import android.content.Context;

import com.quararen.yum.laigao.bean.Notice;
import com.quararen.yum.laigao.bean.NoticeItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeJson extends JsonPacket {
    public static NoticeJson noticeJson;
    /**
     * Last notice built; null or empty input returns null but leaves the previous notice here.
     */
    public Notice notice;

    public NoticeJson(Context context) {
        super(context);
    }

    public static NoticeJson instance(Context context) {
        if (noticeJson == null)
            noticeJson = new NoticeJson(context);
        return noticeJson;
    }


    public Notice readJsonNoticeModles(String res) {
        try {
            if (res == null || res.equals("")) {
                return null;
            } else {
                notice = new Notice();
                JSONObject jsonObject = new JSONObject(res);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // Items are attached only after the whole array is read, so one bad element leaves
                // the returned Notice without any items set.
                notice.setNoticeItems(readNoticeList(jsonArray));

            }
        } catch (Exception e) {
            // on a parse error, the notice is returned as far as it was filled
        } finally {
            System.gc();
        }
        return notice;
    }

    private List<NoticeItem> readNoticeList(JSONArray jsonArray) throws Exception{
        List<NoticeItem> noticeList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            NoticeItem noticeItem = new NoticeItem();
            // id and type use JSONObject.getInt directly, which throws on a missing or non-numeric
            // value and ends the whole list; the other three go through the inherited helpers.
            noticeItem.setId(jsonObject.getInt("id"));
            noticeItem.setType(jsonObject.getInt("type"));
            noticeItem.setTitle(getString("title",jsonObject));
            noticeItem.setContent(getString("content",jsonObject));
            noticeItem.setDetailId(getInt("detail_id",jsonObject));
            noticeList.add(noticeItem);
        }
        return noticeList;
    }
}
