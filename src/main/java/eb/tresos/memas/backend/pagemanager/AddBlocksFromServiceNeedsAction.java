package eb.tresos.memas.backend.pagemanager;

import dreisoft.tresos.guidedconfig.api.context.ECUConfigContext;
import dreisoft.tresos.guidedconfig.api.gui.databinding.MementoOperationHandler;
import dreisoft.tresos.guidedconfig.api.gui.form.AbstractTableAction;
import dreisoft.tresos.guidedconfig.api.gui.page.AbstractPage;
import dreisoft.tresos.lib2.api.log.APIOperationStatus;

import eb.tresos.memas.backend.MemAsBackend;
import eb.tresos.memas.configurator.NvBlockNeedsConfigurator;
import eb.tresos.memas.generated.nls.MemAsWizardNLS;

/**
 * Adds NvM block descriptors for the NvBlockNeeds found in the ECU extract of the project's ECU.
 */
public class AddBlocksFromServiceNeedsAction extends AbstractTableAction {

    private final AbstractPage m_page;

    public AddBlocksFromServiceNeedsAction(AbstractPage page) {
        super(null, null, MemAsWizardNLS.TOOLTIP_ADD_BLOCKS_FROM_SERVICE_NEEDS());
        m_page = page;
    }

    /**
     * Adds the blocks in one transaction and tells the user how many blocks were added or why none
     * could be; the table then refreshes the page and validates, as after every table action.
     */
    @Override
    public void doRun() {
        MemAsBackend backend = (MemAsBackend)m_page.getBackend();
        ECUConfigContext ecuConfigContext = (ECUConfigContext)backend.getContexts().get("ECUConfigContext");
        MementoOperationHandler moh = backend.getMementoOperationHandler();
        APIOperationStatus status = APIOperationStatus.getOkStatus();

        moh.beginTransaction(MemAsWizardNLS.TRANSACTION_ADD_BLOCKS_FROM_SERVICE_NEEDS());
        int blocksAdded = NvBlockNeedsConfigurator.INSTANCE.configureNvBlockNeeds(backend.getDCtxt(),
                ecuConfigContext.getEcuId(), status, backend.isFeeAvailable(), backend.getMemento(), moh);
        moh.commitTransaction();

        m_page.setMessage(status.isOk() ? MemAsWizardNLS.INFO_BLOCKS_ADDED_FROM_SERVICE_NEEDS(blocksAdded)
                : status.getChildren().get(0).getMessage());
    }
}
