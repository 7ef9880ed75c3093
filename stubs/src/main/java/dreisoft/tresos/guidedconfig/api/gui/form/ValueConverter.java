// Stand-in for the host tool's API (the host is not part of this project): checks a value typed
// into a table column before it is written.
package dreisoft.tresos.guidedconfig.api.gui.form;

public class ValueConverter {

    /** Binds the converter to the widget it serves; the stand-in keeps nothing of it. */
    public void doInit(ISWTWidget widget) {
    }

    /** Whether value may replace original; every value may by default. */
    public boolean doVerifyValue(String original, String value) {
        return true;
    }
}
