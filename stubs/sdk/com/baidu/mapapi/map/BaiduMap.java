/* Stand-in for the Baidu map SDK (not served by any registry here): a plain replacement with only the members the app calls. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Map state only (zoom, centre, own position, markers); nothing is drawn. */
public class BaiduMap {
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private float zoom = 12f;
    private LatLng center;
    private final List<MarkerOptions> overlays = new ArrayList<MarkerOptions>();

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        if (update.center != null) {
            center = update.center;
        }
    }

    public void setMyLocationData(MyLocationData data) {
        if (myLocationEnabled) {
            myLocationData = data;
        }
    }

    public void addOverlay(MarkerOptions options) {
        overlays.add(options);
    }
}
