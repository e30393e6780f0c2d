/*
 * Parses a reporter list reply: each element of the "data" array becomes a Reporter through
 * readReporterModle, collected in order into a new list on each call, with the parser reached as
 * one shared instance from instance().
 */
package com.quararen.yum.laigao.http.json;

import android.content.Context;

import com.quararen.yum.laigao.bean.Reporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReporterJson extends JsonPacket {
    public static ReporterJson reporterJson;

    public ReporterJson(Context context) {
        super(context);
    }

    /**
     * Created on first use; later calls return it and ignore their Context.
     */
    public static ReporterJson instance(Context context) {
        if (reporterJson == null)
            reporterJson = new ReporterJson(context);
        return reporterJson;
    }


    public List<Reporter> readJsonReporterModles(String res) {
        List<Reporter> reporters = null;
        try {
            if (res == null || res.equals("")) {
                return null;
            } else {
                // Made before parsing, so text that does not parse or lacks "data" gives an empty
                // list rather than null.
                reporters = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(res);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject js = jsonArray.getJSONObject(i);
                    Reporter reporter = readReporterModle(js);
                    reporters.add(reporter);
                }
            }
        } catch (Exception e) {
            // on a parse error, the reporters read so far are returned
        } finally {
            System.gc();
        }
        return reporters;
    }

    private Reporter readReporterModle(JSONObject jsonObject) throws Exception {
        Reporter reporter = new Reporter();
        // The "sign" value fills the introduce field; "status" is optional and left at the bean's
        // default when absent.
        reporter.setUid(getInt("uid", jsonObject));
        reporter.setUsername(getString("user_name", jsonObject));
        reporter.setFace(getString("face", jsonObject));
        reporter.setIntroduce(getString("sign", jsonObject));
        if (jsonObject.has("status"))
            reporter.setStatus(getInt("status", jsonObject));
        return reporter;
    }

}
