// Stand-in for the host tool's API (the host is not part of this project): one finding of a
// validation, with its severity, message and the path of the memento it is about.
package dreisoft.tresos.guidedconfig.api.backend;

public class ValidationResult {

    public static final int WARNING = 1;
    public static final int ERROR = 2;

    private final int m_severity;
    private final String m_message;
    private final String m_mementoPath;

    /**
     * @param severity WARNING or ERROR
     * @param mementoPath the path of the memento the finding is about, or null
     */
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
        return (m_severity == ERROR ? "ERROR" : "WARNING") + ": " + m_message + (m_mementoPath == null ? "" : " (" + m_mementoPath + ")");
    }
}
