// Stand-in for the host tool's API (the host is not part of this project): user interface state.
package dreisoft.tresos.lib2.util.swt;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public final class UI {

    private UI() {
    }

    /** True while a window (a page's shell) of this thread's display is open. */
    public static boolean isWorkbenchRunning() {
        Display display = Display.getCurrent();
        if (display != null) {
            for (Shell shell : display.getShells()) {
                if (shell.isVisible()) {
                    return true;
                }
            }
        }
        return false;
    }
}
