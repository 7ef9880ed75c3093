// Stand-in for the host tool's API (the host is not part of this project): the root software
// composition of a system.
package dreisoft.tresos.tresosdb.api.model.v2.systemtemplate;

import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ICompositionSwComponentType;

public interface IRootSwCompositionPrototype {

    ICompositionSwComponentType getSoftwareComposition();
}
