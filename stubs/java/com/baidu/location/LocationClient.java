/*
 * Stand-in for the Baidu Location SDK's LocationClient (com.baidu.location), a device and vendor
 * service that is not rebuilt. start() hands the registered listeners one location, the one the
 * setting gives, on the main thread; with no setting it reports nothing.
 * The setting is Java system properties (-D... on the command line, or System.setProperty in a
 * test), read when start() is called:
 *   stub.location.latitude, stub.location.longitude  (both needed for a location; decimal degrees)
 *   stub.location.city, stub.location.district, stub.location.street, stub.location.streetNumber
 * The same properties answer the GeoCoder stand-in in com.baidu.mapapi.search.geocode.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    /**
     * Here each start() delivers a single location whatever the option says, whereas the SDK keeps
     * reporting at the option's scan span when one is set.
     */
    public void start() {
        final BDLocation location = BDLocation.fromSetting();
        if (location == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
