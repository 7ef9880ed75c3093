// Stand-in for the host tool's API (the host is not part of this project): a widget of a page.
package dreisoft.tresos.guidedconfig.api.gui.form;

import org.eclipse.swt.widgets.Control;

public interface ISWTWidget {

    /** The SWT control showing this widget. */
    Control getControl();
}
