/*
 * Copies NvM, Ea, Fee, MemAcc, Fls and Eep configuration values from the contexts carried by the
 * configuration event into the block descriptor and block configuration objects kept under the
 * event's source memento. pullMemoryModuleConfiguration sets the order: NvM descriptors first,
 * then Ea and Fee block configurations, then the MemAcc, Fls and Eep containers. After that it
 * links each descriptor to its starting block configuration, stores the common NvM settings, and
 * tags the follow-on configurations of redundant and dataset descriptors with the descriptor name.
 * The NvM module context is cached in a field at the start of each pull and is later used to
 * resolve references and model objects. Locations and dataset selection bits are answered from the
 * event contexts and the memento.
 */
package eb.tresos.memas.pushservice.dataprovider.asr40;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.guidedconfig.api.memento.Memento;
import dreisoft.tresos.lib2.api.log.APIOperationStatus;

import eb.tresos.memas.datamodel.BlockConfiguration;
import eb.tresos.memas.datamodel.BlockDescriptor;
import eb.tresos.memas.datamodel.BlockType;
import eb.tresos.memas.datamodel.DataModelHelpers;
import eb.tresos.memas.datamodel.DataObject;
import eb.tresos.memas.generated.operationstatus.MemAsOperationStatus;
import eb.tresos.memas.memento.DataObjectMemento;
import eb.tresos.memas.pushservice.dataprovider.AbstractMemAsDataProvider;
import eb.tresos.memas.pushservice.events.AbstractMemAsConfigurationEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class MemAsDataProvider extends AbstractMemAsDataProvider {

    
    /**
     * NvM module context of the current pull. It is null until pullMemoryModuleConfiguration sets
     * it, and updateConfiguredInformation and getCorrespondingBlockConfiguration pass it to
     * getNvmTargetReference and getModelObject.
     */
    private DCtxt m_nvmModuleDcTxt;

    
    /**
     * Only stores the event through the superclass. The NvM context stays null here, so the
     * reading helpers are meant to run only through pullMemoryModuleConfiguration.
     */
    public MemAsDataProvider(AbstractMemAsConfigurationEvent memoryModuleConfigurationEvent)
    {
        super(memoryModuleConfigurationEvent);
        m_nvmModuleDcTxt = null;
    }

    
    /**
     * The order of the calls matters. updateConfiguredInformation needs the descriptors and the
     * Ea/Fee block configurations already filled, and readTargetReferences needs the starting
     * mapped configurations that updateConfiguredInformation sets. In the shown code, status only
     * ever receives the duplicate NvM block name error.
     */
    @Override
    public void pullMemoryModuleConfiguration(APIOperationStatus status) {
        // This must come first, because readNvMConfigurations dereferences the cached context
        // directly, so the event has to supply an NvM context.
        m_nvmModuleDcTxt = m_memoryModuleConfigurationEvent.getDestinationNvmContext();
        readNvMConfigurations(status);
        readEaConfigurations();
        readFeeConfigurations();
        readMemAccConfigurations();
        // Container FlsGeneral
        m_flsGeneralContainers.addAll(readConfigurations("FlsGeneral", m_memoryModuleConfigurationEvent.getDestinationFlsContexts()));

        // Container EepGeneral
        m_eepGeneralContainers.addAll(readConfigurations("EepGeneral", m_memoryModuleConfigurationEvent.getDestinationEepContexts()));

        /** To bind NVM and EA/FEE BlockConfiguration */
        updateConfiguredInformation();
        // This runs after the binding step but does not depend on it. It reads NvMCommon straight
        // from the event's NvM context and writes the dataset selection bits into the memento.
        readCommonConfigurations();

        /** To set the reference of NvMBlockDescriptors to the BlockConfiguration */
        readTargetReferences();
    }


    /**
     * Read the container information provided and return the list of corresponding elements.
     */
    private List<DCtxt> readConfigurations(String containerName, List<DCtxt> moduleDcTxts) {
        // A null module list gives an empty list, so the addAll calls in the pull method then add
        // nothing.
        if (moduleDcTxts == null) {
            return Collections.emptyList();
        }
        List<DCtxt> containers = new ArrayList<DCtxt>();
        for (DCtxt moduleDcTxt : moduleDcTxts) {
            // Modules without the named container are skipped. For example, three Fls modules
            // where one lacks FlsGeneral give a list of two containers.
            DCtxt generalCtr = moduleDcTxt.ctr.get(containerName);
            if (generalCtr != null) {
                containers.add(generalCtr);
            }
        }
        return containers;
    }

    
    /**
     * Read the NvM configurations and fill the data model
     *
     */
    private void readNvMConfigurations(APIOperationStatus status) {
        // All NvMBlockDescriptor entries of the cached NvM module. If there are none, nothing is
        // read and the name set below stays unused.
        List<DCtxt> blockDescriptorCtrs = m_nvmModuleDcTxt.ctr.getEntries("NvMBlockDescriptor");
        // Holds the descriptor names seen so far, to detect duplicates in a single pass.
        Set<String> names = new HashSet<String>();
        if (blockDescriptorCtrs == null || blockDescriptorCtrs.isEmpty()) {
            return;
      }

         for (DCtxt blockDescriptorCtr : blockDescriptorCtrs) {
             String blockDescriptorName = blockDescriptorCtr.getName();
             // On the first repeated name, an error is added and the whole read stops. Descriptors
             // before the repeat are already filled and the ones after it are not. For example,
             // with A, B, A, both A and B are filled, an error is reported for A, and any later
             // entries are skipped.
             if (names.contains(blockDescriptorName)) {
                 status.addStatus(MemAsOperationStatus.ERROR_MEMAS_NVRAM_BLOCK_NAME_IS_NOT_UNIQUE(blockDescriptorName));
                 return;
             }
             names.add(blockDescriptorName);
            // The memento row looked up by descriptor name under the NVM block descriptors table
            // key. The next line casts it to DataObjectMemento, so rows of this table are expected
            // to be of that kind.
            final Memento rowMemento = DataModelHelpers.getOrCreateSubMemento(m_memoryModuleConfigurationEvent.getSourceMemento(),
                    blockDescriptorName, "MEMENTO_TABLE_NVM_BLOCK_DESCRIPTORS");
            final DataObject dataObject = ((DataObjectMemento)rowMemento).getDataObject();
            // Rows whose data object is not a BlockDescriptor are left untouched.
            if (dataObject instanceof BlockDescriptor) {
                final BlockDescriptor blockDescriptor = (BlockDescriptor)dataObject;
                blockDescriptor.setModelObject(blockDescriptorCtr);
                blockDescriptor.setName(blockDescriptorCtr.ctr.getName());
                blockDescriptor.setBlockManagementType(blockDescriptorCtr.var.getString("NvMBlockManagementType"));
                // The pulled configurations are named for this type; the configurator renames them
                // only when the type differs from the previous one.
                blockDescriptor.setPrevManagementType(blockDescriptorCtr.var.getString("NvMBlockManagementType"));
                blockDescriptor.setNvRamBlockIdentifier(blockDescriptorCtr.var.getInt("NvMNvramBlockIdentifier"));
                blockDescriptor.setNvmNvBlockNum(blockDescriptorCtr.var.getInt("NvMNvBlockNum"));
                blockDescriptor.setNvmBlockLength(blockDescriptorCtr.var.getInt("NvMNvBlockLength"));
                // CRC type is not present in the model, depending on the UseCrc, the value must be set to null
                if (blockDescriptorCtr.var.getBool("NvMBlockUseCrc") && blockDescriptorCtr.var.isEnabled("NvMBlockCrcType")) {
                    blockDescriptor.setNvmBlockCRCType(blockDescriptorCtr.var.getString("NvMBlockCrcType"));
                } else {
                    blockDescriptor.setNvmBlockCRCType(null);
                }
                blockDescriptor.setNvmBlockPriority(blockDescriptorCtr.var.getInt("NvMBlockJobPriority"));
                blockDescriptor.setExtraBlockChecks(blockDescriptorCtr.var.getBool("NvMExtraBlockChecks"));

                // Optional flags that are disabled in the model default to false instead of having
                // their stored value read.
                if (blockDescriptorCtr.var.isEnabled("NvMSelectBlockForWriteAll")) {
                    blockDescriptor.setSelectBlockForWriteAll(blockDescriptorCtr.var.getBool("NvMSelectBlockForWriteAll"));
                } else {
                    blockDescriptor.setSelectBlockForWriteAll(false);
                }

                if (blockDescriptorCtr.var.isEnabled("NvMSelectBlockForReadAll")) {
                    blockDescriptor.setSelectBlockForReadAll(blockDescriptorCtr.var.getBool("NvMSelectBlockForReadAll"));
                } else {
                    blockDescriptor.setSelectBlockForReadAll(false);
                }

                // Disabled address parameters become empty strings, so this path never hands a
                // null address to the descriptor.
                if (blockDescriptorCtr.var.isEnabled("NvMRomBlockDataAddress")) {
                    blockDescriptor.setRomBlockDataAddress(blockDescriptorCtr.var.getString("NvMRomBlockDataAddress"));
                } else {
                    blockDescriptor.setRomBlockDataAddress("");
                }

                if (blockDescriptorCtr.var.isEnabled("NvMRamBlockDataAddress")) {
                    blockDescriptor.setRamBlockDataAddress(blockDescriptorCtr.var.getString("NvMRamBlockDataAddress"));
                } else {
                    blockDescriptor.setRamBlockDataAddress("");
                }

                blockDescriptor.setBlockBaseNumber(blockDescriptorCtr.var.getInt("NvMNvBlockBaseNumber"));
                blockDescriptor.setRomBlockNum(blockDescriptorCtr.var.getInt("NvMRomBlockNum"));
                blockDescriptor.setNvRAMDeviceId(blockDescriptorCtr.var.getInt("NvMNvramDeviceId"));

                // Sets the target block type and target reference from the NvMTargetBlockReference
                // choice. That method leaves both unchanged when neither the Ea nor the Fee branch
                // is chosen.
                setNvmNameOfEaOrFeeBlock(blockDescriptorCtr, blockDescriptor);

                blockDescriptor.setCalcRamBlockCrc(blockDescriptorCtr.var.getBool("NvMCalcRamBlockCrc"));
                blockDescriptor.setCheckStaticBlockId(blockDescriptorCtr.var.getBool("NvMStaticBlockIDCheck"));
                blockDescriptor.setReadonly(blockDescriptorCtr.var.getBool("NvMBlockWriteProt"));
                blockDescriptor.setResistantToChangedSw(blockDescriptorCtr.var.getBool("NvMResistantToChangedSw"));
                blockDescriptor.setWriteOnlyOnce(blockDescriptorCtr.var.getBool("NvMWriteBlockOnce"));
                blockDescriptor.setWriteVerification(blockDescriptorCtr.var.getBool("NvMWriteVerification"));
                blockDescriptor.setNvMBlockUseSetRamBlockStatus(blockDescriptorCtr.var.getBool("NvMBlockUseSetRamBlockStatus"));

                // Same pattern as the read-all and write-all flags: the value is read only when
                // the parameter is enabled, otherwise it is false.
                if (blockDescriptorCtr.var.isEnabled("NvMSelectBlockForFirstInitAll")) {
                    blockDescriptor.setNvMSelectBlockForFirstInitAll(blockDescriptorCtr.var.getBool("NvMSelectBlockForFirstInitAll"));
                 } else {
                     blockDescriptor.setNvMSelectBlockForFirstInitAll(false);
                 }

                if (blockDescriptorCtr.var.isEnabled("NvMBlockUseAutoValidation")) {
                blockDescriptor.setNvMBlockUseAutoValidation(blockDescriptorCtr.var.getBool("NvMBlockUseAutoValidation"));
                 } else {
                     blockDescriptor.setNvMBlockUseAutoValidation(false);
                 }

                if (blockDescriptorCtr.var.isEnabled("NvMBlockUseCRCCompMechanism")) {
                blockDescriptor.setNvMBlockUseCRCCompMechanism(blockDescriptorCtr.var.getBool("NvMBlockUseCRCCompMechanism"));
                 } else {
                     blockDescriptor.setNvMBlockUseCRCCompMechanism(false);
                 }

                blockDescriptor.setProvideRteAdminPort(blockDescriptorCtr.var.getBool("NvMProvideRteAdminPort"));
                blockDescriptor.setProvideRteMirrorPort(blockDescriptorCtr.var.getBool("NvMProvideRteMirrorPort"));
                blockDescriptor.setProvideRteInitBlockPort(blockDescriptorCtr.var.getBool("NvMProvideRteInitBlockPort"));
                blockDescriptor.setProvideRteJobFinishedPort(blockDescriptorCtr.var.getBool("NvMProvideRteJobFinishedPort"));
                blockDescriptor.setProvideRteServicePort(blockDescriptorCtr.var.getBool("NvMProvideRteServicePort"));

                blockDescriptor.setNvMCryptoExtraInfoSize(blockDescriptorCtr.var.getInt("NvMCryptoExtraInfoSize"));

            }
        }
    }

    /**
     * Read the Ea configurations and fill the data model
     */
    private void readEaConfigurations() {
          // A null list means no Ea module, so nothing is read. Null entries inside the list are
          // skipped one by one.
          List<DCtxt> eaModuleDcTxtList = m_memoryModuleConfigurationEvent.getDestinationEaContext();

          if(eaModuleDcTxtList == null) {
              return;
          }
          for (DCtxt eaModuleDcTxt : eaModuleDcTxtList) {
          if (eaModuleDcTxt != null) {
              List<DCtxt> eaBlockConfigurationCtrs = eaModuleDcTxt.ctr.getEntries("EaBlockConfiguration");
              if (eaBlockConfigurationCtrs == null || eaBlockConfigurationCtrs.isEmpty()) {
                  // A module without EaBlockConfiguration entries moves on to the next module
                  // instead of ending the loop.
                  continue;
                    }
              for (DCtxt eaBlockConfigurationCtr : eaBlockConfigurationCtrs) {
                  // Block configuration rows are looked up by entry name in the block
                  // configuration table. readFeeConfigurations looks up Fee rows in this same
                  // table.
                  final Memento rowMemento = DataModelHelpers.getOrCreateSubMemento(m_memoryModuleConfigurationEvent.getSourceMemento(), eaBlockConfigurationCtr
                          .getName(), "MEMENTO_BLOCK_CONFIGURATION_TABLE");
                  final DataObject dataObject = ((DataObjectMemento)rowMemento).getDataObject();
                  // The location is the ASPath-style path, without type, of the context two levels
                  // above the block configuration entry.
                  String pathWithoutType = eaBlockConfigurationCtr.getParent().getParent().getPathWithoutType("ASPath");
                  if (dataObject instanceof BlockConfiguration) {
                      final BlockConfiguration eaBlockConfiguration = (BlockConfiguration)dataObject;
                      eaBlockConfiguration.setModelObject(eaBlockConfigurationCtr);
                      // A new random id is generated on every pull, so the id of a configuration
                      // changes each time it is read again.
                      eaBlockConfiguration.setBlockConfigurationId(UUID.randomUUID().toString());
                      eaBlockConfiguration.setName(eaBlockConfigurationCtr.ctr.getName());
                      eaBlockConfiguration.setBlockConfigurationType(BlockType.EA_BLOCK);
                      eaBlockConfiguration.setBlockConfigurationBlockNumber(eaBlockConfigurationCtr.var.getInt("EaBlockNumber"));
					  // Records whether the block number carries the manual-edit importer flag.
					  // See isManuallyEdited.
					  eaBlockConfiguration.setBlockNumberManuallyEdited(isManuallyEdited(eaBlockConfigurationCtr, "EaBlockNumber"));
                      eaBlockConfiguration.setBlockConfigurationBlockSize(eaBlockConfigurationCtr.var.getInt("EaBlockSize"));
                      eaBlockConfiguration.setBlockConfigurationImmediateData(eaBlockConfigurationCtr.var.getBool("EaImmediateData"));
                      // The MemAcc address area reference is used when that parameter exists.
                      // Otherwise the device index reference is stored in the same slot. For
                      // example, an entry without EaMemAccAddressArea gets its EaDeviceIndex
                      // reference.
                      if((null != eaBlockConfigurationCtr.any.get("EaMemAccAddressArea")) && (eaBlockConfigurationCtr.any.get("EaMemAccAddressArea").isExisting())){
                          eaBlockConfiguration.setDeviceIndexOrAddressAreaContext(eaBlockConfigurationCtr.ref.getRef("EaMemAccAddressArea"));
                      }
                      else{
                          eaBlockConfiguration.setDeviceIndexOrAddressAreaContext(eaBlockConfigurationCtr.ref.getRef("EaDeviceIndex"));
                      }
                      eaBlockConfiguration.setBlockConfigurationNoOfWriteCycles(eaBlockConfigurationCtr.var.getInt("EaNumberOfWriteCycles"));
                      eaBlockConfiguration.setLocation(pathWithoutType);
                      // Clears the modified mark once the object holds the values just read from
                      // the module.
                      eaBlockConfiguration.setModuleModified(false);
                      }
                  }
              }
          }
       }

    /**
     * Builds maps from block number to block configuration, one for Ea and one for Fee. Each
     * descriptor that already has a starting mapped configuration is then passed to
     * setReferencedBlockDescriptor with the map of its target type. Configurations of any other
     * type are left out of both maps.
     */
    private void readTargetReferences() {
        List<BlockDescriptor> availableBlockDescriptors = DataModelHelpers.getAllBlockDescriptors(m_memoryModuleConfigurationEvent.getSourceMemento());
        List<BlockConfiguration> availableBlockConfigurations = DataModelHelpers.getAllBlockConfigurations(m_memoryModuleConfigurationEvent.getSourceMemento());
        Map<Long, BlockConfiguration> mappedEaBlockConfigurations = new HashMap<Long, BlockConfiguration>();
        Map<Long, BlockConfiguration> mappedFeeBlockConfigurations = new HashMap<Long, BlockConfiguration>();

        for(BlockConfiguration blockConfiguration : availableBlockConfigurations){
            if(BlockType.EA_BLOCK.equals(blockConfiguration.getBlockConfigurationType())){
                // Keyed by the block number. If two configurations of one type share a number, the
                // one that comes later in the list replaces the earlier one in the map.
                mappedEaBlockConfigurations.put(blockConfiguration.getBlockConfigurationBlockNumber(), blockConfiguration);
            } else if(BlockType.FEE_BLOCK.equals(blockConfiguration.getBlockConfigurationType())) {
                mappedFeeBlockConfigurations.put(blockConfiguration.getBlockConfigurationBlockNumber(), blockConfiguration);
            }
        }

        // Descriptors with no starting configuration, or whose target type is neither Ea nor Fee,
        // are not handled.
        for (BlockDescriptor blockDescriptor : availableBlockDescriptors) {
            if (blockDescriptor.getStartingMappedBlockConfiguration() != null) {
                if (BlockType.EA_BLOCK.equals(blockDescriptor.getTargetBlockType())) {
                    setReferencedBlockDescriptor(mappedEaBlockConfigurations, blockDescriptor);
                } else if (BlockType.FEE_BLOCK.equals(blockDescriptor.getTargetBlockType())) {
                    setReferencedBlockDescriptor(mappedFeeBlockConfigurations, blockDescriptor);
                }
            }
        }
    }


    /**
     * The starting configuration always gets the descriptor name. Redundant descriptors also tag
     * the configuration numbered one higher, and dataset descriptors tag the next NvBlockNum-1
     * numbers. Numbers missing from the map are skipped silently. Native and other types tag only
     * the starting configuration.
     */
    private void setReferencedBlockDescriptor(Map<Long, BlockConfiguration> mappedBlockConfigurations, BlockDescriptor blockDescriptor) {
        blockDescriptor.getStartingMappedBlockConfiguration().setReferencedBlockDescriptor(blockDescriptor.getName());

        // The value is held as a long, so startIndex + n boxes to Long and matches the map's Long
        // keys.
        long startIndex = blockDescriptor.getStartingMappedBlockConfiguration().getBlockConfigurationBlockNumber();
        /* Setting the reference of Redundant BlockConfiguration */
        if (blockDescriptor.getBlockManagementType() != null
                && "NVM_BLOCK_REDUNDANT".equals(blockDescriptor.getBlockManagementType())) {
            if (mappedBlockConfigurations.get(startIndex + 1) != null) {
                mappedBlockConfigurations.get(startIndex + 1).setReferencedBlockDescriptor(
                        blockDescriptor.getName());
            }
        } else if (blockDescriptor.getBlockManagementType() != null
                && "NVM_BLOCK_DATASET".equals(blockDescriptor.getBlockManagementType())) {

            /* Setting the reference of Dataset BlockConfigurations */
            for (int nIndex = 1; nIndex < blockDescriptor.getNvmNvBlockNum(); nIndex++) {
                if (mappedBlockConfigurations.get(startIndex + nIndex) != null) {
                    mappedBlockConfigurations.get(startIndex + nIndex).setReferencedBlockDescriptor(
                            blockDescriptor.getName());
                }
            }
        }
    }


    /**
     * Read the Fee configurations and fill the data model
     */
    private void readFeeConfigurations() {
          // Mirrors readEaConfigurations with the Fee parameter names. A null list returns early,
          // and null modules or modules without entries are skipped.
          List<DCtxt> feeModuleDcTxts = m_memoryModuleConfigurationEvent.getDestinationFeeContext();

          if(feeModuleDcTxts == null) {
              return;
          }
          for (DCtxt feeModuleDcTxt : feeModuleDcTxts) {
          if (feeModuleDcTxt != null) {
              List<DCtxt> feeBlockConfigurationCtrs = feeModuleDcTxt.ctr.getEntries("FeeBlockConfiguration");
              if (feeBlockConfigurationCtrs == null || feeBlockConfigurationCtrs.isEmpty()) {
                  continue;
              }
              for (DCtxt feeBlockConfigurationCtr : feeBlockConfigurationCtrs) {
                  // Uses the same table key as the Ea reader, so both kinds of configuration live
                  // in one row space keyed by name.
                  final Memento rowMemento = DataModelHelpers.getOrCreateSubMemento(m_memoryModuleConfigurationEvent.getSourceMemento(), feeBlockConfigurationCtr
                          .getName(), "MEMENTO_BLOCK_CONFIGURATION_TABLE");
                  String pathWithoutType = feeBlockConfigurationCtr.getParent().getParent().getPathWithoutType("ASPath");
                  final DataObject dataObject = ((DataObjectMemento)rowMemento).getDataObject();
                  if (dataObject instanceof BlockConfiguration) {
                      final BlockConfiguration feeBlockConfiguration = (BlockConfiguration)dataObject;
                      feeBlockConfiguration.setModelObject(feeBlockConfigurationCtr);
                      feeBlockConfiguration.setName(feeBlockConfigurationCtr.ctr.getName());
                      // A fresh random id on each pull, as for Ea.
                      feeBlockConfiguration.setBlockConfigurationId(UUID.randomUUID().toString());
                      feeBlockConfiguration.setBlockConfigurationType(BlockType.FEE_BLOCK);
                      feeBlockConfiguration.setBlockConfigurationBlockNumber(feeBlockConfigurationCtr.var.getInt("FeeBlockNumber"));
					  feeBlockConfiguration.setBlockNumberManuallyEdited(isManuallyEdited(feeBlockConfigurationCtr, "FeeBlockNumber"));
                      feeBlockConfiguration.setBlockConfigurationBlockSize(feeBlockConfigurationCtr.var.getInt("FeeBlockSize"));
                      feeBlockConfiguration.setBlockConfigurationImmediateData(feeBlockConfigurationCtr.var.getBool("FeeImmediateData"));
                      // Prefers FeeMemAccAddressArea when it exists, and otherwise uses the
                      // FeeDeviceIndex reference.
                      if((null != feeBlockConfigurationCtr.any.get("FeeMemAccAddressArea")) && (feeBlockConfigurationCtr.any.get("FeeMemAccAddressArea").isExisting())){
                          feeBlockConfiguration.setDeviceIndexOrAddressAreaContext(feeBlockConfigurationCtr.ref.getRef("FeeMemAccAddressArea"));
                      }
                      else{
                          feeBlockConfiguration.setDeviceIndexOrAddressAreaContext(feeBlockConfigurationCtr.ref.getRef("FeeDeviceIndex"));
                      }
                      feeBlockConfiguration.setBlockConfigurationNoOfWriteCycles(feeBlockConfigurationCtr.var.getInt("FeeNumberOfWriteCycles"));
                      feeBlockConfiguration.setLocation(pathWithoutType);
                      // Marks the configuration as unmodified after the values have been copied.
                      feeBlockConfiguration.setModuleModified(false);
                  }
              }
              }
          }
        }

    /**
     * Collects the ASPath paths, without type, of the Fee and Ea module contexts. The set removes
     * duplicates, so two modules at the same path count once.
     */
    @Override
    public Set<String> getAllLocations()
    {
        Set<String> moduleLocation = new HashSet<String>();

        List<DCtxt> destinationFeeContext = m_memoryModuleConfigurationEvent.getDestinationFeeContext();
        List<DCtxt> destinationEaContext = m_memoryModuleConfigurationEvent.getDestinationEaContext();

         // A list is skipped as a whole if any of its elements is null. For example, a Fee list
         // [a, null] adds no Fee path, while the Ea list can still add its own.
         if(destinationFeeContext != null && (!destinationFeeContext.contains(null))){
             destinationFeeContext.forEach(dCtxt -> moduleLocation.add(dCtxt.getPathWithoutType("ASPath")));
        }

        if(destinationEaContext !=null && (!destinationEaContext.contains(null))){
            destinationEaContext.forEach(dCtxt -> moduleLocation.add(dCtxt.getPathWithoutType("ASPath")));
        }

        return moduleLocation;
    }

    // Importer info bit 2 marks a manually edited value
    private boolean isManuallyEdited (DCtxt ctr, String path) {
       // ANDs the importer info with 2 and tests for a non-zero result. For example, 3 gives 2 and
       // so true, while 4 gives 0 and so false.
       return ((ctr.var.getImporterInfo (path) & 2))>0;
	}

    /**
     * The name of the choice container tells which branch is chosen: NvMEaRef sets an Ea target
     * and NvMFeeRef sets a Fee target. A missing container or any other name leaves the
     * descriptor's target type and reference as they were.
     */
    public void setNvmNameOfEaOrFeeBlock(DCtxt blockDescriptorCtr,
            BlockDescriptor blockDescriptor) {

        DCtxt choiceContainer = blockDescriptorCtr.ctr.get("NvMTargetBlockReference");

        if (choiceContainer != null){
            if("NvMEaRef".equals(choiceContainer.getName())){
                blockDescriptor.setTargetBlockType(BlockType.EA_BLOCK);
                blockDescriptor.setNvmTargetReference(choiceContainer.ref.getRef("NvMNameOfEaBlock"));
            }
            else if("NvMFeeRef".equals(choiceContainer.getName())){
                blockDescriptor.setTargetBlockType(BlockType.FEE_BLOCK);
                blockDescriptor.setNvmTargetReference(choiceContainer.ref.getRef("NvMNameOfFeeBlock"));
            }
        }
    }

    /**
     * Read the common configurations and fill the data model
     */
    private void readCommonConfigurations() {
        // Job prioritization falls back to false when NvMCommon is missing. The selection bits
        // fall back to -1 and are stored in the memento, where getNvmDataSelectionBits reads them
        // back.
        Memento sourceMemento = m_memoryModuleConfigurationEvent.getSourceMemento();
        m_nvmJobPrioritization = getSubcontainerBooleanParameterValue
                (m_memoryModuleConfigurationEvent.getDestinationNvmContext(), "NvMCommon", "NvMJobPrioritization");
        sourceMemento.setInteger("/MEMENTO_TEXT_NVM_DATASET_SELECTION_BITS",
                getSubcontainerParameterValue(m_memoryModuleConfigurationEvent.getDestinationNvmContext(),
                        "NvMCommon", "NvMDatasetSelectionBits"));
    }

    /**
     * Returns -1 when either the module or the named container is null, and otherwise returns the
     * integer parameter value.
     */
    private long getSubcontainerParameterValue(DCtxt parentModule, String containerName, String parameterName) {
            if (parentModule != null) {
                DCtxt subContainer = parentModule.ctr.get(containerName);
                if (null != subContainer) {
                    return subContainer.var.getInt(parameterName);
                }
            }
        return -1;
    }

    /**
     * The boolean counterpart of the method above, with false as the fallback when the module or
     * container is missing.
     */
    private boolean getSubcontainerBooleanParameterValue(DCtxt parentModule, String containerName, String parameterName) {
        if (parentModule != null) {
            DCtxt subContainer = parentModule.ctr.get(containerName);
            if (null != subContainer) {
                return subContainer.var.getBool(parameterName);
            }
        }
        return false;
    }

    /**
     * Reads the value that readCommonConfigurations stored. Before any pull it returns whatever
     * the memento already holds under that key.
     */
    @Override
    public long getNvmDataSelectionBits() {
        final Memento sourceMemento = m_memoryModuleConfigurationEvent.getSourceMemento();
        return sourceMemento.getInteger("/MEMENTO_TEXT_NVM_DATASET_SELECTION_BITS");
    }

    /**
     * A null module list returns before the field is touched, so any earlier container list stays.
     * Otherwise the field is replaced by a new list, unlike the Fls and Eep lists, which are
     * appended to.
     */
    private void readMemAccConfigurations() {

    	List<DCtxt> memAccModuleDcTxts = m_memoryModuleConfigurationEvent.getDestinationMemAccContexts();

        if(memAccModuleDcTxts == null) {
            return;
        }
    	m_memAccContainers = new ArrayList<DCtxt>();

    	for(DCtxt memAccModuleDcTxt : memAccModuleDcTxts) {
    		// Modules without MemAccAddressAreaConfiguration add nothing, so the list can be
    		// shorter than the module list.
    		DCtxt memAccAddressAreaConfig = memAccModuleDcTxt.get("MemAccAddressAreaConfiguration");
    		if(memAccAddressAreaConfig != null) {
    			m_memAccContainers.add(memAccAddressAreaConfig);
    		}
    	}
    }

    /**
     * Method to bind NVM BlockDescriptors and NVM,EA,FEE BlockConfigurations.
     */
    private void updateConfiguredInformation() {

        // Both lists are read from the memento, so they include the rows filled earlier in this
        // pull.
        List<BlockDescriptor> blockDescriptors = DataModelHelpers.getAllBlockDescriptors(m_memoryModuleConfigurationEvent.getSourceMemento());
        List<BlockConfiguration> blockConfigurations = DataModelHelpers.getAllBlockConfigurations(m_memoryModuleConfigurationEvent.getSourceMemento());

        for (final BlockDescriptor blockDescriptor : blockDescriptors) {
            // Descriptors whose target reference does not resolve against the NvM context keep
            // their current starting configuration. Resolved ones may be given null if no
            // configuration matches.
            if(blockDescriptor.getNvmTargetReference(m_nvmModuleDcTxt) != null){
                BlockConfiguration blockConfiguration = getCorrespondingBlockConfiguration(blockConfigurations,
                blockDescriptor.getNvmTargetReference(m_nvmModuleDcTxt));
                blockDescriptor.setStartingMappedBlockConfiguration(blockConfiguration);
            }
        }
    }


    /**
     * Method returns the corresponding Block configuration for the given block configuration context.
     * @param availableBlockConfigurations
     * @param blockConfigurationContext
     * @return corresponding BlockConfiguration
     */
    private BlockConfiguration getCorrespondingBlockConfiguration(List<BlockConfiguration> availableBlockConfigurations,
            DCtxt blockConfigurationContext) {

        // A linear scan in which the first configuration whose model object equals the reference
        // wins. The result is null when the list is empty or nothing matches.
        for (BlockConfiguration blockConfiguration : availableBlockConfigurations) {
            if ((blockConfiguration.getModelObject(m_nvmModuleDcTxt) != null) && blockConfiguration.getModelObject(m_nvmModuleDcTxt).equals(blockConfigurationContext)) {
                return blockConfiguration;
            }
        }
        return null;
    }
  }
