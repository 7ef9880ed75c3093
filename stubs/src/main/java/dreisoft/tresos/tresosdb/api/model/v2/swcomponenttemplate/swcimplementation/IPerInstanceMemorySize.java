// Stand-in for the host tool's API (the host is not part of this project): the size an
// implementation gives a per-instance memory.
package dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcimplementation;

import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.perinstancememory.IPerInstanceMemory;

public interface IPerInstanceMemorySize {

    /** The per-instance memory, or null when none is named. */
    IPerInstanceMemory getPerInstanceMemory();

    /** The size in bytes, or null when none is given. */
    Long getSize();
}
