/*
 * Runs the table action that brings the Ea and Fee block configurations in line with the NvM block
 * descriptors held in the wizard's memento. doRun collects the page backend's data provider, root
 * memento and memento operation handler. It loads the shared MemoryModuleConfigurator singleton
 * with the locations and the Fee and Ea module contexts. It then hands the configurator every
 * descriptor and configuration, together with the Eep and Fls general containers, the MemAcc
 * address areas, the data selection bits and the job prioritization, all inside one transaction.
 */
package eb.tresos.memas.backend.pagemanager;

import dreisoft.tresos.guidedconfig.api.gui.databinding.MementoOperationHandler;
import dreisoft.tresos.guidedconfig.api.gui.form.AbstractTableAction;
import dreisoft.tresos.guidedconfig.api.gui.page.AbstractPage;
import dreisoft.tresos.guidedconfig.api.memento.Memento;

import eb.tresos.memas.backend.MemAsBackend;
import eb.tresos.memas.configurator.MemoryModuleConfigurator;
import eb.tresos.memas.datamodel.DataModelHelpers;
import eb.tresos.memas.generated.nls.MemAsWizardNLS;
import eb.tresos.memas.pushservice.dataprovider.AbstractMemAsDataProvider;

/**
 * Creates, renumbers and removes the Ea/Fee block configurations so that they fit the NvM block
 * descriptors.
 */
public class UpdateMemoryModuleConfigAction extends AbstractTableAction {

    private final AbstractPage m_page;

    public UpdateMemoryModuleConfigAction(AbstractPage page) {
        super(null, null, MemAsWizardNLS.TOOLTIP_UPDATE_MEMORY_MODULE_CONFIGURATION());
        m_page = page;
    }

    /**
     * Configures all block configurations in one transaction; the table then refreshes the page and
     * validates, as after every table action.
     */
    @Override
    public void doRun() {
        MemAsBackend backend = (MemAsBackend)m_page.getBackend();
        AbstractMemAsDataProvider dataProvider = backend.getMemoryModuleDataProvider();
        Memento rootMemento = backend.getMemento();
        MementoOperationHandler moh = backend.getMementoOperationHandler();
        MemoryModuleConfigurator configurator = MemoryModuleConfigurator.INSTANCE;

        // Every change made through moh from here to commitTransaction is recorded under this one
        // named transaction.
        moh.beginTransaction(MemAsWizardNLS.TRANSACTION_UPDATE_MEMORY_MODULE_CONFIGURATION());
        // These setters put state on the shared INSTANCE and run before configureEaFeeModule on
        // every call, so the configurator gets this backend's current values rather than whatever
        // an earlier run left there.
        configurator.setLocation(dataProvider.getAllLocations());
        configurator.setFeeContexts(backend.getFaFeeAndFeeModules());
        configurator.setEaContexts(backend.getEaModules());
        configurator.configureEaFeeModule(DataModelHelpers.getAllBlockDescriptors(rootMemento),
                DataModelHelpers.getAllBlockConfigurations(rootMemento), dataProvider.getNvmDataSelectionBits(),
                rootMemento, dataProvider.getEepGeneralContainers(), dataProvider.getFlsGeneralContainers(),
                dataProvider.getMemAccAddressAreaContainers(), dataProvider.getNvmJobPrioritization(),
                backend.getDCtxt(), moh);
        moh.commitTransaction();
    }
}
