/* Stand-in for the Baidu map SDK (not served by any registry here): a plain replacement with only the members the app calls. */
package com.baidu.location;

/** A position fix: latitude, longitude and an address line. */
public class BDLocation {
    private double latitude;
    private double longitude;
    private String addrStr;

    public BDLocation(double latitude, double longitude, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
