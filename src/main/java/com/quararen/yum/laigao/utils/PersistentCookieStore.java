/*
 * Persists HttpClient cookies in a private SharedPreferences file, one entry per cookie holding
 * the Java-serialized object as Base64. addCookie writes or removes an entry at once. getCookies
 * rebuilds the list from every stored entry on each call. clearExpired prunes entries that have
 * expired or no longer decode.
 */
package com.quararen.yum.laigao.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * HttpClient 的 cookie 保存在 SharedPreferences 中, 登录会话在每次请求和重启后仍然有效.
 * 每个实例都直接读写同一份存储, 所以 WebView 同步和 HttpUtil 看到的是同样的 cookie.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String PREFS = "CookiePrefsFile";

    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public synchronized void addCookie(Cookie cookie) {
        // Name, domain and path identify a cookie, so a new cookie with the same three replaces
        // the old one; for example name sid, domain .host and path / give the key "sid@.host/".
        String key = cookie.getName() + "@" + cookie.getDomain() + cookie.getPath();
        if (cookie.isExpired(new Date())) {
            // A server deletes a cookie by sending it already expired, so the stored copy is
            // dropped instead of saved.
            prefs.edit().remove(key).commit();
        } else {
            prefs.edit().putString(key, encode(cookie)).commit();
        }
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        List<Cookie> cookies = new ArrayList<Cookie>();
        Date now = new Date();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // Entries that fail to decode or have expired are skipped here but stay stored until
            // clearExpired runs.
            Cookie cookie = decode(String.valueOf(entry.getValue()));
            if (cookie != null && !cookie.isExpired(now)) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    @Override
    public synchronized boolean clearExpired(Date date) {
        SharedPreferences.Editor editor = prefs.edit();
        boolean removed = false;
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Cookie cookie = decode(String.valueOf(entry.getValue()));
            // Undecodable entries are removed as well, so corrupt values do not linger.
            if (cookie == null || cookie.isExpired(date)) {
                editor.remove(entry.getKey());
                removed = true;
            }
        }
        // All removals go out in one commit, which writes synchronously before returning.
        editor.commit();
        return removed;
    }

    @Override
    public synchronized void clear() {
        prefs.edit().clear().commit();
    }

    private static String encode(Cookie cookie) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(cookie);
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            // A cookie that cannot be serialized makes addCookie fail with this exception instead
            // of being stored.
            throw new IllegalArgumentException("cookie not serializable: " + cookie, e);
        }
    }

    private static Cookie decode(String value) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)));
            return (Cookie) in.readObject();
        } catch (Exception e) {
            // Any read or cast failure maps to null, which getCookies skips and clearExpired
            // removes.
            return null;
        }
    }
}
