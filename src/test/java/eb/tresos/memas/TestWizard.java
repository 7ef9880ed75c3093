package eb.tresos.memas;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.guidedconfig.api.context.ECUConfigContext;
import dreisoft.tresos.guidedconfig.api.gui.form.SWTTable;
import dreisoft.tresos.guidedconfig.api.gui.page.AbstractPage;
import dreisoft.tresos.lib2.api.log.APIOperationStatus;

import eb.tresos.memas.backend.MemAsBackend;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The wizard opened on a test model file the way the example (the host's part) opens it: the
 * backend with the ECU configuration context, doIsAvailable, the page and doShowPage.
 */
public final class TestWizard implements AutoCloseable {

    public final DCtxt root;
    public final MemAsBackend backend = new MemAsBackend();
    public final APIOperationStatus status;
    public final AbstractPage page;

    public TestWizard(String modelFile) throws Exception {
        root = TestModels.load(modelFile);
        backend.getContexts().put("ECUConfigContext", new ECUConfigContext(root));
        status = backend.doIsAvailable();
        page = new AbstractPage(backend, "pages/MemoryConfigurationPage.xml");
        backend.doShowPage(page);
    }

    public SWTTable descriptorTable() {
        return (SWTTable)page.getWidget("WIDGET_ID_TABLE_BLOCK_DESCRIPTORS");
    }

    public SWTTable configurationTable() {
        return (SWTTable)page.getWidget("WIDGET_ID_TABLE_BLOCK_CONFIGURATIONS");
    }

    /** The tool item of the table with that text or tooltip. */
    public static ToolItem item(SWTTable table, String name) {
        return Arrays.stream(((ToolBar)table.getControl().getParent().getChildren()[0]).getItems())
                .filter(i -> name.equals(i.getText()) || name.equals(i.getToolTipText())).findFirst().orElseThrow();
    }

    /** Presses the tool item of the table with that text or tooltip. */
    public static void click(SWTTable table, String name) {
        item(table, name).notifyListeners(SWT.Selection, new Event());
    }

    /** Selects the rows as a user does. */
    public static void select(SWTTable table, int... rows) {
        table.getControl().setSelection(rows);
        table.getControl().notifyListeners(SWT.Selection, new Event());
    }

    @Override
    public void close() {
        page.close();
    }
}
