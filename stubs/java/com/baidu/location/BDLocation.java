/*
 * Stand-in for the Baidu Location SDK's BDLocation (com.baidu.location), not rebuilt: one location
 * read from the system properties stub.location.* (see LocationClient). Address parts that the
 * setting leaves out are null, as the SDK gives them when it has no address.
 */
package com.baidu.location;

public class BDLocation {

    private final double mLatitude;
    private final double mLongitude;
    private final String mCity;
    private final String mDistrict;
    private final String mStreet;
    private final String mStreetNumber;

    private BDLocation(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
        mCity = System.getProperty("stub.location.city");
        mDistrict = System.getProperty("stub.location.district");
        mStreet = System.getProperty("stub.location.street");
        mStreetNumber = System.getProperty("stub.location.streetNumber");
    }

    /** The location of the setting, or null when stub.location.latitude/longitude are not both set. */
    static BDLocation fromSetting() {
        String latitude = System.getProperty("stub.location.latitude");
        String longitude = System.getProperty("stub.location.longitude");
        if (latitude == null || longitude == null) {
            return null;
        }
        return new BDLocation(Double.parseDouble(latitude.trim()), Double.parseDouble(longitude.trim()));
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getCity() {
        return mCity;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public String getStreet() {
        return mStreet;
    }

    public String getStreetNumber() {
        return mStreetNumber;
    }
}
