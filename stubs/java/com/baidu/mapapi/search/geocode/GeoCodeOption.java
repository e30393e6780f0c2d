/*
 * Stand-in for the Baidu Search SDK's GeoCodeOption (com.baidu.mapapi.search.geocode), not
 * rebuilt: it takes the city and address to look up and ignores them, since the GeoCoder stand-in
 * answers every address from its setting.
 */
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {

    public GeoCodeOption city(String city) {
        return this;
    }

    public GeoCodeOption address(String address) {
        return this;
    }
}
