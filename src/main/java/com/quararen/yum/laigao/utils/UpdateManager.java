/*
 * Checks the server for a newer app version on a background thread, then posts the parsed result
 * to the main thread. There, showResult compares the result with the installed version code. It
 * then shows a dialog that opens the download link in a browser, or, for a manual check, a toast.
 * getUpdateManager hands out one shared instance that keeps no state between checks, so
 * overlapping checks run independently of each other.
 */
package com.quararen.yum.laigao.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.quararen.yum.laigao.bean.Update;
import com.quararen.yum.laigao.http.HttpUtil;
import com.quararen.yum.laigao.http.Url;
import com.quararen.yum.laigao.http.json.UpdateJson;

/**
 * 版本更新检查: 服务器版本号比本机新时提示下载
 */
public class UpdateManager {
    private static UpdateManager updateManager;

    /**
     * Synchronized so that two threads asking for the first time cannot each create an instance.
     */
    public static synchronized UpdateManager getUpdateManager() {
        if (updateManager == null) {
            updateManager = new UpdateManager();
        }
        return updateManager;
    }

    /**
     * @param showMessages 手动检查时为 true: 已是最新或检查失败也提示
     */
    public void checkAppUpdate(final Context context, final boolean showMessages) {
        // Bound to the main looper so the worker thread can hand the toast or dialog work to the
        // UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                // A failed request or a failed parse leaves update null, which showResult reports
                // as "could not get update information".
                Update update = null;
                try {
                    String result = HttpUtil.getByHttpClient(context, Url.CHECK_UPDATE);
                    update = UpdateJson.instance(context).readJsonUpdateModles(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the anonymous Runnable can capture it.
                final Update found = update;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showResult(context, found, showMessages);
                    }
                });
            }
        }.start();
    }

    private void showResult(final Context context, final Update update, boolean showMessages) {
        // The request may finish after the user has left the screen, so nothing is shown over an
        // activity that is closing.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (update == null) {
            if (showMessages) {
                Toast.makeText(context, "无法获取版本更新信息", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // If the package lookup fails, current stays 0, so any server version code above 0 offers
        // an update.
        int current = 0;
        try {
            current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a strictly higher code counts as new: a server code of 12 against an installed 12
        // is treated as up to date.
        if (update.getVersionCode() <= current) {
            if (showMessages) {
                Toast.makeText(context, "已经是最新版本了", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + update.getVersionName())
                .setMessage(update.getUpdateLog())
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UIHelper.openBrowser(context, update.getDownloadUrl());
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
