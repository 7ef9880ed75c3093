// Stand-in for the host tool's API (the host is not part of this project): keeps the controllers
// of a backend's table widgets.
package dreisoft.tresos.guidedconfig.api.gui.form;

public class SWTWidgetFactory {

    /** Makes controller the controller of its table. */
    public void registerWidgetController(SWTTableController controller) {
        controller.m_table.setController(controller);
    }

    /** Takes controller off its table, if it is the table's controller. */
    public void unregisterWidgetController(SWTTableController controller) {
        if (controller.m_table.getController() == controller) {
            controller.m_table.setController(null);
        }
    }
}
