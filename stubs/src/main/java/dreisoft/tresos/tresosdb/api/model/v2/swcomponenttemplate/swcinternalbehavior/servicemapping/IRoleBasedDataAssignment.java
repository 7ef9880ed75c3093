// Stand-in for the host tool's API (the host is not part of this project): data assigned to
// a service dependency.
package dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping;

import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.perinstancememory.IPerInstanceMemory;

public interface IRoleBasedDataAssignment {

    /** The per-instance memory used, or null when none is named. */
    IPerInstanceMemory getUsedPim();
}
