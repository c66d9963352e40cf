/*
 * A single Robolectric test that follows MainActivity to whatever screen it opens next and prints
 * that screen's class name and visible text to standard output. The finally block tears down the
 * service and the server however the launch ends.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivalio.qiyunxinim.activity.MainActivity;
import com.brivalio.qiyunxinim.service.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import standin.StandInServer;

/**
 * The start (README): does the host's part and no more. Starts the stand-in server, points the app at it,
 * creates the push service and hands its binder to bindService as Android would, launches the launcher
 * activity and prints the screen that shows: its activity and visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        // The property is set before any activity is built, so anything that reads it during setup
        // sees this server's address.
        System.setProperty("app.base.url", server.baseUrl());
        PushService service = Robolectric.buildService(PushService.class).create().get();
        // Robolectric does not start a real service on bindService. Registering this component
        // with the binder from the already-created service makes the app's bind to PushService
        // connect to that instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PushService.class), service.onBind(null));
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            // Runs the main-looper tasks that fall due within the next 300 ms of looper time, so
            // posted or delayed work, such as a hand-off to the next screen, happens before the
            // started intent is read.
            ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
            // Robolectric only records started activities. This takes the first recorded one, and
            // the next line needs it to carry an explicit component.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // The test builds the recorded activity itself and passes the same intent, so its
            // extras reach the new screen.
            Activity shown = Robolectric.buildActivity(screen, next).setup().get();
            System.out.println("screen: " + screen.getSimpleName());
            print(shown.getWindow().getDecorView());
        } finally {
            service.onDestroy();
            server.stop();
        }
    }

    /**
     * Walks the view tree depth-first in child order. A view that is INVISIBLE or GONE is skipped
     * together with its whole subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Uses the text if there is any, otherwise the hint in parentheses, otherwise an empty
            // string, which is not printed. For example, an empty field with the hint "Phone"
            // prints "(Phone)". Buttons are TextViews, so their labels print too.
            String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
