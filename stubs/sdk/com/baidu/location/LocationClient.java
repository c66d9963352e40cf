/* Stand-in for the Baidu map SDK (not served by any registry here): a plain replacement with only the members the app calls. */
package com.baidu.location;

/**
 * There is no positioning device here: the fix comes from the system property
 * {@code baidu.location} ("latitude,longitude[,address]"), set by a run or a test.
 * Without it there is no fix (null).
 */
public class LocationClient {
    public static final String LOCATION_PROPERTY = "baidu.location";

    public BDLocation getLastKnownLocation() {
        String value = System.getProperty(LOCATION_PROPERTY);
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        String[] parts = value.split(",", 3);
        try {
            return new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()),
                    parts.length > 2 ? parts[2].trim() : "");
        } catch (RuntimeException e) {
            return null;
        }
    }
}
