/*
 * Reacts to a received broadcast by asking ConnectivityManager whether the mobile-data and Wi-Fi
 * networks are connected, then sends its own broadcast with action "net_change" and an int extra
 * under "net_type": 0 when neither is connected, 1 for Wi-Fi only, 2 for mobile only. The nested
 * interface declares one callback per state, but nothing in this class invokes it.
 */
package com.quararen.yum.laigao.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkChangeBroadcastReceiver extends BroadcastReceiver {
    //判断网络是否连接的广播
    public static final String NET_CHANGE = "net_change";
    /**
     * Extra key under which the int state code (0, 1 or 2) is stored.
     */
    public static final String NET_TYPE = "net_type";

    // 重写onReceive方法
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取移动数据网络
        NetworkInfo mobNetInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        NetworkInfo wifiNetInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // 设备不支持某种网络时 NetworkInfo 为 null，视为未连接
        boolean mobConnected = mobNetInfo != null && mobNetInfo.isConnected();
        boolean wifiConnected = wifiNetInfo != null && wifiNetInfo.isConnected();
        // When both networks are connected, none of the three branches matches and no broadcast is
        // sent.
        if (!mobConnected && !wifiConnected) {
            Intent netChangeIntent = new Intent(NET_CHANGE);
            netChangeIntent.putExtra(NET_TYPE, 0);//没有
            context.sendBroadcast(netChangeIntent);
        } else if (!mobConnected && wifiConnected) {
            Intent netChangeIntent = new Intent(NET_CHANGE);
            netChangeIntent.putExtra(NET_TYPE, 1);//wifi
            context.sendBroadcast(netChangeIntent);
        } else if (mobConnected && !wifiConnected) {
            Intent netChangeIntent = new Intent(NET_CHANGE);
            netChangeIntent.putExtra(NET_TYPE, 2);//移动流量
            context.sendBroadcast(netChangeIntent);
        }
    }

    public interface OnNetWorkChangeLister {
        void onWifi();

        void onMobile();

        void onNot();
    }

}
