/*
 * Connects the memory-stack configuration pages to the ECU data model. It finds the NvM, Ea,
 * Fee/FaFee, Eep, Fls and MemAcc module configurations, pulls them into a data provider through a
 * synchronous pull event, and pushes the edited memento back through a matching push event.
 * doValidate walks the block-descriptor and block-configuration table mementos and resolves, for
 * each Ea- or Fee-mapped row, either an Eep/Fls driver index or a MemAcc address-area id to
 * validate against. The shared state (ecuCC, m_DCtxt, the pull event and the data provider) is
 * filled only by the first doIsAvailable call, so that call must come before doRun, doValidate or
 * any lookup. Until then, module lookups return empty lists and the provider getters return null.
 */
package eb.tresos.memas.backend;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.guidedconfig.api.backend.AbstractDCtxtBackend;
import dreisoft.tresos.guidedconfig.api.backend.ValidationResult;
import dreisoft.tresos.guidedconfig.api.context.ECUConfigContext;
import dreisoft.tresos.guidedconfig.api.gui.page.AbstractPage;
import dreisoft.tresos.guidedconfig.api.memento.AbstractMementoFactory;
import dreisoft.tresos.guidedconfig.api.memento.Memento;
import dreisoft.tresos.guidedconfig.api.pushservice.PushService;
import dreisoft.tresos.launcher2.api.module.ModuleDescription;
import dreisoft.tresos.lib2.api.log.APIOperationStatus;
import dreisoft.tresos.lib2.util.swt.UI;

import eb.tresos.memas.backend.pagemanager.MemoryConfigurationPage;
import eb.tresos.memas.datamodel.BlockConfiguration;
import eb.tresos.memas.datamodel.BlockDescriptor;
import eb.tresos.memas.datamodel.BlockType;
import eb.tresos.memas.datamodel.DataModelHelpers;
import eb.tresos.memas.datamodel.DataObject;
import eb.tresos.memas.errorhandling.MemAsValidator;
import eb.tresos.memas.memento.DataObjectMemento;
import eb.tresos.memas.memento.MemAsMementoFactory;
import eb.tresos.memas.pushservice.dataprovider.AbstractMemAsDataProvider;
import eb.tresos.memas.pushservice.events.PullMemAsConfigurationEvent;
import eb.tresos.memas.pushservice.events.PushMemAsConfigurationEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Data is loaded once per backend instance. Later availability checks reuse the data provider and
 * context from the first load and only re-run the validators.
 */
@SuppressWarnings("restriction")
public class MemAsBackend extends AbstractDCtxtBackend {

    /** constant defining maximum limit */
    private static final long MAX_LIMIT = 50000L;

    /** flag indicating if data is already loaded */
    protected boolean m_dataLoaded = false;

    /** instance of MemoryConfiguration Page */
    private final MemoryConfigurationPage m_memoryConfigurationPage = new MemoryConfigurationPage(this);

    /** instance of MemoryConfiguration DataProvider */
    protected AbstractMemAsDataProvider m_abstractMemoryModuleDataProvider = null;

    /** instance of DCtxt */
    private DCtxt m_DCtxt = null;

    /** instance of pull MemoryConfiguration Event */
    private PullMemAsConfigurationEvent pullMemoryModuleConfigurationEvent = null;
    /** The set of collected status objects. */
    protected Set<APIOperationStatus> statusSet = new LinkedHashSet<APIOperationStatus>();

    /**
     * Rebuilt as an empty list by each doRun and returned from it. It stays empty unless a
     * subclass fills it in doUpdateErrors.
     */
    protected List<APIOperationStatus> errors;
    /**
     * Null until the first doIsAvailable. While it is null, getModuleConfigForModuleType skips the
     * lookup and returns an empty list, so every is…Available check is false.
     */
    private ECUConfigContext ecuCC;

    /**
     * Loads the module configurations on the first call only, then validates the loaded memento on
     * every call. All findings go into one status object, which starts as OK.
     */
    @Override
    public APIOperationStatus doIsAvailable() {
        APIOperationStatus status = APIOperationStatus.getOkStatus();
        // Stale rows are disposed before the block descriptors are read below, so the validators
        // never see a row whose data object has gone.
        disposeObsoleteMementos();
        // m_dataLoaded is set right after the synchronous pull returns its provider. Every later
        // call skips this whole block.
        if (!m_dataLoaded) {
            /* fetch instance of pull configuration event */
            pullMemoryModuleConfigurationEvent = new PullMemAsConfigurationEvent();
            // The ECU context is looked up by this key and cast. The context and its DCtxt are
            // kept for every later lookup.
            ecuCC = (ECUConfigContext) getContexts().get("ECUConfigContext");
            m_DCtxt = ecuCC.getDCtxt();
            /* do not mark calculated value change */
            m_DCtxt.opt.setMarkCalculated(false);

            /* add conditions */
            pullMemoryModuleConfigurationEvent.addCondition("memas.asrversion", "asr40");

            /* get dctxt list for NVM module type */
            // Only the first NvM configuration becomes the destination. Any further NvM
            // configurations are not passed to the event.
            List<DCtxt> moduleConfigs = getModuleConfigForModuleType(m_DCtxt, "NvM");

            /* set source memento and destination context */
            pullMemoryModuleConfigurationEvent.setSourceMemento(getMemento());

            /* check if dctxt for NVM module type is available and set it */
            if (null != moduleConfigs && !moduleConfigs.isEmpty()) {
                // A later NvM configuration is never handed to the event. getDeviceIndex and the
                // other lookups also never read it.
                pullMemoryModuleConfigurationEvent.setDestinationNvmContext(moduleConfigs.get(0));
            }

            /* get dctxt list for EA module type and set it */
            getModuleConfigForTypeAndSetDestination(moduleConfigs, "Ea");

            /* get dctxt list for FAFEE module type */
            moduleConfigs = getModuleConfigForModuleType(m_DCtxt, "FaFee");
            // Receives the FaFee configurations and returns the union of every Fee-typed module.
            // As a side effect it sets the event's Fee destination. The returned list is not read
            // afterwards, because the next calls do their own lookups.
            moduleConfigs = extractAllTypesOfFeeModules(moduleConfigs);
            /* get dctxt for EEP, FLS, MEMACC module types */
            getModuleConfigForTypeAndSetDestination(moduleConfigs, "Eep");

            // Like the Eep and Ea calls, this ignores the list passed in and looks up
            // configurations of the given type itself.
            getModuleConfigForTypeAndSetDestination(moduleConfigs, "Fls");

            // MemAcc contexts are set only in the pull. doRun sets no MemAcc destination.
            getModuleConfigForTypeAndSetDestination(moduleConfigs, "MemAcc");

            /* synchronous call for event */
            PushService.getInstance().callSync(pullMemoryModuleConfigurationEvent, false);

            /* get data provider instance */
            m_abstractMemoryModuleDataProvider = pullMemoryModuleConfigurationEvent.getMemoryModuleDataProvider();
            // The provider must have been returned by the event's receivers. It is dereferenced
            // right below and again on every later call through getMemoryModuleDataProvider.
            m_dataLoaded = true;

            /* pull data with memento information */
            m_abstractMemoryModuleDataProvider.pullMemoryModuleConfiguration(status);
        }

        // Read from the memento after the pull, so on the first call this includes what the
        // provider loaded.
        List<BlockDescriptor> blockDescriptors = DataModelHelpers.getAllBlockDescriptors(getMemento());
        // The four flags come from fresh lookups. Fee counts only modules of type "Fee", not
        // "FaFee".
        MemAsValidator.validateMandatoryMemoryModuleRequirements(isFeeAvailable(), isFlsAvailable(), isEaAvailable(),
                isEepAvailable(), status);
        // Taken from the provider kept from the first load. The same value is passed to both the
        // selection-bit check and the per-descriptor check.
        long nvmDataSelectionBits = getMemoryModuleDataProvider().getNvmDataSelectionBits();
        MemAsValidator.validateNvmDataSelectionBits(nvmDataSelectionBits, status);                                                             
        // The remaining checks all append to the same status. Their order only affects the order
        // of messages in the returned status.
        MemAsValidator.validateNvRamBlockIdentifierIsUnique(blockDescriptors, status);
        MemAsValidator.validateNvRamBlocksTargetReference(blockDescriptors, m_DCtxt, status);
        MemAsValidator.validateNvRamBlockDescriptors(blockDescriptors, nvmDataSelectionBits,
                status);        
        // The result is OK unless the pull or a validator lowered it.
        return status;
    }

    /**
     * Private method to separate Fa and Fee Modules
     * @param moduleConfigs
     *            module Configs
     * @return module Configs
     */
    private List<DCtxt> extractAllTypesOfFeeModules(List<DCtxt> moduleConfigs) {
        // A HashSet collapses a configuration found under several types into one entry. It also
        // gives up the original order.
        Set<DCtxt> listWithModules = new HashSet<DCtxt>();
        // The call without a type returns every module description. Any type containing "Fee"
        // matches, which includes both "Fee" and "FaFee".
        List<ModuleDescription> availableModuleDescriptions = ecuCC.getModuleDescriptions();
        for (ModuleDescription moduleDescription : availableModuleDescriptions) {
            String type = moduleDescription.getType();
            // The match is a substring test, so a type such as "FaFee" is collected here as well
            // as plain "Fee".
            if (type != null && type.contains("Fee")) {
                listWithModules.addAll(getModuleConfigForModuleType(m_DCtxt, type));
            }
        }
        // After this the list can hold duplicates. For example, with FaFee config A and Fee config
        // B, the list [A] gains the set {A, B} and becomes [A, A, B].
        moduleConfigs.addAll(listWithModules);
        // On the non-empty path the Fee configurations are added to the set. On the empty path the
        // list is replaced by the Fee lookup.
        if (null != moduleConfigs && !moduleConfigs.isEmpty()) {
            List<DCtxt> moduleConfigForModuleType = getModuleConfigForModuleType(m_DCtxt, "Fee");
            listWithModules.addAll(moduleConfigForModuleType);
        } else {
            moduleConfigs = getModuleConfigForModuleType(m_DCtxt, "Fee");
        }
        // Together with the repopulation below, this merges the set into the list.
        if (!moduleConfigs.containsAll(listWithModules)) {
            moduleConfigs.addAll(listWithModules);
        }
        // Continuing the example, [A, A, B] collapses back to {A, B}. The list ends with each
        // Fee-typed configuration once, in hash order.
        clearAndRepopulateList(moduleConfigs, listWithModules);
        if (null != moduleConfigs && !moduleConfigs.isEmpty()) {
            // Sets the Fee destination only when at least one configuration was found.
            pullMemoryModuleConfigurationEvent.setDestinationFeeContext(moduleConfigs);
        }
        return moduleConfigs;
    }

    /**
     * Private method to store the module configs
     * @param moduleConfigs
     *            module configs
     * @param moduleType
     *            module type
     */
    private void getModuleConfigForTypeAndSetDestination(List<DCtxt> moduleConfigs, String moduleType) {
        // The incoming argument is overwritten, so callers' lists never reach the event. Only the
        // configurations of moduleType found here are used.
        moduleConfigs = getModuleConfigForModuleType(m_DCtxt, moduleType);
        if (null != moduleConfigs && !moduleConfigs.isEmpty()) {
            // Only the four types checked here have a destination. Any other type, or an empty
            // lookup result, leaves the event unchanged.
            if ("Ea".equals(moduleType)) {
                pullMemoryModuleConfigurationEvent.setDestinationEaContext(moduleConfigs);
            }
            if ("Eep".equals(moduleType)) {
                pullMemoryModuleConfigurationEvent.setDestinationEepContexts(moduleConfigs);
            }
            if ("Fls".equals(moduleType)) {
                pullMemoryModuleConfigurationEvent.setDestinationFlsContexts(moduleConfigs);
            }
            if ("MemAcc".equals(moduleType)) {
                pullMemoryModuleConfigurationEvent.setDestinationMemAccContexts(moduleConfigs);
            }
        }
    }

    /**
     *
     * Private method to clear and repopulate list
     * @param moduleConfigs
     *            module configs
     * @param listWithModules
     *            module configs
     */
    private void clearAndRepopulateList(List<DCtxt> moduleConfigs, Set<DCtxt> listWithModules) {
        // Both arguments are modified. The set ends as the union, and the list is emptied and
        // refilled from the set, which drops duplicates and takes the set's iteration order.
        listWithModules.addAll(moduleConfigs);
        moduleConfigs.clear();
        moduleConfigs.addAll(listWithModules);
    }

    /**
     * Public method to get FEE availability
     * @return true/false
     */
    public boolean isFeeAvailable() {
        // Checks only the "Fee" type. A project with just FaFee modules reports false here.
        List<DCtxt> moduleConfigs = getModuleConfigForModuleType(m_DCtxt, "Fee");
        return null != moduleConfigs && !moduleConfigs.isEmpty();
    }

    /**
     * Public method to get FLS availability
     * @return true/false
     */
    public boolean isFlsAvailable() {
        // Returns true when the data model has at least one Fls configuration.
        List<DCtxt> moduleConfigs = getModuleConfigForModuleType(m_DCtxt, "Fls");
        return null != moduleConfigs && !moduleConfigs.isEmpty();
    }

    /**
     * Public method to get EA availability
     * @return true/false
     */
    public boolean isEaAvailable() {
        // Ea availability counts only "Ea" configurations, not the Eep children that getEaModules
        // adds.
        List<DCtxt> moduleConfigs = getModuleConfigForModuleType(m_DCtxt, "Ea");
        return null != moduleConfigs && !moduleConfigs.isEmpty();
    }

    /**
     * Public method to get EEP availability
     * @return true/false
     */
    public boolean isEepAvailable() {
        // Returns true when the data model has at least one Eep configuration.
        List<DCtxt> moduleConfigs = getModuleConfigForModuleType(m_DCtxt, "Eep");
        return null != moduleConfigs && !moduleConfigs.isEmpty();
    }

    /**
     * Pushes the memento back into the data model through a push event. It mirrors the pull's
     * destinations except MemAcc.
     */
    @Override
    public List<APIOperationStatus> doRun() {
        // A fresh list on each run, so errors from an earlier run are not carried over.
        errors = new ArrayList<APIOperationStatus>();
        /* list to store changed DataModel context */
        List<DCtxt> changedNodes = new ArrayList<DCtxt>();
        /* create instance of push event */
        PushMemAsConfigurationEvent pushMemoryModuleConfigurationEvent = new PushMemAsConfigurationEvent();
        // The same version condition as the pull, so the event is handled by the same receivers.
        pushMemoryModuleConfigurationEvent.addCondition("memas.asrversion", "asr40");
        /* fetch DCtxt for specific module nodes identified by types */
        // As in the pull, only the first NvM configuration is used.
        List<DCtxt> moduleConfigs = getModuleConfigForModuleType(m_DCtxt, "NvM");
        /* set source content and destination node context */
        pushMemoryModuleConfigurationEvent.setSourceMemento(getMemento());

        if (null != moduleConfigs && !moduleConfigs.isEmpty()) {
            // Only the first NvM configuration receives the push, matching the pull.
            pushMemoryModuleConfigurationEvent.setDestinationNvmContext(moduleConfigs.get(0));
        }

        // The Ea destination here also includes the child containers of each Eep configuration,
        // unlike the Ea destination in the pull.
        moduleConfigs = getEaModules();

        if (null != moduleConfigs && !moduleConfigs.isEmpty()) {
            pushMemoryModuleConfigurationEvent.setDestinationEaContext(moduleConfigs);
        }
        /* Fa and Fee modules */
        moduleConfigs = getFaFeeAndFeeModules();

        // Fee, FaFee and the child containers of every Fls configuration are pushed as Fee
        // destinations.
        if (null != moduleConfigs && !moduleConfigs.isEmpty()) {
            pushMemoryModuleConfigurationEvent.setDestinationFeeContext(moduleConfigs);
        }
        // A fresh Eep lookup. The Eep configurations themselves are pushed here, while their
        // children were already included in the Ea list above.
        moduleConfigs = getModuleConfigForModuleType(m_DCtxt, "Eep");

        if (null != moduleConfigs && !moduleConfigs.isEmpty()) {
            pushMemoryModuleConfigurationEvent.setDestinationEepContexts(moduleConfigs);
        }

        moduleConfigs = getModuleConfigForModuleType(m_DCtxt, "Fls");
        if (null != moduleConfigs && !moduleConfigs.isEmpty()) {
            pushMemoryModuleConfigurationEvent.setDestinationFlsContexts(moduleConfigs);
        }

        // Starts empty. Whatever the event's receivers put into it during the synchronous call is
        // then registered as changed by addChangedDCtxt.
        pushMemoryModuleConfigurationEvent.setChangedNodes(changedNodes);

        /* call push event in synchronous mode */
        PushService.getInstance().callSync(pushMemoryModuleConfigurationEvent, false);

        /* add changed nodes into set */
        addChangedDCtxt(changedNodes);

        /* update errors */
        doUpdateErrors();
        // This list is empty unless doUpdateErrors added entries.
        return errors;
    }

    /**
     * Ea configurations first, then the direct children of every Eep configuration. This list is
     * also the candidate list when resolving Ea-mapped blocks in doValidate.
     */
    public List<DCtxt> getEaModules() {
        List<DCtxt> eaModules = new ArrayList<DCtxt>();
        eaModules.addAll(getModuleConfigForModuleType(m_DCtxt, "Ea"));
        getModuleConfigForModuleType(m_DCtxt, "Eep").forEach(c -> eaModules.addAll(c.getChildren()));
        return eaModules;
    }

    /**
     * Appends to the list that getModuleConfigForModuleType returns. That list is a new ArrayList
     * on every call, so no shared state is changed. The order is Fee, then FaFee, then children of
     * each Fls configuration.
     */
    public List<DCtxt> getFaFeeAndFeeModules() {
        List<DCtxt> moduleConfigs = getModuleConfigForModuleType(m_DCtxt, "Fee");
        moduleConfigs.addAll(getModuleConfigForModuleType(m_DCtxt, "FaFee"));
        getModuleConfigForModuleType(m_DCtxt, "Fls").forEach(c -> moduleConfigs.addAll(c.getChildren()));
        return moduleConfigs;
    }

    /**
     * Hook to update errors
     */
    protected void doUpdateErrors() {

    }

    /**
     * The table mementos are registered before the page renders, so the page and doValidate can
     * find the table rows.
     */
    @Override
    public void doShowPage(AbstractPage page) {
        createTableMementos();
        m_memoryConfigurationPage.doShowPage(page);
    }

    /**
     * Creates the table mementos
     */
    protected void createTableMementos() {
        // Both child names must match the names doValidate and disposeObsoleteMementos look up.
        // Renaming one without the others makes those methods skip the table.
        Memento mementoRoot = getMemento();
        mementoRoot.setMemento("MEMENTO_TABLE_NVM_BLOCK_DESCRIPTORS");
        mementoRoot.setMemento("MEMENTO_BLOCK_CONFIGURATION_TABLE");
    }

    /**
     *
     * Private method to get deviceIndex
     * @param dcTxt
     *            Data Model context
     * @param deviceIndex
     *            DeviceIndex number
     * @param parameterName
     *            name of the driver index parameter
     * @return deviceIndex
     *            DeviceIndex number
     */
    private long getDeviceIndex(DCtxt dcTxt, long deviceIndex, String parameterName) {
        // Searches two levels below dcTxt, and a container matches when its path contains
        // parameterName as a substring. The first match whose value is not -1 wins, and the
        // labelled break leaves both loops. For example, matches reading -1 then 2 give 2. If no
        // match is found, the incoming value is returned, and -1 is turned into 0.
        List<DCtxt> dcTxtContainers = dcTxt.getChildren();
        search: for (DCtxt mainContainer : dcTxtContainers) {
            List<DCtxt> containers = mainContainer.getChildren();
            for (DCtxt currentContainer : containers) {
                if (currentContainer.getPath().contains(parameterName)) {
                    deviceIndex = currentContainer.var.getInt();
                    if (deviceIndex != -1) {
                        break search;
                    }
                }
            }
        }
        if (deviceIndex == -1) {
            deviceIndex = 0;
        }
        return deviceIndex;
    }

    /**
     * Per-row checks run only if the block-descriptor table exists. The cross-table checks and the
     * view update run in every case.
     */
    @Override
    public List<ValidationResult> doValidate() {
        List<ValidationResult> result = new ArrayList<ValidationResult>();
        // Dereferences the provider, so this needs a completed first doIsAvailable.
        long nvmDataSelectionBits = getMemoryModuleDataProvider().getNvmDataSelectionBits();
        // Each validator appends the names of mementos it flagged. These names drive the view
        // refresh at the end.
        List<String> changedMementos = new ArrayList<String>();
        Memento rootMemento = getMemento();
        Memento tableMemento = rootMemento.getMemento("MEMENTO_TABLE_NVM_BLOCK_DESCRIPTORS");
        // Without the descriptor table, the module-requirement, block-number and per-row checks
        // are all skipped.
        if (tableMemento != null) {
            MemAsValidator.validateMemoryModuleRequirements(DataModelHelpers.getAllBlockDescriptors(rootMemento), DataModelHelpers.getAllBlockConfigurations(rootMemento),
                    isFeeAvailable(), isFlsAvailable(),isEaAvailable(),isEepAvailable(),result, changedMementos);
            MemAsValidator.validateBlockDescriptorsPresentToConfigure(
                    rootMemento, result, changedMementos);
            MemAsValidator.validateNvRamBlockNameIsUnique(result, changedMementos, rootMemento);
            MemAsValidator.validateAllBlockConfigurationsBlockNumber(nvmDataSelectionBits, getMemento(), result, changedMementos);
            int numberOfRows = tableMemento.getNumberOfChildren();
            // At most MAX_LIMIT (50000) rows are validated. Rows past that index get no per-row
            // check.
            for (int rowIndex = 0; rowIndex < numberOfRows && rowIndex < MAX_LIMIT; rowIndex++) {
                Memento rowMemento = tableMemento.getMemento(rowIndex);
                if (rowMemento instanceof DataObjectMemento) {
                    DataObject dataObject = ((DataObjectMemento) rowMemento).getDataObject();
                    if (dataObject instanceof BlockDescriptor) {
                        BlockDescriptor blockDescriptor = (BlockDescriptor) dataObject;
                        // -1 means no index was resolved. It reaches validate unchanged when the
                        // row has no starting mapped configuration, or when that configuration is
                        // neither an Ea nor a Fee block.
                        long deviceIndexOrAddressArea = -1;
                        BlockConfiguration startingMappedBlockConfiguration = blockDescriptor.getStartingMappedBlockConfiguration();
                        if(startingMappedBlockConfiguration != null) {
                            // Ea blocks resolve through Eep driver indices or the Ea MemAcc-usage
                            // switch, using the Ea-plus-Eep-children list as candidates.
                            if (startingMappedBlockConfiguration.getBlockConfigurationType() == BlockType.EA_BLOCK) {
                                List<DCtxt> eaModuleLists = getEaModules();
                                deviceIndexOrAddressArea = getDeviceIndexOrAddressAreaId(startingMappedBlockConfiguration, deviceIndexOrAddressArea, "Eep", "EepDriverIndex",
                                        "EaGeneral", eaModuleLists, "EaMemAccUsage");
                            } else if (startingMappedBlockConfiguration.getBlockConfigurationType() == BlockType.FEE_BLOCK) {
                                // Fee blocks resolve the same way through Fls driver indices and
                                // the Fee MemAcc-usage switch.
                                List<DCtxt> faFeeAndFeeModules = getFaFeeAndFeeModules();
                                deviceIndexOrAddressArea = getDeviceIndexOrAddressAreaId(startingMappedBlockConfiguration, deviceIndexOrAddressArea,"Fls",
                                        "FlsDriverIndex", "FeeGeneral", faFeeAndFeeModules, "FeeMemAccUsage");
                            }
                        }
                        // The resolved index, the data-selection bits and the job prioritization
                        // are all handed to the descriptor's own validation.
                        blockDescriptor.validate(nvmDataSelectionBits, getMemoryModuleDataProvider().getNvmJobPrioritization(), deviceIndexOrAddressArea, result, changedMementos);
                    }
                }
            }
            // The block-configuration table is validated only when it exists, and only inside the
            // descriptor-table branch.
            Memento blkconfigtableMemento = rootMemento.getMemento("MEMENTO_BLOCK_CONFIGURATION_TABLE");
            if (blkconfigtableMemento != null) {
                int numberOfConfigurationRows = blkconfigtableMemento.getNumberOfChildren();
                // The same MAX_LIMIT row cap applies here as for the descriptor table.
                for (int rowIndex = 0; rowIndex < numberOfConfigurationRows && rowIndex < MAX_LIMIT; rowIndex++) {
                    Memento confrowMemento = blkconfigtableMemento.getMemento(rowIndex);
                    if (confrowMemento instanceof DataObjectMemento) {
                        DataObject dataObject = ((DataObjectMemento) confrowMemento).getDataObject();
                        if (dataObject instanceof BlockConfiguration) {
                            BlockConfiguration blockConfiguration = (BlockConfiguration) dataObject;
                            // Resolution works as for descriptors, but on the configuration itself
                            // rather than on a starting mapped configuration.
                            long deviceIndexOrAddressArea = -1;
                            if (blockConfiguration.getBlockConfigurationType() == BlockType.EA_BLOCK) {
                                List<DCtxt> eaModules = getEaModules();
                                deviceIndexOrAddressArea = getDeviceIndexOrAddressAreaId(blockConfiguration, deviceIndexOrAddressArea, "Eep", "EepDriverIndex",
                                        "EaGeneral", eaModules, "EaMemAccUsage");
                            } else if (blockConfiguration.getBlockConfigurationType() == BlockType.FEE_BLOCK) {
                                List<DCtxt> feeModuleLists = getFaFeeAndFeeModules();
                                deviceIndexOrAddressArea = getDeviceIndexOrAddressAreaId(blockConfiguration, deviceIndexOrAddressArea,"Fls",
                                        "FlsDriverIndex", "FeeGeneral", feeModuleLists,"FeeMemAccUsage");

                            }
                            // Receives -1 for block types other than Ea and Fee.
                            blockConfiguration.validate(deviceIndexOrAddressArea, result, changedMementos);
                        }
                    }
                }
            }
        }
        // These cross checks run even when both tables are missing, reading directly from the root
        // memento.
        MemAsValidator.validateMultiBlkDescSMBIsMapToSameBlkConfig(result, changedMementos, rootMemento);
        MemAsValidator.validateBlockconfigurationExistForNativeBlockDescriptor(result, changedMementos,rootMemento, nvmDataSelectionBits);
        MemAsValidator.validateBlockconfigurationExistForRedundantBlockDescriptor(result, changedMementos,rootMemento,nvmDataSelectionBits);
        MemAsValidator.validateBlockconfigurationExistForDatasetBlockDescriptor(result, changedMementos,rootMemento,nvmDataSelectionBits);
        MemAsValidator.validateBlockConfigurationImmediateData(getMemoryModuleDataProvider().getNvmJobPrioritization(),rootMemento, result, changedMementos);
        // Headless runs only return the results, and the view is refreshed only when the workbench
        // is running.
        if (UI.isWorkbenchRunning()) {
            updateView(changedMementos);
        }
        return result;
    }

    /**
     * Returns the incoming value unchanged when the configuration has no
     * device-index-or-address-area context. Otherwise the result is an address-area id when the
     * owning Ea/Fee module enables MemAcc usage, and a driver index when it does not.
     */
    private long getDeviceIndexOrAddressAreaId(BlockConfiguration startingMappedBlockConfiguration, long deviceIndexOrAddressArea, String flsOrEep,
            String flsOrEepDriverIndex, String feeOrEaGeneral, List<DCtxt> faFeeAndFeeOrEaModules, String feeOrEaMemAccUsage) {
        if (startingMappedBlockConfiguration.getDeviceIndexOrAddressAreaContext(m_DCtxt) != null) {
            // When the configuration has no model object, the owning module is searched by
            // location. When it has one, the grandparent of that model object is taken as the
            // module.
            DCtxt modelObjectFeeOrEa = startingMappedBlockConfiguration.getModelObject(m_DCtxt);
            String location = startingMappedBlockConfiguration.getLocation();
            DCtxt dcTxtFeeOrEa = fetchCorrectEaOrFee(modelObjectFeeOrEa, faFeeAndFeeOrEaModules, location);
            if(dcTxtFeeOrEa == null && modelObjectFeeOrEa != null) {
                dcTxtFeeOrEa = modelObjectFeeOrEa.getParent().getParent();
            }
            // This is false when no module was found or its path differs from the location. In
            // either case the driver-index branch is used.
            boolean isMemAccUsageEnabled = isMemAccUsageEnabled(startingMappedBlockConfiguration.getLocation(), dcTxtFeeOrEa, feeOrEaGeneral, feeOrEaMemAccUsage);
            if (isMemAccUsageEnabled) {
                DCtxt correctMemAccModule = null;
                String memAccAddressAreaPath = startingMappedBlockConfiguration.getDeviceIndexOrAddressAreaPath();
                List<DCtxt> memAccModules = getModuleConfigForModuleType(m_DCtxt, "MemAcc");
                if (memAccAddressAreaPath != null && !memAccAddressAreaPath.isEmpty()) {
                    // The MemAcc module owning an address area with this exact path is preferred.
                    // When none matches, the Ea/Fee module itself is searched below.
                    correctMemAccModule = getCorrectMemAccModule(memAccModules, memAccAddressAreaPath);
                }
                deviceIndexOrAddressArea = getAddressAreaId(Optional.ofNullable(correctMemAccModule).orElse(dcTxtFeeOrEa), startingMappedBlockConfiguration,
                        deviceIndexOrAddressArea);
            } else if (startingMappedBlockConfiguration.getDeviceIndexOrAddressAreaContext(m_DCtxt) != null) {
                DCtxt correctFlsOrEepModule = null;
                String deviceIndexPath = startingMappedBlockConfiguration.getDeviceIndexOrAddressAreaPath();
                List<DCtxt> flsorEepModules = getModuleConfigForModuleType(m_DCtxt, flsOrEep);
                if (deviceIndexPath != null && !deviceIndexPath.isEmpty()) {
                    // The Fls/Eep module with a child whose path equals deviceIndexPath is
                    // preferred, otherwise the Ea/Fee module is searched for the driver index.
                    correctFlsOrEepModule = getCorrectFlsOrEepModule(flsorEepModules, deviceIndexPath);
                }
                deviceIndexOrAddressArea = getDeviceIndex((Optional.ofNullable(correctFlsOrEepModule).orElse(dcTxtFeeOrEa)), deviceIndexOrAddressArea, flsOrEepDriverIndex);
            }
        }
        return deviceIndexOrAddressArea;
    }

    /**
     * Searches only when the model object is null. The match is exact and case-sensitive, and
     * since the loop does not break, the last match wins. It returns null when nothing matches.
     */
    private DCtxt fetchCorrectEaOrFee(DCtxt modelObjectFeeOrEa, List<DCtxt> faFeeAndFeeOrEaModules, String location) {
        DCtxt dcTxtFeeOrEa = null;
        if (modelObjectFeeOrEa == null) {
            for (DCtxt dCtxt : faFeeAndFeeOrEaModules) {
                String name = dCtxt.getPathWithoutType("ASPath");
                if (name.equals(location)) {
                    dcTxtFeeOrEa = dCtxt;
                }
            }
        }
        return dcTxtFeeOrEa;
    }

    /**
     * Reads the boolean usage parameter from the module's General container. It does so only when
     * the module's path equals the block's location, and otherwise answers false.
     */
    private boolean isMemAccUsageEnabled(String location, DCtxt eaOrFeemodule, String eaOrFeeGeneral, String eaOrFeeMemAccUsage) {
        if (eaOrFeemodule != null) {
            String name = eaOrFeemodule.getPathWithoutType("ASPath");
            if (name.equals(location)) {
                return eaOrFeemodule.ctr.get(eaOrFeeGeneral).var.getBool(eaOrFeeMemAccUsage);
            }
        }
        return false;
    }

    /**
     * Looks under the module's address-area configuration for areas whose path contains the
     * block's area path as a substring. The first id other than -1 wins. If no area matches, the
     * incoming value is returned, and -1 becomes 0. For example, ids -1 then 7 give 7.
     */
    private long getAddressAreaId(DCtxt memAccDcTxt, BlockConfiguration startingMappedBlockConfiguration, long addressAreaId) {
        DCtxt memAccAddressAreaConfig = memAccDcTxt.get("MemAccAddressAreaConfiguration");
        for (DCtxt addressAreaConfig : memAccAddressAreaConfig.getChildren()) {
            if (!addressAreaConfig.getPathWithoutType("ASPath")
                    .contains(startingMappedBlockConfiguration.getDeviceIndexOrAddressAreaPath())) {
                continue;
            }
            addressAreaId = addressAreaConfig.var.getInt("MemAccAddressAreaId");
            if (addressAreaId != -1) {
                break;
            }
        }
        if (addressAreaId == -1) {
            addressAreaId = 0;
        }
        return addressAreaId;
    }

    /**
     * The comparison is case-insensitive and on the full path. The parent of the matching child is
     * the module configuration being iterated, and null means no child matched.
     */
    private DCtxt getCorrectFlsOrEepModule(List<DCtxt> flsModules, String deviceIndexPath) {
        for (DCtxt dCtxt : flsModules) {
            List<DCtxt> children = dCtxt.getChildren();
            for (DCtxt child : children) {
                if (child.getPathWithoutType("ASPath") != null
                        && child.getPathWithoutType("ASPath").equalsIgnoreCase(deviceIndexPath)) {
                    return child.getParent();
                }
            }
        }
        return null;
    }

    /**
     * The comparison is case-insensitive and on the full path, unlike getAddressAreaId's substring
     * test. The grandparent of a matching area is the MemAcc module that owns the address-area
     * configuration.
     */
    private DCtxt getCorrectMemAccModule(List<DCtxt> memAccModules, String memAccAddressAreaPath) {
        for (DCtxt dCtxt : memAccModules) {
            DCtxt memAccAddressAreaConfig = dCtxt.get("MemAccAddressAreaConfiguration");
            List<DCtxt> addressAreaConfigs = memAccAddressAreaConfig.getChildren();
            for (DCtxt addressAreaConfig : addressAreaConfigs) {
                if (addressAreaConfig.getPathWithoutType("ASPath") != null
                        && addressAreaConfig.getPathWithoutType("ASPath").equalsIgnoreCase(memAccAddressAreaPath)) {
                    return addressAreaConfig.getParent().getParent();
                }
            }
        }
        return null;
    }

    @Override
    public void doHandleUpdatedData(List<String> affectedPaths) {
        // The view is refreshed before the superclass processes the affected paths.
        updateView();
        super.doHandleUpdatedData(affectedPaths);
    }

    @Override
    public AbstractMementoFactory doGetMementoFactory() {
        // Every call returns the same factory instance.
        return MemAsMementoFactory.INSTANCE;
    }

    /**
     * Uses only the first schema path of each module description of the given type, and skips
     * descriptions without one. The result is always a new mutable list, which is empty before the
     * first doIsAvailable. Callers rely on being able to append to it.
     */
    private List<DCtxt> getModuleConfigForModuleType(DCtxt dctxt, String moduleType) {

        List<DCtxt> foreignModuleDescriptions = new ArrayList<DCtxt>();
        if (ecuCC != null) {
            List<ModuleDescription> availableModuleDescriptions = ecuCC.getModuleDescriptions(moduleType);
            for (ModuleDescription moduleDescription : availableModuleDescriptions) {
                List<String> schemaPaths = moduleDescription.getSchemaPaths();
                final String schemaPathForForeignContext = schemaPaths.size() > 0 ? schemaPaths.get(0) : null;
                if (null != schemaPathForForeignContext && dctxt.getFromSchema(schemaPathForForeignContext) != null) {
                    foreignModuleDescriptions.addAll(dctxt.getFromSchema(schemaPathForForeignContext));
                }
            }
        }
        return foreignModuleDescriptions;
    }

    /**
     * Public method to get MemoryConfiguration data provider
     *
     * @return AbstractMemAsDataProvider
     */
    public AbstractMemAsDataProvider getMemoryModuleDataProvider() {
        // Null until the first doIsAvailable has run its pull. doValidate and the later
        // doIsAvailable checks dereference it.
        return m_abstractMemoryModuleDataProvider;
    }

    /**
     * Disposes the table row mementos whose data object no longer exists
     */
    private void disposeObsoleteMementos() {
        // Collects rows in both tables whose data object is null. They are disposed only after
        // both loops finish, so the child lists are not changed while they are being iterated.
        Memento blockDescriptorsMemento = getMemento().getMemento("MEMENTO_TABLE_NVM_BLOCK_DESCRIPTORS");
        List<Memento> disposeMementoList = new LinkedList<Memento>();
        /* check for block descriptor memento */
        if (null != blockDescriptorsMemento) {
            for (Memento blockDescriptorMemento : blockDescriptorsMemento.getChildren()) {
                /* check for a missing data object */
                if (null == ((DataObjectMemento) blockDescriptorMemento).getDataObject()) {
                    /* schedule obsolete memento for disposal */
                    disposeMementoList.add(blockDescriptorMemento);
                }
            }
        }
        /* check for block configuration memento */
        Memento blockConfigurationsMemento = getMemento().getMemento("MEMENTO_BLOCK_CONFIGURATION_TABLE");
        /* check for block configuration memento */
        if (null != blockConfigurationsMemento) {
            for (Memento blockConfigurationMemento : blockConfigurationsMemento.getChildren()) {
                /* check for a missing data object */
                if (null == ((DataObjectMemento) blockConfigurationMemento).getDataObject()) {
                    /* schedule obsolete memento for disposal */
                    disposeMementoList.add(blockConfigurationMemento);
                }
            }
        }
        /* dispose obsolete temporary mementos */
        for (Memento memento : disposeMementoList) {
            // Disposal happens here, after collection, for the reason given above.
            memento.dispose();
        }
    }

    /**
     * Public method to get extension data model context
     *
     * @return DCtxt
     *            DataModelContext
     */
    public DCtxt getDCtxt() {
        // Null until the first doIsAvailable has fetched it from the ECU context.
        return m_DCtxt;
    }
}
