/* Stand-in for the Baidu map SDK (not served by any registry here): a plain replacement with only the members the app calls. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    final Float zoom;
    final LatLng center;

    MapStatusUpdate(Float zoom, LatLng center) {
        this.zoom = zoom;
        this.center = center;
    }
}
