package eb.tresos.memas;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.guidedconfig.api.context.ECUConfigContext;
import dreisoft.tresos.guidedconfig.api.gui.form.SWTTable;
import dreisoft.tresos.guidedconfig.api.gui.page.AbstractPage;
import dreisoft.tresos.lib2.api.log.APIOperationStatus;

import eb.tresos.memas.backend.MemAsBackend;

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

    @Override
    public void close() {
        page.close();
    }
}
