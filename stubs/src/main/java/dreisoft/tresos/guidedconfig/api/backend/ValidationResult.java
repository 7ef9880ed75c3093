// Stand-in for the host tool's API (the host is not part of this project): one result of a page
// validation, an error or a warning on the memento row at a path.
package dreisoft.tresos.guidedconfig.api.backend;

public class ValidationResult {

    public static final int WARNING = 1;
    public static final int ERROR = 2;

    private final int m_severity;
    private final String m_message;
    private final String m_mementoPath;

    public ValidationResult(int severity, String message, String mementoPath) {
        m_severity = severity;
        m_message = message;
        m_mementoPath = mementoPath;
    }

    public int getSeverity() {
        return m_severity;
    }

    public String getMessage() {
        return m_message;
    }

    public String getMementoPath() {
        return m_mementoPath;
    }

    @Override
    public String toString() {
        return (m_severity == ERROR ? "error" : "warning") + " at " + m_mementoPath + ": " + m_message;
    }
}
