// Stand-in for the host tool's API (the host is not part of this project): an operation status
// with a severity, a message and the statuses added to it.
package dreisoft.tresos.lib2.api.log;

import java.util.ArrayList;
import java.util.List;

public class APIOperationStatus {

    public static final int OK = 0;
    public static final int WARNING = 1;
    public static final int ERROR = 2;

    private final int m_severity;
    private final String m_message;
    private final List<APIOperationStatus> m_children = new ArrayList<>();

    public APIOperationStatus(int severity, String message) {
        m_severity = severity;
        m_message = message;
    }

    /** A new OK status that further statuses can be added to. */
    public static APIOperationStatus getOkStatus() {
        return new APIOperationStatus(OK, "OK");
    }

    public void addStatus(APIOperationStatus status) {
        m_children.add(status);
    }

    /** The highest severity of this status and all statuses added to it. */
    public int getSeverity() {
        int severity = m_severity;
        for (APIOperationStatus child : m_children) {
            severity = Math.max(severity, child.getSeverity());
        }
        return severity;
    }

    public boolean isOk() {
        return getSeverity() == OK;
    }

    public String getMessage() {
        return m_message;
    }

    public List<APIOperationStatus> getChildren() {
        return m_children;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(m_message);
        for (APIOperationStatus child : m_children) {
            text.append(System.lineSeparator()).append("  ").append(child);
        }
        return text.toString();
    }
}
