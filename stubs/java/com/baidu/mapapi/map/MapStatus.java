/*
 * Stand-in for the Baidu Map SDK's MapStatus (com.baidu.mapapi.map), not rebuilt: the centre and
 * zoom level of the map.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** Builds a status; what is not set (NaN zoom, null target) keeps the map's current value. */
    public static final class Builder {
        /**
         * Only zoom can be set here; the SDK's Builder can also set target, rotation and overlook.
         */
        private float mZoom = Float.NaN;

        public Builder zoom(float zoom) {
            mZoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(null, mZoom);
        }
    }
}
