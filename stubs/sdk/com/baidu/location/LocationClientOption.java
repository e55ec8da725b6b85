/*
 * Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location): the options the app sets.
 */
package com.baidu.location;

public class LocationClientOption {
    String coorType = "wgs84";
    int scanSpan;
    boolean needAddress;

    /** The coordinate type asked for; the stand-in answers WGS84, as the device reports it. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between fixes. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
