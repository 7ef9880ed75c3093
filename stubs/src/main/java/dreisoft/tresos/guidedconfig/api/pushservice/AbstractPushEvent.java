// Stand-in for the host tool's API (the host is not part of this project): an event sent through
// the PushService; it carries conditions that pick the handlers it reaches.
package dreisoft.tresos.guidedconfig.api.pushservice;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractPushEvent {

    private final Map<String, String> m_conditions = new HashMap<>();

    public void addCondition(String key, String value) {
        m_conditions.put(key, value);
    }

    public Map<String, String> getConditions() {
        return m_conditions;
    }
}
