// Stand-in for the host tool's API (the host is not part of this project): a handler of push
// events, registered in META-INF/services of the plug-in.
package dreisoft.tresos.guidedconfig.api.pushservice;

import java.util.Map;

public interface IPushEventHandler {

    /** The conditions an event must carry to reach this handler. */
    Map<String, String> getConditions();

    void handleEvent(AbstractPushEvent event);
}
