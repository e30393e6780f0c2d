/*
 * Stand-in for the Baidu Location SDK's LocationClientOption (com.baidu.location), not rebuilt:
 * it takes the options the app sets and ignores them, since the LocationClient stand-in answers
 * from its setting whatever they are.
 */
package com.baidu.location;

public class LocationClientOption {

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean needAddress) {
    }
}
