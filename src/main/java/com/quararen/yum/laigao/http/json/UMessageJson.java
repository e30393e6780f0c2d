/*
 * Turns a message payload into a UMessageModle: title, text, after_open and activity come from the
 * optional "body" object, and every key of the optional "extra" object is copied with its value as
 * a string into a map. One shared instance from instance() does the parsing; the result lives only
 * in a local.
 */
package com.quararen.yum.laigao.http.json;

import android.content.Context;

import com.quararen.yum.laigao.bean.UMessageModle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class UMessageJson extends JsonPacket {
    public static UMessageJson uMessageJson;

    public UMessageJson(Context context) {
        super(context);
    }

    public static UMessageJson instance(Context context) {
        if (uMessageJson == null)
            uMessageJson = new UMessageJson(context);
        return uMessageJson;
    }


    public UMessageModle readJsonUMessageModle(String res) {
        UMessageModle uMessageModle = null;
        try {
            if (res == null || res.equals("")) {
                return null;
            } else {
                JSONObject js = new JSONObject(res);
                // Created once the text parses, so a payload without "body" still yields a bean,
                // with those four fields unset.
                uMessageModle = new UMessageModle();
                if (js.has("body")) {
                    JSONObject bodyObject = js.getJSONObject("body");
                    uMessageModle.setTitle(getString("title", bodyObject));
                    uMessageModle.setText(getString("text", bodyObject));
                    uMessageModle.setAfter_open(getString("after_open", bodyObject));
                    uMessageModle.setActivity(getString("activity", bodyObject));
                }
                // The map is set even when "extra" is absent, so callers get an empty map rather
                // than none.
                Map<String, String> extra = new HashMap<String, String>();
                if (js.has("extra")) {
                    JSONObject extraObject = js.getJSONObject("extra");
                    if (extraObject != null && extraObject.keys() != null) {
                        Iterator<String> keyIterator = extraObject.keys();
                        while (keyIterator.hasNext()) {
                            String key = keyIterator.next();
                            // A failure on one value ends the loop in the catch before setExtra,
                            // leaving the returned bean without its extra map.
                            String value = extraObject.getString(key);
                            extra.put(key, value);
                        }
                    }
                }
                uMessageModle.setExtra(extra);
            }
        } catch (Exception e) {
            // on a parse error, the message is returned as far as it was filled
        } finally {
            System.gc();
        }
        return uMessageModle;
    }

}
