/* Stand-in for the Pgyer crash-report and update SDK (a service no registry serves): a plain replacement with only the members the app calls. */
package com.pgyersdk.crash;

import android.content.Context;

/** Nothing is reported: registering only marks the manager as on. */
public class PgyCrashManager {
    private static boolean registered;

    public static void register(Context context) {
        registered = context != null;
    }

    public static void unregister() {
        registered = false;
    }
}
