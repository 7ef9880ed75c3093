/*
 * Builds each status the wizard reports as a new APIOperationStatus whose message embeds the
 * arguments by string concatenation. Every public method goes through one of two private
 * factories, which fix the severity: WARNING_MEMAS_NO_BLOCK_DESCRIPTORS and
 * WARNING_MEMAS_DEVICE_ID_DIFFERS use the warning factory, all others the error factory.
 * MemAsValidator hands these statuses to addResult, which turns a warning into
 * ValidationResult.WARNING and anything else into ValidationResult.ERROR, attached to the path of
 * the offending row. Each call creates a fresh status object.
 */
package eb.tresos.memas.generated.operationstatus;

import dreisoft.tresos.lib2.api.log.APIOperationStatus;

/**
 * The statuses the MemAs wizard reports.
 */
public final class MemAsOperationStatus {

    private MemAsOperationStatus() {
    }

    /**
     * ERROR severity; addResult records it as ValidationResult.ERROR.
     */
    private static APIOperationStatus error(String message) {
        return new APIOperationStatus(APIOperationStatus.ERROR, message);
    }

    /**
     * WARNING severity; addResult records it as ValidationResult.WARNING, the only case that does
     * not become an error result.
     */
    private static APIOperationStatus warning(String message) {
        return new APIOperationStatus(APIOperationStatus.WARNING, message);
    }

    /**
     * A null name is concatenated as the text "null", as in every message here.
     */
    public static APIOperationStatus ERROR_MEMAS_NVRAM_BLOCK_NAME_IS_NOT_UNIQUE(String name) {
        return error("The NvRam block name '" + name + "' is not unique.");
    }

    public static APIOperationStatus ERROR_MEMAS_NO_SYSTEM_MODEL_FOUND() {
        return error("No system model was found in the project.");
    }

    public static APIOperationStatus ERROR_MEMAS_NO_ECU_EXTRACT_FOUND() {
        return error("No ECU extract was found for the ECU of the project.");
    }

    /**
     * The range 1..65534 is MAX_BLOCK_NUMBER 0xFFFE in the validator; with 2 selection bits and
     * dataset index 1, number 8 fails because 8 & 3 is 0, not 1.
     */
    public static APIOperationStatus ERROR_MEMAS_INVALID_BLOCK_NUMBER(String name, long blockNumber) {
        return error("The block number " + blockNumber + " of block configuration '" + name
                + "' is outside 1..65534 or does not fit its dataset index.");
    }

    /**
     * Raised only against a configuration of another name and, when the named configuration is
     * found, of the same Ea or Fee type.
     */
    public static APIOperationStatus ERROR_MEMAS_BLOCK_NUMBER_IS_NOT_UNIQUE(String name, long blockNumber) {
        return error("The block number " + blockNumber + " of block configuration '" + name + "' is used by another block configuration.");
    }

    public static APIOperationStatus ERROR_MEMAS_NO_MEMORY_MODULES() {
        return error("Neither Fee with Fls nor Ea with Eep is configured, so no NvRam block can be stored.");
    }

    /**
     * Reported when the selection bits arrive as -1.
     */
    public static APIOperationStatus ERROR_MEMAS_NVM_COMMON_MISSING() {
        return error("The NvM module has no NvMCommon container, so its dataset selection bits are unknown.");
    }

    public static APIOperationStatus ERROR_MEMAS_INVALID_DATASET_SELECTION_BITS(long bits) {
        return error("The NvM dataset selection bits " + bits + " are outside 0..8.");
    }

    /**
     * Names are joined with ", " in descriptor table order, e.g. identifier 5 on blocks A and B
     * ends in "blocks: A, B."
     */
    public static APIOperationStatus ERROR_MEMAS_NVRAM_BLOCK_IDENTIFIER_IS_NOT_UNIQUE(long identifier, String names) {
        return error("The NvRam block identifier " + identifier + " is used by more than one NvRam block: " + names + ".");
    }

    public static APIOperationStatus ERROR_MEMAS_TARGET_REFERENCE_NOT_FOUND(String name) {
        return error("The target block reference of NvRam block '" + name + "' points at no Ea or Fee block of the project.");
    }

    /**
     * maxDatasets is 1 shifted left by the selection bits, so 2 bits allow 4 and a descriptor with
     * 5 datasets reads "has 5 datasets; the dataset selection bits allow 4."
     */
    public static APIOperationStatus ERROR_MEMAS_TOO_MANY_DATASETS(String name, long datasets, long maxDatasets) {
        return error("The dataset NvRam block '" + name + "' has " + datasets + " datasets; the dataset selection bits allow "
                + maxDatasets + ".");
    }

    /**
     * The validator passes target "FLASH" with modules "Fee and Fls", or "EEPROM" with "Ea and
     * Eep".
     */
    public static APIOperationStatus ERROR_MEMAS_TARGET_MODULES_MISSING(String name, String target, String modules) {
        return error("The NvRam block '" + name + "' targets " + target + ", but " + modules + " are not both configured.");
    }

    /**
     * Attached to the descriptor table memento, or to the root when that table is absent.
     */
    public static APIOperationStatus WARNING_MEMAS_NO_BLOCK_DESCRIPTORS() {
        return warning("There are no NvRam blocks to configure.");
    }

    /**
     * Each descriptor sharing a starting configuration gets its own copy, so two such descriptors
     * yield two errors.
     */
    public static APIOperationStatus ERROR_MEMAS_SAME_STARTING_BLOCK_CONFIGURATION(String name, String configurationName) {
        return error("The NvRam block '" + name + "' starts at block configuration '" + configurationName
                + "', where another NvRam block starts too.");
    }

    /**
     * Checked numbers start at the starting configuration's number: one for native, two for
     * redundant, NvmNvBlockNum for dataset descriptors.
     */
    public static APIOperationStatus ERROR_MEMAS_BLOCK_CONFIGURATION_MISSING(String name) {
        return error("The NvRam block '" + name + "' lacks block configurations of its target type for its blocks."
                + " Update the memory module configuration.");
    }

    public static APIOperationStatus ERROR_MEMAS_IMMEDIATE_DATA_NOT_ALLOWED(String name) {
        return error("The block configuration '" + name
                + "' uses immediate data, which needs NvM job prioritization and an NvRam block of job priority 0.");
    }

    public static APIOperationStatus ERROR_MEMAS_INVALID_NVRAM_BLOCK_NAME(String name) {
        return error("The NvRam block name '" + name + "' is not a C identifier.");
    }

    public static APIOperationStatus ERROR_MEMAS_INVALID_BLOCK_ADDRESS(String name, String kind, String address) {
        return error("The " + kind + " block address '" + address + "' of NvRam block '" + name
                + "' is neither a C identifier, with an optional leading '&', nor a number.");
    }

    /**
     * The second of the two warnings; both ids are printed as decimals.
     */
    public static APIOperationStatus WARNING_MEMAS_DEVICE_ID_DIFFERS(String name, long deviceId, long deviceIndexOrAddressArea) {
        return warning("The NvRam device id " + deviceId + " of NvRam block '" + name
                + "' differs from the device index or address area " + deviceIndexOrAddressArea + " of its block configuration.");
    }

    public static APIOperationStatus ERROR_MEMAS_BLOCK_SIZE_IS_ZERO(String name) {
        return error("The block configuration '" + name + "' has the block size 0.");
    }

    public static APIOperationStatus ERROR_MEMAS_NO_DEVICE_OR_ADDRESS_AREA(String name) {
        return error("The block configuration '" + name + "' has no device index or MemAcc address area.");
    }

    /**
     * The stated upper bound is 2^32 - 1, the unsigned 32-bit maximum.
     */
    public static APIOperationStatus ERROR_MEMAS_INVALID_NUMBER_OF_WRITE_CYCLES(String name, long writeCycles) {
        return error("The number of write cycles " + writeCycles + " of block configuration '" + name
                + "' is outside 0..4294967295.");
    }
}
