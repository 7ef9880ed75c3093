package eb.tresos.memas.generated.operationstatus;

import dreisoft.tresos.lib2.api.log.APIOperationStatus;

/**
 * The statuses the MemAs wizard reports.
 */
public final class MemAsOperationStatus {

    private MemAsOperationStatus() {
    }

    private static APIOperationStatus error(String message) {
        return new APIOperationStatus(APIOperationStatus.ERROR, message);
    }

    public static APIOperationStatus ERROR_MEMAS_NVRAM_BLOCK_NAME_IS_NOT_UNIQUE(String name) {
        return error("The NvRam block name '" + name + "' is not unique.");
    }

    public static APIOperationStatus ERROR_MEMAS_NO_SYSTEM_MODEL_FOUND() {
        return error("No system model was found in the project.");
    }

    public static APIOperationStatus ERROR_MEMAS_NO_ECU_EXTRACT_FOUND() {
        return error("No ECU extract was found for the ECU of the project.");
    }

    public static APIOperationStatus ERROR_MEMAS_INVALID_BLOCK_NUMBER(String name, long blockNumber) {
        return error("The block number " + blockNumber + " of block configuration '" + name
                + "' is outside 1..65534 or does not fit its dataset index.");
    }

    public static APIOperationStatus ERROR_MEMAS_BLOCK_NUMBER_IS_NOT_UNIQUE(String name, long blockNumber) {
        return error("The block number " + blockNumber + " of block configuration '" + name + "' is used by another block configuration.");
    }
}
