/* Stand-in for the DCloud H5+ runtime (a host program no registry serves): a plain replacement with only the members the app calls. */
package io.dcloud.feature.internal.sdk;

import io.dcloud.common.DHInterface.IApp;

public class SDK {
    private static final IApp CURRENT = new IApp();

    public static IApp obtainCurrentApp() {
        return CURRENT;
    }
}
