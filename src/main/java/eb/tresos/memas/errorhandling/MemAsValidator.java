package eb.tresos.memas.errorhandling;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.guidedconfig.api.backend.ValidationResult;
import dreisoft.tresos.guidedconfig.api.memento.Memento;
import dreisoft.tresos.lib2.api.log.APIOperationStatus;

import eb.tresos.memas.datamodel.BlockConfiguration;
import eb.tresos.memas.datamodel.BlockDescriptor;
import eb.tresos.memas.datamodel.BlockType;
import eb.tresos.memas.datamodel.DataModelHelpers;
import eb.tresos.memas.generated.operationstatus.MemAsOperationStatus;
import eb.tresos.memas.memento.IMemAsMementoConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToLongFunction;
import java.util.regex.Pattern;

/**
 * The validation rules of the MemAs wizard.
 */
public final class MemAsValidator {

    /** Largest block number an Ea/Fee block may have */
    private static final long MAX_BLOCK_NUMBER = 0xFFFEL;

    /** Largest number of NvM dataset selection bits */
    private static final long MAX_DATASET_SELECTION_BITS = 8;

    /** A C identifier, e.g. an NvRam block name */
    private static final Pattern C_IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    /** A RAM/ROM block address: empty, a C identifier with an optional leading '&', a decimal or a hex number */
    private static final Pattern BLOCK_ADDRESS = Pattern.compile("|&?[A-Za-z_][A-Za-z0-9_]*|[0-9]+|0[xX][0-9A-Fa-f]+");

    private static final String NATIVE = "NVM_BLOCK_NATIVE";
    private static final String REDUNDANT = "NVM_BLOCK_REDUNDANT";
    private static final String DATASET = "NVM_BLOCK_DATASET";

    private MemAsValidator() {
    }

    /**
     * OK only when the block number lies in 1..0xFFFE and its low selection bits equal the dataset
     * index.
     */
    public static APIOperationStatus validateBlockConfigurationBlockNumber(BlockConfiguration blockConfiguration,
            long nvmDataSelectionBits, int datasetIndex) {
        long blockNumber = blockConfiguration.getBlockConfigurationBlockNumber();
        long datasetMask = (1L << nvmDataSelectionBits) - 1;
        if (blockNumber < 1 || blockNumber > MAX_BLOCK_NUMBER || (blockNumber & datasetMask) != datasetIndex) {
            return MemAsOperationStatus.ERROR_MEMAS_INVALID_BLOCK_NUMBER(blockConfiguration.getName(), blockNumber);
        }
        return APIOperationStatus.getOkStatus();
    }

    /**
     * An error when a configuration of another name in root, of the type of configuration name (Ea
     * and Fee blocks are numbered apart), has the block number.
     */
    public static APIOperationStatus validateBlockConfigurationBlockNumberIsUnique(long blockNumber, Memento root,
            String name) {
        List<BlockConfiguration> blockConfigurations = DataModelHelpers.getAllBlockConfigurations(root);
        BlockType type = blockConfigurations.stream().filter(c -> c.getName().equals(name))
                .map(BlockConfiguration::getBlockConfigurationType).findFirst().orElse(null);
        for (BlockConfiguration blockConfiguration : blockConfigurations) {
            if (blockConfiguration.getBlockConfigurationBlockNumber() == blockNumber
                    && !blockConfiguration.getName().equals(name)
                    && (type == null || blockConfiguration.getBlockConfigurationType() == type)) {
                return MemAsOperationStatus.ERROR_MEMAS_BLOCK_NUMBER_IS_NOT_UNIQUE(name, blockNumber);
            }
        }
        return APIOperationStatus.getOkStatus();
    }

    /**
     * An error when neither Fee with Fls nor Ea with Eep is configured.
     */
    public static void validateMandatoryMemoryModuleRequirements(boolean isFeeAvailable, boolean isFlsAvailable,
            boolean isEaAvailable, boolean isEepAvailable, APIOperationStatus status) {
        if (!(isFeeAvailable && isFlsAvailable) && !(isEaAvailable && isEepAvailable)) {
            status.addStatus(MemAsOperationStatus.ERROR_MEMAS_NO_MEMORY_MODULES());
        }
    }

    /**
     * An error when the bits are -1 (the NvM module has no NvMCommon) or outside 0..8.
     */
    public static void validateNvmDataSelectionBits(long nvmDataSelectionBits, APIOperationStatus status) {
        if (nvmDataSelectionBits == -1) {
            status.addStatus(MemAsOperationStatus.ERROR_MEMAS_NVM_COMMON_MISSING());
        } else if (nvmDataSelectionBits < 0 || nvmDataSelectionBits > MAX_DATASET_SELECTION_BITS) {
            status.addStatus(MemAsOperationStatus.ERROR_MEMAS_INVALID_DATASET_SELECTION_BITS(nvmDataSelectionBits));
        }
    }

    /**
     * An error for each NvRam block identifier that more than one descriptor has.
     */
    public static void validateNvRamBlockIdentifierIsUnique(List<BlockDescriptor> blockDescriptors, APIOperationStatus status) {
        Map<Long, List<String>> namesByIdentifier = new LinkedHashMap<Long, List<String>>();
        for (BlockDescriptor blockDescriptor : blockDescriptors) {
            namesByIdentifier.computeIfAbsent(blockDescriptor.getNvRamBlockIdentifier(), identifier -> new ArrayList<String>())
                    .add(blockDescriptor.getName());
        }
        namesByIdentifier.forEach((identifier, names) -> {
            if (names.size() > 1) {
                status.addStatus(MemAsOperationStatus.ERROR_MEMAS_NVRAM_BLOCK_IDENTIFIER_IS_NOT_UNIQUE(identifier,
                        String.join(", ", names)));
            }
        });
    }

    /**
     * An error for each descriptor that has a model object in dctxt but whose target reference does
     * not resolve there.
     */
    public static void validateNvRamBlocksTargetReference(List<BlockDescriptor> blockDescriptors, DCtxt dctxt,
            APIOperationStatus status) {
        for (BlockDescriptor blockDescriptor : blockDescriptors) {
            if (blockDescriptor.getModelObject(dctxt) != null && blockDescriptor.getNvmTargetReference(dctxt) == null) {
                status.addStatus(MemAsOperationStatus.ERROR_MEMAS_TARGET_REFERENCE_NOT_FOUND(blockDescriptor.getName()));
            }
        }
    }

    /**
     * An error for each dataset descriptor with more datasets than 2^nvmDataSelectionBits.
     */
    public static void validateNvRamBlockDescriptors(List<BlockDescriptor> blockDescriptors, long nvmDataSelectionBits,
            APIOperationStatus status) {
        long maxDatasets = 1L << nvmDataSelectionBits;
        for (BlockDescriptor blockDescriptor : blockDescriptors) {
            if (DATASET.equals(blockDescriptor.getBlockManagementType()) && blockDescriptor.getNvmNvBlockNum() > maxDatasets) {
                status.addStatus(MemAsOperationStatus.ERROR_MEMAS_TOO_MANY_DATASETS(blockDescriptor.getName(),
                        blockDescriptor.getNvmNvBlockNum(), maxDatasets));
            }
        }
    }

    /**
     * An error on each descriptor targeting FLASH without Fee and Fls, or EEPROM without Ea and Eep.
     */
    public static void validateMemoryModuleRequirements(List<BlockDescriptor> blockDescriptors,
            List<BlockConfiguration> blockConfigurations, boolean isFeeAvailable, boolean isFlsAvailable,
            boolean isEaAvailable, boolean isEepAvailable, List<ValidationResult> results, List<String> changed) {
        for (BlockDescriptor blockDescriptor : blockDescriptors) {
            if (BlockType.FEE_BLOCK == blockDescriptor.getTargetBlockType() && !(isFeeAvailable && isFlsAvailable)) {
                addResult(MemAsOperationStatus.ERROR_MEMAS_TARGET_MODULES_MISSING(blockDescriptor.getName(), "FLASH",
                        "Fee and Fls"), blockDescriptor.getMemento(), results, changed);
            } else if (BlockType.EA_BLOCK == blockDescriptor.getTargetBlockType() && !(isEaAvailable && isEepAvailable)) {
                addResult(MemAsOperationStatus.ERROR_MEMAS_TARGET_MODULES_MISSING(blockDescriptor.getName(), "EEPROM",
                        "Ea and Eep"), blockDescriptor.getMemento(), results, changed);
            }
        }
    }

    /**
     * A warning on the descriptor table when it has no rows.
     */
    public static void validateBlockDescriptorsPresentToConfigure(Memento root, List<ValidationResult> results,
            List<String> changed) {
        if (DataModelHelpers.getAllBlockDescriptors(root).isEmpty()) {
            Memento tableMemento = root.getMemento(IMemAsMementoConstants.MEMENTO_TABLE_NVM_BLOCK_DESCRIPTORS);
            addResult(MemAsOperationStatus.WARNING_MEMAS_NO_BLOCK_DESCRIPTORS(), tableMemento != null ? tableMemento : root,
                    results, changed);
        }
    }

    /**
     * An error on each descriptor whose name another descriptor has too.
     */
    public static void validateNvRamBlockNameIsUnique(List<ValidationResult> results, List<String> changed, Memento root) {
        List<BlockDescriptor> blockDescriptors = DataModelHelpers.getAllBlockDescriptors(root);
        Map<String, Integer> nameCounts = new HashMap<String, Integer>();
        for (BlockDescriptor blockDescriptor : blockDescriptors) {
            nameCounts.merge(blockDescriptor.getName(), 1, Integer::sum);
        }
        for (BlockDescriptor blockDescriptor : blockDescriptors) {
            if (nameCounts.get(blockDescriptor.getName()) > 1) {
                addResult(MemAsOperationStatus.ERROR_MEMAS_NVRAM_BLOCK_NAME_IS_NOT_UNIQUE(blockDescriptor.getName()),
                        blockDescriptor.getMemento(), results, changed);
            }
        }
    }

    /**
     * Checks each configuration's block number with validateBlockConfigurationBlockNumber, the dataset
     * index being its offset from the number of its descriptor's starting configuration (0 without
     * one), and with validateBlockConfigurationBlockNumberIsUnique.
     */
    public static void validateAllBlockConfigurationsBlockNumber(long nvmDataSelectionBits, Memento root,
            List<ValidationResult> results, List<String> changed) {
        for (BlockConfiguration blockConfiguration : DataModelHelpers.getAllBlockConfigurations(root)) {
            BlockDescriptor blockDescriptor = getReferencedBlockDescriptor(root, blockConfiguration);
            BlockConfiguration startingConfiguration = blockDescriptor == null ? null
                    : blockDescriptor.getStartingMappedBlockConfiguration();
            long blockNumber = blockConfiguration.getBlockConfigurationBlockNumber();
            int datasetIndex = startingConfiguration == null ? 0
                    : (int) (blockNumber - startingConfiguration.getBlockConfigurationBlockNumber());
            addResult(validateBlockConfigurationBlockNumber(blockConfiguration, nvmDataSelectionBits, datasetIndex),
                    blockConfiguration.getMemento(), results, changed);
            addResult(validateBlockConfigurationBlockNumberIsUnique(blockNumber, root, blockConfiguration.getName()),
                    blockConfiguration.getMemento(), results, changed);
        }
    }

    /**
     * An error on each descriptor whose starting configuration is another descriptor's starting
     * configuration too.
     */
    public static void validateMultiBlkDescSMBIsMapToSameBlkConfig(List<ValidationResult> results, List<String> changed,
            Memento root) {
        List<BlockDescriptor> blockDescriptors = DataModelHelpers.getAllBlockDescriptors(root);
        Map<BlockConfiguration, Integer> startCounts = new HashMap<BlockConfiguration, Integer>();
        for (BlockDescriptor blockDescriptor : blockDescriptors) {
            startCounts.merge(blockDescriptor.getStartingMappedBlockConfiguration(), 1, Integer::sum);
        }
        for (BlockDescriptor blockDescriptor : blockDescriptors) {
            BlockConfiguration startingConfiguration = blockDescriptor.getStartingMappedBlockConfiguration();
            if (startingConfiguration != null && startCounts.get(startingConfiguration) > 1) {
                addResult(MemAsOperationStatus.ERROR_MEMAS_SAME_STARTING_BLOCK_CONFIGURATION(blockDescriptor.getName(),
                        startingConfiguration.getName()), blockDescriptor.getMemento(), results, changed);
            }
        }
    }

    /**
     * An error on each native descriptor without a configuration of its target type at its starting
     * number.
     */
    public static void validateBlockconfigurationExistForNativeBlockDescriptor(List<ValidationResult> results,
            List<String> changed, Memento root, long nvmDataSelectionBits) {
        validateBlockConfigurationsExist(NATIVE, blockDescriptor -> 1, results, changed, root);
    }

    /**
     * An error on each redundant descriptor without configurations of its target type at its starting
     * number and the next.
     */
    public static void validateBlockconfigurationExistForRedundantBlockDescriptor(List<ValidationResult> results,
            List<String> changed, Memento root, long nvmDataSelectionBits) {
        validateBlockConfigurationsExist(REDUNDANT, blockDescriptor -> 2, results, changed, root);
    }

    /**
     * An error on each dataset descriptor without configurations of its target type at its starting
     * number and the next NvmNvBlockNum - 1.
     */
    public static void validateBlockconfigurationExistForDatasetBlockDescriptor(List<ValidationResult> results,
            List<String> changed, Memento root, long nvmDataSelectionBits) {
        validateBlockConfigurationsExist(DATASET, BlockDescriptor::getNvmNvBlockNum, results, changed, root);
    }

    /**
     * An error on each configuration with immediate data when job prioritization is off or its
     * descriptor's job priority is not 0.
     */
    public static void validateBlockConfigurationImmediateData(boolean nvmJobPrioritization, Memento root,
            List<ValidationResult> results, List<String> changed) {
        for (BlockConfiguration blockConfiguration : DataModelHelpers.getAllBlockConfigurations(root)) {
            BlockDescriptor blockDescriptor = getReferencedBlockDescriptor(root, blockConfiguration);
            if (blockConfiguration.getBlockConfigurationImmediateData() && (!nvmJobPrioritization
                    || (blockDescriptor != null && blockDescriptor.getNvmBlockPriority() != 0))) {
                addResult(MemAsOperationStatus.ERROR_MEMAS_IMMEDIATE_DATA_NOT_ALLOWED(blockConfiguration.getName()),
                        blockConfiguration.getMemento(), results, changed);
            }
        }
    }

    /**
     * @return whether name is a C identifier
     */
    public static boolean validateNvRamBlockName(String name) {
        return name != null && C_IDENTIFIER.matcher(name).matches();
    }

    /**
     * @return whether address is empty or null, a C identifier with an optional leading '&', or a
     *         decimal or hex number
     */
    public static boolean validateBlockAddress(String address) {
        return address == null || BLOCK_ADDRESS.matcher(address).matches();
    }

    /**
     * Adds a result for a status that is not OK, naming the row, and records the row as changed.
     */
    public static void addResult(APIOperationStatus status, Memento row, List<ValidationResult> results,
            List<String> changed) {
        if (!status.isOk()) {
            int severity = status.getSeverity() == APIOperationStatus.WARNING ? ValidationResult.WARNING
                    : ValidationResult.ERROR;
            results.add(new ValidationResult(severity, status.getMessage(), row.getPath()));
            if (!changed.contains(row.getPath())) {
                changed.add(row.getPath());
            }
        }
    }

    private static void validateBlockConfigurationsExist(String managementType, ToLongFunction<BlockDescriptor> blockCount,
            List<ValidationResult> results, List<String> changed, Memento root) {
        List<BlockConfiguration> blockConfigurations = DataModelHelpers.getAllBlockConfigurations(root);
        for (BlockDescriptor blockDescriptor : DataModelHelpers.getAllBlockDescriptors(root)) {
            if (!managementType.equals(blockDescriptor.getBlockManagementType())) {
                continue;
            }
            BlockConfiguration startingConfiguration = blockDescriptor.getStartingMappedBlockConfiguration();
            boolean exist = startingConfiguration != null;
            for (long offset = 0; exist && offset < blockCount.applyAsLong(blockDescriptor); offset++) {
                long blockNumber = startingConfiguration.getBlockConfigurationBlockNumber() + offset;
                exist = blockConfigurations.stream().anyMatch(blockConfiguration -> blockConfiguration
                        .getBlockConfigurationType() == blockDescriptor.getTargetBlockType()
                        && blockConfiguration.getBlockConfigurationBlockNumber() == blockNumber);
            }
            if (!exist) {
                addResult(MemAsOperationStatus.ERROR_MEMAS_BLOCK_CONFIGURATION_MISSING(blockDescriptor.getName()),
                        blockDescriptor.getMemento(), results, changed);
            }
        }
    }

    private static BlockDescriptor getReferencedBlockDescriptor(Memento root, BlockConfiguration blockConfiguration) {
        for (BlockDescriptor blockDescriptor : DataModelHelpers.getAllBlockDescriptors(root)) {
            if (blockDescriptor.getName() != null
                    && blockDescriptor.getName().equals(blockConfiguration.getReferencedBlockDescriptor())) {
                return blockDescriptor;
            }
        }
        return null;
    }
}
