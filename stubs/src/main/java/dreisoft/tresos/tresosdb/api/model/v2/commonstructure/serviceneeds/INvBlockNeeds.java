// Stand-in for the host tool's API (the host is not part of this project): the needs of a
// non-volatile memory block. A flag not given in the model is false, a number or choice not given
// is null.
package dreisoft.tresos.tresosdb.api.model.v2.commonstructure.serviceneeds;

import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.nvblockcomponent.RamBlockStatusControlEnum;

public interface INvBlockNeeds extends IServiceNeeds {

    boolean getCalcRamBlockCrc();

    boolean getCheckStaticBlockId();

    boolean getReadonly();

    boolean getResistantToChangedSw();

    boolean getWriteOnlyOnce();

    boolean getWriteVerification();

    boolean getRestoreAtStart();

    boolean getStoreAtShutdown();

    boolean getStoreEmergency();

    boolean getStoreImmediate();

    boolean getSelectBlockForFirstInitAll();

    boolean getUseAutoValidationAtShutDown();

    boolean getUseCRCCompMechanism();

    Long getNDataSets();

    Long getNRomBlocks();

    NvBlockNeedsReliabilityEnum getReliability();

    NvBlockNeedsWritingPriorityEnum getWritingPriority();

    RamBlockStatusControlEnum getRamBlockStatusControl();
}
