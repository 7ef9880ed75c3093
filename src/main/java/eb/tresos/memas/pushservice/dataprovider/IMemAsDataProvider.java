package eb.tresos.memas.pushservice.dataprovider;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.lib2.api.log.APIOperationStatus;

import java.util.List;
import java.util.Set;

/**
 * Reads the memory stack configuration of the model into the MemAs memento and provides what it
 * read.
 */
public interface IMemAsDataProvider {

    /**
     * Fills the memento tables of the event's source memento from its destinations.
     */
    void pullMemoryModuleConfiguration(APIOperationStatus status);

    /** @return NvMDatasetSelectionBits, -1 when there is no NvMCommon */
    long getNvmDataSelectionBits();

    List<DCtxt> getEepGeneralContainers();

    List<DCtxt> getFlsGeneralContainers();

    List<DCtxt> getMemAccAddressAreaContainers();

    boolean getNvmJobPrioritization();

    /** @return AS paths of all Ea and Fee module configurations */
    Set<String> getAllLocations();
}
