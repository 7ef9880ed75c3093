/*
 * Gives Java names to the AUTOSAR short names of configuration containers and parameters for the
 * NvM, Fee, Ea, Fls, Eep and MemAcc modules. The values are case-sensitive short names used as
 * lookup strings. Where a constant name differs from its value, the value decides what is found.
 * The Fee and Ea groups hold the same seven names with the module prefix swapped, so code written
 * for one module's block settings has a matching constant for the other.
 */
package eb.tresos.memas.pushservice.dataprovider.asr40;

/**
 * Different constants used to get data from model via IMemAs data providers.
 */
public interface IMemAsAutosarModelConstants {

    /**
     * NvMDatasetSelectionBits is a parameter of the NvMCommon container, as is
     * NvMJobPrioritization further down.
     */
    public static final String NVM_DATASET_SELECTION_BITS = "NvMDatasetSelectionBits";

    public static final String NVM_COMMON = "NvMCommon";

    /**
     * NvMNameOfFeeBlock is the reference parameter inside the NvMFeeRef container, which is one
     * choice of NvMTargetBlockReference. NvMNameOfEaBlock and NvMEaRef form the same pair for Ea.
     */
    public static final String NVM_NAME_OF_FEE_BLOCK = "NvMNameOfFeeBlock";

    public static final String NVM_FEE_REF = "NvMFeeRef";

    public static final String NVM_NAME_OF_EA_BLOCK = "NvMNameOfEaBlock";

    public static final String NVM_EA_REF = "NvMEaRef";

    public static final String NVM_TARGET_BLOCK_REFERENCE = "NvMTargetBlockReference";

    /**
     * Fee names: write cycles, device index, index, immediate data, block size, block number, and
     * the FeeBlockConfiguration container. The Ea group that follows lists the same seven in the
     * same order.
     */
    public static final String FEE_NUMBER_OF_WRITE_CYCLES = "FeeNumberOfWriteCycles";

    public static final String FEE_DEVICE_INDEX = "FeeDeviceIndex";

    public static final String FEE_INDEX = "FeeIndex";

    public static final String FEE_IMMEDIATE_DATA = "FeeImmediateData";

    public static final String FEE_BLOCK_SIZE = "FeeBlockSize";

    public static final String FEE_BLOCK_NUMBER = "FeeBlockNumber";

    public static final String FEE_BLOCK_CONFIGURATION = "FeeBlockConfiguration";

    public static final String EA_NUMBER_OF_WRITE_CYCLES = "EaNumberOfWriteCycles";

    public static final String EA_DEVICE_INDEX = "EaDeviceIndex";

    public static final String EA_INDEX = "EaIndex";

    public static final String EA_IMMEDIATE_DATA = "EaImmediateData";

    public static final String EA_BLOCK_SIZE = "EaBlockSize";

    public static final String EA_BLOCK_NUMBER = "EaBlockNumber";

    public static final String EA_BLOCK_CONFIGURATION = "EaBlockConfiguration";

    /**
     * NvM block parameters from here through NvMBlockManagementType belong to the
     * NvMBlockDescriptor container, whose own short name follows them.
     */
    public static final String NVM_NVRAM_DEVICE_ID = "NvMNvramDeviceId";

    public static final String NVM_BLOCK_JOB_PRIORITY = "NvMBlockJobPriority";

    public static final String  NVM_BLOCK_CRC_TYPE ="NvMBlockCrcType";

    public static final String NVM_NV_BLOCK_LENGTH = "NvMNvBlockLength";

    public static final String NVM_BLOCK_USE_CRC = "NvMBlockUseCrc";

    public static final String NVM_NV_BLOCK_NUM = "NvMNvBlockNum";

    public static final String NVM_NVRAM_BLOCK_IDENTIFIER = "NvMNvramBlockIdentifier";

    public static final String NVM_BLOCK_MANAGEMENT_TYPE = "NvMBlockManagementType";

    public static final String NVM_BLOCK_DESCRIPTOR = "NvMBlockDescriptor";

    public static final String NVM_JOB_PRIORITIZATION = "NvMJobPrioritization";

    /**
     * FlsDriverIndex is a parameter of the FlsGeneral container, as EepDriverIndex is of
     * EepGeneral.
     */
    public static final String FLS_DRIVER_INDEX = "FlsDriverIndex";

    public static final String FLS_GENERAL = "FlsGeneral";

    public static final String FEE_CLUSTER_GROUP_REF = "FeeClusterGroupRef";

    public static final String FEE_CLUSTER_GROUP = "FeeClusterGroup";

    public static final String EEP_DRIVER_INDEX = "EepDriverIndex";

    public static final String EEP_GENERAL = "EepGeneral";

    public static final String NVM_EXTRA_BLOCK_CHECKS = "NvMExtraBlockChecks";
    
    public static final String NVM_SELECT_BLOCK_FOR_WRITE_ALL = "NvMSelectBlockForWriteAll";
    
    public static final String NVM_SELECT_BLOCK_FOR_READ_ALL = "NvMSelectBlockForReadAll";
    
    public static final String NVM_ROM_BLOCK_DATA_ADDRESS = "NvMRomBlockDataAddress";
    
    public static final String NVM_RAM_BLOCK_DATA_ADDRESS = "NvMRamBlockDataAddress";
    
    /**
     * These two values differ from their constant names in wording: NvMNvBlockBaseNumber and
     * NvMRomBlockNum. A lookup must use the value.
     */
    public static final String NVM_BLOCK_BASE_NUMBER="NvMNvBlockBaseNumber";
    
    public static final String NVM_ROM_BLOCK_NUMBER="NvMRomBlockNum";
    
    public static final String NVM_CALC_RAM_BLOCK_CRC = "NvMCalcRamBlockCrc";
    
    /**
     * The constant names below do not follow their values. NVM_CHECK_STATIC_BLOCKID holds
     * NvMStaticBlockIDCheck, NVM_READ_ONLY holds NvMBlockWriteProt, and NVM_WRITE_ONLY_ONCE holds
     * NvMWriteBlockOnce.
     */
    public static final String NVM_CHECK_STATIC_BLOCKID = "NvMStaticBlockIDCheck";
    
    public static final String NVM_READ_ONLY = "NvMBlockWriteProt";
    
    public static final String NVM_RESISTANT_TO_CHANGED_SW = "NvMResistantToChangedSw";
    
    public static final String NVM_WRITE_ONLY_ONCE = "NvMWriteBlockOnce";
    
    public static final String NVM_WRITE_VERIFICATION = "NvMWriteVerification";
    
    /**
     * Five RTE port flags that match the five MEMENTO_BLOCK_DESCRIPTOR_PROVIDE_RTE_ keys one for
     * one by port.
     */
    public static final String NVM_PROVIDE_RTE_SERVICE_PORT = "NvMProvideRteServicePort";
    
    public static final String NVM_PROVIDE_RTE_JOB_FINISHED_PORT = "NvMProvideRteJobFinishedPort";
    
    public static final String NVM_PROVIDE_RTE_INIT_BLOCK_PORT = "NvMProvideRteInitBlockPort";
    
    public static final String NVM_PROVIDE_RTE_ADMIN_PORT = "NvMProvideRteAdminPort";
    
    public static final String NVM_PROVIDE_RTE_MIRROR_PORT = "NvMProvideRteMirrorPort";
    
    public static final String NVM_CRYPTO_EXTRA_INFO_SIZE = "NvMCryptoExtraInfoSize";
    
    public static final String NVM_BLOCK_USE_SET_RAM_BLOCK_STATUS = "NvMBlockUseSetRamBlockStatus";
    
    public static final String NVM_SELECT_BLOCK_FOR_FIRST_INIT_ALL = "NvMSelectBlockForFirstInitAll";
    
    public static final String NVM_BLOCK_USE_AUTO_VALIDATION = "NvMBlockUseAutoValidation";
    
    /**
     * The value capitalizes CRC, unlike NvMBlockUseCrc above. Because short names are
     * case-sensitive, the two spellings are distinct strings.
     */
    public static final String NVM_BLOCK_USE_CRC_COMP_MECHANISM = "NvMBlockUseCRCCompMechanism";
    
    /**
     * MemAccAddressAreaId is a parameter of the MemAccAddressAreaConfiguration container.
     * EaMemAccAddressArea and FeeMemAccAddressArea are separate names on the Ea and Fee side.
     */
    public static final String MEMACC_ADDRESS_AREA_ID ="MemAccAddressAreaId";
    
    public static final String MEMACC_ADDRESS_AREA_CONFIGURATION = "MemAccAddressAreaConfiguration";
    
    public static final String EA_MEMACC_ADDRESS_AREA = "EaMemAccAddressArea";
    
    public static final String FEE_MEMACC_ADDRESS_AREA = "FeeMemAccAddressArea";
    
    /**
     * Module general-container names and MemAcc usage flags. FEE_MEMACC_USED and EA_MEMACC_USED
     * hold values ending in Usage, not Used.
     */
    public static final String FEE_GENERAL = "FeeGeneral";
    public static final String EA_GENERAL = "EaGeneral";
    public static final String FEE_MEMACC_USED = "FeeMemAccUsage";
    public static final String EA_MEMACC_USED = "EaMemAccUsage";
    
    /**
     * FlsSpecifiedEraseCycles belongs to FlsPublishedInformation and EepSpecifiedEraseCycles to
     * EepPublishedInformation, the published-information containers of the two drivers.
     */
    public static final String FLS_PUBLISHED_INFORMATION = "FlsPublishedInformation";
    
    public static final String FLS_SPECIFIED_ERASE_CYCLES = "FlsSpecifiedEraseCycles";
    
    public static final String EEP_PUBLISHED_INFORMATION = "EepPublishedInformation";
    
    public static final String EEP_SPECIFIED_ERASE_CYCLES = "EepSpecifiedEraseCycles";
    
    /**
     * Sub-address-area and sector batch reference names, followed by the erase-cycle names reached
     * through them. FlsEepSpecifiedEraseCycles and MemSpecifiedEraseCycles are different strings
     * from the Fls and Eep erase-cycle names above.
     */
    public static final String MEMACC_SUB_ADDRESS_AREA_CONFIGURATION = "MemAccSubAddressAreaConfiguration";
    
    public static final String MEMACC_FLS_EEP_SECTOR_BATCH_REF = "MemAccFlsEepSectorBatchRef";
    
    public static final String FLS_EEP_SPECIFIED_ERASE_CYCLES = "FlsEepSpecifiedEraseCycles";
    
    public static final String MEMACC_SECTOR_BATCH_REF = "MemAccSectorBatchRef";
    
    public static final String MEM_SPECIFIED_ERASE_CYCLES = "MemSpecifiedEraseCycles";
}
