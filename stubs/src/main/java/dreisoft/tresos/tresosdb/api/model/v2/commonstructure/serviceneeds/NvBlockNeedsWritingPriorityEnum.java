// Stand-in for the host tool's API (the host is not part of this project): the writing
// priority an NvBlock needs.
package dreisoft.tresos.tresosdb.api.model.v2.commonstructure.serviceneeds;

public enum NvBlockNeedsWritingPriorityEnum {
    HIGH,
    MEDIUM,
    LOW
}
