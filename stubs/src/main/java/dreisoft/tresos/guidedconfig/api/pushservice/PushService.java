// Stand-in for the host tool's API (the host is not part of this project): hands events to the
// registered handlers whose conditions they carry.
package dreisoft.tresos.guidedconfig.api.pushservice;

import java.util.ServiceLoader;

public class PushService {

    private static final PushService INSTANCE = new PushService();

    public static PushService getInstance() {
        return INSTANCE;
    }

    /**
     * Calls each registered handler whose conditions the event carries, in this thread.
     *
     * @param withProgress unused by this stand-in
     */
    public void callSync(AbstractPushEvent event, boolean withProgress) {
        for (IPushEventHandler handler : ServiceLoader.load(IPushEventHandler.class)) {
            if (event.getConditions().entrySet().containsAll(handler.getConditions().entrySet())) {
                handler.handleEvent(event);
            }
        }
    }
}
