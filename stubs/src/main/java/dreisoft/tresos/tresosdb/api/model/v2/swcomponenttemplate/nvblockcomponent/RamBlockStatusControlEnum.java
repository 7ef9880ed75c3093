// Stand-in for the host tool's API (the host is not part of this project): who controls the
// status of a RAM block.
package dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.nvblockcomponent;

public enum RamBlockStatusControlEnum {
    API,
    NVRAMMANAGER
}
