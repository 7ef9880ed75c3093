package eb.tresos.memas.pushservice.dataprovider.asr40;

import static eb.tresos.memas.pushservice.dataprovider.asr40.IMemAsAutosarModelConstants.*;

import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.tresos.memas.datamodel.BlockConfiguration;
import eb.tresos.memas.datamodel.BlockDescriptor;
import eb.tresos.memas.datamodel.BlockType;
import eb.tresos.memas.datamodel.DataModelHelpers;
import eb.tresos.memas.datamodel.DataObject;
import eb.tresos.memas.pushservice.events.PushMemAsConfigurationEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes the MemAs data model kept in the source memento into the NvM, Ea and Fee contexts of the
 * event, the inverse of MemAsDataProvider. Every node written, created or removed is added to the
 * changed nodes of the event, and the model object of each row is set to the entry written.
 */
public class MemAsDataPusher {

    private final PushMemAsConfigurationEvent m_pushEvent;

    private final List<DCtxt> m_changedNodes;

    /**
     * @param pushEvent the push event, with its source memento, destinations and changed nodes set
     */
    public MemAsDataPusher(PushMemAsConfigurationEvent pushEvent) {
        m_pushEvent = pushEvent;
        m_changedNodes = pushEvent.getChangedNodes();
    }

    /**
     * Writes the block configurations, then the block descriptors, whose target references point
     * at the configurations written.
     */
    public void pushMemoryModuleConfiguration() {
        pushBlockConfigurations();
        if (m_pushEvent.getDestinationNvmContext() != null) {
            pushBlockDescriptors(m_pushEvent.getDestinationNvmContext());
        }
    }

    /**
     * Each row is written into the entry of the Ea or Fee module at its location. The entry is its
     * model object when that lies there; otherwise (new row, type or location changed) a new entry
     * is created. Entries of no row are removed first. Rows of no known location are skipped.
     */
    private void pushBlockConfigurations() {
        List<DCtxt> eaModules = orEmpty(m_pushEvent.getDestinationEaContext());
        List<DCtxt> feeModules = orEmpty(m_pushEvent.getDestinationFeeContext());
        Set<DCtxt> claimed = new HashSet<DCtxt>();
        Map<BlockConfiguration, DCtxt> modules = new LinkedHashMap<BlockConfiguration, DCtxt>();
        Map<BlockConfiguration, DCtxt> entries = new LinkedHashMap<BlockConfiguration, DCtxt>();
        for (BlockConfiguration blockConfiguration : DataModelHelpers.getAllBlockConfigurations(m_pushEvent.getSourceMemento())) {
            boolean ea = BlockType.EA_BLOCK.equals(blockConfiguration.getBlockConfigurationType());
            for (DCtxt module : ea ? eaModules : feeModules) {
                if (module.getPathWithoutType("ASPath").equals(blockConfiguration.getLocation())) {
                    modules.put(blockConfiguration, module);
                    entries.put(blockConfiguration, claim(blockConfiguration,
                            module.get(ea ? EA_BLOCK_CONFIGURATION : FEE_BLOCK_CONFIGURATION), claimed));
                    break;
                }
            }
        }
        eaModules.forEach(module -> removeUnclaimed(module.ctr.getEntries(EA_BLOCK_CONFIGURATION), claimed));
        feeModules.forEach(module -> removeUnclaimed(module.ctr.getEntries(FEE_BLOCK_CONFIGURATION), claimed));

        for (Map.Entry<BlockConfiguration, DCtxt> module : modules.entrySet()) {
            BlockConfiguration blockConfiguration = module.getKey();
            boolean ea = BlockType.EA_BLOCK.equals(blockConfiguration.getBlockConfigurationType());
            DCtxt entry = getOrCreateEntry(entries.get(blockConfiguration), module.getValue(),
                    ea ? EA_BLOCK_CONFIGURATION : FEE_BLOCK_CONFIGURATION, blockConfiguration.getName());
            // Importer info bit 2 marks a manually edited block number, as the pull reads it.
            setParameter(entry, ea ? EA_BLOCK_NUMBER : FEE_BLOCK_NUMBER, blockConfiguration.getBlockConfigurationBlockNumber())
                    .setImporterInfo(blockConfiguration.getBlockConfigurationNumberImporterInfo()
                            | (blockConfiguration.isBlockNumberManuallyEdited() ? 2 : 0));
            setParameter(entry, ea ? EA_BLOCK_SIZE : FEE_BLOCK_SIZE, blockConfiguration.getBlockConfigurationBlockSize())
                    .setImporterInfo(blockConfiguration.getBlockConfigurationSizeImporterInfo());
            setParameter(entry, ea ? EA_IMMEDIATE_DATA : FEE_IMMEDIATE_DATA, blockConfiguration.getBlockConfigurationImmediateData())
                    .setImporterInfo(blockConfiguration.getBlockConfigurationImmediateDataImporterInfo());
            setParameter(entry, ea ? EA_NUMBER_OF_WRITE_CYCLES : FEE_NUMBER_OF_WRITE_CYCLES, blockConfiguration.getBlockConfigurationNoOfWriteCycles())
                    .setImporterInfo(blockConfiguration.getBlockConfigurationNoOfWriteCyclesImporterInfo());
            String devicePath = blockConfiguration.getDeviceIndexOrAddressAreaPath();
            if (devicePath != null) {
                // A MemAcc address area goes to the MemAcc reference, an Eep or Fls general
                // container to the device index; the other reference is disabled.
                DCtxt device = blockConfiguration.getDeviceIndexOrAddressAreaContext(entry);
                boolean memAcc = device != null && MEMACC_ADDRESS_AREA_CONFIGURATION.equals(device.getParent().getName());
                String memAccReference = ea ? EA_MEMACC_ADDRESS_AREA : FEE_MEMACC_ADDRESS_AREA;
                String deviceReference = ea ? EA_DEVICE_INDEX : FEE_DEVICE_INDEX;
                changed(entry.ref.set(memAcc ? memAccReference : deviceReference, devicePath), true)
                        .setImporterInfo(blockConfiguration.getBlockConfigurationDeviceIndexImporterInfo());
                disable(entry, memAcc ? deviceReference : memAccReference);
            }
            blockConfiguration.setModelObject(entry);
        }
    }

    /**
     * Each row is written into the NvMBlockDescriptor entry of its model object, created when
     * missing and renamed to the row's name. Entries of no row are removed first.
     */
    private void pushBlockDescriptors(DCtxt nvmModule) {
        List<BlockDescriptor> blockDescriptors = DataModelHelpers.getAllBlockDescriptors(m_pushEvent.getSourceMemento());
        Set<DCtxt> claimed = new HashSet<DCtxt>();
        List<DCtxt> entries = new ArrayList<DCtxt>();
        for (BlockDescriptor blockDescriptor : blockDescriptors) {
            entries.add(claim(blockDescriptor, nvmModule.get(NVM_BLOCK_DESCRIPTOR), claimed));
        }
        removeUnclaimed(nvmModule.ctr.getEntries(NVM_BLOCK_DESCRIPTOR), claimed);

        for (int i = 0; i < blockDescriptors.size(); i++) {
            BlockDescriptor blockDescriptor = blockDescriptors.get(i);
            DCtxt entry = getOrCreateEntry(entries.get(i), nvmModule, NVM_BLOCK_DESCRIPTOR, blockDescriptor.getName());
            setParameter(entry, NVM_BLOCK_MANAGEMENT_TYPE, blockDescriptor.getBlockManagementType());
            setParameter(entry, NVM_NVRAM_BLOCK_IDENTIFIER, blockDescriptor.getNvRamBlockIdentifier());
            setParameter(entry, NVM_NV_BLOCK_NUM, blockDescriptor.getNvmNvBlockNum());
            setParameter(entry, NVM_NV_BLOCK_LENGTH, blockDescriptor.getNvmBlockLength());
            String crcType = blockDescriptor.getNvmBlockCRCType();
            setParameter(entry, NVM_BLOCK_USE_CRC, crcType != null);
            setOptionalParameter(entry, NVM_BLOCK_CRC_TYPE, crcType, crcType != null);
            setParameter(entry, NVM_BLOCK_JOB_PRIORITY, blockDescriptor.getNvmBlockPriority());
            setParameter(entry, NVM_EXTRA_BLOCK_CHECKS, blockDescriptor.getExtraBlockChecks());
            setOptionalParameter(entry, NVM_SELECT_BLOCK_FOR_WRITE_ALL, true, blockDescriptor.getSelectBlockForWriteAll());
            setOptionalParameter(entry, NVM_SELECT_BLOCK_FOR_READ_ALL, true, blockDescriptor.getSelectBlockForReadAll());
            setOptionalParameter(entry, NVM_ROM_BLOCK_DATA_ADDRESS, blockDescriptor.getRomBlockDataAddress(),
                    !isEmpty(blockDescriptor.getRomBlockDataAddress()));
            setOptionalParameter(entry, NVM_RAM_BLOCK_DATA_ADDRESS, blockDescriptor.getRamBlockDataAddress(),
                    !isEmpty(blockDescriptor.getRamBlockDataAddress()));
            setParameter(entry, NVM_BLOCK_BASE_NUMBER, blockDescriptor.getBlockBaseNumber());
            setParameter(entry, NVM_ROM_BLOCK_NUMBER, blockDescriptor.getRomBlockNum());
            setParameter(entry, NVM_NVRAM_DEVICE_ID, blockDescriptor.getNvRAMDeviceId());
            setTargetBlockReference(entry, blockDescriptor);
            setParameter(entry, NVM_CALC_RAM_BLOCK_CRC, blockDescriptor.getCalcRamBlockCrc());
            setParameter(entry, NVM_CHECK_STATIC_BLOCKID, blockDescriptor.getCheckStaticBlockId());
            setParameter(entry, NVM_READ_ONLY, blockDescriptor.getReadonly());
            setParameter(entry, NVM_RESISTANT_TO_CHANGED_SW, blockDescriptor.getResistantToChangedSw());
            setParameter(entry, NVM_WRITE_ONLY_ONCE, blockDescriptor.getWriteOnlyOnce());
            setParameter(entry, NVM_WRITE_VERIFICATION, blockDescriptor.getWriteVerification());
            setParameter(entry, NVM_BLOCK_USE_SET_RAM_BLOCK_STATUS, blockDescriptor.getNvMBlockUseSetRamBlockStatus());
            setOptionalParameter(entry, NVM_SELECT_BLOCK_FOR_FIRST_INIT_ALL, true, blockDescriptor.getNvMSelectBlockForFirstInitAll());
            setOptionalParameter(entry, NVM_BLOCK_USE_AUTO_VALIDATION, true, blockDescriptor.getNvMBlockUseAutoValidation());
            setOptionalParameter(entry, NVM_BLOCK_USE_CRC_COMP_MECHANISM, true, blockDescriptor.getNvMBlockUseCRCCompMechanism());
            setParameter(entry, NVM_PROVIDE_RTE_ADMIN_PORT, blockDescriptor.getProvideRteAdminPort());
            setParameter(entry, NVM_PROVIDE_RTE_MIRROR_PORT, blockDescriptor.getProvideRteMirrorPort());
            setParameter(entry, NVM_PROVIDE_RTE_INIT_BLOCK_PORT, blockDescriptor.getProvideRteInitBlockPort());
            setParameter(entry, NVM_PROVIDE_RTE_JOB_FINISHED_PORT, blockDescriptor.getProvideRteJobFinishedPort());
            setParameter(entry, NVM_PROVIDE_RTE_SERVICE_PORT, blockDescriptor.getProvideRteServicePort());
            if (blockDescriptor.getNvMCryptoExtraInfoSize() != -1) {
                setParameter(entry, NVM_CRYPTO_EXTRA_INFO_SIZE, blockDescriptor.getNvMCryptoExtraInfoSize());
            }
            blockDescriptor.setModelObject(entry);
        }
    }

    /**
     * Chooses NvMEaRef or NvMFeeRef by the target type and points it at the entry of the starting
     * mapped configuration. A descriptor without target type keeps its reference.
     */
    private void setTargetBlockReference(DCtxt entry, BlockDescriptor blockDescriptor) {
        if (blockDescriptor.getTargetBlockType() == null) {
            return;
        }
        boolean ea = BlockType.EA_BLOCK.equals(blockDescriptor.getTargetBlockType());
        DCtxt previous = entry.ctr.get(NVM_TARGET_BLOCK_REFERENCE);
        DCtxt choice = entry.ctr.choose(NVM_TARGET_BLOCK_REFERENCE, ea ? NVM_EA_REF : NVM_FEE_REF);
        if (previous != null && previous != choice) {
            m_changedNodes.add(previous);
        }
        m_changedNodes.add(choice);
        BlockConfiguration start = blockDescriptor.getStartingMappedBlockConfiguration();
        DCtxt target = start == null ? null : start.getModelObject(entry);
        changed(choice.ref.set(ea ? NVM_NAME_OF_EA_BLOCK : NVM_NAME_OF_FEE_BLOCK,
                target == null ? null : target.getPathWithoutType("ASPath")), true);
        blockDescriptor.setNvmTargetReference(target);
    }

    /**
     * @return the row's model object when it is an entry of list and no other row took it, else null
     */
    private static DCtxt claim(DataObject row, DCtxt list, Set<DCtxt> claimed) {
        DCtxt entry = row.getModelObject(list);
        return entry != null && entry.getParent() == list && claimed.add(entry) ? entry : null;
    }

    private void removeUnclaimed(List<DCtxt> entries, Set<DCtxt> claimed) {
        for (DCtxt entry : entries) {
            if (!claimed.contains(entry)) {
                entry.remove();
                m_changedNodes.add(entry);
            }
        }
    }

    /**
     * @return entry renamed to name, or a new entry of that name in the list of parent when entry is null
     */
    private DCtxt getOrCreateEntry(DCtxt entry, DCtxt parent, String listName, String name) {
        if (entry == null) {
            entry = parent.ctr.create(listName, name);
        } else if (!entry.getName().equals(name)) {
            entry.setName(name);
        }
        m_changedNodes.add(entry);
        return entry;
    }

    private DCtxt setParameter(DCtxt ctr, String name, Object value) {
        return changed(ctr.var.set(name, value), true);
    }

    /**
     * Sets an optional parameter: enabled with the value, or disabled with the value kept (an
     * absent parameter stays absent), which the pull reads as false or empty.
     */
    private void setOptionalParameter(DCtxt ctr, String name, Object value, boolean enabled) {
        if (enabled) {
            setParameter(ctr, name, value);
        } else {
            disable(ctr, name);
        }
    }

    private void disable(DCtxt ctr, String name) {
        if (ctr.any.get(name) != null) {
            changed(ctr.any.get(name), false);
        }
    }

    private DCtxt changed(DCtxt node, boolean enabled) {
        node.setEnabled(enabled);
        m_changedNodes.add(node);
        return node;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static List<DCtxt> orEmpty(List<DCtxt> contexts) {
        return contexts == null ? new ArrayList<DCtxt>() : contexts;
    }
}
