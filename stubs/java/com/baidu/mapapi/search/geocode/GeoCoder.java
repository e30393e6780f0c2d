/*
 * Stand-in for the Baidu Search SDK's GeoCoder (com.baidu.mapapi.search.geocode), a vendor service
 * that is not rebuilt. It answers from the same setting as the LocationClient stand-in, the Java
 * system properties (-D... or System.setProperty in a test), read at each call:
 *   stub.location.latitude, stub.location.longitude: geocode() of any address gives this point;
 *   stub.location.city, stub.location.district, stub.location.street, stub.location.streetNumber:
 *   reverseGeoCode() of any point gives this address (with the point asked for).
 * Without the setting (the point, or for an address at least the city) the answer is
 * RESULT_NOT_FOUND. Answers reach the listener on the main thread.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener mListener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        String latitude = System.getProperty("stub.location.latitude");
        String longitude = System.getProperty("stub.location.longitude");
        final GeoCodeResult result = new GeoCodeResult();
        if (latitude != null && longitude != null) {
            result.location = new LatLng(Double.parseDouble(latitude.trim()), Double.parseDouble(longitude.trim()));
        } else {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetGeoCodeResult(result);
                }
            }
        });
        // Always true here; in the SDK the return value tells whether the request could be sent.
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.location = option.location;
        if (System.getProperty("stub.location.city") != null && option.location != null) {
            ReverseGeoCodeResult.AddressComponent address = new ReverseGeoCodeResult.AddressComponent();
            address.city = System.getProperty("stub.location.city");
            address.district = System.getProperty("stub.location.district", "");
            address.street = System.getProperty("stub.location.street", "");
            address.streetNumber = System.getProperty("stub.location.streetNumber", "");
            result.addressDetail = address;
        } else {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }
}
