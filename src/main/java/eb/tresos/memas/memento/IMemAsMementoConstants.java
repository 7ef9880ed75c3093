/*
 * Holds the string keys that memory-stack components share for memento data. The groups are a
 * table of NvM block descriptors with its column keys, a block configuration table with its column
 * keys, and keys for single per-block settings such as dataset selection bits, CRC handling, write
 * protection and RTE port flags. Most values repeat the constant's own name, so the string stored
 * or compared matches the identifier. The exceptions are noted where they occur.
 */
package eb.tresos.memas.memento;

/**
 * A collection of constants used by different components of memory stack.
 */
public interface IMemAsMementoConstants {
    /**
     * Key of the NvM block descriptor table. The keys that follow share the
     * MEMENTO_BLOCK_DESCRIPTOR_COL_ prefix and cover identifier, management type, ROM block,
     * lengths, priority, device, target, read/write-all selection, RAM block, CRC and name.
     */
    public static final String MEMENTO_TABLE_NVM_BLOCK_DESCRIPTORS = "MEMENTO_TABLE_NVM_BLOCK_DESCRIPTORS";

    /**
     * Each value in this group equals its constant name exactly. Renaming a constant therefore
     * leaves lookups intact only while the value string stays the same.
     */
    public static final String MEMENTO_BLOCK_DESCRIPTOR_COL_IDENTIFIER = "MEMENTO_BLOCK_DESCRIPTOR_COL_IDENTIFIER";
    public static final String MEMENTO_BLOCK_DESCRIPTOR_COL_MANAGEMENT_TYPE = "MEMENTO_BLOCK_DESCRIPTOR_COL_MANAGEMENT_TYPE";
    public static final String MEMENTO_BLOCK_DESCRIPTOR_COL_ROM_BLOCK_NUM = "MEMENTO_BLOCK_DESCRIPTOR_COL_ROM_BLOCK_NUM";
    public static final String MEMENTO_BLOCK_DESCRIPTOR_COL_BLOCK_LENGTH = "MEMENTO_BLOCK_DESCRIPTOR_COL_BLOCK_LENGTH";
    public static final String MEMENTO_BLOCK_DESCRIPTOR_COL_JOB_PRIORITY = "MEMENTO_BLOCK_DESCRIPTOR_COL_JOB_PRIORITY";
    public static final String MEMENTO_BLOCK_DESCRIPTOR_COL_DEVICE_ID = "MEMENTO_BLOCK_DESCRIPTOR_COL_DEVICE_ID";
    public static final String MEMENTO_BLOCK_DESCRIPTOR_COL_TARGET = "MEMENTO_BLOCK_DESCRIPTOR_COL_TARGET";
    public static final String MEMENTO_BLOCK_DESCRIPTOR_COL_WRITEALL = "MEMENTO_BLOCK_DESCRIPTOR_COL_WRITEALL";
    public static final String MEMENTO_BLOCK_DESCRIPTOR_COL_READALL = "MEMENTO_BLOCK_DESCRIPTOR_COL_READALL";
    public static final String MEMENTO_BLOCK_DESCRIPTOR_COL_RAM_BLOCK = "MEMENTO_BLOCK_DESCRIPTOR_COL_RAM_BLOCK";
    public static final String MEMENTO_BLOCK_DESCRIPTOR_COL_BLOCK_CRC = "MEMENTO_BLOCK_DESCRIPTOR_COL_BLOCK_CRC";
    public static final String MEMENTO_BLOCK_DESCRIPTOR_COL_BLOCK_NUM = "MEMENTO_BLOCK_DESCRIPTOR_COL_BLOCK_NUM";
    public static final String MEMENTO_BLOCK_DESCRIPTOR_COL_ROM_BLOCK = "MEMENTO_BLOCK_DESCRIPTOR_COL_ROM_BLOCK";
    public static final String MEMENTO_BLOCK_DESCRIPTOR_COL_NAME = "MEMENTO_BLOCK_DESCRIPTOR_COL_NAME";
    
    /**
     * Key of the block configuration table. Only the type column carries COL_ in its name; the
     * keys below it, up to the referenced NvM block, are columns of this table too.
     */
    public static final String MEMENTO_BLOCK_CONFIGURATION_TABLE = "MEMENTO_BLOCK_CONFIGURATION_TABLE";

    public static final String MEMENTO_BLOCK_CONFIGURATION_COL_TYPE = "MEMENTO_BLOCK_CONFIGURATION_COL_TYPE";
    public static final String MEMENTO_BLOCK_CONFIGURATION_NAME = "MEMENTO_BLOCK_CONFIGURATION_NAME";
    public static final String MEMENTO_BLOCK_CONFIGURATION_BLOCK_NUMBER = "MEMENTO_BLOCK_CONFIGURATION_BLOCK_NUMBER";
    public static final String MEMENTO_BLOCK_CONFIGURATION_BLOCK_SIZE = "MEMENTO_BLOCK_CONFIGURATION_BLOCK_SIZE";
    public static final String MEMENTO_BLOCK_CONFIGURATION_IMMEDIATE_DATA = "MEMENTO_BLOCK_CONFIGURATION_IMMEDIATE_DATA";
    /**
     * The value is shorter than the name: it omits the _OR_MEMACC_ADDRESSAREA part. Any stored
     * data or comparison sees MEMENTO_BLOCK_CONFIGURATION_DEVICE_INDEX, whether the column holds a
     * device index or a MemAcc address area.
     */
    public static final String MEMENTO_BLOCK_CONFIGURATION_DEVICE_INDEX_OR_MEMACC_ADDRESSAREA = "MEMENTO_BLOCK_CONFIGURATION_DEVICE_INDEX";
    public static final String MEMENTO_BLOCK_CONFIGURATION_NO_OF_WRITE_CYCLE = "MEMENTO_BLOCK_CONFIGURATION_NO_OF_WRITE_CYCLE";
    public static final String MEMENTO_BLOCK_CONFIGURATION_REFERENCED_NVM_BLOCK = "MEMENTO_BLOCK_CONFIGURATION_REFERENCED_NVM_BLOCK";    
    
    /**
     * Unlike every other key here, the value begins with a slash. Code that compares or joins this
     * key gets the slash as part of the string.
     */
    public static final String MEMENTO_TEXT_NVM_DATASET_SELECTION_BITS = "/MEMENTO_TEXT_NVM_DATASET_SELECTION_BITS";
    /**
     * Keys from here to MEMENTO_BLOCK_CONFIGURATION_ID stand alone rather than under a table
     * prefix. Each value equals its name.
     */
    public static final String MEMENTO_EXTRA_BLOCK_CHECKS = "MEMENTO_EXTRA_BLOCK_CHECKS";
    public static final String MEMENTO_BLOCK_BASE_NUMBER = "MEMENTO_BLOCK_BASE_NUMBER";
    public static final String MEMENTO_PREVIOUS_MANAGEMENT_TYPE = "MEMENTO_PREVIOUS_MANAGEMENT_TYPE";    
    public static final String MEMENTO_NVM_TARGET_REFERENCE = "MEMENTO_NVM_TARGET_REFERENCE";
    public static final String MEMENTO_MODEL_OBJECT_PATH = "MEMENTO_MODEL_OBJECT_PATH";
    public static final String MEMENTO_BLOCK_CONFIGURATION_ID = "MEMENTO_BLOCK_CONFIGURATION_ID";

    public static final String MEMENTO_STARTING_MAPPED_BLOCK_CONFIG_ID = "MEMENTO_STARTING_MAPPED_BLOCK_CONFIG_ID";
    
    /**
     * Descriptor-level flags for RAM CRC calculation, static block ID check, write verification,
     * write protection, software-change resistance and write-once. Of these, only the static block
     * ID key carries COL_ in its name and value.
     */
    public static final String MEMENTO_BLOCK_DESCRIPTOR_CALC_RAM_BLOCK_CRC = "MEMENTO_BLOCK_DESCRIPTOR_CALC_RAM_BLOCK_CRC";
    public static final String MEMENTO_BLOCK_DESCRIPTOR_COL_CHECK_STATIC_BLOCKID = "MEMENTO_BLOCK_DESCRIPTOR_COL_CHECK_STATIC_BLOCKID";
    public static final String MEMENTO_BLOCK_DESCRIPTOR_WRITE_VERIFICATION = "MEMENTO_BLOCK_DESCRIPTOR_WRITE_VERIFICATION";
    public static final String MEMENTO_BLOCK_DESCRIPTOR_READ_ONLY = "MEMENTO_BLOCK_DESCRIPTOR_READ_ONLY";
    /**
     * The value keeps the spelling RESISTANCT to match keys already written.
     */
    public static final String MEMENTO_BLOCK_DESCRIPTOR_RESISTANT_TO_CHANGED_SW = "MEMENTO_BLOCK_DESCRIPTOR_RESISTANCT_TO_CHANGED_SW";
    public static final String MEMENTO_BLOCK_DESCRIPTOR_WRITE_ONLY_ONCE = "MEMENTO_BLOCK_DESCRIPTOR_WRITE_ONLY_ONCE";
    
    /**
     * Five keys, one per RTE port flag: mirror, admin, init block, job finished and service.
     */
    public static final String MEMENTO_BLOCK_DESCRIPTOR_PROVIDE_RTE_MIRROR_PORT = "MEMENTO_BLOCK_DESCRIPTOR_PROVIDE_RTE_MIRROR_PORT";
    public static final String MEMENTO_BLOCK_DESCRIPTOR_PROVIDE_RTE_ADMIN_PORT = "MEMENTO_BLOCK_DESCRIPTOR_PROVIDE_RTE_ADMIN_PORT";
    public static final String MEMENTO_BLOCK_DESCRIPTOR_PROVIDE_RTE_INIT_BLOCK_PORT = "MEMENTO_BLOCK_DESCRIPTOR_PROVIDE_RTE_INIT_BLOCK_PORT";
    public static final String MEMENTO_BLOCK_DESCRIPTOR_PROVIDE_RTE_JOB_FINISHED_PORT = "MEMENTO_BLOCK_DESCRIPTOR_PROVIDE_RTE_JOB_FINISHED_PORT";
    public static final String MEMENTO_BLOCK_DESCRIPTOR_PROVIDE_RTE_SERVICE_PORT = "MEMENTO_BLOCK_DESCRIPTOR_PROVIDE_RTE_SERVICE_PORT";
    
    /**
     * The remaining per-block keys. MEMENTO_BLOCK_USE_CRC_COMP_MECHANISM drops the NVM_ part of
     * the prefix that its neighbours keep, in both name and value.
     */
    public static final String MEMENTO_BLOCK_LOCATION_MODULE = "MEMENTO_BLOCK_LOCATION_MODULE";
    public static final String MEMENTO_NVM_CRYPTO_EXTRA_INFO_SIZE = "MEMENTO_NVM_CRYPTO_EXTRA_INFO_SIZE";
    public static final String MEMENTO_NVM_BLOCK_USE_SET_RAM_BLOCK_STATUS = "MEMENTO_NVM_BLOCK_USE_SET_RAM_BLOCK_STATUS";
    public static final String MEMENTO_NVM_SELECT_BLOCK_FOR_FIRST_INIT_ALL = "MEMENTO_NVM_SELECT_BLOCK_FOR_FIRST_INIT_ALL";
    
    public static final String MEMENTO_NVM_BLOCK_USE_AUTO_VALIDATION = "MEMENTO_NVM_BLOCK_USE_AUTO_VALIDATION";
    public static final String MEMENTO_BLOCK_USE_CRC_COMP_MECHANISM ="MEMENTO_BLOCK_USE_CRC_COMP_MECHANISM";
}
