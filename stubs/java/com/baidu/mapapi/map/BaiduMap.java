/*
 * Stand-in for the Baidu Map SDK's BaiduMap (com.baidu.mapapi.map), a map engine that is not
 * rebuilt. It keeps the map status (centre and zoom, starting at 39.915, 116.404, zoom 12); each
 * change that moves the status, by the app or by a drag on the MapView, is told to the status
 * listener (start, change, finish). It draws no tiles and holds no overlays, so clear() has
 * nothing to remove.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView mView;
    private MapStatus mStatus = new MapStatus(new LatLng(39.915, 116.404), 12);
    private OnMapStatusChangeListener mListener;

    BaiduMap(MapView view) {
        mView = view;
    }

    public MapStatus getMapStatus() {
        return mStatus;
    }

    public void setMapStatus(MapStatusUpdate update) {
        MapStatus next = update.applyTo(mStatus);
        if (next.target.equals(mStatus.target) && next.zoom == mStatus.zoom) {
            return;
        }
        startMove();
        move(next);
        finishMove();
    }

    /** The stand-in does not animate: the map goes to the new status at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void clear() {
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mListener = listener;
    }

    void startMove() {
        if (mListener != null) {
            mListener.onMapStatusChangeStart(mStatus);
        }
    }

    void move(MapStatus status) {
        mStatus = status;
        mView.invalidate();
        if (mListener != null) {
            mListener.onMapStatusChange(mStatus);
        }
    }

    void finishMove() {
        if (mListener != null) {
            mListener.onMapStatusChangeFinish(mStatus);
        }
    }
}
