/* Stand-in for the Baidu map SDK (not served by any registry here): a plain replacement with only the members the app calls. */
package com.baidu.mapapi.search.geocode;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import java.util.Locale;

/**
 * No geocoding service can be reached here: the reverse lookup answers at once, on the
 * caller's thread, with the queried point and its coordinates written as the address, or the address of the
 * position the setting gives (see LocationClient) when the point is that position.
 */
public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (listener == null || option.location == null) {
            return false;
        }
        String address = String.format(Locale.US, "%.6f, %.6f", option.location.latitude, option.location.longitude);
        BDLocation fix = new LocationClient().getLastKnownLocation();
        if (fix != null && fix.getAddrStr().length() > 0 && Math.abs(fix.getLatitude() - option.location.latitude) < 0.001
                && Math.abs(fix.getLongitude() - option.location.longitude) < 0.001) {
            address = fix.getAddrStr();
        }
        listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(option.location, address));
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
