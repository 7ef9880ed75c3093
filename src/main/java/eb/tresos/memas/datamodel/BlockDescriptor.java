/*
 * Wraps one DataObjectMemento as an NvM block descriptor row and translates between table labels
 * and NvM model values for the management type, CRC type and target. Each value has a getter and
 * two setters: the one-argument setter passes a null MementoOperationHandler to the other, which
 * writes through setValue. References leave the memento only as strings. The NvM target is kept as
 * an AS path resolved against a given DCtxt. The starting mapped block configuration is kept as
 * that configuration's ID and looked up among all configurations under the memento's root.
 * validate adds row errors and a device-id warning through MemAsValidator.
 */
package eb.tresos.memas.datamodel;

import static eb.tresos.memas.memento.IMemAsMementoConstants.*;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.guidedconfig.api.backend.ValidationResult;
import dreisoft.tresos.guidedconfig.api.gui.databinding.MementoOperationHandler;

import eb.tresos.memas.errorhandling.MemAsValidator;
import eb.tresos.memas.generated.operationstatus.MemAsOperationStatus;
import eb.tresos.memas.memento.DataObjectMemento;

import java.util.List;

/**
 * An NvM block descriptor, a row of the block descriptor table. The table shows labels (type
 * "native", CRC "none", target "FLASH"); the getters speak model values ("NVM_BLOCK_NATIVE", null,
 * BlockType.FEE_BLOCK) and the setters take either.
 */
public class BlockDescriptor extends DataObject {

    /**
     * Label and model arrays are passed to toModelValue and toLabel in pairs and line up by
     * position, so "redundant" at index 1 goes with NVM_BLOCK_REDUNDANT; keep each pair the same
     * length and order.
     */
    private static final String[] MANAGEMENT_TYPE_LABELS = {"native", "redundant", "dataset"};
    private static final String[] MANAGEMENT_TYPES = {"NVM_BLOCK_NATIVE", "NVM_BLOCK_REDUNDANT", "NVM_BLOCK_DATASET"};
    private static final String[] CRC_TYPE_LABELS = {"CRC8", "CRC16", "CRC32"};
    private static final String[] CRC_TYPES = {"NVM_CRC8", "NVM_CRC16", "NVM_CRC32"};
    /**
     * "none" is kept outside CRC_TYPE_LABELS because it has no model value: it stands for null on
     * both the getter side and the setter side.
     */
    private static final String CRC_TYPE_NONE = "none";
    private static final String[] TARGET_LABELS = {"EEPROM", "FLASH"};
    /**
     * Built from the BlockType constant names so that the model value mapped from a target label
     * can go straight into BlockType.valueOf; "FLASH" pairs with FEE_BLOCK.
     */
    private static final String[] TARGET_TYPES = {BlockType.EA_BLOCK.name(), BlockType.FEE_BLOCK.name()};

    public BlockDescriptor(DataObjectMemento memento) {
        super(memento, MEMENTO_BLOCK_DESCRIPTOR_COL_NAME);
    }

    /**
     * @return NVM_BLOCK_NATIVE, NVM_BLOCK_REDUNDANT, NVM_BLOCK_DATASET or null
     */
    public String getBlockManagementType() {
        // Example: a stored "dataset" comes back as NVM_BLOCK_DATASET.
        return toModelValue(m_memento.getString(MEMENTO_BLOCK_DESCRIPTOR_COL_MANAGEMENT_TYPE), MANAGEMENT_TYPE_LABELS, MANAGEMENT_TYPES);
    }

    public void setBlockManagementType(String type) {
        // Like every one-argument setter here, this passes a null handler to the two-argument
        // form, the only one that forwards a caller's MementoOperationHandler to setValue.
        setBlockManagementType(type, null);
    }

    public void setBlockManagementType(String type, MementoOperationHandler moh) {
        // The value is mapped with toLabel before storing, so the memento holds the label form
        // that the getter maps back.
        setValue(MEMENTO_BLOCK_DESCRIPTOR_COL_MANAGEMENT_TYPE, toLabel(type, MANAGEMENT_TYPE_LABELS, MANAGEMENT_TYPES), moh);
    }

    public String getPrevManagementType() {
        // Kept under its own key in the same label form as the current type, so a value from
        // getBlockManagementType can be passed to setPrevManagementType and read back the same.
        return toModelValue(m_memento.getString(MEMENTO_PREVIOUS_MANAGEMENT_TYPE), MANAGEMENT_TYPE_LABELS, MANAGEMENT_TYPES);
    }

    public void setPrevManagementType(String type) {
        setPrevManagementType(type, null);
    }

    public void setPrevManagementType(String type, MementoOperationHandler moh) {
        setValue(MEMENTO_PREVIOUS_MANAGEMENT_TYPE, toLabel(type, MANAGEMENT_TYPE_LABELS, MANAGEMENT_TYPES), moh);
    }

    /**
     * @return NVM_CRC8, NVM_CRC16, NVM_CRC32, or null for no CRC
     */
    public String getNvmBlockCRCType() {
        String crcType = m_memento.getString(MEMENTO_BLOCK_DESCRIPTOR_COL_BLOCK_CRC);
        // "none" is tested first because it is in no label array: setNvmBlockCRCType(null) stores
        // "none" and this getter turns it back into null, while a stored "CRC16" yields NVM_CRC16.
        return CRC_TYPE_NONE.equals(crcType) ? null : toModelValue(crcType, CRC_TYPE_LABELS, CRC_TYPES);
    }

    public void setNvmBlockCRCType(String crcType) {
        setNvmBlockCRCType(crcType, null);
    }

    public void setNvmBlockCRCType(String crcType, MementoOperationHandler moh) {
        // null is mapped to "none" before toLabel, so toLabel never sees null here.
        setValue(MEMENTO_BLOCK_DESCRIPTOR_COL_BLOCK_CRC,
                crcType == null ? CRC_TYPE_NONE : toLabel(crcType, CRC_TYPE_LABELS, CRC_TYPES), moh);
    }

    /**
     * @return the type of block configuration the descriptor targets, or null
     */
    public BlockType getTargetBlockType() {
        String target = toModelValue(m_memento.getString(MEMENTO_BLOCK_DESCRIPTOR_COL_TARGET), TARGET_LABELS, TARGET_TYPES);
        // valueOf needs a BlockType constant name, which TARGET_TYPES supplies: a stored "EEPROM"
        // maps to "EA_BLOCK" and then to BlockType.EA_BLOCK.
        return target == null ? null : BlockType.valueOf(target);
    }

    public void setTargetBlockType(BlockType targetBlockType) {
        setTargetBlockType(targetBlockType, null);
    }

    public void setTargetBlockType(BlockType targetBlockType, MementoOperationHandler moh) {
        // The enum name is mapped back to its label, so setTargetBlockType(FEE_BLOCK) stores
        // "FLASH"; null is stored as null without mapping.
        setValue(MEMENTO_BLOCK_DESCRIPTOR_COL_TARGET,
                targetBlockType == null ? null : toLabel(targetBlockType.name(), TARGET_LABELS, TARGET_TYPES), moh);
    }

    /**
     * @return the Ea or Fee block the model's NvMTargetBlockReference points at, resolved against
     *         dctxt, or null
     */
    public DCtxt getNvmTargetReference(DCtxt dctxt) {
        // The reference is stored as a path string and resolved anew against the dctxt given on
        // each call.
        return resolve(m_memento.getString(MEMENTO_NVM_TARGET_REFERENCE), dctxt);
    }

    public void setNvmTargetReference(DCtxt target) {
        setNvmTargetReference(target, null);
    }

    public void setNvmTargetReference(DCtxt target, MementoOperationHandler moh) {
        // asPath keeps only the path of target; the DCtxt object itself is not stored.
        setValue(MEMENTO_NVM_TARGET_REFERENCE, asPath(target), moh);
    }

    /**
     * @return the block configuration where the descriptor's blocks start, or null
     */
    public BlockConfiguration getStartingMappedBlockConfiguration() {
        // The ID is read first, so a row with no starting configuration returns null without
        // scanning.
        String configurationId = m_memento.getString(MEMENTO_STARTING_MAPPED_BLOCK_CONFIG_ID);
        if (configurationId != null) {
            // Scans every block configuration under the memento's root for a matching ID; if two
            // share the ID, the first one in the returned list wins.
            for (BlockConfiguration blockConfiguration : DataModelHelpers.getAllBlockConfigurations(m_memento.getRoot())) {
                if (configurationId.equals(blockConfiguration.getBlockConfigurationId())) {
                    return blockConfiguration;
                }
            }
        }
        // Reached when no ID is stored or no configuration has it any more, for example after that
        // configuration was removed or its ID was changed.
        return null;
    }

    public void setStartingMappedBlockConfiguration(BlockConfiguration blockConfiguration) {
        setStartingMappedBlockConfiguration(blockConfiguration, null);
    }

    public void setStartingMappedBlockConfiguration(BlockConfiguration blockConfiguration, MementoOperationHandler moh) {
        // Only the configuration's ID is stored; a configuration whose ID is null clears the link
        // just as passing null does.
        setValue(MEMENTO_STARTING_MAPPED_BLOCK_CONFIG_ID,
                blockConfiguration == null ? null : blockConfiguration.getBlockConfigurationId(), moh);
    }

    /**
     * The numeric values from here on are plain memento integers returned as long; this class sets
     * no ranges on them, and validate checks only the name, the two addresses and the device id.
     */
    public long getNvRamBlockIdentifier() {
        return m_memento.getInteger(MEMENTO_BLOCK_DESCRIPTOR_COL_IDENTIFIER);
    }

    public void setNvRamBlockIdentifier(long value) {
        setNvRamBlockIdentifier(value, null);
    }

    public void setNvRamBlockIdentifier(long value, MementoOperationHandler moh) {
        setValue(MEMENTO_BLOCK_DESCRIPTOR_COL_IDENTIFIER, value, moh);
    }

    public long getNvmNvBlockNum() {
        return m_memento.getInteger(MEMENTO_BLOCK_DESCRIPTOR_COL_BLOCK_NUM);
    }

    public void setNvmNvBlockNum(long value) {
        setNvmNvBlockNum(value, null);
    }

    public void setNvmNvBlockNum(long value, MementoOperationHandler moh) {
        setValue(MEMENTO_BLOCK_DESCRIPTOR_COL_BLOCK_NUM, value, moh);
    }

    public long getNvmBlockLength() {
        return m_memento.getInteger(MEMENTO_BLOCK_DESCRIPTOR_COL_BLOCK_LENGTH);
    }

    public void setNvmBlockLength(long value) {
        setNvmBlockLength(value, null);
    }

    public void setNvmBlockLength(long value, MementoOperationHandler moh) {
        setValue(MEMENTO_BLOCK_DESCRIPTOR_COL_BLOCK_LENGTH, value, moh);
    }

    public long getNvmBlockPriority() {
        return m_memento.getInteger(MEMENTO_BLOCK_DESCRIPTOR_COL_JOB_PRIORITY);
    }

    public void setNvmBlockPriority(long value) {
        setNvmBlockPriority(value, null);
    }

    public void setNvmBlockPriority(long value, MementoOperationHandler moh) {
        setValue(MEMENTO_BLOCK_DESCRIPTOR_COL_JOB_PRIORITY, value, moh);
    }

    public long getBlockBaseNumber() {
        // The base number has its own key, apart from getNvmNvBlockNum and the identifier; nothing
        // here derives one from another.
        return m_memento.getInteger(MEMENTO_BLOCK_BASE_NUMBER);
    }

    public void setBlockBaseNumber(long value) {
        setBlockBaseNumber(value, null);
    }

    public void setBlockBaseNumber(long value, MementoOperationHandler moh) {
        setValue(MEMENTO_BLOCK_BASE_NUMBER, value, moh);
    }

    public long getRomBlockNum() {
        return m_memento.getInteger(MEMENTO_BLOCK_DESCRIPTOR_COL_ROM_BLOCK_NUM);
    }

    public void setRomBlockNum(long value) {
        setRomBlockNum(value, null);
    }

    public void setRomBlockNum(long value, MementoOperationHandler moh) {
        setValue(MEMENTO_BLOCK_DESCRIPTOR_COL_ROM_BLOCK_NUM, value, moh);
    }

    public long getNvRAMDeviceId() {
        // This id is what validate compares with the device index or address area of the starting
        // configuration.
        return m_memento.getInteger(MEMENTO_BLOCK_DESCRIPTOR_COL_DEVICE_ID);
    }

    public void setNvRAMDeviceId(long value) {
        setNvRAMDeviceId(value, null);
    }

    public void setNvRAMDeviceId(long value, MementoOperationHandler moh) {
        setValue(MEMENTO_BLOCK_DESCRIPTOR_COL_DEVICE_ID, value, moh);
    }

    public long getNvMCryptoExtraInfoSize() {
        return m_memento.getInteger(MEMENTO_NVM_CRYPTO_EXTRA_INFO_SIZE);
    }

    public void setNvMCryptoExtraInfoSize(long value) {
        setNvMCryptoExtraInfoSize(value, null);
    }

    public void setNvMCryptoExtraInfoSize(long value, MementoOperationHandler moh) {
        setValue(MEMENTO_NVM_CRYPTO_EXTRA_INFO_SIZE, value, moh);
    }

    public String getRomBlockDataAddress() {
        // Addresses are kept as free strings; their format is checked only in validate, through
        // MemAsValidator.validateBlockAddress.
        return m_memento.getString(MEMENTO_BLOCK_DESCRIPTOR_COL_ROM_BLOCK);
    }

    public void setRomBlockDataAddress(String value) {
        setRomBlockDataAddress(value, null);
    }

    public void setRomBlockDataAddress(String value, MementoOperationHandler moh) {
        setValue(MEMENTO_BLOCK_DESCRIPTOR_COL_ROM_BLOCK, value, moh);
    }

    public String getRamBlockDataAddress() {
        return m_memento.getString(MEMENTO_BLOCK_DESCRIPTOR_COL_RAM_BLOCK);
    }

    public void setRamBlockDataAddress(String value) {
        setRamBlockDataAddress(value, null);
    }

    public void setRamBlockDataAddress(String value, MementoOperationHandler moh) {
        setValue(MEMENTO_BLOCK_DESCRIPTOR_COL_RAM_BLOCK, value, moh);
    }

    public boolean getExtraBlockChecks() {
        // The boolean flags from here on are independent memento booleans; validate reads none of
        // them, and nothing here keeps them consistent with each other.
        return m_memento.getBoolean(MEMENTO_EXTRA_BLOCK_CHECKS);
    }

    public void setExtraBlockChecks(boolean value) {
        setExtraBlockChecks(value, null);
    }

    public void setExtraBlockChecks(boolean value, MementoOperationHandler moh) {
        setValue(MEMENTO_EXTRA_BLOCK_CHECKS, value, moh);
    }

    public boolean getSelectBlockForWriteAll() {
        return m_memento.getBoolean(MEMENTO_BLOCK_DESCRIPTOR_COL_WRITEALL);
    }

    public void setSelectBlockForWriteAll(boolean value) {
        setSelectBlockForWriteAll(value, null);
    }

    public void setSelectBlockForWriteAll(boolean value, MementoOperationHandler moh) {
        setValue(MEMENTO_BLOCK_DESCRIPTOR_COL_WRITEALL, value, moh);
    }

    public boolean getSelectBlockForReadAll() {
        return m_memento.getBoolean(MEMENTO_BLOCK_DESCRIPTOR_COL_READALL);
    }

    public void setSelectBlockForReadAll(boolean value) {
        setSelectBlockForReadAll(value, null);
    }

    public void setSelectBlockForReadAll(boolean value, MementoOperationHandler moh) {
        setValue(MEMENTO_BLOCK_DESCRIPTOR_COL_READALL, value, moh);
    }

    public boolean getCalcRamBlockCrc() {
        return m_memento.getBoolean(MEMENTO_BLOCK_DESCRIPTOR_CALC_RAM_BLOCK_CRC);
    }

    public void setCalcRamBlockCrc(boolean value) {
        setCalcRamBlockCrc(value, null);
    }

    public void setCalcRamBlockCrc(boolean value, MementoOperationHandler moh) {
        setValue(MEMENTO_BLOCK_DESCRIPTOR_CALC_RAM_BLOCK_CRC, value, moh);
    }

    public boolean getCheckStaticBlockId() {
        return m_memento.getBoolean(MEMENTO_BLOCK_DESCRIPTOR_COL_CHECK_STATIC_BLOCKID);
    }

    public void setCheckStaticBlockId(boolean value) {
        setCheckStaticBlockId(value, null);
    }

    public void setCheckStaticBlockId(boolean value, MementoOperationHandler moh) {
        setValue(MEMENTO_BLOCK_DESCRIPTOR_COL_CHECK_STATIC_BLOCKID, value, moh);
    }

    public boolean getReadonly() {
        return m_memento.getBoolean(MEMENTO_BLOCK_DESCRIPTOR_READ_ONLY);
    }

    public void setReadonly(boolean value) {
        setReadonly(value, null);
    }

    public void setReadonly(boolean value, MementoOperationHandler moh) {
        setValue(MEMENTO_BLOCK_DESCRIPTOR_READ_ONLY, value, moh);
    }

    public boolean getResistantToChangedSw() {
        return m_memento.getBoolean(MEMENTO_BLOCK_DESCRIPTOR_RESISTANT_TO_CHANGED_SW);
    }

    public void setResistantToChangedSw(boolean value) {
        setResistantToChangedSw(value, null);
    }

    public void setResistantToChangedSw(boolean value, MementoOperationHandler moh) {
        setValue(MEMENTO_BLOCK_DESCRIPTOR_RESISTANT_TO_CHANGED_SW, value, moh);
    }

    public boolean getWriteOnlyOnce() {
        return m_memento.getBoolean(MEMENTO_BLOCK_DESCRIPTOR_WRITE_ONLY_ONCE);
    }

    public void setWriteOnlyOnce(boolean value) {
        setWriteOnlyOnce(value, null);
    }

    public void setWriteOnlyOnce(boolean value, MementoOperationHandler moh) {
        setValue(MEMENTO_BLOCK_DESCRIPTOR_WRITE_ONLY_ONCE, value, moh);
    }

    public boolean getWriteVerification() {
        return m_memento.getBoolean(MEMENTO_BLOCK_DESCRIPTOR_WRITE_VERIFICATION);
    }

    public void setWriteVerification(boolean value) {
        setWriteVerification(value, null);
    }

    public void setWriteVerification(boolean value, MementoOperationHandler moh) {
        setValue(MEMENTO_BLOCK_DESCRIPTOR_WRITE_VERIFICATION, value, moh);
    }

    public boolean getNvMBlockUseSetRamBlockStatus() {
        return m_memento.getBoolean(MEMENTO_NVM_BLOCK_USE_SET_RAM_BLOCK_STATUS);
    }

    public void setNvMBlockUseSetRamBlockStatus(boolean value) {
        setNvMBlockUseSetRamBlockStatus(value, null);
    }

    public void setNvMBlockUseSetRamBlockStatus(boolean value, MementoOperationHandler moh) {
        setValue(MEMENTO_NVM_BLOCK_USE_SET_RAM_BLOCK_STATUS, value, moh);
    }

    public boolean getNvMSelectBlockForFirstInitAll() {
        return m_memento.getBoolean(MEMENTO_NVM_SELECT_BLOCK_FOR_FIRST_INIT_ALL);
    }

    public void setNvMSelectBlockForFirstInitAll(boolean value) {
        setNvMSelectBlockForFirstInitAll(value, null);
    }

    public void setNvMSelectBlockForFirstInitAll(boolean value, MementoOperationHandler moh) {
        setValue(MEMENTO_NVM_SELECT_BLOCK_FOR_FIRST_INIT_ALL, value, moh);
    }

    public boolean getNvMBlockUseAutoValidation() {
        return m_memento.getBoolean(MEMENTO_NVM_BLOCK_USE_AUTO_VALIDATION);
    }

    public void setNvMBlockUseAutoValidation(boolean value) {
        setNvMBlockUseAutoValidation(value, null);
    }

    public void setNvMBlockUseAutoValidation(boolean value, MementoOperationHandler moh) {
        setValue(MEMENTO_NVM_BLOCK_USE_AUTO_VALIDATION, value, moh);
    }

    public boolean getNvMBlockUseCRCCompMechanism() {
        return m_memento.getBoolean(MEMENTO_BLOCK_USE_CRC_COMP_MECHANISM);
    }

    public void setNvMBlockUseCRCCompMechanism(boolean value) {
        setNvMBlockUseCRCCompMechanism(value, null);
    }

    public void setNvMBlockUseCRCCompMechanism(boolean value, MementoOperationHandler moh) {
        setValue(MEMENTO_BLOCK_USE_CRC_COMP_MECHANISM, value, moh);
    }

    /**
     * Each of the five RTE port flags below has its own memento key, and setting one leaves the
     * others as they are.
     */
    public boolean getProvideRteAdminPort() {
        return m_memento.getBoolean(MEMENTO_BLOCK_DESCRIPTOR_PROVIDE_RTE_ADMIN_PORT);
    }

    public void setProvideRteAdminPort(boolean value) {
        setProvideRteAdminPort(value, null);
    }

    public void setProvideRteAdminPort(boolean value, MementoOperationHandler moh) {
        setValue(MEMENTO_BLOCK_DESCRIPTOR_PROVIDE_RTE_ADMIN_PORT, value, moh);
    }

    public boolean getProvideRteMirrorPort() {
        return m_memento.getBoolean(MEMENTO_BLOCK_DESCRIPTOR_PROVIDE_RTE_MIRROR_PORT);
    }

    public void setProvideRteMirrorPort(boolean value) {
        setProvideRteMirrorPort(value, null);
    }

    public void setProvideRteMirrorPort(boolean value, MementoOperationHandler moh) {
        setValue(MEMENTO_BLOCK_DESCRIPTOR_PROVIDE_RTE_MIRROR_PORT, value, moh);
    }

    public boolean getProvideRteInitBlockPort() {
        return m_memento.getBoolean(MEMENTO_BLOCK_DESCRIPTOR_PROVIDE_RTE_INIT_BLOCK_PORT);
    }

    public void setProvideRteInitBlockPort(boolean value) {
        setProvideRteInitBlockPort(value, null);
    }

    public void setProvideRteInitBlockPort(boolean value, MementoOperationHandler moh) {
        setValue(MEMENTO_BLOCK_DESCRIPTOR_PROVIDE_RTE_INIT_BLOCK_PORT, value, moh);
    }

    public boolean getProvideRteJobFinishedPort() {
        return m_memento.getBoolean(MEMENTO_BLOCK_DESCRIPTOR_PROVIDE_RTE_JOB_FINISHED_PORT);
    }

    public void setProvideRteJobFinishedPort(boolean value) {
        setProvideRteJobFinishedPort(value, null);
    }

    public void setProvideRteJobFinishedPort(boolean value, MementoOperationHandler moh) {
        setValue(MEMENTO_BLOCK_DESCRIPTOR_PROVIDE_RTE_JOB_FINISHED_PORT, value, moh);
    }

    public boolean getProvideRteServicePort() {
        return m_memento.getBoolean(MEMENTO_BLOCK_DESCRIPTOR_PROVIDE_RTE_SERVICE_PORT);
    }

    public void setProvideRteServicePort(boolean value) {
        setProvideRteServicePort(value, null);
    }

    public void setProvideRteServicePort(boolean value, MementoOperationHandler moh) {
        setValue(MEMENTO_BLOCK_DESCRIPTOR_PROVIDE_RTE_SERVICE_PORT, value, moh);
    }

    /**
     * Adds errors on this row for a name that is no C identifier and for an invalid RAM or ROM block
     * address, and a warning when the NvRam device id differs from deviceIndexOrAddressArea, the
     * device index or address area of the starting configuration (-1 when there is none).
     */
    public void validate(long nvmDataSelectionBits, boolean nvmJobPrioritization, long deviceIndexOrAddressArea,
            List<ValidationResult> results, List<String> changed) {
        // The checks run independently, so one row can add several results in one call, all tied
        // to this row's memento.
        if (!MemAsValidator.validateNvRamBlockName(getName())) {
            MemAsValidator.addResult(MemAsOperationStatus.ERROR_MEMAS_INVALID_NVRAM_BLOCK_NAME(getName()), m_memento, results, changed);
        }
        if (!MemAsValidator.validateBlockAddress(getRamBlockDataAddress())) {
            // "RAM" and "ROM" only name in the message which address failed; both addresses go
            // through the same validateBlockAddress check.
            MemAsValidator.addResult(MemAsOperationStatus.ERROR_MEMAS_INVALID_BLOCK_ADDRESS(getName(), "RAM", getRamBlockDataAddress()),
                    m_memento, results, changed);
        }
        if (!MemAsValidator.validateBlockAddress(getRomBlockDataAddress())) {
            MemAsValidator.addResult(MemAsOperationStatus.ERROR_MEMAS_INVALID_BLOCK_ADDRESS(getName(), "ROM", getRomBlockDataAddress()),
                    m_memento, results, changed);
        }
        // -1 skips the comparison, so a row without a starting configuration gets no warning; for
        // example, a device id of 2 against an address area value of 1 adds a warning carrying 2
        // and 1.
        if (deviceIndexOrAddressArea != -1 && getNvRAMDeviceId() != deviceIndexOrAddressArea) {
            // The warning carries the row's name, its own device id and the expected value, in
            // that order.
            MemAsValidator.addResult(MemAsOperationStatus.WARNING_MEMAS_DEVICE_ID_DIFFERS(getName(), getNvRAMDeviceId(),
                    deviceIndexOrAddressArea), m_memento, results, changed);
        }
    }
}
