package eb.tresos.memas.pushservice.dataprovider;

import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.tresos.memas.pushservice.events.AbstractMemAsConfigurationEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Parent class for all classes to provide different data configured in model.
 */
public abstract class AbstractMemAsDataProvider implements IMemAsDataProvider {

    /** Configuration event which triggered reparsing of data */
    protected final AbstractMemAsConfigurationEvent m_memoryModuleConfigurationEvent;

    /** All EEP general containers */
    protected List<DCtxt> m_eepGeneralContainers = new ArrayList<>();

    /** All FLS general containers */
    protected List<DCtxt> m_flsGeneralContainers = new ArrayList<>();

    /** All address area containers */
    protected List<DCtxt> m_memAccContainers = new ArrayList<>();

    /** Flag to differ if RTPrio is in use */
    protected boolean m_nvmJobPrioritization = false;

    /** All locations available for Locations Table */
    protected Set<String>allLocations=null;

    /**
     * Base constructor for all classes providing data from model.
     *
     * @param memoryModuleConfigurationEvent
     *            configuration update triggered current instance creation
     */
    public AbstractMemAsDataProvider(final AbstractMemAsConfigurationEvent memoryModuleConfigurationEvent) {
        // Kept final so every getter reports data parsed for this one configuration event.
        m_memoryModuleConfigurationEvent = memoryModuleConfigurationEvent;
    }

    /** {@inheritDoc} */
    @Override
	public abstract long getNvmDataSelectionBits();
    /** {@inheritDoc} */
    @Override
	public List<DCtxt> getEepGeneralContainers() {
        // Returns the live list, not a copy, so changes a caller makes are seen by this provider.
        return m_eepGeneralContainers;
    }

    /** {@inheritDoc} */
    @Override
	public List<DCtxt> getFlsGeneralContainers() {
        return m_flsGeneralContainers;
    }

    /** {@inheritDoc} */
    @Override
	public List<DCtxt> getMemAccAddressAreaContainers() {
        return m_memAccContainers;
    }

    /** {@inheritDoc} */
    @Override
	public boolean getNvmJobPrioritization() {
        // Stays false unless a subclass sets it while parsing the model.
        return m_nvmJobPrioritization;
    }

	/**
	 * No documentation is inherited here; the set is null until a subclass assigns it, so callers
	 * must handle null.
	 */
	@Override
	public Set<String> getAllLocations() {
		return allLocations;
	}
}
