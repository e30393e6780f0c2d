/*
 * Stand-in for the Baidu Location SDK's BDLocationListener (com.baidu.location), not rebuilt: the
 * callback that the LocationClient stand-in calls with its location.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
