// Stand-in for the host tool's API (the host is not part of this project): a text field of a page.
package dreisoft.tresos.guidedconfig.api.gui.form;

import dreisoft.tresos.guidedconfig.api.gui.page.AbstractPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class SWTText implements ISWTWidget {

    private final AbstractPage m_page;
    private final Text m_text;
    private final Controller m_controller = new Controller();

    public SWTText(AbstractPage page, Composite parent) {
        m_page = page;
        m_text = new Text(parent, SWT.BORDER);
    }

    @Override
    public Text getControl() {
        return m_text;
    }

    public Controller getController() {
        return m_controller;
    }

    /** Sets the text and the enablement of the page's widgets. */
    public class Controller {

        public void doSetValue(String value) {
            m_text.setText(value);
        }

        /** Enables or disables the page's widget widgetId. */
        public void doChangeEnablement(String widgetId, boolean enabled) {
            m_page.getWidget(widgetId).getControl().setEnabled(enabled);
        }
    }
}
