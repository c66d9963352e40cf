/* Stand-in for the Pgyer crash-report and update SDK (a service no registry serves): a plain replacement with only the members the app calls. */
package com.pgyersdk.update;

import android.app.Activity;

/** No update service is reachable: registering never finds an update. */
public class PgyUpdateManager {
    private static Activity activity;

    public static void register(Activity act, Object listener) {
        activity = act;
    }

    public static void unregister() {
        activity = null;
    }
}
