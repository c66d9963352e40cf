/* Stand-in for the DCloud H5+ runtime (a host program no registry serves): a plain replacement with only the members the app calls. */
package io.dcloud.common.DHInterface;

public interface ISysEventListener {
    enum SysEventType {
        onActivityResult
    }

    boolean onExecute(SysEventType pEventType, Object pArgs);
}
