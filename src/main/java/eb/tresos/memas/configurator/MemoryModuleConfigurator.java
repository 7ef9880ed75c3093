/*
 * Reconciles NvM block descriptors with EA or FEE block configurations: each descriptor gets one
 * or more configurations that share its target type and sit at consecutive block numbers.
 * configureEaFeeModule is the only entry point. It assigns identifiers to new descriptors, maps
 * existing configurations in two passes (unchanged type first, then changed type) and renumbers
 * them. configureMemoryModules then reuses or creates configurations for unmapped descriptors and
 * deletes the leftovers, and the remaining steps copy size, immediate data, device index or
 * address area, write cycles, type and file location. The singleton keeps the location set, the
 * module lists and a name map between calls, so setLocation, setEaContexts and setFeeContexts
 * should be called before configureEaFeeModule.
 */
package eb.tresos.memas.configurator;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.guidedconfig.api.gui.databinding.MementoOperationHandler;
import dreisoft.tresos.guidedconfig.api.memento.Memento;
import dreisoft.tresos.lib2.api.log.APIOperationStatus;

import eb.tresos.memas.datamodel.BlockConfiguration;
import eb.tresos.memas.datamodel.BlockDescriptor;
import eb.tresos.memas.datamodel.BlockType;
import eb.tresos.memas.datamodel.DataModelHelpers;
import eb.tresos.memas.datamodel.DataObject;
import eb.tresos.memas.errorhandling.MemAsValidator;
import eb.tresos.memas.memento.DataObjectMemento;
import eb.tresos.memas.util.MemAsUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Singleton reached through INSTANCE, so all fields below are shared by every caller and carry
 * over from one configureEaFeeModule run to the next unless a run resets them.
 */
public final class MemoryModuleConfigurator {

    private static final String EMPTY_STRING = ""; //$NON-NLS-1$
    /**
     * Prefix for names of newly mapped EA configurations, placed before the descriptor name by
     * getNewBlockConfigName, for example "Ea_" plus "Foo" gives "Ea_Foo".
     */
    private static final String EA_BLOCK_CONFIGURATION = "Ea_"; //$NON-NLS-1$
    /**
     * Prefix for names of newly mapped FEE configurations, used the same way as the EA prefix.
     */
    private static final String FEE_BLOCK_CONFIGURATION = "Fee_"; //$NON-NLS-1$
    /**
     * Appended by getUniqueName each time a name is already taken, so the suffix can repeat, and
     * stripped again by removeSuffixesIfAny as often as it ends the name.
     */
    private static final String EXTRA_SUFFIX = "_1"; //$NON-NLS-1$
    /**
     * Dataset index suffix of the first dataset block; removed when a descriptor leaves the
     * dataset management type so the rebuilt names do not keep it.
     */
    private static final String DATASET_SUFFIX = "_0"; //$NON-NLS-1$
    private static final String UNDER_SCORE = "_"; //$NON-NLS-1$
    /**
     * Suffix that setBlockConfigurationName appends to the second block of a redundant descriptor,
     * giving for example "Ea_Foo" and "Ea_Foo_Red".
     */
    private static final String REDUNDANT_SUFFIX = "_Red"; //$NON-NLS-1$
    /**
     * Compared with BlockType.toString() of a configuration to decide which location search to run
     * for it.
     */
    private final static String EA_BLOCK = "EA_BLOCK"; //$NON-NLS-1$
    private final static String FEE_BLOCK = "FEE_BLOCK"; //$NON-NLS-1$

    /**
     * Single-slash location filter for EA, used by getLocations only when no location contains the
     * double-slash form.
     */
    private final static String EA_SLASH = "/Ea"; //$NON-NLS-1$
    /**
     * Single-slash location filter for FEE, the fallback counterpart of FEE_WITH_DOUBLE_SLASH.
     */
    private final static String FEE_SLASH = "/Fee"; //$NON-NLS-1$
    /**
     * Preferred FEE location filter; searchAndSetLocation also cuts it between its first and last
     * slash to get "/Fee" when checking the current location.
     */
    private final static String FEE_WITH_DOUBLE_SLASH = "/Fee/"; //$NON-NLS-1$

    /**
     * Preferred EA location filter; cutting it between its first and last slash gives "/Ea".
     */
    private final static String EA_WITH_DOUBLE_SLASH = "/Ea/"; //$NON-NLS-1$
    /**
     * Largest unsigned 32-bit value; a stored write cycle count below 0 or above this is treated
     * as unset and is recomputed from the memory driver or address area data.
     */
    private static final long WRITECYCLE_MAX = 4294967295L;

    /**
     * An instance of <code>MemoryModuleConfigurator</code>
     */
    public static final MemoryModuleConfigurator INSTANCE = new MemoryModuleConfigurator();

    /**
     * Maps "EEPROM_<blockNumber>" or "FLASH_<blockNumber>" to the name of the mapped configuration
     * at that number; cleared at the start of every configureEaFeeModule run and read by
     * getNewBlockConfigName to decide whether a fresh prefixed name is built.
     */
    private Map<String, String> m_blockConfigNameMap = new HashMap<String, String>();
    /**
     * Candidate file locations given by setLocation; searched with contains() on "/Ea/", "/Ea",
     * "/Fee/" or "/Fee", and the first match in the set's iteration order wins.
     */
    private Set<String> locationList = new HashSet<String>();
    /**
     * FEE module contexts given by setFeeContexts; isMemAccUsageEnabled looks up the module whose
     * AS path equals a configuration's location and reads its MemAcc usage flag.
     */
    private List<DCtxt> faFeeAndFeeModules;
    /**
     * EA module contexts given by setEaContexts, looked up the same way for EA configurations; a
     * null list makes MemAcc usage count as disabled.
     */
    private List<DCtxt> eaModules;

    // Round-robin position used when every address area configuration is already mapped
    private int index = 0;

    /**
     * Private constructor of <code>MemoryModuleConfigurator</code> class
     */
    private MemoryModuleConfigurator() {
    }

    /**
     * This method sets all those block configuration objects which reference the block descriptor into a map
     * 
     * @param mappedFeeBlockConfigurations
     * @param mappedEaBlockConfigurations
     * @param mappedBlockDescriptors
     * @param availableBlockConfigurations
     * @param blockDescriptor
     * @param mappedBlockConfiguration
     * @param nvmDataSelectionBits
     * @param moh
     */
    private void setMappedBlockConfigurations(Map<Long, BlockConfiguration> mappedFeeBlockConfigurations,
            Map<Long, BlockConfiguration> mappedEaBlockConfigurations,
            Map<BlockDescriptor, BlockConfiguration> mappedBlockDescriptors,
            List<BlockConfiguration> availableBlockConfigurations, BlockDescriptor blockDescriptor,
            BlockConfiguration mappedBlockConfiguration, long nvmDataSelectionBits,
            final MementoOperationHandler moh) {
        // Keeps the starting configuration's block number from before any renumbering; the
        // redundant and dataset searches below look for followers at this number plus 1, 2 and so
        // on, and it stays 0 when the descriptor was already mapped.
        long previousBlockNumber = 0;
        // Runs only for a descriptor not yet in mappedBlockDescriptors, so a descriptor handled in
        // the first pass of configureEaFeeModule is not registered again in the second pass.
        if (null != mappedBlockConfiguration && !mappedBlockDescriptors.containsKey(blockDescriptor)) {
            previousBlockNumber = mappedBlockConfiguration.getBlockConfigurationBlockNumber();
            mappedBlockConfiguration.setReferencedBlockDescriptor(blockDescriptor.getName(), moh);
            // The configuration type still shows the old target here, because
            // setBlockConfigurationBlockType changes it only later; a difference means the
            // descriptor switched between EA and FEE and needs a free number in the new target's
            // map.
            if (!mappedBlockConfiguration.getBlockConfigurationType()
                    .equals(blockDescriptor.getTargetBlockType())) {
                if (BlockType.EA_BLOCK.equals(blockDescriptor.getTargetBlockType())) {
                    // Drops an existing entry for this configuration before it is put back under a
                    // possibly new number, so it never sits under two keys.
                    if (mappedEaBlockConfigurations.containsValue(mappedBlockConfiguration)) {
                        mappedEaBlockConfigurations
                                .remove(mappedBlockConfiguration.getBlockConfigurationBlockNumber());
                    }
                    long blockNumber = mappedBlockConfiguration.getBlockConfigurationBlockNumber();

                    // Checks the current number against the data selection bits; a failed check
                    // forces a new number below.
                    APIOperationStatus status = MemAsValidator.validateBlockConfigurationBlockNumber(
                            mappedBlockConfiguration, nvmDataSelectionBits, 0);
                    // A new number is drawn when the EA map is still empty, when the number
                    // collides with an entry, or when validation fails. Example: with 2 selection
                    // bits and keys 4 and 8 already used, getNextBlockNumber returns 12.
                    if (mappedEaBlockConfigurations.isEmpty()
                            || (mappedEaBlockConfigurations.containsKey(blockNumber))
                            || status.isOk() == false) {
                        blockNumber = getNextBlockNumber(mappedEaBlockConfigurations, nvmDataSelectionBits);
                        mappedBlockConfiguration.setBlockConfigurationBlockNumber(blockNumber, moh);
                        // The base number is the block number without its data selection bits, so
                        // 12 >> 2 gives 3.
                        long newBlockBaseNumber = blockNumber >> (int) nvmDataSelectionBits;
                        blockDescriptor.setBlockBaseNumber(newBlockBaseNumber, moh);
                    }
                    // Registered under the final number, whether kept or newly drawn.
                    mappedEaBlockConfigurations.put(blockNumber, mappedBlockConfiguration);
                } else if (BlockType.FEE_BLOCK.equals(blockDescriptor.getTargetBlockType())) {
                    if (mappedFeeBlockConfigurations.containsValue(mappedBlockConfiguration)) {
                        mappedFeeBlockConfigurations
                                .remove(mappedBlockConfiguration.getBlockConfigurationBlockNumber());
                    }
                    long blockNumber = mappedBlockConfiguration.getBlockConfigurationBlockNumber();

                    // Same validation as in the EA branch, applied to the FEE map.
                    APIOperationStatus status = MemAsValidator.validateBlockConfigurationBlockNumber(
                            mappedBlockConfiguration, nvmDataSelectionBits, 0);
                    // Same three triggers for a new number as in the EA branch, checked against
                    // the FEE map.
                    if (mappedFeeBlockConfigurations.isEmpty()
                            || (mappedFeeBlockConfigurations.containsKey(blockNumber))
                            || status.isOk() == false) {
                        blockNumber = getNextBlockNumber(mappedFeeBlockConfigurations, nvmDataSelectionBits);
                        mappedBlockConfiguration.setBlockConfigurationBlockNumber(blockNumber, moh);
                        mappedBlockConfiguration.setBlockConfigurationNumberImporterInfo(8);
                        long newBlockBaseNumber = blockNumber >> (int) nvmDataSelectionBits;
                        blockDescriptor.setBlockBaseNumber(newBlockBaseNumber, moh);
                    }
                    mappedFeeBlockConfigurations.put(blockNumber, mappedBlockConfiguration);
                }
            } else {
                // Target type unchanged: the configuration keeps its number without validation and
                // is registered in the map of its type.
                if (BlockType.EA_BLOCK.equals(blockDescriptor.getTargetBlockType())) {
                    mappedEaBlockConfigurations.put(
                            mappedBlockConfiguration.getBlockConfigurationBlockNumber(),
                            mappedBlockConfiguration);
                } else if (BlockType.FEE_BLOCK.equals(blockDescriptor.getTargetBlockType())) {
                    mappedFeeBlockConfigurations.put(
                            mappedBlockConfiguration.getBlockConfigurationBlockNumber(),
                            mappedBlockConfiguration);
                }
            }
            // Recording the starting configuration and the mapping marks the descriptor as already
            // mapped for the later update*BlockConfiguration calls.
            blockDescriptor.setStartingMappedBlockConfiguration(mappedBlockConfiguration, moh);
            mappedBlockDescriptors.put(blockDescriptor, mappedBlockConfiguration);
        }

        // A redundant descriptor owns a second configuration right after its starting one, so this
        // pass finds that partner among all available configurations.
        if ("NVM_BLOCK_REDUNDANT".equals(blockDescriptor.getBlockManagementType())) //$NON-NLS-1$
        {
            for (BlockConfiguration blockConfig : availableBlockConfigurations) {
                // Target changed: the partner is the configuration of the old type at
                // previousBlockNumber + 1.
                if (!mappedBlockConfiguration.getBlockConfigurationType()
                        .equals(blockDescriptor.getTargetBlockType())) {
                    // This block configuration can be carried forwarded from unmapped to EA list
                    if ((previousBlockNumber + 1) == blockConfig.getBlockConfigurationBlockNumber()
                            && mappedBlockConfiguration.getBlockConfigurationType()
                                    .equals(blockConfig.getBlockConfigurationType())) {
                        // The partner gets the starting configuration's new number plus one.
                        // Example: a start moved from 5 to 12 brings the partner from 6 to 12 + 1
                        // = 13. break stops after the first partner found.
                        if (BlockType.EA_BLOCK.equals(blockDescriptor.getTargetBlockType())) {
                            if (!mappedEaBlockConfigurations.containsValue(blockConfig)) {
                                blockConfig.setBlockConfigurationBlockNumber(
                                        (mappedBlockConfiguration.getBlockConfigurationBlockNumber() + 1), moh);
                                blockConfig.setReferencedBlockDescriptor(blockDescriptor.getName(), moh);
                                mappedEaBlockConfigurations.put(
                                        mappedBlockConfiguration.getBlockConfigurationBlockNumber() + 1,
                                        blockConfig);
                                break;
                            }
                        } else if (BlockType.FEE_BLOCK.equals(blockDescriptor.getTargetBlockType())) {
                            // FEE counterpart of the EA partner move, additionally recording
                            // importer info 8 on the partner's number.
                            if (!mappedFeeBlockConfigurations.containsValue(blockConfig)) {
                                blockConfig.setBlockConfigurationBlockNumber(
                                        (mappedBlockConfiguration.getBlockConfigurationBlockNumber() + 1), moh);
                                blockConfig.setBlockConfigurationNumberImporterInfo(8);
                                blockConfig.setReferencedBlockDescriptor(blockDescriptor.getName(), moh);
                                mappedFeeBlockConfigurations.put(
                                        mappedBlockConfiguration.getBlockConfigurationBlockNumber() + 1,
                                        blockConfig);
                                break;
                            }
                        }
                    }
                }
                // Target type unchanged: the following block already referencing this descriptor is mapped again
                else {
                    // A partner counts only if it has the target type, follows the old starting
                    // number directly, and already references this descriptor by name.
                    if (blockDescriptor.getTargetBlockType().equals(blockConfig.getBlockConfigurationType())
                            && (previousBlockNumber + 1) == blockConfig.getBlockConfigurationBlockNumber()
                            && blockDescriptor.getName()
                                    .equals(blockConfig.getReferencedBlockDescriptor())) {
                        // A configuration that is itself the starting configuration of some
                        // descriptor is never taken as a partner.
                        if (!mappedBlockDescriptors.containsValue(blockConfig)) {
                            blockConfig.setReferencedBlockDescriptor(blockDescriptor.getName(), moh);
                            // Any FEE entry at the partner's number is removed before the partner
                            // is put into the map of the target type.
                            if (mappedFeeBlockConfigurations.containsValue(blockConfig)) {
                                mappedFeeBlockConfigurations.remove(previousBlockNumber + 1);
                            }
                            if (BlockType.EA_BLOCK.equals(blockDescriptor.getTargetBlockType())) {
                                mappedEaBlockConfigurations.put(previousBlockNumber + 1, blockConfig);
                            } else if (BlockType.FEE_BLOCK.equals(blockDescriptor.getTargetBlockType())) {
                                mappedFeeBlockConfigurations.put(previousBlockNumber + 1, blockConfig);
                            }
                            break;
                        }
                    }
                }
            }
        } else if ("NVM_BLOCK_DATASET".equals(blockDescriptor.getBlockManagementType())) { //$NON-NLS-1$
            // A dataset descriptor owns NvmNvBlockNum consecutive configurations; nIndex runs from
            // 1, so with 3 blocks the followers at previousBlockNumber + 1 and + 2 are searched. A
            // fresh iterator per nIndex restarts the search over the whole list.
            for (int nIndex = 1; nIndex < blockDescriptor.getNvmNvBlockNum(); nIndex++) {
                ListIterator<BlockConfiguration> blockConfigurationsIterator = availableBlockConfigurations
                        .listIterator();
                while (blockConfigurationsIterator.hasNext()) {
                    BlockConfiguration blockConfig = blockConfigurationsIterator.next();
                    if (!mappedBlockConfiguration.getBlockConfigurationType()
                            .equals(blockDescriptor.getTargetBlockType())) {
                        // Target changed: the follower for this nIndex is the configuration of the
                        // old type at previousBlockNumber + nIndex.
                        if ((previousBlockNumber + nIndex) == blockConfig.getBlockConfigurationBlockNumber()
                                && mappedBlockConfiguration.getBlockConfigurationType()
                                        .equals(blockConfig.getBlockConfigurationType())) {
                            if (BlockType.EA_BLOCK.equals(blockDescriptor.getTargetBlockType())) {
                                if (!mappedEaBlockConfigurations.containsValue(blockConfig)) {
                                    // The follower moves to the new starting number plus nIndex.
                                    // Example: a start moved to 12 puts the second follower at 14.
                                    blockConfig.setBlockConfigurationBlockNumber(
                                            (mappedBlockConfiguration.getBlockConfigurationBlockNumber() + nIndex),
                                            moh);
                                    blockConfig.setReferencedBlockDescriptor(blockDescriptor.getName(), moh);
                                    mappedEaBlockConfigurations.put(
                                            mappedBlockConfiguration.getBlockConfigurationBlockNumber()
                                                    + nIndex,
                                            blockConfig);
                                    break;
                                }
                            } else if (BlockType.FEE_BLOCK.equals(blockDescriptor.getTargetBlockType())) {
                                // FEE counterpart of the EA follower move, with importer info 8
                                // recorded on the new number.
                                if (!mappedFeeBlockConfigurations.containsValue(blockConfig)) {
                                    blockConfig.setBlockConfigurationBlockNumber(
                                            (mappedBlockConfiguration.getBlockConfigurationBlockNumber() + nIndex),
                                            moh);
                                    blockConfig.setBlockConfigurationNumberImporterInfo(8);
                                    blockConfig.setReferencedBlockDescriptor(blockDescriptor.getName(), moh);
                                    mappedFeeBlockConfigurations.put(
                                            mappedBlockConfiguration.getBlockConfigurationBlockNumber()
                                                    + nIndex,
                                            blockConfig);
                                    break;
                                }
                            }
                        }
                    }
                    // Target type unchanged: the following dataset block already referencing this descriptor is
                    // mapped again
                    else {
                        // Unchanged type: the follower must have the target type, sit at
                        // previousBlockNumber + nIndex and already reference this descriptor.
                        if (blockDescriptor.getTargetBlockType().equals(blockConfig.getBlockConfigurationType())
                                && (previousBlockNumber + nIndex) == blockConfig.getBlockConfigurationBlockNumber()
                                && blockDescriptor.getName()
                                        .equals(blockConfig.getReferencedBlockDescriptor())) {
                            // Starting configurations of other descriptors are skipped, as in the
                            // redundant case.
                            if (!mappedBlockDescriptors.containsValue(blockConfig)) {
                                blockConfig.setReferencedBlockDescriptor(blockDescriptor.getName(), moh);
                                if (mappedFeeBlockConfigurations.containsValue(blockConfig)) {
                                    mappedFeeBlockConfigurations.remove(previousBlockNumber + nIndex);
                                }
                                if (BlockType.EA_BLOCK.equals(blockDescriptor.getTargetBlockType())) {
                                    mappedEaBlockConfigurations.put(previousBlockNumber + nIndex,
                                            blockConfig);
                                } else if (BlockType.FEE_BLOCK.equals(blockDescriptor.getTargetBlockType())) {
                                    mappedFeeBlockConfigurations.put(previousBlockNumber + nIndex,
                                            blockConfig);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * This method sets new block configuration numbers to block configuration objects, following which it sets these
     * block configuration numbers to block descriptors
     * 
     * @param mappedBlockConfigurations
     * @param mappedBlockDescriptors
     * @param availableBlockConfigurations
     * @param blockDescriptor
     * @param nvmDataSelectionBits
     * @param moh
     */
    private void setNewBlockNumberInMappedBlockConfigurations(
            Map<Long, BlockConfiguration> mappedBlockConfigurations,
            Map<BlockDescriptor, BlockConfiguration> mappedBlockDescriptors,
            List<BlockConfiguration> availableBlockConfigurations, BlockDescriptor blockDescriptor,
            long nvmDataSelectionBits, final MementoOperationHandler moh) {

        // Runs only when the descriptor has a starting configuration; otherwise nothing is
        // renumbered.
        BlockConfiguration smBlockConfiguration = blockDescriptor.getStartingMappedBlockConfiguration();
        if (null != smBlockConfiguration) {
            BlockType targetBlockType = blockDescriptor.getTargetBlockType();
            // "EEPROM" or "FLASH" forms the key prefix of m_blockConfigNameMap, matching the keys
            // written in configureEaFeeModule.
            String blockType = EMPTY_STRING;
            if (targetBlockType.equals(BlockType.EA_BLOCK)) {
                blockType = "EEPROM"; //$NON-NLS-1$
            } else if (targetBlockType.equals(BlockType.FEE_BLOCK)) {
                blockType = "FLASH"; //$NON-NLS-1$
            }
            long smbBlockNumber = smBlockConfiguration.getBlockConfigurationBlockNumber();
            long nextBlockNumber = 0;

            // Uniqueness is checked within the memento two levels above the configuration, and the
            // range check against the selection bits runs only when the number is unique.
            APIOperationStatus status = MemAsValidator.validateBlockConfigurationBlockNumberIsUnique(
                    smbBlockNumber, smBlockConfiguration.getMemento().getParent().getParent(),
                    smBlockConfiguration.getName());
            if (status.isOk()) {
                // Then, validate block number of given block configuration w.r.t the data selection bits
                status = MemAsValidator.validateBlockConfigurationBlockNumber(smBlockConfiguration,
                        nvmDataSelectionBits, 0);
            }

            // The number is kept only if it is valid, if its base is at most 1 or the descriptor's
            // base is not 1, and if its base does not exceed the descriptor's base unless it was
            // edited by hand. Example: with 1 selection bit, number 6 gives base 3; a descriptor
            // base of 4 keeps it and sets the base to 3, while a descriptor base of 1 forces a new
            // number.
            long smbBlockBaseNumber = smbBlockNumber >> (int) nvmDataSelectionBits;
            if (status.isOk() && (smbBlockBaseNumber <= 1 || blockDescriptor.getBlockBaseNumber() != 1)
                    && (smbBlockBaseNumber <= blockDescriptor.getBlockBaseNumber()
                            || smBlockConfiguration.isBlockNumberManuallyEdited())) {
                blockDescriptor.setBlockBaseNumber(smbBlockBaseNumber, moh);
            } else {
                // The replacement is the lowest free base slot of this map.
                nextBlockNumber = getNextBlockNumber(mappedBlockConfigurations, nvmDataSelectionBits);
                if (nextBlockNumber > 0) {
                    // The name entry keyed by the old number is removed here and added again under
                    // the new number after the move.
                    if (m_blockConfigNameMap.containsKey(blockType + UNDER_SCORE + smbBlockNumber)) {
                        m_blockConfigNameMap.remove(blockType + UNDER_SCORE + smbBlockNumber);
                    }
                    smBlockConfiguration.setBlockConfigurationBlockNumber(nextBlockNumber, moh);
                    smBlockConfiguration.setBlockConfigurationNumberImporterInfo(8);
                    // The configuration is re-keyed from its old number to the new one in the map.
                    mappedBlockConfigurations.remove(smbBlockNumber);
                    mappedBlockConfigurations.put(nextBlockNumber, smBlockConfiguration);
                    // The map lookup under the new number returns the starting configuration just
                    // put there, so its own name is recorded.
                    m_blockConfigNameMap.put(
                            blockType + UNDER_SCORE
                                    + smBlockConfiguration.getBlockConfigurationBlockNumber(),
                            mappedBlockConfigurations
                                    .get(smBlockConfiguration.getBlockConfigurationBlockNumber())
                                    .getName());

                    // Base number derived from the new block number, so 8 with 2 selection bits
                    // gives base 2.
                    long newBlockBaseNumber = nextBlockNumber >> (int) nvmDataSelectionBits;
                    blockDescriptor.setBlockBaseNumber(newBlockBaseNumber, moh);

                    // The redundant partner moves along with its start. Example: a start moved
                    // from 5 to 8 moves the partner found at 6 to 9, provided it is not another
                    // descriptor's starting configuration.
                    if ("NVM_BLOCK_REDUNDANT".equals(blockDescriptor.getBlockManagementType())) { //$NON-NLS-1$
                        BlockConfiguration blockConfig = mappedBlockConfigurations
                                .get(smbBlockNumber + 1);
                        if (null != blockConfig) {
                            if ((smbBlockNumber + 1) == blockConfig.getBlockConfigurationBlockNumber()
                                    && !mappedBlockDescriptors.containsValue(blockConfig)) {
                                blockConfig.setReferencedBlockDescriptor(blockDescriptor.getName(), moh);
                                if (mappedBlockConfigurations.containsValue(blockConfig)) {
                                    mappedBlockConfigurations.remove(smbBlockNumber + 1);
                                }
                                blockConfig.setBlockConfigurationBlockNumber((nextBlockNumber + 1), moh);
                                blockConfig.setBlockConfigurationNumberImporterInfo(8);
                                mappedBlockConfigurations.put(nextBlockNumber + 1, blockConfig);
                            }
                        }
                    } else if ("NVM_BLOCK_DATASET".equals(blockDescriptor.getBlockManagementType())) { //$NON-NLS-1$
                        // Each dataset follower at the old number plus nIndex moves to the new
                        // number plus nIndex under the same conditions as the redundant partner.
                        for (int nIndex = 1; nIndex < blockDescriptor.getNvmNvBlockNum(); nIndex++) {
                            BlockConfiguration blockConfig = mappedBlockConfigurations
                                    .get(smbBlockNumber + nIndex);
                            if (null != blockConfig) {
                                if ((smbBlockNumber + nIndex) == blockConfig.getBlockConfigurationBlockNumber()
                                        && !mappedBlockDescriptors.containsValue(blockConfig)) {
                                    blockConfig.setReferencedBlockDescriptor(blockDescriptor.getName(), moh);
                                    if (mappedBlockConfigurations.containsValue(blockConfig)) {
                                        mappedBlockConfigurations.remove(smbBlockNumber + nIndex);
                                    }
                                    blockConfig.setBlockConfigurationBlockNumber((nextBlockNumber + nIndex), moh);
                                    blockConfig.setBlockConfigurationNumberImporterInfo(8);
                                    mappedBlockConfigurations.put(nextBlockNumber + nIndex, blockConfig);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * @param deviceIndex
     * @param blockDescriptor
     * @param moh
     */
    private void setDeviceIndexForBlockDescriptor(long deviceIndex, BlockDescriptor blockDescriptor,
            final MementoOperationHandler moh) {
        // -1 marks a device index that could not be found; the descriptor then gets 0.
        if (deviceIndex != -1) {
            blockDescriptor.setNvRAMDeviceId(deviceIndex, moh);
        } else {
            blockDescriptor.setNvRAMDeviceId(0L, moh);
        }
    }

    /**
     * This method category-wise mapping of available module configurations need to be done and performs the
     * configuration of EA modules, EA block configurations, FEE block configurations, FEE modules and FA_FEE module
     * with details of attributes in block configuration as per change in UI details of block descriptors
     * 
     * @param availableBlockDescriptors
     * @param availableBlockConfigurations
     * @param nvmDataSelectionBits
     * @param rootMemento
     * @param eepGeneralContexts
     * @param flsGeneralContexts
     * @param memAccAddressAreaContexts
     * @param moh
     * @param dctxt
     */
    public void configureEaFeeModule(List<BlockDescriptor> availableBlockDescriptors,
            List<BlockConfiguration> availableBlockConfigurations, long nvmDataSelectionBits, Memento rootMemento,
            List<DCtxt> eepGeneralContexts, List<DCtxt> flsGeneralContexts, List<DCtxt> memAccAddressAreaContexts,
            boolean nvmJobPrioritization, DCtxt dctxt, final MementoOperationHandler moh) {

        // Restarting the round-robin position makes every run hand out address areas from the
        // first child again when all are taken.
        index = 0;

        // Category wise mapping of available module configurations need to be done
        Map<Long, BlockConfiguration> mappedEaBlockConfigurations = new HashMap<Long, BlockConfiguration>();
        // Block numbers are keyed per target type, so the same number may appear once in the EA
        // map and once in the FEE map.
        Map<Long, BlockConfiguration> mappedFeeBlockConfigurations = new HashMap<Long, BlockConfiguration>();
        // Filled after both mapping passes; configureMemoryModules takes reusable configurations
        // from it and deletes whatever is left.
        List<BlockConfiguration> nonMappedBlockConfigurations = new ArrayList<BlockConfiguration>();
        // Descriptor to starting configuration; a key present here means the descriptor already
        // has a mapping, which the update*BlockConfiguration methods use to choose between keeping
        // and creating.
        Map<BlockDescriptor, BlockConfiguration> mappedBlockDescriptors =
                new HashMap<BlockDescriptor, BlockConfiguration>();

        // Names from a previous run must not steer naming in this one.
        if (m_blockConfigNameMap.size() > 0) {
            m_blockConfigNameMap.clear();
        }

        // First Map the already mapped block configuration information, before finding any free block configuration
        // objects
        availableBlockDescriptors =
                initializeAvailableBlockDescriptorsToFitUsersConfiguration(availableBlockDescriptors, moh);

        // Normalizes block counts first, since every later step uses NvmNvBlockNum: native gets 1,
        // redundant gets 2, and dataset is raised to at least 2 (1 becomes 2, while 4 stays 4).
        for (BlockDescriptor blockDescriptor : availableBlockDescriptors) {
            if (blockDescriptor.getBlockManagementType().equals("NVM_BLOCK_NATIVE")) {
                blockDescriptor.setNvmNvBlockNum(1L, moh);
            } else if (blockDescriptor.getBlockManagementType().equals("NVM_BLOCK_REDUNDANT")) {
                blockDescriptor.setNvmNvBlockNum(2L, moh);
            } else if (blockDescriptor.getBlockManagementType().equals("NVM_BLOCK_DATASET")) {
                if (blockDescriptor.getNvmNvBlockNum() < 2) {
                    blockDescriptor.setNvmNvBlockNum(2L, moh);
                }
            }

            // ROM block count is 1 when a ROM data address is set and the type is not dataset, 0
            // when no address is set, and unchanged for a dataset with an address.
            String romDataAddress = blockDescriptor.getRomBlockDataAddress();
            String managementType = blockDescriptor.getBlockManagementType();
            if (null != romDataAddress && !romDataAddress.equals("")) {
                if (!managementType.equals("NVM_BLOCK_DATASET")) {
                    blockDescriptor.setRomBlockNum(1L, moh);
                }
            } else {
                blockDescriptor.setRomBlockNum(0L, moh);
            }
            // First pass: only descriptors with an NvM target reference whose starting
            // configuration already has the target type, so these claim their current numbers
            // before type-changed descriptors look for free ones.
            if (blockDescriptor.getNvmTargetReference(dctxt) != null) {
                BlockConfiguration mappedBlockConfiguration = blockDescriptor.getStartingMappedBlockConfiguration();
                if (null != mappedBlockConfiguration && blockDescriptor.getTargetBlockType()
                        .equals(mappedBlockConfiguration.getBlockConfigurationType())) {
                    setMappedBlockConfigurations(mappedFeeBlockConfigurations, mappedEaBlockConfigurations,
                            mappedBlockDescriptors, availableBlockConfigurations, blockDescriptor,
                            mappedBlockConfiguration, nvmDataSelectionBits, moh);
                }
            }
        }

        // Second pass: type-changed descriptors are mapped now, then every descriptor with a
        // target reference is renumbered against its own target map.
        for (BlockDescriptor blockDescriptor : availableBlockDescriptors) {
            if (blockDescriptor.getNvmTargetReference(dctxt) != null) {
                BlockConfiguration mappedBlockConfiguration = blockDescriptor.getStartingMappedBlockConfiguration();
                if (null != mappedBlockConfiguration && !blockDescriptor.getTargetBlockType()
                        .equals(mappedBlockConfiguration.getBlockConfigurationType())) {
                    setMappedBlockConfigurations(mappedFeeBlockConfigurations, mappedEaBlockConfigurations,
                            mappedBlockDescriptors, availableBlockConfigurations, blockDescriptor,
                            mappedBlockConfiguration, nvmDataSelectionBits, moh);
                }

                // Latest block numbers need to be set to the mapped block configurations
                if (BlockType.EA_BLOCK.equals(blockDescriptor.getTargetBlockType())) {
                    setNewBlockNumberInMappedBlockConfigurations(mappedEaBlockConfigurations, mappedBlockDescriptors,
                            availableBlockConfigurations, blockDescriptor, nvmDataSelectionBits, moh);
                } else if (BlockType.FEE_BLOCK.equals(blockDescriptor.getTargetBlockType())) {
                    setNewBlockNumberInMappedBlockConfigurations(mappedFeeBlockConfigurations, mappedBlockDescriptors,
                            availableBlockConfigurations, blockDescriptor, nvmDataSelectionBits, moh);
                }

                // Records the current name under its "EEPROM_n" or "FLASH_n" key so
                // getNewBlockConfigName can tell the number is already named.
                if (null != blockDescriptor.getStartingMappedBlockConfiguration()) {
                    BlockType targetBlockType = blockDescriptor.getTargetBlockType();
                    String blockType = EMPTY_STRING;
                    if (targetBlockType.equals(BlockType.EA_BLOCK)) {
                        blockType = "EEPROM"; //$NON-NLS-1$
                    } else if (targetBlockType.equals(BlockType.FEE_BLOCK)) {
                        blockType = "FLASH"; //$NON-NLS-1$
                    }

                    if (targetBlockType.equals(BlockType.EA_BLOCK)) {
                        if (true == mappedEaBlockConfigurations
                                .containsKey(blockDescriptor.getStartingMappedBlockConfiguration()
                                        .getBlockConfigurationBlockNumber())) {
                            m_blockConfigNameMap.put(blockType + UNDER_SCORE + blockDescriptor
                                    .getStartingMappedBlockConfiguration().getBlockConfigurationBlockNumber(),
                                    mappedEaBlockConfigurations.get(blockDescriptor
                                            .getStartingMappedBlockConfiguration().getBlockConfigurationBlockNumber())
                                            .getName());
                        }
                    } else if (targetBlockType.equals(BlockType.FEE_BLOCK)) {

                        if (true == mappedFeeBlockConfigurations
                                .containsKey(blockDescriptor.getStartingMappedBlockConfiguration()
                                        .getBlockConfigurationBlockNumber())) {
                            m_blockConfigNameMap.put(blockType + UNDER_SCORE + blockDescriptor
                                    .getStartingMappedBlockConfiguration().getBlockConfigurationBlockNumber(),
                                    mappedFeeBlockConfigurations.get(blockDescriptor
                                            .getStartingMappedBlockConfiguration().getBlockConfigurationBlockNumber())
                                            .getName());
                        }
                    }
                }
            }
        }

        // Then, based on above mapping, we get non-mapped block configurations
        for (BlockConfiguration blockConfiguration : availableBlockConfigurations) {
            // A configuration in neither map is not owned by any descriptor and becomes a
            // candidate for reuse or deletion.
            if ((false == mappedEaBlockConfigurations.containsValue(blockConfiguration))
                    && (false == mappedFeeBlockConfigurations.containsValue(blockConfiguration))) {
                nonMappedBlockConfigurations.add(blockConfiguration);
            }
        }

        // Now we perform actual operation to configure various modules w.r.t change in block descriptors UI attributes
        configureMemoryModules(availableBlockDescriptors, mappedEaBlockConfigurations, mappedFeeBlockConfigurations,
                nonMappedBlockConfigurations, mappedBlockDescriptors, nvmDataSelectionBits, rootMemento, moh);

        // Performs the configuration of block configuration objects attributes block length, immediate data, write
        // cycles,
        // block type and device index
        for (BlockDescriptor blockDescriptor : availableBlockDescriptors) {
            // Attribute copying needs a starting configuration. Block type is set last, because
            // getTargetLocation, used during the device index step, compares the configuration's
            // type with the target type.
            BlockConfiguration startingMappedBlockConfiguration = blockDescriptor.getStartingMappedBlockConfiguration();
            if (startingMappedBlockConfiguration != null) {
                if (BlockType.EA_BLOCK.equals(blockDescriptor.getTargetBlockType())) {
                    setBlockConfigurationBlockLength(mappedEaBlockConfigurations, blockDescriptor, moh);
                    setBlockConfigurationImmediateData(mappedEaBlockConfigurations, blockDescriptor,
                            nvmJobPrioritization, moh);
                    setBlockConfigurationDeviceIndexAndWriteCycle(memAccAddressAreaContexts, eepGeneralContexts,
                            mappedEaBlockConfigurations, blockDescriptor, dctxt, moh, eaModules, "EaGeneral", //$NON-NLS-1$
                            "EepDriverIndex", "EaMemAccUsage"); //$NON-NLS-1$
                    setBlockConfigurationBlockType(mappedEaBlockConfigurations, blockDescriptor, moh);
                } else if (BlockType.FEE_BLOCK.equals(blockDescriptor.getTargetBlockType())) {
                    setBlockConfigurationBlockLength(mappedFeeBlockConfigurations, blockDescriptor, moh);
                    setBlockConfigurationImmediateData(mappedFeeBlockConfigurations, blockDescriptor,
                            nvmJobPrioritization, moh);
                    setBlockConfigurationDeviceIndexAndWriteCycle(memAccAddressAreaContexts, flsGeneralContexts,
                            mappedFeeBlockConfigurations, blockDescriptor, dctxt, moh, faFeeAndFeeModules,
                            "FeeGeneral", "FlsDriverIndex", "FeeMemAccUsage"); //$NON-NLS-1$ //$NON-NLS-3$
                    setBlockConfigurationBlockType(mappedFeeBlockConfigurations, blockDescriptor, moh);
                }

            }
            // The previous management type is brought up to date only after the naming steps in
            // configureMemoryModules have compared both values.
            if (!blockDescriptor.getBlockManagementType().equals(blockDescriptor.getPrevManagementType())) {
                blockDescriptor.setPrevManagementType(blockDescriptor.getBlockManagementType(), moh);
            }
        }

        // set file location to block configuration after changing moduletype from EA to FEE
        setLocationAfterModuleChangingType(availableBlockConfigurations, moh, mappedEaBlockConfigurations);

    }

    /**
     * @param memAccAddressAreaContexts
     * @param eepOrFlsGeneralContexts
     * @param mappedBlockConfigurations
     * @param blockDescriptor
     * @param dctxt
     * @param moh
     * @param eaOrFeeModules
     * @param eaOrFeeGeneral
     * @param eepOrFlsDriverIndex
     * @param eaOrFeeMemaccUsed
     */
    private void setBlockConfigurationDeviceIndexAndWriteCycle(List<DCtxt> memAccAddressAreaContexts,
            List<DCtxt> eepOrFlsGeneralContexts, Map<Long, BlockConfiguration> mappedBlockConfigurations,
            BlockDescriptor blockDescriptor, DCtxt dctxt, final MementoOperationHandler moh,
            List<DCtxt> eaOrFeeModules, String eaOrFeeGeneral, String eepOrFlsDriverIndex,
            String eaOrFeeMemaccUsed) {
        // Shows whether EA or FEE uses MemAcc for the module at the configuration's location,
        // which decides between address areas and EEP or FLS general containers.
        BlockConfiguration startingMappedBlockConfiguration = blockDescriptor.getStartingMappedBlockConfiguration();
        // The location picked here selects the module whose MemAcc usage flag is read.
        String location = getTargetLocation(blockDescriptor, startingMappedBlockConfiguration);
        boolean isMemAccUsageEnabled =
                isMemAccUsageEnabled(location, eaOrFeeModules, eaOrFeeGeneral, eaOrFeeMemaccUsed);
        // Address areas are used only when MemAcc is enabled and some exist; otherwise the general
        // containers are used, provided any exist.
        if ((isMemAccUsageEnabled) && (!memAccAddressAreaContexts.isEmpty())) {
            // Memaccaddressarea config has to be set
            setBlockConfigurationDeviceIndexOrAddressAreaAndWriteCycle(memAccAddressAreaContexts,
                    mappedBlockConfigurations, blockDescriptor, moh, isMemAccUsageEnabled);
        } else {
            // else Eepgeneral or Flsgeneral has to be set
            if (!eepOrFlsGeneralContexts.isEmpty()) {
                setBlockConfigurationDeviceIndexOrAddressAreaAndWriteCycle(eepOrFlsGeneralContexts,
                        mappedBlockConfigurations, blockDescriptor, moh, isMemAccUsageEnabled);
            }
        }
        // From above it is clear that one of the context is either memacc or EepOrFlsGeneral
        if (startingMappedBlockConfiguration.getDeviceIndexOrAddressAreaContext(dctxt) != null) {
            // Stays -1 unless a matching container supplies a value; getDeviceIndex turns -1 into
            // 0.
            long deviceIndex = -1;
            String path = startingMappedBlockConfiguration.getDeviceIndexOrAddressAreaPath();
            if (isMemAccUsageEnabled) {
                DCtxt memAccAddressAreaConfig = null;
                if (path != null && !path.isEmpty()) {
                    // The address area is found by its AS path, compared ignoring case, among the
                    // children of every address area context.
                    memAccAddressAreaConfig = getCorrectMemAccAddressArea(memAccAddressAreaContexts, path);
                }
                deviceIndex = getDeviceIndex(memAccAddressAreaConfig, deviceIndex, "MemAccAddressAreaId"); //$NON-NLS-1$
            } else {
                DCtxt correctEepOrFlsGeneral = null;
                if (path != null && !path.isEmpty()) {
                    // The FLS or EEP general container is found among the siblings of each given
                    // general container whose AS path matches the configuration's stored path.
                    correctEepOrFlsGeneral =
                            correctFlsOrEepGeneral(eepOrFlsGeneralContexts, startingMappedBlockConfiguration);
                }
                deviceIndex = getDeviceIndex(correctEepOrFlsGeneral, deviceIndex, eepOrFlsDriverIndex);
            }

            // The resulting index, 0 when nothing matched, goes to the descriptor's NvRAM device
            // id.
            setDeviceIndexForBlockDescriptor(deviceIndex, blockDescriptor, moh);
        }
    }

    /**
     * This method sets write cycles from FLS or EEP general container or from the memacc address area
     * 
     * @param blockType
     * @param feeOrEaDcTxt
     * @param isMemAccUsageEnabled
     * @param startingMappedBlockConfiguration
     * @param moh
     */
    private void setBlockConfigurationWriteCycle(BlockType blockType, DCtxt feeOrEaDcTxt, boolean isMemAccUsageEnabled,
            BlockConfiguration startingMappedBlockConfiguration, MementoOperationHandler moh) {
        // Collects every erase cycle figure that applies; setMinimumWriteCycleValue then keeps the
        // smallest one.
        List<Long> writecycleValues = new ArrayList<Long>();
        // Without MemAcc the figure comes from the driver's published information; with MemAcc it
        // comes from each sub address area's sector batch.
        if (!isMemAccUsageEnabled) {
            if (blockType.equals(BlockType.FEE_BLOCK)) {
                getWriteCycleEepOrFls(feeOrEaDcTxt, "FlsPublishedInformation", "FlsSpecifiedEraseCycles", //$NON-NLS-1$ //$NON-NLS-3$
                        writecycleValues);
            } else if (blockType.equals(BlockType.EA_BLOCK)) {
                getWriteCycleEepOrFls(feeOrEaDcTxt, "EepPublishedInformation", "EepSpecifiedEraseCycles", //$NON-NLS-1$ //$NON-NLS-3$
                        writecycleValues);
            }
        } else {
            getWriteCycleMemAcc(feeOrEaDcTxt, writecycleValues);
        }
        setMinimumWriteCycleValue(writecycleValues, startingMappedBlockConfiguration, moh);
    }

    /**
     * This method select minimum of all eraseCycle values and set no of write cycle for a block configuration
     * 
     * @param writecycleValues
     * @param startingMappedBlockConfiguration
     * @param moh
     */
    private void setMinimumWriteCycleValue(List<Long> writecycleValues,
            BlockConfiguration startingMappedBlockConfiguration, MementoOperationHandler moh) {
        // After an ascending sort the first element is the minimum; an empty list leaves the
        // stored write cycles untouched.
        Collections.sort(writecycleValues);
        if (!writecycleValues.isEmpty()) {
            startingMappedBlockConfiguration.setBlockConfigurationNoOfWriteCycles(writecycleValues.get(0), moh);
        }
    }

    /**
     * This method gets number of erase cycles from fls or eep block module and add it to writecycle values
     * 
     * @param feeOrEaDcTxt
     * @param eepOrFlsPublishedInformation
     * @param eepOrFlsSpecifiedEraseCycles
     * @param writecycleValues
     */
    private void getWriteCycleEepOrFls(DCtxt feeOrEaDcTxt, String eepOrFlsPublishedInformation,
            String eepOrFlsSpecifiedEraseCycles, List<Long> writecycleValues) {
        // Reads the published information container of the general container's parent module and
        // takes the first child whose name contains the erase cycle parameter name, so at most one
        // value is added.
        if (feeOrEaDcTxt != null) {
            DCtxt feeOrEaModule = feeOrEaDcTxt.getParent();
            if (feeOrEaModule != null) {
                List<DCtxt> eepOrFlsPublishedInfoChildren = feeOrEaModule.getChildren(eepOrFlsPublishedInformation);
                if ((eepOrFlsPublishedInfoChildren != null) && !(eepOrFlsPublishedInfoChildren.isEmpty())) {
                    for (DCtxt eepOrFlsPublishedInfoChild : eepOrFlsPublishedInfoChildren) {
                        if (eepOrFlsPublishedInfoChild.getName().contains(eepOrFlsSpecifiedEraseCycles)) {
                            writecycleValues.add(Long.valueOf(eepOrFlsPublishedInfoChild.var.getInt()));
                            break;
                        }
                    }

                }
            }

        }
    }

    /**
     * This method gets number of erase cycles from memacc erase cycles container and add it to writecycle values
     * 
     * @param feeOrEaDcTxt
     * @param writecycleValues
     */
    private void getWriteCycleMemAcc(DCtxt feeOrEaDcTxt, List<Long> writecycleValues) {
        if (feeOrEaDcTxt != null) {
            // Each sub address area adds one value: the FLS/EEP sector batch reference is
            // preferred, and the generic sector batch reference is used only when the first is
            // missing or not set.
            List<DCtxt> memaccSubAddressAreaConfigs = feeOrEaDcTxt.getChildren("MemAccSubAddressAreaConfiguration"); //$NON-NLS-1$
            if (memaccSubAddressAreaConfigs != null && !memaccSubAddressAreaConfigs.isEmpty()) {
                for (DCtxt memaccSubAddressArea : memaccSubAddressAreaConfigs) {
                    if ((memaccSubAddressArea.get("MemAccFlsEepSectorBatchRef") != null)
                            && memaccSubAddressArea.get("MemAccFlsEepSectorBatchRef").isExisting()) { //$NON-NLS-1$
                        getEraseCycle(memaccSubAddressArea, "MemAccFlsEepSectorBatchRef", //$NON-NLS-1$
                                "FlsEepSpecifiedEraseCycles", writecycleValues); //$NON-NLS-1$
                    } else if ((memaccSubAddressArea.get("MemAccSectorBatchRef") != null)
                            && memaccSubAddressArea.get("MemAccSectorBatchRef").isExisting()) { //$NON-NLS-1$
                        getEraseCycle(memaccSubAddressArea, "MemAccSectorBatchRef", "MemSpecifiedEraseCycles", //$NON-NLS-1$ //$NON-NLS-3$
                                writecycleValues);
                    }
                }
            }
        }
    }

    /**
     * This method get number of erase cycles from flsOrEep sector and add it to writecycle values
     * 
     * @param memaccSubAddressArea
     * @param sectorBatchRefName
     * @param specifiedEraseCycles
     * @param writecycleValues
     */
    private void getEraseCycle(DCtxt memaccSubAddressArea, String sectorBatchRefName,
            String specifiedEraseCycles, List<Long> writecycleValues) {
        // Follows the batch reference to the sector and adds its specified erase cycles when the
        // sector and the parameter exist.
        DCtxt sectorBatchRef = memaccSubAddressArea.get(sectorBatchRefName);
        DCtxt flsOrEepSector = sectorBatchRef.ref.getRef();
        if ((flsOrEepSector != null) && flsOrEepSector.get(specifiedEraseCycles) != null) {
            writecycleValues.add(Long.valueOf(flsOrEepSector.get(specifiedEraseCycles).var.getInt()));
        }
    }

    /**
     * This method selects the target location for FEE or EA module
     * 
     * @param blockDescriptor
     * @param startingMappedBlockConfiguration
     * @return
     */
    private String getTargetLocation(BlockDescriptor blockDescriptor,
            BlockConfiguration startingMappedBlockConfiguration) {
        // Keeps the current location when the type is unchanged and the module is not marked
        // modified; otherwise the first location matching the target type is returned, or null
        // when none matches.
        List<String> collect = null;
        if ((startingMappedBlockConfiguration.getBlockConfigurationType() == blockDescriptor.getTargetBlockType())
                && (!(startingMappedBlockConfiguration.isModuleModified()))) {
            return startingMappedBlockConfiguration.getLocation();
        } else if (BlockType.EA_BLOCK.equals(blockDescriptor.getTargetBlockType())) {
            collect = getLocations(EA_WITH_DOUBLE_SLASH, EA_SLASH);
        }
        if (BlockType.FEE_BLOCK.equals(blockDescriptor.getTargetBlockType())) {
            collect = getLocations(FEE_WITH_DOUBLE_SLASH, FEE_SLASH);
        }
        if (collect != null && !(collect.isEmpty())) {
            return collect.get(0);
        }
        return null;
    }

    /**
     * This method returns the correct memacc address area reference
     * 
     * @param memAccAddressAreaContexts
     * @param memAccAddressAreaPath
     * @return
     */
    private DCtxt getCorrectMemAccAddressArea(List<DCtxt> memAccAddressAreaContexts, String memAccAddressAreaPath) {
        // Returns the first address area configuration whose AS path equals the given path
        // ignoring case, or null.
        for (DCtxt memAccAddressAreaContext : memAccAddressAreaContexts) {
            for (DCtxt memAccAddressAreaConfig : memAccAddressAreaContext.getChildren()) {
                if (memAccAddressAreaConfig.getPathWithoutType("ASPath") != null && memAccAddressAreaConfig //$NON-NLS-1$
                        .getPathWithoutType("ASPath").equalsIgnoreCase(memAccAddressAreaPath)) { //$NON-NLS-1$
                    return memAccAddressAreaConfig;
                }
            }
        }
        return null;
    }

    /**
     * This method gives MemoryAddressAreaConfiguration
     * 
     * @param memAccAddressAreaContexts
     * @param mappedBlockConfigurations
     * @return memAccAddressAreaConfig
     */
    private DCtxt getAddressAreaConfiguration(List<DCtxt> memAccAddressAreaContexts,
            Map<Long, BlockConfiguration> mappedBlockConfigurations) {
        // Chooses an address area for a configuration that has none matching: the first area of
        // the first context that no mapped configuration references yet.
        DCtxt memAccAddressAreaConfig = null;
        List<String> mappedMemAccAddressAreaConfig = new ArrayList<String>();
        List<DCtxt> nonmappedMemAccAddressAreaConfig = new ArrayList<DCtxt>();

        Set<Map.Entry<Long, BlockConfiguration>> entrySet = mappedBlockConfigurations.entrySet();
        Iterator<Map.Entry<Long, BlockConfiguration>> iterator = entrySet.iterator();

        // Collects each distinct address area path already referenced by a configuration in this
        // map.
        while (iterator.hasNext()) {
            Map.Entry<Long, BlockConfiguration> entry = iterator.next();
            if (entry.getValue().getDeviceIndexOrAddressAreaPath() != null
                    && !mappedMemAccAddressAreaConfig.contains(entry.getValue().getDeviceIndexOrAddressAreaPath())) {
                mappedMemAccAddressAreaConfig.add(entry.getValue().getDeviceIndexOrAddressAreaPath());
            }
        }

        if (!memAccAddressAreaContexts.isEmpty()) {
            DCtxt memAccAddressArea = memAccAddressAreaContexts.get(0);
            for (DCtxt memacc : memAccAddressArea.getChildren()) {
                if (!(mappedMemAccAddressAreaConfig.contains(memacc.getPathWithoutType("ASPath")))) //$NON-NLS-1$
                {
                    nonmappedMemAccAddressAreaConfig.add(memacc);
                }
            }
        }
        // When every area is taken, areas are handed out round-robin from the first context with
        // children. Example with 3 areas: index 0 gives area 0, then 1, then 2, and index 3 wraps
        // to area 0.
        if (nonmappedMemAccAddressAreaConfig.isEmpty()) {
            for (DCtxt memAccAddressArea : memAccAddressAreaContexts) {
                if (!memAccAddressArea.getChildren().isEmpty()) {
                    if (index >= memAccAddressArea.getChildren().size()) {
                        index = 0;
                    }
                    memAccAddressAreaConfig = memAccAddressArea.getChildren().get(index);
                    index++;
                    return memAccAddressAreaConfig;
                }
            }
        } else {
            return nonmappedMemAccAddressAreaConfig.get(0);
        }
        return null;

    }

    /**
     * This method returns if memacc is selected or not from general module
     * 
     * @param location
     * @param eaOrFeeModules
     * @param eaOrFeeGeneral
     * @param eaOrFeeMemAccUsage
     * @return isMemAccSelected
     */
    private boolean isMemAccUsageEnabled(String location, List<DCtxt> eaOrFeeModules, String eaOrFeeGeneral,
            String eaOrFeeMemAccUsage) {
        // Finds the module whose AS path equals the location exactly and reads its MemAcc usage
        // flag from the named general container; no match, a null location or a null list give
        // false.
        if (eaOrFeeModules != null) {
            for (DCtxt dCtxt : eaOrFeeModules) {
                String name = dCtxt.getPathWithoutType("ASPath");//$NON-NLS-1$
                if (name.equals(location)) {
                    return dCtxt.ctr.get(eaOrFeeGeneral).var.getBool(eaOrFeeMemAccUsage);
                }
            }
        }
        return false;
    }

    /**
     * This method return correct fls or eep general
     * 
     * @param generalContexts
     * @param startingMappedBlockConfiguration
     * @return
     */
    private DCtxt correctFlsOrEepGeneral(List<DCtxt> generalContexts,
            BlockConfiguration startingMappedBlockConfiguration) {
        // Scans all children of each general container's parent module, so any sibling container
        // whose AS path matches the configuration's path ignoring case is returned.
        for (DCtxt dCtxt : generalContexts) {
            for (DCtxt child : dCtxt.getParent().getChildren()) {
                if (child.getPathWithoutType("ASPath") != null && child.getPathWithoutType("ASPath") //$NON-NLS-1$ //$NON-NLS-3$
                        .equalsIgnoreCase(startingMappedBlockConfiguration.getDeviceIndexOrAddressAreaPath())) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * This method return device index
     * 
     * @param dcTxt
     * @param deviceIndex
     * @param parameterName
     * @return deviceIndex
     */
    private long getDeviceIndex(DCtxt dcTxt, long deviceIndex, String parameterName) {
        // Takes the first child whose name contains the parameter name and whose value is not -1;
        // a -1 value lets the scan go on. Example: values -1 then 2 give 2, and no usable value
        // gives 0.
        if (dcTxt != null) {
            for (DCtxt mainContainer : dcTxt.getChildren()) {
                if (mainContainer.getName().contains(parameterName))
                {
                    deviceIndex = mainContainer.var.getInt();
                    if (deviceIndex != -1) {
                        break;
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
     * This method assigns nvRAM block identifiers to newly added block descriptors, continuing after the highest
     * existing identifier, and returns the configured block descriptors followed by the newly added ones
     * 
     * @param blockDescriptors
     * @param moh
     */
    private List<BlockDescriptor> initializeAvailableBlockDescriptorsToFitUsersConfiguration(List<BlockDescriptor> blockDescriptors,
            final MementoOperationHandler moh) {

        // -1 marks a descriptor whose NvRAM block identifier was never set.
        final long UNDEFINED_MEMENTO_LONG_VALUE = -1;

        // Sorted by identifier so lastKey is the highest; a duplicate identifier keeps the first
        // descriptor, which only affects this map.
        TreeMap<Long, BlockDescriptor> orderedBlockDescriptorMap =
                blockDescriptors.stream().filter(blockDescriptor -> blockDescriptor.getNvRamBlockIdentifier() != UNDEFINED_MEMENTO_LONG_VALUE).collect(
                        Collectors.toMap(BlockDescriptor::getNvRamBlockIdentifier, Function.identity(), (t, u) -> t, TreeMap::new));

        // New identifiers continue after the highest one. Example: identifiers 3 and 7 with two
        // new descriptors give them 8 and 9; with none configured they start at 1.
        long lastKey = orderedBlockDescriptorMap.isEmpty() ? 0 : orderedBlockDescriptorMap.lastKey();

        List<BlockDescriptor> newlyAddedBlockDescriptors =
                blockDescriptors.stream().filter(blockDescriptor -> blockDescriptor.getNvRamBlockIdentifier() == UNDEFINED_MEMENTO_LONG_VALUE)
                        .collect(Collectors.toList());

        List<BlockDescriptor> configuredBlocks =
                blockDescriptors.stream().filter(blockDescriptor -> blockDescriptor.getNvRamBlockIdentifier() != UNDEFINED_MEMENTO_LONG_VALUE)
                        .collect(Collectors.toList());

        for (BlockDescriptor blockDescriptor : newlyAddedBlockDescriptors) {
            blockDescriptor.setNvRamBlockIdentifier(++lastKey, moh);
        }

        // Configured descriptors come first in their original order and new ones after, so every
        // later loop handles existing descriptors before new ones.
        return Stream.concat(configuredBlocks.stream(), newlyAddedBlockDescriptors.stream()).collect(Collectors.toList());
    }

    /**
     * This method sets file location to block configuration after module changing type from EA to FEE
     * 
     * @param availableBlockConfigurations
     * @param moh
     * @param mappedEaBlockConfigurations
     */
    private void setLocationAfterModuleChangingType(List<BlockConfiguration> availableBlockConfigurations,
            final MementoOperationHandler moh, Map<Long, BlockConfiguration> mappedEaBlockConfigurations) {
        // Only configurations marked module-modified get a new location, picked by their current
        // type; this runs after setBlockConfigurationBlockType has set that type.
        for (BlockConfiguration blockConfiguration : availableBlockConfigurations) {
            String blockConfigurationType = blockConfiguration.getBlockConfigurationType().toString();
            String location = blockConfiguration.getLocation();
            if (blockConfiguration.isModuleModified()) {
                if (EA_BLOCK.equals(blockConfigurationType)) {
                    searchAndSetLocation(blockConfiguration, EA_WITH_DOUBLE_SLASH, EA_SLASH, moh, location);

                }
                if (FEE_BLOCK.equals(blockConfigurationType)) {
                    searchAndSetLocation(blockConfiguration, FEE_WITH_DOUBLE_SLASH, FEE_SLASH, moh, location);
                }
            }
        }

    }

    /**
     * This method search the file location and set it to block configuration
     * 
     * @param blockConfiguration
     * @param eaOrFeeWithDoubleSlash
     * @param eaOrFeeSlash
     * @param moh
     * @param location
     */
    private void searchAndSetLocation(BlockConfiguration blockConfiguration, String eaOrFeeWithDoubleSlash,
            String eaOrFeeSlash, final MementoOperationHandler moh, String location) {
        // The current location is kept when it is in the location set and contains the type part,
        // "/Ea" or "/Fee", cut from between the first and last slash of the double-slash filter.
        for (String searchedLocation : locationList) {
            String parsedEaOrFeeWithDoubleSlash = eaOrFeeWithDoubleSlash.substring(eaOrFeeWithDoubleSlash.indexOf("/"), //$NON-NLS-1$
                    eaOrFeeWithDoubleSlash.lastIndexOf("/")); //$NON-NLS-1$
            if (searchedLocation.equals(location) && searchedLocation.contains(parsedEaOrFeeWithDoubleSlash)) {
                blockConfiguration.setLocation(location, moh);
                return;
            }
        }
        // Otherwise the first location from getLocations is taken, preferring one that contains
        // the double-slash form.
        List<String> collect = getLocations(eaOrFeeWithDoubleSlash, eaOrFeeSlash);
        blockConfiguration.setLocation(collect.get(0), moh);
    }

    /**
     * This method calculates the location
     * 
     * @param eaOrFeeWithDoubleSlash
     * @param eaOrFeeSlash
     * @return
     */
    private List<String> getLocations(String eaOrFeeWithDoubleSlash, String eaOrFeeSlash) {
        // Paths containing the double-slash form are preferred; only when none exists are paths
        // containing the single-slash form returned.
        List<String> collect = locationList.stream().filter(path -> path.contains(eaOrFeeWithDoubleSlash))
                .collect(Collectors.toList());
        if (collect.isEmpty()) {
            collect = locationList.stream().filter(path -> path.contains(eaOrFeeSlash)).collect(Collectors.toList());
        }
        return collect;
    }

    /**
     * Method to get new block number for a block configuration which is not yet mapped. Traverses block base numbers
     * from 1 upwards and gives the first resulting block number which is not consumed by a block configuration
     * 
     * @param mappedBlockConfigurations
     * @param nvmDataSelectionBits
     * @return
     */
    private long getNextBlockNumber(Map<Long, BlockConfiguration> mappedBlockConfigurations,
            long nvmDataSelectionBits) {
        // Tries base numbers 1, 2, 3 and so on, shifted left by the selection bits, and returns
        // the first not used as a key. Example: with 2 bits and keys 4 and 8 the result is 12;
        // with 0 bits and an empty map it is 1.
        long newBlockNumber = 0;
        int i = 1;
        while (true) {
            newBlockNumber = i << (int) nvmDataSelectionBits;
            if (!mappedBlockConfigurations.containsKey(newBlockNumber)) {
                break;
            } else {
                i++;
            }
        }
        return newBlockNumber;
    }

    /**
     * 
     * @param generalContexts
     * @param mappedBlockConfigurations
     * @param blockDescriptor
     * @param moh
     * @param isMemAccUsageEnabled
     */
    private void setBlockConfigurationDeviceIndexOrAddressAreaAndWriteCycle(List<DCtxt> generalContexts,
            Map<Long, BlockConfiguration> mappedBlockConfigurations, BlockDescriptor blockDescriptor,
            final MementoOperationHandler moh,
            boolean isMemAccUsageEnabled) {
        // Every block of the descriptor starts at the starting configuration's number and runs on
        // consecutively.
        BlockConfiguration startingMappedBlockConfiguration = blockDescriptor.getStartingMappedBlockConfiguration();
        long startIndex = startingMappedBlockConfiguration.getBlockConfigurationBlockNumber();

        // Native needs only the starting block; the two calls below act only when the management
        // type matches, so at most one of the three paths runs for a given type.
        if (blockDescriptor.getBlockManagementType() != null
                && "NVM_BLOCK_NATIVE".equals(blockDescriptor.getBlockManagementType())) //$NON-NLS-1$
        {
            getBlockConfigurationAndSetDeviceIndexOrAddressAreaAndWriteCycle(generalContexts,
                    mappedBlockConfigurations, moh, startIndex, isMemAccUsageEnabled);
        }
        setDeviceIndexOrAddressAreaAndWriteCycleByType(generalContexts, mappedBlockConfigurations, blockDescriptor,
                moh, startIndex, "NVM_BLOCK_REDUNDANT", isMemAccUsageEnabled); //$NON-NLS-1$
        setDeviceIndexOrAddressAreaAndWriteCycleByType(generalContexts, mappedBlockConfigurations, blockDescriptor,
                moh, startIndex, "NVM_BLOCK_DATASET", isMemAccUsageEnabled);//$NON-NLS-1$

    }

    /**
     * 
     * @param generalContexts
     * @param mappedBlockConfigurations
     * @param blockDescriptor
     * @param moh
     * @param startIndex
     * @param blockDescriptorType
     * @param isMemAccUsageEnabled
     */
    private void setDeviceIndexOrAddressAreaAndWriteCycleByType(List<DCtxt> generalContexts,
            Map<Long, BlockConfiguration> mappedBlockConfigurations, BlockDescriptor blockDescriptor,
            final MementoOperationHandler moh, long startIndex, String blockDescriptorType,
            boolean isMemAccUsageEnabled) {
        if (blockDescriptor.getBlockManagementType() != null
                && blockDescriptorType.equals(blockDescriptor.getBlockManagementType())) {
            // Covers the start and all following blocks, so a redundant descriptor handles numbers
            // start and start + 1.
            for (int nIndex = 0; nIndex < blockDescriptor.getNvmNvBlockNum(); nIndex++) {
                long startIndexAndNIndex = startIndex + nIndex;
                getBlockConfigurationAndSetDeviceIndexOrAddressAreaAndWriteCycle(generalContexts,
                        mappedBlockConfigurations, moh, startIndexAndNIndex, isMemAccUsageEnabled);

            }
        }
    }

    /**
     * 
     * @param generalContexts
     * @param mappedBlockConfigurations
     * @param moh
     * @param startIndexAndNIndex
     * @param isMemAccUsageEnabled
     */
    private void getBlockConfigurationAndSetDeviceIndexOrAddressAreaAndWriteCycle(List<DCtxt> generalContexts,
            Map<Long, BlockConfiguration> mappedBlockConfigurations,
            final MementoOperationHandler moh, long startIndexAndNIndex,
            boolean isMemAccUsageEnabled) {
        // A number with no configuration in the map is skipped.
        BlockConfiguration blockConfiguration = mappedBlockConfigurations.get(startIndexAndNIndex);
        if (null != blockConfiguration) {
            setDeviceIndexOrAddressAreaContextAndWriteCycle(generalContexts, blockConfiguration, moh,
                    mappedBlockConfigurations, isMemAccUsageEnabled);
        }
    }

    /**
     * 
     * @param generalContexts
     * @param blockConfiguration
     * @param moh
     * @param mappedBlockConfigurations
     * @param isMemAccUsageEnabled
     */
    private void setDeviceIndexOrAddressAreaContextAndWriteCycle(List<DCtxt> generalContexts,
            BlockConfiguration blockConfiguration, final MementoOperationHandler moh,
            Map<Long, BlockConfiguration> mappedBlockConfigurations,
            boolean isMemAccUsageEnabled) {

        // MemAcc: an address area whose AS path equals the configuration's stored path exactly is
        // kept; write cycles are recomputed only when the stored value is outside 0 to
        // WRITECYCLE_MAX. Example: -1 is recomputed while 1000 is kept.
        if (isMemAccUsageEnabled) {
            boolean setDefault = true;
            if (blockConfiguration.getDeviceIndexOrAddressAreaPath() != null) {
                for (DCtxt memAccAddressAreaContext : generalContexts) {
                    for (DCtxt memAccAddressArea : memAccAddressAreaContext.getChildren()) {
                        if (blockConfiguration.getDeviceIndexOrAddressAreaPath()
                                .equals(memAccAddressArea.getPathWithoutType("ASPath"))) {//$NON-NLS-1$
                            blockConfiguration.setDeviceIndexOrAddressAreaContext(memAccAddressArea, moh);
                            setDefault = false;
                            if (blockConfiguration.getBlockConfigurationNoOfWriteCycles() < 0
                                    || blockConfiguration.getBlockConfigurationNoOfWriteCycles() > WRITECYCLE_MAX) {
                                setBlockConfigurationWriteCycle(blockConfiguration.getBlockConfigurationType(),
                                        memAccAddressArea, isMemAccUsageEnabled, blockConfiguration, moh);
                                blockConfiguration.setBlockConfigurationNoOfWriteCyclesImporterInfo(8);
                            }
                        }
                    }
                }
            }
            // No stored path or no match: an unused area or, failing that, the next round-robin
            // area is assigned.
            if (setDefault) {
                DCtxt memAccAddressAreaConfig =
                        getAddressAreaConfiguration(generalContexts, mappedBlockConfigurations);
                blockConfiguration.setDeviceIndexOrAddressAreaContext(memAccAddressAreaConfig, moh);
                if (blockConfiguration.getBlockConfigurationNoOfWriteCycles() < 0
                        || blockConfiguration.getBlockConfigurationNoOfWriteCycles() > WRITECYCLE_MAX) {
                    setBlockConfigurationWriteCycle(blockConfiguration.getBlockConfigurationType(),
                            memAccAddressAreaConfig, isMemAccUsageEnabled, blockConfiguration, moh);
                    blockConfiguration.setBlockConfigurationNoOfWriteCyclesImporterInfo(8);
                }
            }

        } else {
            // Without MemAcc, the general container whose AS path equals the stored path is used,
            // and importer info 8 is recorded for the device index.
            boolean setDefault = true;
            if (blockConfiguration.getDeviceIndexOrAddressAreaPath() != null) {
                for (DCtxt generalContext : generalContexts) {
                    if (blockConfiguration.getDeviceIndexOrAddressAreaPath()
                            .equals(generalContext.getPathWithoutType("ASPath"))) { //$NON-NLS-1$
                        blockConfiguration.setDeviceIndexOrAddressAreaContext(generalContext, moh);
                        blockConfiguration.setBlockConfigurationDeviceIndexImporterInfo(8);
                        setDefault = false;
                        if (blockConfiguration.getBlockConfigurationNoOfWriteCycles() < 0
                                || blockConfiguration.getBlockConfigurationNoOfWriteCycles() > WRITECYCLE_MAX) {
                            setBlockConfigurationWriteCycle(blockConfiguration.getBlockConfigurationType(),
                                    generalContext, isMemAccUsageEnabled, blockConfiguration, moh);
                            blockConfiguration.setBlockConfigurationNoOfWriteCyclesImporterInfo(8);
                        }
                    }
                }
            }
            // The default is the first general container; with no containers the configuration
            // stays as it is.
            if (setDefault) {
                if (generalContexts.size() > 0) {
                    blockConfiguration.setDeviceIndexOrAddressAreaContext(generalContexts.get(0), moh);
                    blockConfiguration.setBlockConfigurationDeviceIndexImporterInfo(8);
                    if (blockConfiguration.getBlockConfigurationNoOfWriteCycles() < 0
                            || blockConfiguration.getBlockConfigurationNoOfWriteCycles() > WRITECYCLE_MAX) {
                        setBlockConfigurationWriteCycle(blockConfiguration.getBlockConfigurationType(),
                                generalContexts.get(0), isMemAccUsageEnabled, blockConfiguration, moh);
                        blockConfiguration.setBlockConfigurationNoOfWriteCyclesImporterInfo(8);
                    }
                }

            }
        }
    }

    /**
     * 
     * @param mappedBlockConfigurations
     * @param blockDescriptor
     * @param nvmJobPrioritization
     * @param moh
     */
    private void setBlockConfigurationImmediateData(Map<Long, BlockConfiguration> mappedBlockConfigurations,
            BlockDescriptor blockDescriptor, boolean nvmJobPrioritization, final MementoOperationHandler moh) {
        // Immediate data is true only for priority 0 while job prioritization is enabled, and the
        // same value goes to every block of the descriptor.
        boolean immediateData = false;
        if (blockDescriptor.getNvmBlockPriority() == 0L && nvmJobPrioritization) {
            immediateData = true;
        }
        BlockConfiguration startingMappedBlockConfiguration = blockDescriptor.getStartingMappedBlockConfiguration();
        startingMappedBlockConfiguration.setBlockConfigurationImmediateData(immediateData, moh);
        startingMappedBlockConfiguration.setBlockConfigurationImmediateDataImporterInfo(8);
        long startIndex = startingMappedBlockConfiguration.getBlockConfigurationBlockNumber();
        if (blockDescriptor.getBlockManagementType() != null
                && "NVM_BLOCK_REDUNDANT".equals(blockDescriptor.getBlockManagementType())) //$NON-NLS-1$
        {
            // The redundant partner is read at start + 1, where the mapping steps placed it.
            BlockConfiguration blockConfiguration = mappedBlockConfigurations.get(startIndex + 1);
            blockConfiguration.setBlockConfigurationImmediateData(immediateData, moh);
            blockConfiguration.setBlockConfigurationImmediateDataImporterInfo(8);
        } else if (blockDescriptor.getBlockManagementType() != null
                && "NVM_BLOCK_DATASET".equals(blockDescriptor.getBlockManagementType())) //$NON-NLS-1$
        {
            // Dataset followers are read at start + 1 up to start + NvmNvBlockNum - 1.
            for (int nIndex = 1; nIndex < blockDescriptor.getNvmNvBlockNum(); nIndex++) {
                BlockConfiguration blockConfiguration = mappedBlockConfigurations.get(startIndex + nIndex);
                blockConfiguration.setBlockConfigurationImmediateData(immediateData, moh);
                blockConfiguration.setBlockConfigurationImmediateDataImporterInfo(8);
            }
        }

    }

    /**
     * 
     * @param mappedBlockConfigurations
     * @param blockDescriptor
     * @param moh
     */
    private void setBlockConfigurationBlockLength(Map<Long, BlockConfiguration> mappedBlockConfigurations,
            BlockDescriptor blockDescriptor, final MementoOperationHandler moh) {
        // One size from MemAsUtility goes to the starting block and to each follower at start + 1
        // onward.
        long blockLength = MemAsUtility.getResultantBlockSize(blockDescriptor);
        BlockConfiguration startingMappedBlockConfiguration = blockDescriptor.getStartingMappedBlockConfiguration();
        startingMappedBlockConfiguration.setBlockConfigurationBlockSize(blockLength, moh);
        startingMappedBlockConfiguration.setBlockConfigurationSizeImporterInfo(8);

        long startIndex = blockDescriptor.getStartingMappedBlockConfiguration().getBlockConfigurationBlockNumber();

        if (blockDescriptor.getBlockManagementType() != null
                && "NVM_BLOCK_REDUNDANT".equals(blockDescriptor.getBlockManagementType())) //$NON-NLS-1$
        {

            BlockConfiguration blockConfiguration = mappedBlockConfigurations.get(startIndex + 1);
            blockConfiguration.setBlockConfigurationBlockSize(blockLength, moh);
            blockConfiguration.setBlockConfigurationSizeImporterInfo(8);
        }

        else if (blockDescriptor.getBlockManagementType() != null
                && "NVM_BLOCK_DATASET".equals(blockDescriptor.getBlockManagementType())) //$NON-NLS-1$
        {
            for (int nIndex = 1; nIndex < blockDescriptor.getNvmNvBlockNum(); nIndex++) {
                BlockConfiguration blockConfiguration = mappedBlockConfigurations.get(startIndex + nIndex);
                blockConfiguration.setBlockConfigurationBlockSize(blockLength, moh);
                blockConfiguration.setBlockConfigurationSizeImporterInfo(8);
            }
        }

    }

    /**
     * Sets the block configuration block type (EA or FEE)
     * 
     * @param mappedBlockConfigurations
     * @param blockDescriptor
     * @param moh
     */
    private void setBlockConfigurationBlockType(Map<Long, BlockConfiguration> mappedBlockConfigurations,
            BlockDescriptor blockDescriptor, final MementoOperationHandler moh) {
        // A configuration whose type differs from the target gets its model object cleared, its
        // type set and its module-modified flag raised; that flag later makes getTargetLocation
        // and setLocationAfterModuleChangingType pick a new location.
        long startIndex = blockDescriptor.getStartingMappedBlockConfiguration().getBlockConfigurationBlockNumber();
        BlockConfiguration mappedBlockConfiguration = mappedBlockConfigurations.get(startIndex);
        if (null != mappedBlockConfiguration) {
            if (mappedBlockConfiguration.getBlockConfigurationType() != blockDescriptor.getTargetBlockType()) {
                mappedBlockConfiguration.setModelObject(null, moh);
                mappedBlockConfiguration.setBlockConfigurationType(blockDescriptor.getTargetBlockType(), moh);
                mappedBlockConfiguration.setModuleModified(true, moh);
            }
            if ("NVM_BLOCK_REDUNDANT".equals(blockDescriptor.getBlockManagementType())) //$NON-NLS-1$
            {
                mappedBlockConfiguration = mappedBlockConfigurations.get(startIndex + 1);
                if (mappedBlockConfiguration.getBlockConfigurationType() != blockDescriptor.getTargetBlockType()) {
                    mappedBlockConfiguration.setModelObject(null, moh);
                    mappedBlockConfiguration.setBlockConfigurationType(blockDescriptor.getTargetBlockType(), moh);
                    mappedBlockConfiguration.setModuleModified(true, moh);
                }
            }
            if ("NVM_BLOCK_DATASET".equals(blockDescriptor.getBlockManagementType())) //$NON-NLS-1$
            {
                for (int nIndex = 1; nIndex < blockDescriptor.getNvmNvBlockNum(); nIndex++) {
                    mappedBlockConfiguration = mappedBlockConfigurations.get(startIndex + nIndex);
                    if (mappedBlockConfiguration.getBlockConfigurationType() != blockDescriptor
                            .getTargetBlockType()) {
                        mappedBlockConfiguration.setModelObject(null, moh);
                        mappedBlockConfiguration.setBlockConfigurationType(blockDescriptor.getTargetBlockType(), moh);
                        mappedBlockConfiguration.setModuleModified(true, moh);
                    }
                }
            }
        }
    }

    /**
     * This method provides a new name for the buffered block descriptor so that by default names of newly created
     * block configurations assume same name as block descriptors
     * 
     * @param blockDescriptor
     * @param mappedBlockConfigurations
     * @param firstBlockNumber
     * @param rootMemento
     * @param moh
     * @return
     */
    private String getNewBlockConfigName(BlockDescriptor blockDescriptor,
            Map<Long, BlockConfiguration> mappedBlockConfigurations, long firstBlockNumber, Memento rootMemento,
            final MementoOperationHandler moh) {
        // Returns the prefix plus the descriptor name, for example "Ea_Foo" for EA descriptor
        // "Foo", when no name is recorded for this number or the map is empty; otherwise it
        // returns no prefixed name.
        String blockConfigurationName = EMPTY_STRING;
        BlockType targetBlockType = blockDescriptor.getTargetBlockType();
        String blockType = EMPTY_STRING;
        if (targetBlockType.equals(BlockType.EA_BLOCK)) {
            blockType = "EEPROM"; //$NON-NLS-1$
        } else if (targetBlockType.equals(BlockType.FEE_BLOCK)) {
            blockType = "FLASH"; //$NON-NLS-1$
        }
        String nameOfBlockDescriptor = blockDescriptor.getName();
        if (!m_blockConfigNameMap.containsKey(blockType + UNDER_SCORE + firstBlockNumber)
                || mappedBlockConfigurations.isEmpty()) {
            if (targetBlockType == BlockType.EA_BLOCK) {
                blockConfigurationName = EA_BLOCK_CONFIGURATION + nameOfBlockDescriptor;
            } else if (targetBlockType == BlockType.FEE_BLOCK) {
                blockConfigurationName = FEE_BLOCK_CONFIGURATION + nameOfBlockDescriptor;
            }
        }
        return blockConfigurationName;
    }

    /**
     * This method sets unique names on the block configurations mapped to the block descriptor and references them
     * to the block descriptor
     * 
     * @param blockDescriptor
     * @param blockConfigurationName
     * @param mappedBlockConfigurations
     * @param rootMemento
     * @param firstBlockNumber
     * @param moh
     */
    private void setBlockConfigurationName(BlockDescriptor blockDescriptor, String blockConfigurationName,
            Map<Long, BlockConfiguration> mappedBlockConfigurations, Memento rootMemento, long firstBlockNumber,
            final MementoOperationHandler moh) {
        // The key prefix here is BlockType.toString(), matching the keys getUniqueName builds, not
        // the "EEPROM"/"FLASH" keys of m_blockConfigNameMap.
        String blockType = EMPTY_STRING;
        if (blockDescriptor.getTargetBlockType().equals(BlockType.EA_BLOCK)) {
            blockType = BlockType.EA_BLOCK.toString();
        } else if (blockDescriptor.getTargetBlockType().equals(BlockType.FEE_BLOCK)) {
            blockType = BlockType.FEE_BLOCK.toString();
        }

        // Setting the name of the block configuration object matching the block descriptor
        if (!blockDescriptor.getBlockManagementType().equals(blockDescriptor.getPrevManagementType())) {
            if ("NVM_BLOCK_DATASET".equals(blockDescriptor.getPrevManagementType())) {
                blockConfigurationName = removeSuffixesIfAny(blockConfigurationName, DATASET_SUFFIX);
            }
        }

        if (null != mappedBlockConfigurations.get(firstBlockNumber)) {
            // Native: one unique name for the starting block.
            if ("NVM_BLOCK_NATIVE".equals(blockDescriptor.getBlockManagementType())) //$NON-NLS-1$
            {
                blockConfigurationName = getUniqueName(blockConfigurationName, firstBlockNumber,
                        blockType, rootMemento);
                mappedBlockConfigurations.get(firstBlockNumber).setName(blockConfigurationName, moh);
            }
            // Redundant: the base name for the start and the base name plus "_Red" for start + 1,
            // which is also linked to the descriptor.
            if ("NVM_BLOCK_REDUNDANT".equals(blockDescriptor.getBlockManagementType())) //$NON-NLS-1$
            {
                mappedBlockConfigurations.get(firstBlockNumber).setName(
                        getUniqueName(blockConfigurationName, firstBlockNumber, blockType, rootMemento), moh);
                mappedBlockConfigurations.get(firstBlockNumber + 1)
                        .setName(getUniqueName(blockConfigurationName + REDUNDANT_SUFFIX, firstBlockNumber + 1,
                                blockType, rootMemento), moh);
                mappedBlockConfigurations.get(firstBlockNumber + 1)
                        .setReferencedBlockDescriptor(blockDescriptor.getName(), moh);
            }
            if ("NVM_BLOCK_DATASET".equals(blockDescriptor.getBlockManagementType())) //$NON-NLS-1$
            {
                // Dataset names are the base, an underscore and the index. Example with 3 blocks:
                // "Ea_Foo_0", "Ea_Foo_1", "Ea_Foo_2", each made unique and linked to the
                // descriptor.
                blockConfigurationName = blockConfigurationName + UNDER_SCORE;
                for (int nIndex = 0; nIndex < blockDescriptor.getNvmNvBlockNum(); nIndex++) {
                    mappedBlockConfigurations.get(firstBlockNumber + nIndex).setName(
                            getUniqueName(blockConfigurationName + String.valueOf(nIndex), (firstBlockNumber
                                    + nIndex), blockType, rootMemento),
                            moh);
                    mappedBlockConfigurations.get(firstBlockNumber + nIndex)
                            .setReferencedBlockDescriptor(blockDescriptor.getName(), moh);
                }
            }
            // Re-points the descriptor at whatever configuration now sits at the first number.
            blockDescriptor.setStartingMappedBlockConfiguration(
                    mappedBlockConfigurations.get(firstBlockNumber), moh);
        }
    }

    /**
     * This method remove a suffix from given block configuration name.
     * 
     * @param blockConfigurationName
     * @param suffix
     * @return
     */
    private String removeSuffixesIfAny(String blockConfigurationName, String suffix) {
        // Strips every trailing "_1" first, then one trailing suffix. Example: "Ea_Foo_0_1_1"
        // becomes "Ea_Foo_0", then "Ea_Foo". A null name gives EMPTY_STRING.
        if (blockConfigurationName != null) {
            String updatedName = blockConfigurationName;
            while (updatedName.endsWith(EXTRA_SUFFIX)) {
                updatedName = updatedName.substring(0, updatedName.lastIndexOf(EXTRA_SUFFIX));
            }

            if (updatedName.endsWith(suffix)) {
                updatedName = updatedName.substring(0, updatedName.lastIndexOf(suffix));
            }

            return updatedName;
        } else {
            return EMPTY_STRING;
        }
    }

    /**
     * This method iterates through all the existing block configuration names and returns an unique block name
     * 
     * @param blockName
     * @param blockNumber
     * @param blockType
     * @param rootMemento
     * @return
     */
    private String getUniqueName(String blockName, long blockNumber, String blockType, Memento rootMemento) {
        // Rebuilds a "type_number" to name map from all configurations in the model. A name
        // already held by the configuration at this type and number is kept; a name used anywhere
        // else gets "_1" appended and is checked again, so "Ea_Foo" can become "Ea_Foo_1_1". With
        // no root memento the name is returned unchanged.
        String name = blockName;
        if (null != rootMemento) {
            Map<String, String> blockDescNames = new HashMap<String, String>();
            List<BlockConfiguration> blockConfigurations =
                    DataModelHelpers.getAllBlockConfigurations(rootMemento);
            for (BlockConfiguration blockConfig : blockConfigurations) {
                blockDescNames.put(blockConfig.getBlockConfigurationType().toString() + UNDER_SCORE
                        + blockConfig.getBlockConfigurationBlockNumber(), blockConfig.getName());
            }
            if (blockDescNames.containsKey(blockType + UNDER_SCORE + blockNumber)) {
                String existingName = blockDescNames.get(blockType + UNDER_SCORE + blockNumber);
                if (name.equals(existingName)) {
                    return name;
                }
            }
            if (blockDescNames.containsValue(name)) {
                name = name.concat(EXTRA_SUFFIX);
                name = getUniqueName(name, blockNumber, blockType, rootMemento);
            }
        }
        return name;
    }

    /**
     * This method is one of the core operations, it aids in configuring various modules with latest details of
     * UI attributes of block descriptors
     * 
     * @param availableBlockDescriptors
     * @param mappedEaBlockConfigurations
     * @param mappedFeeBlockConfigurations
     * @param nonMappedBlockConfigurations
     * @param mappedBlockDescriptors
     * @param nvmDataSelectionBits
     * @param rootMemento
     * @param moh
     */
    private void configureMemoryModules(List<BlockDescriptor> availableBlockDescriptors,
            Map<Long, BlockConfiguration> mappedEaBlockConfigurations,
            Map<Long, BlockConfiguration> mappedFeeBlockConfigurations,
            List<BlockConfiguration> nonMappedBlockConfigurations,
            Map<BlockDescriptor, BlockConfiguration> mappedBlockDescriptors, long nvmDataSelectionBits,
            Memento rootMemento, final MementoOperationHandler moh) {

        // For all available block descriptors we loop for configuration
        for (BlockDescriptor blockDescriptor : availableBlockDescriptors) {
            // Each descriptor is processed against the map of its target type; the shared
            // non-mapped list lets an EA descriptor reuse a FEE configuration and the reverse.
            if (BlockType.EA_BLOCK.equals(blockDescriptor.getTargetBlockType())) {
                configureMemoryBlock(blockDescriptor, mappedEaBlockConfigurations, nonMappedBlockConfigurations,
                        mappedBlockDescriptors, nvmDataSelectionBits, rootMemento, moh);
            } else if (BlockType.FEE_BLOCK.equals(blockDescriptor.getTargetBlockType())) {
                configureMemoryBlock(blockDescriptor, mappedFeeBlockConfigurations, nonMappedBlockConfigurations,
                        mappedBlockDescriptors, nvmDataSelectionBits, rootMemento, moh);

            }
        }

        // After configuring above, remaining unused block configuration objects need to be removed
        List<BlockConfiguration> tempNonMappedBlockConfigurations = new ArrayList<BlockConfiguration>(
                nonMappedBlockConfigurations);
        // Iterates a copy because entries are removed from the original list inside the loop.
        for (BlockConfiguration blockConfiguration : tempNonMappedBlockConfigurations) {
            // With a handler the memento is removed through it; without one it is removed directly
            // from its parent, and is left alone when it has no parent.
            if (moh != null) {
                moh.unsetMemento(blockConfiguration.getMemento());
            } else {
                if (blockConfiguration.getMemento().getParent() != null) {
                    blockConfiguration.getMemento().getParent().unsetMemento(blockConfiguration.getMemento());
                }
            }
            nonMappedBlockConfigurations.remove(blockConfiguration);
        }
    }

    /**
     * This method is used to configure either a native, redundant or dataset type module
     * 
     * @param blockDescriptor
     * @param mappedBlockConfigurations
     * @param nonMappedBlockConfigurations
     * @param mappedBlockDescriptors
     * @param nvmDataSelectionBits
     * @param rootMemento
     * @param moh
     */
    private void configureMemoryBlock(BlockDescriptor blockDescriptor,
            Map<Long, BlockConfiguration> mappedBlockConfigurations,
            List<BlockConfiguration> nonMappedBlockConfigurations,
            Map<BlockDescriptor, BlockConfiguration> mappedBlockDescriptors, long nvmDataSelectionBits,
            Memento rootMemento, final MementoOperationHandler moh) {

        // The lowest free slot is computed up front, but it is used only when a new starting
        // mapping is created; mapped descriptors work from their starting configuration's number.
        long firstBlockNumber = getNextBlockNumber(mappedBlockConfigurations, nvmDataSelectionBits);

        if (blockDescriptor.getBlockManagementType() != null
                && "NVM_BLOCK_NATIVE".equals(blockDescriptor.getBlockManagementType())) //$NON-NLS-1$
        {

            updateNativeBlockConfiguration(blockDescriptor, mappedBlockConfigurations, nonMappedBlockConfigurations,
                    mappedBlockDescriptors, firstBlockNumber, rootMemento, moh, nvmDataSelectionBits);

        } else if (blockDescriptor.getBlockManagementType() != null
                && "NVM_BLOCK_REDUNDANT".equals(blockDescriptor.getBlockManagementType())) //$NON-NLS-1$
        {

            updateRedundantBlockConfiguration(blockDescriptor, mappedBlockConfigurations,
                    nonMappedBlockConfigurations, mappedBlockDescriptors, firstBlockNumber, rootMemento, moh,
                    nvmDataSelectionBits);

        } else if (blockDescriptor.getBlockManagementType() != null
                && "NVM_BLOCK_DATASET".equals(blockDescriptor.getBlockManagementType())) //$NON-NLS-1$
        {
            updateDatasetBlockConfiguration(blockDescriptor, mappedBlockConfigurations, nonMappedBlockConfigurations,
                    mappedBlockDescriptors, firstBlockNumber, rootMemento, moh, nvmDataSelectionBits);
        }
    }

    /**
     * This method is used update normal dataset type modules
     * 
     * @param blockDescriptor
     * @param mappedBlockConfigurations
     * @param nonMappedBlockConfigurations
     * @param mappedBlockDescriptors
     * @param firstBlockNumber
     * @param rootMemento
     * @param moh
     * @param nvmDataSelectionBits
     */
    private void updateDatasetBlockConfiguration(BlockDescriptor blockDescriptor,
            Map<Long, BlockConfiguration> mappedBlockConfigurations,
            List<BlockConfiguration> nonMappedBlockConfigurations,
            Map<BlockDescriptor, BlockConfiguration> mappedBlockDescriptors, long firstBlockNumber,
            Memento rootMemento, final MementoOperationHandler moh,
            long nvmDataSelectionBits) {
        // isBlockAlreadyMapped is set true right after a new starting mapping is created here.
        String blockConfigurationName = EMPTY_STRING;
        boolean isBlockAlreadyMapped = false;
        boolean isRequiredDataSetBlocksExisting = true;
        if (!mappedBlockDescriptors.containsKey(blockDescriptor)) {
            createNewMapping(blockDescriptor, mappedBlockConfigurations, nonMappedBlockConfigurations,
                    mappedBlockDescriptors, firstBlockNumber, rootMemento, moh, true, nvmDataSelectionBits);
            isBlockAlreadyMapped = true;
            blockConfigurationName = getNewBlockConfigName(blockDescriptor, mappedBlockConfigurations,
                    firstBlockNumber, rootMemento, moh);
        } else {
            blockConfigurationName = blockDescriptor.getStartingMappedBlockConfiguration().getName();
        }
        // Each missing follower at start + nIndex is filled with a reused or new configuration;
        // createNewMapping returns true only when a brand new configuration had to be created.
        for (int nIndex = 1; nIndex < blockDescriptor.getNvmNvBlockNum(); nIndex++) {
            if (!mappedBlockConfigurations.containsKey(blockDescriptor.getStartingMappedBlockConfiguration()
                    .getBlockConfigurationBlockNumber() + nIndex)) {
                firstBlockNumber = blockDescriptor.getStartingMappedBlockConfiguration()
                        .getBlockConfigurationBlockNumber();
                if (true == createNewMapping(blockDescriptor, mappedBlockConfigurations,
                        nonMappedBlockConfigurations, mappedBlockDescriptors, (firstBlockNumber + nIndex),
                        rootMemento, moh, false, nvmDataSelectionBits)) {
                    isRequiredDataSetBlocksExisting = false;
                }
            }

        }
        // Names stay as they are when no starting mapping was created, no follower was newly
        // created and the management type is unchanged.
        if (!isBlockAlreadyMapped && isRequiredDataSetBlocksExisting
                && blockDescriptor.getBlockManagementType().equals(blockDescriptor.getPrevManagementType()))

        {
            return;
        }

        // A name taken from an existing starting configuration loses its "_1" and "_0" endings
        // before the dataset names are rebuilt.
        if (!isBlockAlreadyMapped) {
            blockConfigurationName = removeSuffixesIfAny(blockConfigurationName, DATASET_SUFFIX);
        }
        if (blockDescriptor.getStartingMappedBlockConfiguration() != null) {
            setBlockConfigurationName(blockDescriptor, blockConfigurationName, mappedBlockConfigurations, rootMemento,
                    blockDescriptor.getStartingMappedBlockConfiguration().getBlockConfigurationBlockNumber(), moh);
        }

    }

    /**
     * This method is used update redundant type modules
     * 
     * @param blockDescriptor
     * @param mappedBlockConfigurations
     * @param nonMappedBlockConfigurations
     * @param mappedBlockDescriptors
     * @param firstBlockNumber
     * @param rootMemento
     * @param moh
     * @param nvmDataSelectionBits
     */
    private void updateRedundantBlockConfiguration(BlockDescriptor blockDescriptor,
            Map<Long, BlockConfiguration> mappedBlockConfigurations,
            List<BlockConfiguration> nonMappedBlockConfigurations,
            Map<BlockDescriptor, BlockConfiguration> mappedBlockDescriptors, long firstBlockNumber,
            Memento rootMemento, final MementoOperationHandler moh,
            long nvmDataSelectionBits) {
        String blockConfigurationName = EMPTY_STRING;
        boolean isStartingBlockConfigAdded = false;
        boolean isRedundantBlockConfigCreated = false;
        // Already mapped: only a missing partner at start + 1 is added, and its creation forces
        // names to be rebuilt.
        if (mappedBlockDescriptors.containsKey(blockDescriptor)) {

            if (!mappedBlockConfigurations.containsKey(blockDescriptor
                    .getStartingMappedBlockConfiguration().getBlockConfigurationBlockNumber() + 1)) {
                firstBlockNumber = blockDescriptor.getStartingMappedBlockConfiguration()
                        .getBlockConfigurationBlockNumber();
                isRedundantBlockConfigCreated = createNewMapping(blockDescriptor, mappedBlockConfigurations,
                        nonMappedBlockConfigurations, mappedBlockDescriptors, (firstBlockNumber + 1), rootMemento,
                        moh, false, nvmDataSelectionBits);
            }
            blockConfigurationName = blockDescriptor.getStartingMappedBlockConfiguration().getName();
        } else {
            // Not mapped: the starting block goes to the free slot and its partner to the slot
            // plus one. Example: slot 4 gives blocks 4 and 5.
            isStartingBlockConfigAdded = true;

            // Mapping block descriptor with block configuration
            createNewMapping(blockDescriptor, mappedBlockConfigurations, nonMappedBlockConfigurations,
                    mappedBlockDescriptors, firstBlockNumber, rootMemento, moh, true, nvmDataSelectionBits);
            createNewMapping(blockDescriptor, mappedBlockConfigurations, nonMappedBlockConfigurations,
                    mappedBlockDescriptors, (firstBlockNumber + 1), rootMemento, moh, false,
                    nvmDataSelectionBits);

            blockConfigurationName = getNewBlockConfigName(blockDescriptor, mappedBlockConfigurations,
                    firstBlockNumber, rootMemento, moh);
        }
        // Names are rebuilt only for a new mapping, a newly created second block or a changed
        // management type.
        if (!isStartingBlockConfigAdded && !isRedundantBlockConfigCreated
                && blockDescriptor.getBlockManagementType().equals(blockDescriptor.getPrevManagementType()))
        {
            return;
        }
        if (blockDescriptor.getStartingMappedBlockConfiguration() != null) {
        setBlockConfigurationName(blockDescriptor, blockConfigurationName, mappedBlockConfigurations, rootMemento, blockDescriptor
                .getStartingMappedBlockConfiguration().getBlockConfigurationBlockNumber(), moh);
        }
    }

    /**
     * This method is used update native dataset type modules
     * 
     * @param blockDescriptor
     * @param mappedBlockConfigurations
     * @param nonMappedBlockConfigurations
     * @param mappedBlockDescriptors
     * @param firstBlockNumber
     * @param rootMemento
     * @param moh
     * @param nvmDataSelectionBits
     */
    private void updateNativeBlockConfiguration(BlockDescriptor blockDescriptor,
            Map<Long, BlockConfiguration> mappedBlockConfigurations,
            List<BlockConfiguration> nonMappedBlockConfigurations,
            Map<BlockDescriptor, BlockConfiguration> mappedBlockDescriptors, long firstBlockNumber,
            Memento rootMemento, final MementoOperationHandler moh,
            long nvmDataSelectionBits) {
        // Native descriptors need only the starting mapping; names are rebuilt when it is new or
        // the management type changed.
        String blockConfigurationName = EMPTY_STRING;
        boolean isStartingBlockConfigAdded = false;
        if (mappedBlockDescriptors.containsKey(blockDescriptor)) {
            blockConfigurationName = blockDescriptor.getStartingMappedBlockConfiguration().getName();
        } else {
            isStartingBlockConfigAdded = true;

            // Mapping block descriptor with block configuration
            createNewMapping(blockDescriptor, mappedBlockConfigurations, nonMappedBlockConfigurations,
                    mappedBlockDescriptors, firstBlockNumber, rootMemento, moh, true, nvmDataSelectionBits);
            blockConfigurationName = getNewBlockConfigName(blockDescriptor, mappedBlockConfigurations,
                    firstBlockNumber, rootMemento, moh);
        }

        if (!isStartingBlockConfigAdded
                && blockDescriptor.getBlockManagementType().equals(blockDescriptor.getPrevManagementType())) {
            return;
        }
        if (blockDescriptor.getStartingMappedBlockConfiguration() != null) {
            setBlockConfigurationName(blockDescriptor, blockConfigurationName, mappedBlockConfigurations, rootMemento,
                    blockDescriptor.getStartingMappedBlockConfiguration().getBlockConfigurationBlockNumber(), moh);
        }

    }

    /**
     * This method is used to maintain mapping between newly selected native, dataset and redundant type modules and
     * block configurations
     * 
     * @param blockDescriptor
     * @param mappedBlockConfigurations
     * @param nonMappedBlockConfigurations
     * @param mappedBlockDescriptors
     * @param blockNumber
     * @param rootMemento
     * @param moh
     * @param updateMappedConfiguration
     * @param dataSelectionBits
     * @return
     */
    private boolean createNewMapping(BlockDescriptor blockDescriptor,
            Map<Long, BlockConfiguration> mappedBlockConfigurations,
            List<BlockConfiguration> nonMappedBlockConfigurations,
            Map<BlockDescriptor, BlockConfiguration> mappedBlockDescriptors, long blockNumber, Memento rootMemento,
            final MementoOperationHandler moh, boolean updateMappedConfiguration,
            long dataSelectionBits) {
        // Reuses a non-mapped configuration when one fits, otherwise creates one, then stamps
        // number, importer info 8, descriptor reference and target type. Only the starting block
        // also sets the descriptor's base number (block 12 with 2 bits gives base 3) and its
        // starting mapping. Every mapped configuration is marked module-modified, and the result
        // is true only when a new configuration was created.
        boolean isNew = false;
        BlockConfiguration newBlockConfiguration = null;
        if (nonMappedBlockConfigurations.size() > 0) {
            newBlockConfiguration = getBlockConfigurationIfAvailable(nonMappedBlockConfigurations,
                    blockDescriptor.getTargetBlockType(), blockDescriptor);
            if (newBlockConfiguration != null) {
                nonMappedBlockConfigurations.remove(newBlockConfiguration);
            }
        }

        if (newBlockConfiguration == null) {
            newBlockConfiguration = getNewBlockConfiguration(mappedBlockConfigurations.values(),
                    blockDescriptor.getTargetBlockType(), blockDescriptor.getName(),
                    blockDescriptor.getBlockManagementType(), rootMemento, moh);
            isNew = true;
        }
        if (null != newBlockConfiguration) {
            newBlockConfiguration.setBlockConfigurationBlockNumber(blockNumber, moh);
            newBlockConfiguration.setBlockConfigurationNumberImporterInfo(8);
            newBlockConfiguration.setReferencedBlockDescriptor(blockDescriptor.getName(), moh);
            newBlockConfiguration.setBlockConfigurationType(blockDescriptor.getTargetBlockType(), moh);
            if (updateMappedConfiguration) {
                blockDescriptor.setBlockBaseNumber((blockNumber >> (int) dataSelectionBits), moh);
                blockDescriptor.setStartingMappedBlockConfiguration(newBlockConfiguration, moh);
                mappedBlockDescriptors.put(blockDescriptor, newBlockConfiguration);
            }
            mappedBlockConfigurations.put(blockNumber, newBlockConfiguration);
            newBlockConfiguration.setModuleModified(true, moh);
        }
        return isNew;
    }

    /**
     * This method returns a free block configuration which either references the block descriptor or has the
     * requested block type, or null if there is none
     * 
     * @param blockConfigurations
     * @param blockType
     * @param block
     * @return
     */
    private BlockConfiguration getBlockConfigurationIfAvailable(List<BlockConfiguration> blockConfigurations,
            BlockType blockType, BlockDescriptor block) {
        // Returns the first configuration in list order that either references this descriptor by
        // name or has the requested type, so a type match earlier in the list is taken before a
        // name match further down.
        for (BlockConfiguration blockConfiguration : blockConfigurations) {
            if ((null != blockConfiguration.getReferencedBlockDescriptor())
                    && (blockConfiguration.getReferencedBlockDescriptor().equals(block.getName()))) {
                return blockConfiguration;
            } else if (blockType.equals(blockConfiguration.getBlockConfigurationType())) {
                return blockConfiguration;
            }
        }
        return null;
    }

    /**
     * This method is used to create a new block configuration for a block descriptor in case no free block
     * configuration is available
     * 
     * @param blockConfigurations
     * @param blockType
     * @param nameOfBlockDescriptor
     * @param blockManagementType
     * @param rootMemento
     * @param moh
     * @return
     */
    private BlockConfiguration getNewBlockConfiguration(Collection<BlockConfiguration> blockConfigurations,
            BlockType blockType, String nameOfBlockDescriptor, String blockManagementType, Memento rootMemento,
            final MementoOperationHandler moh) {

        // A new memento is added to the block configuration table, through the handler when one is
        // given; its data object gets a random UUID as its id, the requested type and a location
        // chosen from the location set.
        Memento tableMemento = rootMemento.getMemento("MEMENTO_BLOCK_CONFIGURATION_TABLE"); //$NON-NLS-1$
        Memento blockConfigMemento = null;

        if (moh != null) {
            blockConfigMemento = rootMemento.getFactory().getMemento(tableMemento, null);
            moh.setMemento(tableMemento.getPath(), blockConfigMemento);
        } else {
            blockConfigMemento = tableMemento.setMemento();
        }

        if (null != blockConfigMemento) {
            DataObject dataObject = ((DataObjectMemento) blockConfigMemento).getDataObject();
            if (dataObject instanceof BlockConfiguration) {
                BlockConfiguration blockConfiguration = (BlockConfiguration) dataObject;
                blockConfiguration.setBlockConfigurationId(UUID.randomUUID().toString(), moh);
                blockConfiguration.setBlockConfigurationType(blockType, moh);
                String blockConfigurationType =
                        blockConfiguration.getBlockConfigurationType().toString();
                String location = blockConfiguration.getLocation();
                if (EA_BLOCK.equals(blockConfigurationType)) {
                    searchAndSetLocation(blockConfiguration, EA_WITH_DOUBLE_SLASH, EA_SLASH, moh, location);
                }
                if (FEE_BLOCK.equals(blockConfigurationType)) {
                    searchAndSetLocation(blockConfiguration, FEE_WITH_DOUBLE_SLASH, FEE_SLASH, moh, location);
                }
                return blockConfiguration;
            }
        }
        return null;
    }

    /**
     * This method provides a list of locations
     * 
     * @param location
     */
    public void setLocation(Set<String> location) {
        // Stores the given set itself; it is read by getLocations, searchAndSetLocation and
        // getTargetLocation.
        locationList = location;
    }

    /**
     * This method provides a list of fee and fa_fee modules
     * 
     * @param faFeeAndFeeModules
     */
    public void setFeeContexts(List<DCtxt> faFeeAndFeeModules) {
        // Stored as given; used when reading the MemAcc usage flag of FEE configurations.
        this.faFeeAndFeeModules = faFeeAndFeeModules;
    }

    /**
     * This method provides a list of ea modules
     * 
     * @param eaModules
     */
    public void setEaContexts(List<DCtxt> eaModules) {
        // Stored as given; used when reading the MemAcc usage flag of EA configurations.
        this.eaModules = eaModules;
    }

}
