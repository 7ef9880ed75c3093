// Stand-in for the host tool's API (the host is not part of this project): an action shown as a
// tool item of a table.
package dreisoft.tresos.guidedconfig.api.gui.form;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.ToolItem;

public abstract class AbstractTableAction {

    final ImageDescriptor m_icon;
    final ImageDescriptor m_disabledIcon;
    final String m_toolTip;
    private boolean m_enabled = true;
    private ToolItem m_item;

    /**
     * @param icon the tool item's image, or null to show the tooltip as its text
     * @param disabledIcon the image when disabled, or null for a greyed icon
     */
    public AbstractTableAction(ImageDescriptor icon, ImageDescriptor disabledIcon, String tooltip) {
        m_icon = icon;
        m_disabledIcon = disabledIcon;
        m_toolTip = tooltip;
    }

    /** Runs the action when its tool item is pressed. */
    public abstract void doRun();

    /** Called when the table's selection changes; the action stays as it is by default. */
    public void doUpdateEnablement() {
    }

    public void setEnabled(boolean enabled) {
        m_enabled = enabled;
        if (m_item != null && !m_item.isDisposed()) {
            m_item.setEnabled(enabled);
        }
    }

    void setToolItem(ToolItem item) {
        m_item = item;
        item.setEnabled(m_enabled);
    }
}
