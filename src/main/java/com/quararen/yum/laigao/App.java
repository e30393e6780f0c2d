/*
 * Keeps the app-wide state: a static handle to the running Application, the login state mirrored
 * from the "app_config" preferences, typed settings stored in the same file, and Serializable
 * objects cached as files. onCreate must run first, because every static helper reaches the
 * preferences or resources through the instance it stores. Saving, clearing and logging out write
 * the "user.*" keys and update the in-memory uid and flag together. initLoginInfo rebuilds that
 * uid and flag from the keys at start-up. The notification service follows the login state: it is
 * started through NoticeUtils and stopped by a shutdown broadcast.
 */
package com.quararen.yum.laigao;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quararen.yum.laigao.bean.User;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.service.NoticeService;
import com.quararen.yum.laigao.service.NoticeUtils;
import com.quararen.yum.laigao.utils.MethodsCompat;
import com.quararen.yum.laigao.utils.PersistentCookieStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 全局应用程序类: 登录信息, 设置, 对象缓存
 */
public class App extends Application {

    /** 推送设备号, 登录时上传; 没有推送服务时为空 */
    public static String DEVICE_TOKEN = "";

    /**
     * All settings and the saved user share this one private preferences file, so cleanLoginInfo
     * removes only the "user.*" keys and leaves the settings alone.
     */
    private static final String PREFS = "app_config";
    private static final String KEY_NOTIFICATION_SOUND = "KEY_NOTIFICATION_SOUND";
    private static final String KEY_NOTIFICATION_DISABLE_WHEN_EXIT = "KEY_NOTIFICATION_DISABLE_WHEN_EXIT";
    private static final String KEY_QUICK_SUBMIT = "KEY_QUICK_SUBMIT";
    private static final String KEY_CHECK_UP = "KEY_CHECK_UP";
    private static final String KEY_SOFTKEYBOARD_HEIGHT = "KEY_SOFTKEYBOARD_HEIGHT";

    /**
     * Set in onCreate; instance(), resources() and every preference helper dereference it, so they
     * throw a NullPointerException if used before the Application is created.
     */
    private static App instance;

    /**
     * Always equal to loginUid > 0; every method that changes one of the two changes the other.
     */
    private boolean login = false;
    private int loginUid = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before initLoginInfo, which reads the preferences through this handle.
        instance = this;
        // The shared image loader must be initialised before any screen calls
        // ImageLoader.getInstance().displayImage.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        initLoginInfo();
        // Only a user restored as logged in starts the service here; a later login starts it from
        // saveLoginInfo.
        if (login) {
            NoticeUtils.startNotifyService(this);
        }
    }

    public static App instance() {
        return instance;
    }

    public static Resources resources() {
        return instance.getResources();
    }

    /**
     * Looked up on each call; Android hands back the same cached SharedPreferences object for a
     * given name within the process.
     */
    private static SharedPreferences prefs() {
        return instance.getSharedPreferences(PREFS, MODE_PRIVATE);
    }

    public static String getVal(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void saveVal(String key, String value) {
        // apply writes to disk asynchronously, but the next getVal in this process already sees
        // the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static boolean isNotificationSoundEnable() {
        // Notification sound stays on until the user turns it off.
        return prefs().getBoolean(KEY_NOTIFICATION_SOUND, true);
    }

    public static void setNotificationSoundEnable(boolean enable) {
        prefs().edit().putBoolean(KEY_NOTIFICATION_SOUND, enable).apply();
    }

    public static boolean isNotificationDisableWhenExit() {
        return prefs().getBoolean(KEY_NOTIFICATION_DISABLE_WHEN_EXIT, false);
    }

    public static boolean isQuickSubmitEnable() {
        return prefs().getBoolean(KEY_QUICK_SUBMIT, false);
    }

    public static void setQuickSubmitEnable(boolean enable) {
        prefs().edit().putBoolean(KEY_QUICK_SUBMIT, enable).apply();
    }

    public static boolean isCheckUp() {
        // Defaults to true when never set.
        return prefs().getBoolean(KEY_CHECK_UP, true);
    }

    public static void setConfigCheckUp(boolean check) {
        prefs().edit().putBoolean(KEY_CHECK_UP, check).apply();
    }

    public static void setSoftKeyboardHeight(int height) {
        prefs().edit().putInt(KEY_SOFTKEYBOARD_HEIGHT, height).apply();
    }

    /**
     * Compares the device's API level with the argument; for example, FROYO (8) on an API 21
     * device gives true.
     */
    public static boolean isMethodsCompat(int versionCode) {
        return Build.VERSION.SDK_INT >= versionCode;
    }

    public boolean isNetworkConnected() {
        return HttpUtil.isNetworkAvailable(this);
    }

    /**
     * 从保存的登录信息恢复登录状态
     */
    public void initLoginInfo() {
        // getLoginInfo never returns null; with nothing saved the uid reads 0, so login becomes
        // false.
        User user = getLoginInfo();
        loginUid = user.getUid();
        login = loginUid > 0;
    }

    public void saveLoginInfo(User user) {
        prefs().edit()
                .putInt("user.uid", user.getUid())
                .putString("user.name", user.getName())
                .putString("user.face", user.getFace())
                .putString("user.mobile", user.getMobile())
                .putString("user.pwd", user.getPwd())
                .putInt("user.groupid", user.getGroupid())
                .putBoolean("user.isRememberMe", user.isRememberMe())
                .apply();
        // The uid alone decides the flag, so a user saved with uid 0 is stored but counted as
        // logged out; the notification service is started on every save.
        loginUid = user.getUid();
        login = loginUid > 0;
        NoticeUtils.startNotifyService(this);
    }

    /**
     * 保存的登录用户; 未登录时各项为空
     */
    public User getLoginInfo() {
        SharedPreferences sp = prefs();
        User user = new User();
        // Missing keys read as 0, null or false, which callers treat as "no user".
        user.setUid(sp.getInt("user.uid", 0));
        user.setName(sp.getString("user.name", null));
        user.setFace(sp.getString("user.face", null));
        user.setMobile(sp.getString("user.mobile", null));
        user.setPwd(sp.getString("user.pwd", null));
        user.setGroupid(sp.getInt("user.groupid", 0));
        user.setRememberMe(sp.getBoolean("user.isRememberMe", false));
        return user;
    }

    public void cleanLoginInfo() {
        // Only the "user.*" keys go; settings and cached objects stay.
        prefs().edit().remove("user.uid").remove("user.name").remove("user.face").remove("user.mobile")
                .remove("user.pwd").remove("user.groupid").remove("user.isRememberMe").apply();
        loginUid = 0;
        login = false;
    }

    public boolean isLogin() {
        return login;
    }

    public int getLoginUid() {
        return loginUid;
    }

    /**
     * 退出登录: 丢掉会话 cookie 和账号, 记住的手机号留给登录页, 停止消息服务
     */
    public void Logout() {
        new PersistentCookieStore(this).clear();
        // Read before cleanLoginInfo wipes the keys, so the remembered mobile can be written back.
        User user = getLoginInfo();
        cleanLoginInfo();
        if (user.isRememberMe()) {
            // Only the mobile and the remember flag are restored; with no uid key, initLoginInfo
            // treats the next start as logged out.
            prefs().edit().putString("user.mobile", user.getMobile()).putBoolean("user.isRememberMe", true).apply();
        }
        // setPackage keeps the shutdown broadcast inside this app.
        sendBroadcast(new Intent(NoticeService.INTENT_ACTION_SHUTDOWN).setPackage(getPackageName()));
    }

    private File cacheFile(String key) {
        try {
            // URL-encoding turns the key into a single file name inside getFilesDir, e.g. "a/b c"
            // becomes "a%2Fb+c". UTF-8 is always supported, so the exception branch is not
            // reached.
            return new File(getFilesDir(), URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 保存对象; obj 为 null 时删除该键
     */
    public boolean saveObject(Serializable obj, String key) {
        File file = cacheFile(key);
        if (obj == null) {
            // Deleting a key that has no file counts as success.
            return !file.exists() || file.delete();
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(obj);
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A half-written file is removed so that readObject never meets it.
            file.delete();
            return false;
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * 读取对象; 没有或已损坏时返回 null
     */
    public Serializable readObject(String key) {
        File file = cacheFile(key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // The caller casts the result to the type that was saved under the key.
            return (Serializable) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            // A file that cannot be read or deserialised is deleted, so the next call returns null
            // at once.
            file.delete();
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public boolean isReadDataCache(String key) {
        // Deserialises the whole object just to test for it, and deletes an unreadable file as a
        // side effect.
        return readObject(key) != null;
    }

    /**
     * 缓存是否存在且未超过 maxAgeMillis; maxAgeMillis 小于 0 时不限时间
     */
    public boolean isExistDataCache(String key, long maxAgeMillis) {
        File file = cacheFile(key);
        if (!file.exists()) {
            return false;
        }
        // Age is measured from the file's last write: with maxAgeMillis 60000, a file written 30 s
        // ago counts, but one written 90 s ago does not.
        return maxAgeMillis < 0 || System.currentTimeMillis() - file.lastModified() < maxAgeMillis;
    }

    /**
     * 清除设置页统计的缓存目录
     */
    public void clearAppCache() {
        // getFilesDir also holds the objects written by saveObject, so they are lost too.
        clearDir(getFilesDir());
        clearDir(getCacheDir());
        // MethodsCompat.getExternalCacheDir is only called on API 8 and above.
        if (isMethodsCompat(Build.VERSION_CODES.FROYO)) {
            clearDir(MethodsCompat.getExternalCacheDir(this));
        }
    }

    private static void clearDir(File dir) {
        // A null directory or a listing that fails ends the call quietly.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Children go first, because File.delete fails on a directory that is not empty;
                // the top directories passed in by clearAppCache are kept.
                clearDir(child);
            }
            child.delete();
        }
    }
}
