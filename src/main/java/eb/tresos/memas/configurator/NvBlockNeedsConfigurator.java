/*
 * Turns the non-volatile block needs of an ECU extract into NvM block descriptors held in a
 * memento table. configureNvBlockNeeds walks the components of the system's root software
 * composition. For NvBlock component types it takes the needs from each block descriptor; for
 * atomic types it takes them from service dependencies whose needs are NvBlock needs, and it
 * collects their port roles. A name check against the existing descriptors stops a block from
 * being created twice. createNewBlockDescriptor then adds a table row and fills it through
 * updateBlockDescriptorValues, passing the optional MementoOperationHandler to every setter that
 * accepts one.
 */
package eb.tresos.memas.configurator;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.guidedconfig.api.gui.databinding.MementoOperationHandler;
import dreisoft.tresos.guidedconfig.api.memento.Memento;
import dreisoft.tresos.lib2.api.log.APIOperationStatus;
import dreisoft.tresos.tresosdb.api.model.DataModelAccess;
import dreisoft.tresos.tresosdb.api.model.util.v2.ecuextract.EcuExtract;
import dreisoft.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import dreisoft.tresos.tresosdb.api.model.v2.commonstructure.serviceneeds.INvBlockNeeds;
import dreisoft.tresos.tresosdb.api.model.v2.commonstructure.serviceneeds.IServiceNeeds;
import dreisoft.tresos.tresosdb.api.model.v2.commonstructure.serviceneeds.NvBlockNeedsReliabilityEnum;
import dreisoft.tresos.tresosdb.api.model.v2.commonstructure.serviceneeds.NvBlockNeedsWritingPriorityEnum;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAtomicSwComponentType;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.INvBlockSwComponentType;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.nvblockcomponent.INvBlockDescriptor;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.nvblockcomponent.RamBlockStatusControlEnum;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcimplementation.IPerInstanceMemorySize;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcimplementation.ISwcImplementation;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.ISwcInternalBehavior;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.perinstancememory.IPerInstanceMemory;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping.IRoleBasedDataAssignment;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping.IRoleBasedPortAssignment;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping.ISwcServiceDependency;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.ISystem;

import eb.tresos.memas.datamodel.BlockDescriptor;
import eb.tresos.memas.datamodel.BlockType;
import eb.tresos.memas.datamodel.DataModelHelpers;
import eb.tresos.memas.datamodel.DataObject;
import eb.tresos.memas.generated.operationstatus.MemAsOperationStatus;
import eb.tresos.memas.memento.DataObjectMemento;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * NvConfigurator class to configure the block descriptors with NVBlockNeeds data access
 *
 *
 */
public class NvBlockNeedsConfigurator {

    /**
     * Shared instance; the class keeps no per-call state, so one instance serves every caller.
     */
    public static final NvBlockNeedsConfigurator INSTANCE = new NvBlockNeedsConfigurator();

    /**
     * Private so that INSTANCE is the only way to reach the configurator.
     */
    private NvBlockNeedsConfigurator() {
    }

    /**
     * Creates block descriptors for the NvBlock needs found in the ECU extract
     *
     * @param dCtxt
     * @param ecuId
     * @param status
     * @param isFeeAvailable
     * @param rootMemento
     * @param moh
     * @return number of block descriptors added
     */
    public int configureNvBlockNeeds(final DCtxt dCtxt, final String ecuId, final APIOperationStatus status,
            final boolean isFeeAvailable, final Memento rootMemento, final MementoOperationHandler moh) {

        // Counts only rows that were really created. Needs skipped as already evaluated, and rows
        // whose data object is not a BlockDescriptor, do not count.
        int blocksAdded = 0;

        // Both failure paths below add an error to the caller's status and return 0 without
        // touching the memento.
        final IAUTOSAR autosarRoot = DataModelAccess.getRootFromAutosarModel(IAUTOSAR.class, dCtxt);
        if (autosarRoot == null) {
            // no System model found
            status.addStatus(MemAsOperationStatus.ERROR_MEMAS_NO_SYSTEM_MODEL_FOUND());
            return blocksAdded;
        }

        // The extract is selected by ecuId; a missing system for that id is reported separately
        // from a missing AUTOSAR root.
        final EcuExtract ecuExtract = new EcuExtract(autosarRoot, ecuId);
        final ISystem system = ecuExtract.getSystem();
        if (system == null) {
            // no ECU Extract model found
            status.addStatus(MemAsOperationStatus.ERROR_MEMAS_NO_ECU_EXTRACT_FOUND());
            return blocksAdded;
        }

        // find the swcs whose needs can be mapped to block descriptors
        for (final ISwComponentPrototype swcp : system.getRootSoftwareComposition().getSoftwareComposition()
                .getComponents().values()) {
            // Only two kinds of component type produce blocks; a prototype of any other type is
            // skipped without a status entry.
            if (swcp.getType() instanceof INvBlockSwComponentType) {
                // Software Component Type has Non-Volatile memory blocks needs; the block descriptors are
                // directly specified
                for (final INvBlockDescriptor descriptor : ((INvBlockSwComponentType) swcp.getType())
                		.getNvBlockDescriptors().values()) {
                    // For NvBlock components the descriptor's short name becomes the block name.
                    // Roles are passed as null, so no RTE port flags are set for these blocks.
                    final INvBlockNeeds nvBlockNeeds = descriptor.getNvBlockNeeds();
                    if (nvBlockNeeds != null) {
                        // Because the check runs by name, a component type used by several
                        // prototypes yields one block, and a name already in the table is left
                        // untouched rather than overwritten.
                        if (!isServiceNeedsEvaluated(descriptor.getShortName(), rootMemento)) {
                            final boolean isBlockCreated = createNewBlockDescriptor(nvBlockNeeds, rootMemento,
                                    descriptor.getShortName(), null, isFeeAvailable, moh);
                            if (isBlockCreated) {
                                blocksAdded++;
                            }
                        }
                    }
                }
            } else if (swcp.getType() instanceof IAtomicSwComponentType) {
                // Software Component Type has internal behavior with service dependencies where NvBlock Needs is set
                final ISwcInternalBehavior intBeh = ((IAtomicSwComponentType) swcp.getType()).getInternalBehavior();
                // A component type without internal behavior has no service needs
                if (intBeh == null) {
                    // Skipping here avoids calling getServiceDependencys on a null behavior.
                    continue;
                }
                for (final ISwcServiceDependency serviceDependency : intBeh.getServiceDependencys().values()) {
                    // Any other kind of service needs is ignored.
                    if (serviceDependency.getServiceNeeds() instanceof INvBlockNeeds) {
                        // Roles are gathered per dependency so that setNvMPorts can enable the
                        // matching RTE ports. A dependency without assigned ports gives an empty
                        // list, and then no port flag is set.
                        final List<String> roles = new ArrayList<>();
                        if (serviceDependency.getAssignedPorts() != null
                                && !serviceDependency.getAssignedPorts().isEmpty()) {
                            for (final IRoleBasedPortAssignment roleBasedPortAssignment : serviceDependency
                                    .getAssignedPorts()) {
                                roles.add(roleBasedPortAssignment.getRole());
                            }
                        }
                        final INvBlockNeeds nvBlockNeeds = (INvBlockNeeds) serviceDependency.getServiceNeeds();
                        if (nvBlockNeeds != null) {
                            // Unlike the NvBlock branch, the name here comes from the needs object
                            // itself, so two dependencies whose needs share a short name produce
                            // one block.
                            if (!isServiceNeedsEvaluated(nvBlockNeeds.getShortName(), rootMemento)) {
                                final boolean isBlockCreated = createNewBlockDescriptor(nvBlockNeeds, rootMemento,
                                        nvBlockNeeds.getShortName(), roles, isFeeAvailable, moh);
                                if (isBlockCreated) {
                                    blocksAdded++;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Returns 0 when the composition holds no matching components or when every need was
        // already present.
        return blocksAdded;
    }

    /**
     * Check if the block was already evaluated : for example
     * the SwComponentType could be used several time in the composition
     *
     * @param blockName
     * @param rootMemento
     *            root memento
     *
     * @return boolean value to indicate whether the block already exists
     *
     */
    private boolean isServiceNeedsEvaluated(final String blockName, final Memento rootMemento) {

        // The comparison is an exact, case-sensitive match of blockName against each descriptor's
        // name. An empty descriptor list yields false.
        boolean isServiceNeedsEvaluated = false;

        // The list is fetched from rootMemento on every call instead of being cached across the
        // loop in configureNvBlockNeeds.
        final List<BlockDescriptor> blockDescriptors = DataModelHelpers.getAllBlockDescriptors(rootMemento);

        for (final BlockDescriptor block : blockDescriptors) {
            if (blockName.equals(block.getName())) {
                isServiceNeedsEvaluated = true;
                break;
            }
        }

        return isServiceNeedsEvaluated;
    }

    /**
     * Creates the new block descriptor
     *
     * @param nvBlockNeeds
     * @param rootMemento
     * @param blockName
     * @param roles
     * @param isFeeAvailable
     * @param moh
     * @return block created indicator
     */
    private boolean createNewBlockDescriptor(final INvBlockNeeds nvBlockNeeds, final Memento rootMemento,
            final String blockName, final List<String> roles, final boolean isFeeAvailable,
            final MementoOperationHandler moh) {

        // Stays false if no row memento is obtained or its data object is not a BlockDescriptor;
        // the caller uses this to decide whether to count the block.
        boolean isBlockAdded = false;

        // create new block descriptor and set in memento structure
        final Memento tableMemento = rootMemento.getMemento("MEMENTO_TABLE_NVM_BLOCK_DESCRIPTORS");
        Memento blockDescMemento = null;
        // With a handler, the new row comes from the memento factory and is attached to the table
        // through moh.setMemento. Without one, the table creates the row itself.
        if (moh != null) {
            // get the new block descriptor to the memento structure
            blockDescMemento = rootMemento.getFactory().getMemento(tableMemento, null);
            moh.setMemento(tableMemento, blockDescMemento);
        } else {
            blockDescMemento = tableMemento.setMemento();
        }

        // Name and values are written only once the row is known to wrap a BlockDescriptor;
        // another object type leaves the row as created.
        if (blockDescMemento != null) {
            final DataObject dataObject = ((DataObjectMemento) blockDescMemento).getDataObject();
            if (dataObject instanceof BlockDescriptor) {
                isBlockAdded = true;
                final BlockDescriptor blockDescriptor = (BlockDescriptor) dataObject;
                // The name is set before the values so that setRomBlockNumAndRomBlockDataAddress
                // can build its address from the same blockName.
                blockDescriptor.setName(blockName, moh);
                updateBlockDescriptorValues(nvBlockNeeds, moh, blockDescriptor, blockName, isFeeAvailable, roles);
            }
        }
        return isBlockAdded;
    }

    /**
     * Updates block descriptor with values from iNvBlockNeeds
     *
     * @param nvBlockNeeds
     * @param moh
     * @param blockDescriptor
     * @param blockName
     * @param isFeeAvailable
     * @param roles
     */
    private void updateBlockDescriptorValues(final INvBlockNeeds nvBlockNeeds, final MementoOperationHandler moh,
            final BlockDescriptor blockDescriptor, final String blockName, final boolean isFeeAvailable,
            final List<String> roles) {
        // Boolean flags are copied directly from the needs. The derived values follow, each in its
        // own helper.
        blockDescriptor.setCalcRamBlockCrc(nvBlockNeeds.getCalcRamBlockCrc(), moh);
        blockDescriptor.setCheckStaticBlockId(nvBlockNeeds.getCheckStaticBlockId(), moh);
        blockDescriptor.setReadonly(nvBlockNeeds.getReadonly(), moh);
        blockDescriptor.setResistantToChangedSw(nvBlockNeeds.getResistantToChangedSw(), moh);
        blockDescriptor.setWriteOnlyOnce(nvBlockNeeds.getWriteOnlyOnce(), moh);
        blockDescriptor.setWriteVerification(nvBlockNeeds.getWriteVerification(), moh);
        // Restore-at-start maps to the ReadAll selection and store-at-shutdown maps to the
        // WriteAll selection.
        blockDescriptor.setSelectBlockForReadAll(nvBlockNeeds.getRestoreAtStart(), moh);
        blockDescriptor.setSelectBlockForWriteAll(nvBlockNeeds.getStoreAtShutdown(), moh);
        // Length and counts are set before the management type. setNvMManagementTypeAndCRC reads
        // NDataSets again on its own, so it does not depend on the value written here.
        setNvmBlockLength(moh, blockDescriptor, nvBlockNeeds);
        setNvmNvBlockNum(nvBlockNeeds, moh, blockDescriptor);
        setRomBlockNumAndRomBlockDataAddress(nvBlockNeeds, blockName, moh, blockDescriptor);
        setNvmBlockPriority(nvBlockNeeds, blockDescriptor, moh);
        setNvMManagementTypeAndCRC(nvBlockNeeds, blockDescriptor, moh);
        setTargetBlockType(isFeeAvailable, moh, blockDescriptor);
        setNvMPorts(roles, blockDescriptor, moh);
        setNvMBlockUseSetRamBlockStatus(blockDescriptor, nvBlockNeeds, moh);
        blockDescriptor.setNvMSelectBlockForFirstInitAll(nvBlockNeeds.getSelectBlockForFirstInitAll(), moh);
        blockDescriptor.setNvMBlockUseAutoValidation(nvBlockNeeds.getUseAutoValidationAtShutDown(), moh);
        blockDescriptor.setNvMBlockUseCRCCompMechanism(nvBlockNeeds.getUseCRCCompMechanism(), moh);
    }

    /**
     * enable the set ram block status api when the ram block status control is API
     *
     * @param blockDescriptor
     * @param nvBlockNeeds
     * @param moh
     */
    private void setNvMBlockUseSetRamBlockStatus(final BlockDescriptor blockDescriptor,
            final INvBlockNeeds nvBlockNeeds, final MementoOperationHandler moh) {
        // True only when the status control equals API; a null or any other value disables the
        // SetRamBlockStatus API.
        blockDescriptor.setNvMBlockUseSetRamBlockStatus(
                RamBlockStatusControlEnum.API.equals(nvBlockNeeds.getRamBlockStatusControl()), moh);
    }

    /**
     * set the block descriptor target block type
     *
     * @param isFeeAvailable
     * @param moh
     * @param blockDescriptor
     */
    private void setTargetBlockType(final boolean isFeeAvailable, final MementoOperationHandler moh,
            final BlockDescriptor blockDescriptor) {
        // The only input is the flag from the caller. With it, every block created in this run
        // targets FEE; without it, EA.
        if (isFeeAvailable) {
            blockDescriptor.setTargetBlockType(BlockType.FEE_BLOCK, moh);
        } else {
            blockDescriptor.setTargetBlockType(BlockType.EA_BLOCK, moh);
        }
    }

    /**
     * set the rom block number and rom block data address
     *
     * @param nvBlockNeeds
     * @param blockName
     * @param moh
     * @param blockDescriptor
     */
    private void setRomBlockNumAndRomBlockDataAddress(final INvBlockNeeds nvBlockNeeds, final String blockName,
            final MementoOperationHandler moh, final BlockDescriptor blockDescriptor) {
        // A null count leaves both ROM fields as they are. A count of 0 sets the number but no
        // address.
        if (nvBlockNeeds.getNRomBlocks() != null) {
            blockDescriptor.setRomBlockNum(nvBlockNeeds.getNRomBlocks(), moh);
            if (nvBlockNeeds.getNRomBlocks() > 0) {
                // The address is formed as an address-of expression on the block name plus a ROM
                // suffix; for example, block "Foo" with 1 ROM block gets "&FooROM".
                blockDescriptor.setRomBlockDataAddress("&" + blockName + "ROM", moh); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    /**
     * set the nv block number
     *
     * @param nvBlockNeeds
     * @param moh
     * @param blockDescriptor
     */
    private void setNvmNvBlockNum(final INvBlockNeeds nvBlockNeeds, final MementoOperationHandler moh,
            final BlockDescriptor blockDescriptor) {
        // Written only when the needs give a data-set count; otherwise the descriptor keeps its
        // existing value.
        if (nvBlockNeeds.getNDataSets() != null) {
            blockDescriptor.setNvmNvBlockNum(nvBlockNeeds.getNDataSets(), moh);
        }
    }

    /**
     * Sets the Nvm block length as the sum of the sizes of the per instance memories used by the service dependency
     *
     * @param moh
     * @param blockDescriptor
     * @param nvBlockNeeds
     */
    private void setNvmBlockLength(final MementoOperationHandler moh, final BlockDescriptor blockDescriptor,
            final IServiceNeeds nvBlockNeeds) {
        // Reset to 0 first so the length is defined even when the needs have no service dependency
        // or internal behavior to sum over.
        blockDescriptor.setNvmBlockLength(0, moh);
        final ISwcServiceDependency swcServiceDependency = nvBlockNeeds.getSwcServiceDependency();
        if (swcServiceDependency != null && swcServiceDependency.getSwcInternalBehavior() != null) {
            final ISwcInternalBehavior swcInternalBehavior = swcServiceDependency.getSwcInternalBehavior();
            // Only per-instance memories referenced by this dependency's assigned data are summed;
            // other PIMs of the behavior are ignored.
            final Set<IPerInstanceMemory> usedPimsSet = getPerInstanceMemoryForNvBlockNeeds(swcServiceDependency);
            long sum = 0;
            // Sizes come from the implementations' size entries and are matched to used PIMs by
            // identity in the set. For example, used PIMs sized 4 and 8 in one implementation give
            // a length of 12.
            for (final ISwcImplementation implementation : swcInternalBehavior.getImplementations()) {
                final Set<? extends IPerInstanceMemorySize> perInstanceMemorySizes = implementation
                        .getPerInstanceMemorySizes();
                for (final IPerInstanceMemorySize iPerInstanceMemorySize : perInstanceMemorySizes) {
                    final IPerInstanceMemory perInstanceMemory = iPerInstanceMemorySize.getPerInstanceMemory();
                    if (usedPimsSet.contains(perInstanceMemory)) {
                        final Long size = iPerInstanceMemorySize.getSize();
                        sum = sum + size;
                    }
                }
            }
            // A dependency without assigned data gives an empty set, and the length stays 0.
            blockDescriptor.setNvmBlockLength(sum, moh);
        }
    }

    /**
     * Get the perInstanceMemory set for given SwcServiceDependency
     *
     * @param swcServiceDependency
     * @return the per instance memories used by the assigned data
     */
    private Set<IPerInstanceMemory> getPerInstanceMemoryForNvBlockNeeds(
            final ISwcServiceDependency swcServiceDependency) {

        // A set is used so that a PIM referenced by several data assignments is counted once in
        // the block length.
        final Set<IPerInstanceMemory> perInstanceMemorySet = new HashSet<>();
        final Set<? extends IRoleBasedDataAssignment> assignedDatas = swcServiceDependency.getAssignedDatas();
        // A null collection or null entries are skipped, so the result can be empty but is never
        // null.
        if (assignedDatas != null) {
            for (final IRoleBasedDataAssignment iRoleBasedDataAssignment : assignedDatas) {
                if (iRoleBasedDataAssignment != null) {
                    perInstanceMemorySet.add(iRoleBasedDataAssignment.getUsedPim());
                }
            }
        }
        return perInstanceMemorySet;
    }

    /**
     * configure the nvm port parameters
     *
     * @param roles
     * @param blockDescriptor
     * @param moh
     */
    private void setNvMPorts(final List<String> roles, final BlockDescriptor blockDescriptor,
            final MementoOperationHandler moh) {
        // Each role is tested against all five names independently. Unknown roles are ignored, and
        // repeated roles just set the same flag again.
        if (roles != null && !roles.isEmpty()) {
            for (final String role : roles) {
                if ("NvMMirror".equals(role)) {
                    // Flags are only ever set to true here; a role that is absent does not clear a
                    // flag already set on the descriptor.
                    blockDescriptor.setProvideRteMirrorPort(true, moh);
                }
                if ("NvMAdmin".equals(role)) {
                    blockDescriptor.setProvideRteAdminPort(true, moh);
                }
                if ("NvMNotifyInitBlock".equals(role)) {
                    blockDescriptor.setProvideRteInitBlockPort(true, moh);
                }
                if ("NvMNotifyJobFinished".equals(role)) {
                    blockDescriptor.setProvideRteJobFinishedPort(true, moh);
                }
                if ("NvMService".equals(role)) {
                    blockDescriptor.setProvideRteServicePort(true, moh);
                }
            }
        }
    }

    /**
     * configure the nvm management type and crc
     *
     * @param nvBlockNeeds
     * @param blockDescriptor
     * @param moh
     */
    private void setNvMManagementTypeAndCRC(final INvBlockNeeds nvBlockNeeds, final BlockDescriptor blockDescriptor,
            final MementoOperationHandler moh) {
        // These two setters receive no handler, unlike most other setters in this class.
        final NvBlockNeedsReliabilityEnum reliability = nvBlockNeeds.getReliability();
        // Error correction always means a redundant block without CRC, whatever the data-set
        // count.
        if (NvBlockNeedsReliabilityEnum.ERRORCORRECTION == reliability) {
            blockDescriptor.setBlockManagementType("NVM_BLOCK_REDUNDANT");
            blockDescriptor.setNvmBlockCRCType(null);
        } else {
            // A missing data-set count is treated as 1, so it selects the native layout. For
            // example, ERRORDETECTION with no count gives NVM_BLOCK_NATIVE with NVM_CRC32.
            long nDataSets = 1;
            if (nvBlockNeeds.getNDataSets() != null) {
                nDataSets = nvBlockNeeds.getNDataSets();
            }
            // Counts below 2 choose the native layout and counts above 1 choose the dataset
            // layout. For example, NOPROTECTION with 3 data sets gives NVM_BLOCK_DATASET with no
            // CRC type.
            if (NvBlockNeedsReliabilityEnum.NOPROTECTION == reliability && nDataSets < 2) {
                blockDescriptor.setBlockManagementType("NVM_BLOCK_NATIVE");
                blockDescriptor.setNvmBlockCRCType(null);
            } else if (NvBlockNeedsReliabilityEnum.NOPROTECTION == reliability && nDataSets > 1) {
                blockDescriptor.setBlockManagementType("NVM_BLOCK_DATASET");
                blockDescriptor.setNvmBlockCRCType(null);
            } else if (NvBlockNeedsReliabilityEnum.ERRORDETECTION == reliability && nDataSets < 2) {
                blockDescriptor.setBlockManagementType("NVM_BLOCK_NATIVE");
                blockDescriptor.setNvmBlockCRCType("NVM_CRC32");
            } else if (NvBlockNeedsReliabilityEnum.ERRORDETECTION == reliability && nDataSets > 1) {
                blockDescriptor.setBlockManagementType("NVM_BLOCK_DATASET");
                blockDescriptor.setNvmBlockCRCType("NVM_CRC32");
            } else {
                // Reached for any reliability other than the three handled above, including null,
                // and then yields a native block with a 16-bit CRC.
                blockDescriptor.setBlockManagementType("NVM_BLOCK_NATIVE");
                blockDescriptor.setNvmBlockCRCType("NVM_CRC16");
            }
        }
    }

    /**
     * configure the nvm priority
     *
     * @param nvBlockNeeds
     * @param blockDescriptor
     * @param moh
     */
    private void setNvmBlockPriority(final INvBlockNeeds nvBlockNeeds, final BlockDescriptor blockDescriptor,
            final MementoOperationHandler moh) {
        // Emergency or immediate storage takes precedence over the writing priority and forces the
        // highest priority, 0x0.
        if (nvBlockNeeds.getStoreEmergency() || nvBlockNeeds.getStoreImmediate()) {
            blockDescriptor.setNvmBlockPriority(0x0, moh);
        } else if (NvBlockNeedsWritingPriorityEnum.HIGH == nvBlockNeeds.getWritingPriority()) {
            blockDescriptor.setNvmBlockPriority(0x0, moh);
        } else if (NvBlockNeedsWritingPriorityEnum.MEDIUM == nvBlockNeeds.getWritingPriority()) {
            // For example, MEDIUM yields 0x40 and LOW yields 0xC0; lower numbers mean higher
            // priority here, HIGH sharing 0x0 with the immediate case.
            blockDescriptor.setNvmBlockPriority(0x40, moh);
        } else if (NvBlockNeedsWritingPriorityEnum.LOW == nvBlockNeeds.getWritingPriority()) {
            // If no storage flag is set and the writing priority matches none of the three values,
            // no priority is written and the descriptor keeps its existing one.
            blockDescriptor.setNvmBlockPriority(0xC0, moh);
        }
    }
}
