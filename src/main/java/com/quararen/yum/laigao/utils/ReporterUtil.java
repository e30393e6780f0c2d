/*
 * Helpers over a list of Reporter objects keyed by their integer uid: removing entries in place,
 * and turning the uids into a list of strings or one comma-separated string.
 */
package com.quararen.yum.laigao.utils;

import com.quararen.yum.laigao.bean.Reporter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReporterUtil {

    /**
     * Removes every entry whose uid equals delId through the iterator, which avoids
     * ConcurrentModificationException, and returns the same, now changed, list.
     */
    public static List<Reporter> deleteSelectReporter(List<Reporter> reporters,int delId) {

        for (Iterator<Reporter> it = reporters.iterator(); it.hasNext(); ) {
            Reporter user = it.next();
            if (user.getUid() == delId) {
                it.remove();
            }
        }
        return reporters;

    }

    public static List<String> getReporterIds(List<Reporter> reporters){
        List<String> ids = new ArrayList<>();
        for(int i = 0;i < reporters.size();i++){
            ids.add(String.valueOf(reporters.get(i).getUid()));
        }
        return ids;
    }

    /**
     * Null or empty input gives ""; uids 3, 7 and 9 give "3,7,9", with no trailing comma.
     */
    public static String getReporterIdsString(List<Reporter> reporters){

        StringBuilder sb = new StringBuilder();
        if(reporters != null && reporters.size() > 0){
            for(int i = 0;i < reporters.size();i++){
                if(i < reporters.size() - 1){
                    sb.append(reporters.get(i).getUid()+",");
                }else{
                    sb.append(reporters.get(i).getUid());
                }
            }

        }
        return sb.toString();
    }
}
