/*
 * Supplies the wizard's visible texts as static methods that return fixed English strings:
 * tooltips for the columns of the NvM block descriptor and Ea/Fee block tables and for the action
 * buttons, labels for the wizard's editing actions, and one message built from a count. No state
 * is kept, so the methods can be called in any order.
 */
package eb.tresos.memas.generated.nls;

/**
 * The texts the MemAs wizard shows.
 */
public final class MemAsWizardNLS {

    /**
     * The private constructor keeps the class from being instantiated; every member is static.
     */
    private MemAsWizardNLS() {
    }

    public static String TOOLTIP_NVMBLOCK_COLUMN_NAME() {
        return "Name of the NvM block descriptor";
    }

    /**
     * The three labels are the ones DataObject maps to the model values NVM_BLOCK_NATIVE,
     * NVM_BLOCK_REDUNDANT and NVM_BLOCK_DATASET, which the validator compares against.
     */
    public static String TOOLTIP_NVMBLOCK_COLUMN_TYPE() {
        return "Block management type: native, redundant or dataset";
    }

    /**
     * For dataset descriptors the validator caps this number at 2 to the power of the NvM dataset
     * selection bits, e.g. 4 with 2 bits.
     */
    public static String TOOLTIP_NVMBLOCK_COLUMN_NO_DATASET() {
        return "Number of datasets of a dataset block";
    }

    public static String TOOLTIP_NVMBLOCK_COLUMN_CRC() {
        return "CRC type of the block";
    }

    public static String TOOLTIP_NVMBLOCK_COLUMN_SIZE() {
        return "Block length in bytes";
    }

    /**
     * The validator accepts an empty address, a C identifier with an optional leading '&', or a
     * decimal or hex number, here and for the ROM address.
     */
    public static String TOOLTIP_NVMBLOCK_COLUMN_RAM_BLOCK_ADDR() {
        return "Address of the permanent RAM block data";
    }

    public static String TOOLTIP_NVMBLOCK_COLUMN_ROM_BLOCK_ADDR() {
        return "Address of the ROM block data";
    }

    public static String TOOLTIP_NVMBLOCK_COLUMN_READ_ALL() {
        return "The block is read by NvM_ReadAll";
    }

    public static String TOOLTIP_NVMBLOCK_COLUMN_WRITE_ALL() {
        return "The block is written by NvM_WriteAll";
    }

    /**
     * Matches the validator's rule that immediate data is allowed only with job prioritization on
     * and a descriptor priority of 0.
     */
    public static String TOOLTIP_NVMBLOCK_COLUMN_PRIO() {
        return "Job priority of the block (0 is immediate)";
    }

    /**
     * FLASH goes with BlockType FEE_BLOCK and EEPROM with EA_BLOCK, the same pairing the validator
     * uses when it checks for Fee with Fls and Ea with Eep.
     */
    public static String TOOLTIP_NVMBLOCK_COLUMN_TARGET() {
        return "Memory the block is stored in: FLASH (Fee) or EEPROM (Ea)";
    }

    public static String TOOLTIP_NVMBLOCK_COLUMN_CHECK_STATIC_BLOCK_ID() {
        return "The static block id is checked on read";
    }

    public static String TOOLTIP_EAFEEBLOCK_NAME() {
        return "Name of the Ea/Fee block configuration";
    }

    public static String TOOLTIP_EAFEEBLOCK_TYPE() {
        return "Module of the block configuration: Ea or Fee";
    }

    public static String TOOLTIP_EAFEEBLOCK_NUMBER() {
        return "Block number";
    }

    public static String TOOLTIP_EAFEEBLOCK_SIZE() {
        return "Block size in bytes";
    }

    public static String TOOLTIP_EAFEEBLOCK_IMMEDIATE() {
        return "The block holds immediate data";
    }

    public static String TOOLTIP_EAFEEBLOCK_DEVICE() {
        return "Device or MemAcc address area of the block";
    }

    public static String TOOLTIP_EAFEEBLOCK_WRITE_CYCLES() {
        return "Number of write cycles the block is specified for";
    }

    public static String TOOLTIP_EAFEEBLOCK_NVMBLOCK() {
        return "NvM block descriptor the block belongs to";
    }

    public static String TOOLTIP_MEMORY_MODULE_LOCATION() {
        return "Ea or Fee module configuration holding the block";
    }

    public static String TOOLTIP_DELETE_NVM_BLOCK() {
        return "Delete the selected NvM block descriptors";
    }

    public static String TOOLTIP_UPDATE_MEMORY_MODULE_CONFIGURATION() {
        return "Update the Ea/Fee block configurations from the NvM block descriptors";
    }

    public static String TOOLTIP_ADD_BLOCKS_FROM_SERVICE_NEEDS() {
        return "Add NvM block descriptors for the NvBlockNeeds of the ECU extract";
    }

    /**
     * These texts are constant labels for whole editing actions and, unlike the tooltips, name an
     * action rather than a column.
     */
    public static String TRANSACTION_ADD() {
        return "Add NvM block descriptor";
    }

    public static String TRANSACTION_REMOVE() {
        return "Remove NvM block descriptors";
    }

    public static String TRANSACTION_DUPLICATING() {
        return "Duplicate NvM block descriptors";
    }

    public static String TRANSACTION_UPDATE_MEMORY_MODULE_CONFIGURATION() {
        return "Update memory module configuration";
    }

    public static String TRANSACTION_ADD_BLOCKS_FROM_SERVICE_NEEDS() {
        return "Add blocks from service needs";
    }

    /**
     * The count is joined in as a decimal, e.g. 3 gives "3 NvM block descriptor(s) added from the
     * NvBlockNeeds of the ECU extract."; 0 or a negative count is printed as it is.
     */
    public static String INFO_BLOCKS_ADDED_FROM_SERVICE_NEEDS(int count) {
        return count + " NvM block descriptor(s) added from the NvBlockNeeds of the ECU extract.";
    }
}
