/* Stand-in for the DCloud H5+ runtime (a host program no registry serves): a plain replacement with only the members the app calls. */
package io.dcloud.common.DHInterface;

import java.util.ArrayList;
import java.util.List;

/** The running web app: keeps the system-event listeners registered with it. */
public class IApp {
    private final List<Object[]> listeners = new ArrayList<Object[]>();

    public void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type) {
        listeners.add(new Object[]{listener, type});
    }

    public void unregisterSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type) {
        listeners.removeIf(entry -> entry[0] == listener && entry[1] == type);
    }

    public void dispatch(ISysEventListener.SysEventType type, Object args) {
        for (Object[] entry : new ArrayList<Object[]>(listeners)) {
            if (entry[1] == type) {
                ((ISysEventListener) entry[0]).onExecute(type, args);
            }
        }
    }
}
