package eb.tresos.memas.errorhandling;

import dreisoft.tresos.guidedconfig.api.memento.Memento;
import dreisoft.tresos.lib2.api.log.APIOperationStatus;

import eb.tresos.memas.datamodel.BlockConfiguration;
import eb.tresos.memas.datamodel.DataModelHelpers;
import eb.tresos.memas.generated.operationstatus.MemAsOperationStatus;

/**
 * The validation rules of the MemAs wizard.
 */
public final class MemAsValidator {

    /** Largest block number an Ea/Fee block may have */
    private static final long MAX_BLOCK_NUMBER = 0xFFFEL;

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
     * An error when a configuration of another name in root has the block number.
     */
    public static APIOperationStatus validateBlockConfigurationBlockNumberIsUnique(long blockNumber, Memento root,
            String name) {
        for (BlockConfiguration blockConfiguration : DataModelHelpers.getAllBlockConfigurations(root)) {
            if (blockConfiguration.getBlockConfigurationBlockNumber() == blockNumber
                    && !blockConfiguration.getName().equals(name)) {
                return MemAsOperationStatus.ERROR_MEMAS_BLOCK_NUMBER_IS_NOT_UNIQUE(name, blockNumber);
            }
        }
        return APIOperationStatus.getOkStatus();
    }
}
