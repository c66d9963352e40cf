/* Stand-in for the DCloud H5+ runtime (a host program no registry serves): a plain replacement with only the members the app calls. */
package io.dcloud;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** The runtime's entry screen: shows an empty web view where the runtime would load its web app. */
public class PandoraEntry extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new WebView(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        io.dcloud.feature.internal.sdk.SDK.obtainCurrentApp().dispatch(
                io.dcloud.common.DHInterface.ISysEventListener.SysEventType.onActivityResult,
                new Object[]{requestCode, resultCode, data});
    }
}
