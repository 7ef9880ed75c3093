/*
 * Wraps one DataObjectMemento as an Ea or Fee block configuration row. Each getter reads one
 * memento key, and each value has two setters: the short one passes a null MementoOperationHandler
 * to the long one, which writes through setValue. The block type is kept as an enum name, and the
 * device or MemAcc address area as an AS path that is resolved on demand. Importer info lives in a
 * map held only by this object. validate reports row errors through MemAsValidator, using values
 * read from the memento and a device marker given by the caller.
 */
package eb.tresos.memas.datamodel;

import static eb.tresos.memas.memento.IMemAsMementoConstants.*;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.guidedconfig.api.backend.ValidationResult;
import dreisoft.tresos.guidedconfig.api.gui.databinding.MementoOperationHandler;

import eb.tresos.memas.errorhandling.MemAsValidator;
import eb.tresos.memas.generated.operationstatus.MemAsOperationStatus;
import eb.tresos.memas.memento.DataObjectMemento;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An Ea or Fee block configuration, a row of the block configuration table. Besides the values of
 * the table it keeps the importer info to set on each written parameter, beside the memento: it is
 * no table value and is set without a MementoOperationHandler, so undo must not meet it there.
 */
public class BlockConfiguration extends DataObject {

    /** Importer info by the memento key of its value */
    private final Map<String, Integer> m_importerInfo = new HashMap<String, Integer>();
    /**
     * These two flags use keys private to this class but are written through setValue into the
     * same memento as the table values, so unlike importer info they live with the row's data.
     */
    private static final String MODULE_MODIFIED = "MEMENTO_BLOCK_CONFIGURATION_MODULE_MODIFIED";
    private static final String BLOCK_NUMBER_MANUALLY_EDITED = "MEMENTO_BLOCK_CONFIGURATION_BLOCK_NUMBER_MANUALLY_EDITED";
    /** Largest number of write cycles of an Ea/Fee block */
    private static final long MAX_WRITE_CYCLES = 0xFFFFFFFFL;

    public BlockConfiguration(DataObjectMemento memento) {
        super(memento, MEMENTO_BLOCK_CONFIGURATION_NAME);
    }

    /**
     * @return EA_BLOCK, FEE_BLOCK or null
     */
    public BlockType getBlockConfigurationType() {
        String type = m_memento.getString(MEMENTO_BLOCK_CONFIGURATION_COL_TYPE);
        // Round trip by enum name: setBlockConfigurationType(EA_BLOCK) stores "EA_BLOCK" and
        // valueOf turns it back, while a stored string that names no BlockType constant makes
        // valueOf throw IllegalArgumentException.
        return type == null ? null : BlockType.valueOf(type);
    }

    public void setBlockConfigurationType(BlockType type) {
        // Every one-argument setter in this class passes a null handler to its two-argument form;
        // only the two-argument forms hand a caller's MementoOperationHandler to setValue.
        setBlockConfigurationType(type, null);
    }

    public void setBlockConfigurationType(BlockType type, MementoOperationHandler moh) {
        setValue(MEMENTO_BLOCK_CONFIGURATION_COL_TYPE, type == null ? null : type.name(), moh);
    }

    /**
     * @return AS path of the Eep/Fls general container or MemAcc address area the block uses
     */
    public String getDeviceIndexOrAddressAreaPath() {
        return m_memento.getString(MEMENTO_BLOCK_CONFIGURATION_DEVICE_INDEX_OR_MEMACC_ADDRESSAREA);
    }

    /**
     * @return the device or address area resolved against dctxt, or null
     */
    public DCtxt getDeviceIndexOrAddressAreaContext(DCtxt dctxt) {
        // Only the path string is kept, so the context is looked up again on each call against
        // whichever dctxt the caller passes.
        return resolve(getDeviceIndexOrAddressAreaPath(), dctxt);
    }

    public void setDeviceIndexOrAddressAreaContext(DCtxt context) {
        setDeviceIndexOrAddressAreaContext(context, null);
    }

    public void setDeviceIndexOrAddressAreaContext(DCtxt context, MementoOperationHandler moh) {
        // asPath turns the context into the path that getDeviceIndexOrAddressAreaPath later
        // returns; the DCtxt object itself is not stored.
        setValue(MEMENTO_BLOCK_CONFIGURATION_DEVICE_INDEX_OR_MEMACC_ADDRESSAREA, asPath(context), moh);
    }

    public long getBlockConfigurationBlockNumber() {
        return m_memento.getInteger(MEMENTO_BLOCK_CONFIGURATION_BLOCK_NUMBER);
    }

    public void setBlockConfigurationBlockNumber(long value) {
        setBlockConfigurationBlockNumber(value, null);
    }

    public void setBlockConfigurationBlockNumber(long value, MementoOperationHandler moh) {
        // Writing the number does not touch the manually-edited flag; code that records a manual
        // edit must also call setBlockNumberManuallyEdited.
        setValue(MEMENTO_BLOCK_CONFIGURATION_BLOCK_NUMBER, value, moh);
    }

    public long getBlockConfigurationBlockSize() {
        return m_memento.getInteger(MEMENTO_BLOCK_CONFIGURATION_BLOCK_SIZE);
    }

    public void setBlockConfigurationBlockSize(long value) {
        setBlockConfigurationBlockSize(value, null);
    }

    public void setBlockConfigurationBlockSize(long value, MementoOperationHandler moh) {
        setValue(MEMENTO_BLOCK_CONFIGURATION_BLOCK_SIZE, value, moh);
    }

    public long getBlockConfigurationNoOfWriteCycles() {
        // Returned as a long so that counts up to 4294967295, above the int maximum of 2147483647,
        // fit; nothing here limits the value, and the range is checked only in validate.
        return m_memento.getInteger(MEMENTO_BLOCK_CONFIGURATION_NO_OF_WRITE_CYCLE);
    }

    public void setBlockConfigurationNoOfWriteCycles(long value) {
        setBlockConfigurationNoOfWriteCycles(value, null);
    }

    public void setBlockConfigurationNoOfWriteCycles(long value, MementoOperationHandler moh) {
        setValue(MEMENTO_BLOCK_CONFIGURATION_NO_OF_WRITE_CYCLE, value, moh);
    }

    public String getBlockConfigurationId() {
        return m_memento.getString(MEMENTO_BLOCK_CONFIGURATION_ID);
    }

    public void setBlockConfigurationId(String value) {
        setBlockConfigurationId(value, null);
    }

    public void setBlockConfigurationId(String value, MementoOperationHandler moh) {
        // BlockDescriptor stores this ID, not the object, as its starting mapped configuration and
        // finds the row again by comparing IDs, so changing the ID here leaves such descriptors
        // pointing at an ID no row has.
        setValue(MEMENTO_BLOCK_CONFIGURATION_ID, value, moh);
    }

    public String getReferencedBlockDescriptor() {
        return m_memento.getString(MEMENTO_BLOCK_CONFIGURATION_REFERENCED_NVM_BLOCK);
    }

    public void setReferencedBlockDescriptor(String value) {
        setReferencedBlockDescriptor(value, null);
    }

    public void setReferencedBlockDescriptor(String value, MementoOperationHandler moh) {
        // Only the string is stored; nothing here checks that it names an existing block
        // descriptor.
        setValue(MEMENTO_BLOCK_CONFIGURATION_REFERENCED_NVM_BLOCK, value, moh);
    }

    public String getLocation() {
        return m_memento.getString(MEMENTO_BLOCK_LOCATION_MODULE);
    }

    public void setLocation(String value) {
        setLocation(value, null);
    }

    public void setLocation(String value, MementoOperationHandler moh) {
        // Location is stored under MEMENTO_BLOCK_LOCATION_MODULE rather than under a
        // MEMENTO_BLOCK_CONFIGURATION key.
        setValue(MEMENTO_BLOCK_LOCATION_MODULE, value, moh);
    }

    public boolean getBlockConfigurationImmediateData() {
        return m_memento.getBoolean(MEMENTO_BLOCK_CONFIGURATION_IMMEDIATE_DATA);
    }

    public void setBlockConfigurationImmediateData(boolean value) {
        setBlockConfigurationImmediateData(value, null);
    }

    public void setBlockConfigurationImmediateData(boolean value, MementoOperationHandler moh) {
        setValue(MEMENTO_BLOCK_CONFIGURATION_IMMEDIATE_DATA, value, moh);
    }

    public boolean isModuleModified() {
        return m_memento.getBoolean(MODULE_MODIFIED);
    }

    public void setModuleModified(boolean value) {
        setModuleModified(value, null);
    }

    public void setModuleModified(boolean value, MementoOperationHandler moh) {
        setValue(MODULE_MODIFIED, value, moh);
    }

    public boolean isBlockNumberManuallyEdited() {
        return m_memento.getBoolean(BLOCK_NUMBER_MANUALLY_EDITED);
    }

    public void setBlockNumberManuallyEdited(boolean value) {
        setBlockNumberManuallyEdited(value, null);
    }

    public void setBlockNumberManuallyEdited(boolean value, MementoOperationHandler moh) {
        setValue(BLOCK_NUMBER_MANUALLY_EDITED, value, moh);
    }

    public int getBlockConfigurationNumberImporterInfo() {
        // getOrDefault yields 0 for importer info that was never set; since the map is per
        // instance and not in the memento, a new BlockConfiguration over the same memento starts
        // with 0 for all five values.
        return m_importerInfo.getOrDefault(MEMENTO_BLOCK_CONFIGURATION_BLOCK_NUMBER, 0);
    }

    public void setBlockConfigurationNumberImporterInfo(int importerInfo) {
        // Keyed by the memento key of the value it belongs to, so a second call replaces the
        // earlier importer info instead of adding another.
        m_importerInfo.put(MEMENTO_BLOCK_CONFIGURATION_BLOCK_NUMBER, importerInfo);
    }

    public int getBlockConfigurationSizeImporterInfo() {
        return m_importerInfo.getOrDefault(MEMENTO_BLOCK_CONFIGURATION_BLOCK_SIZE, 0);
    }

    public void setBlockConfigurationSizeImporterInfo(int importerInfo) {
        m_importerInfo.put(MEMENTO_BLOCK_CONFIGURATION_BLOCK_SIZE, importerInfo);
    }

    public int getBlockConfigurationImmediateDataImporterInfo() {
        return m_importerInfo.getOrDefault(MEMENTO_BLOCK_CONFIGURATION_IMMEDIATE_DATA, 0);
    }

    public void setBlockConfigurationImmediateDataImporterInfo(int importerInfo) {
        m_importerInfo.put(MEMENTO_BLOCK_CONFIGURATION_IMMEDIATE_DATA, importerInfo);
    }

    public int getBlockConfigurationNoOfWriteCyclesImporterInfo() {
        return m_importerInfo.getOrDefault(MEMENTO_BLOCK_CONFIGURATION_NO_OF_WRITE_CYCLE, 0);
    }

    public void setBlockConfigurationNoOfWriteCyclesImporterInfo(int importerInfo) {
        m_importerInfo.put(MEMENTO_BLOCK_CONFIGURATION_NO_OF_WRITE_CYCLE, importerInfo);
    }

    public int getBlockConfigurationDeviceIndexImporterInfo() {
        return m_importerInfo.getOrDefault(MEMENTO_BLOCK_CONFIGURATION_DEVICE_INDEX_OR_MEMACC_ADDRESSAREA, 0);
    }

    public void setBlockConfigurationDeviceIndexImporterInfo(int importerInfo) {
        // Uses the key of the device or address area path, the same key
        // setDeviceIndexOrAddressAreaContext writes in the memento.
        m_importerInfo.put(MEMENTO_BLOCK_CONFIGURATION_DEVICE_INDEX_OR_MEMACC_ADDRESSAREA, importerInfo);
    }

    /**
     * Adds errors on this row for the block size 0, for no device or address area
     * (deviceIndexOrAddressArea -1) and for write cycles outside 0..4294967295.
     */
    public void validate(long deviceIndexOrAddressArea, List<ValidationResult> results, List<String> changed) {
        // Only a size of exactly 0 triggers this error.
        if (getBlockConfigurationBlockSize() == 0) {
            MemAsValidator.addResult(MemAsOperationStatus.ERROR_MEMAS_BLOCK_SIZE_IS_ZERO(getName()), m_memento, results, changed);
        }
        // The -1 marker comes from the caller; this row's own stored path is not read here.
        if (deviceIndexOrAddressArea == -1) {
            MemAsValidator.addResult(MemAsOperationStatus.ERROR_MEMAS_NO_DEVICE_OR_ADDRESS_AREA(getName()), m_memento, results, changed);
        }
        long writeCycles = getBlockConfigurationNoOfWriteCycles();
        // Example: 4294967296 and -1 each add the error, while 0 and 4294967295 pass.
        if (writeCycles < 0 || writeCycles > MAX_WRITE_CYCLES) {
            // The checks are independent, so one row can add up to three results, each tied to
            // this row's memento and named by getName.
            MemAsValidator.addResult(MemAsOperationStatus.ERROR_MEMAS_INVALID_NUMBER_OF_WRITE_CYCLES(getName(), writeCycles),
                    m_memento, results, changed);
        }
    }
}
