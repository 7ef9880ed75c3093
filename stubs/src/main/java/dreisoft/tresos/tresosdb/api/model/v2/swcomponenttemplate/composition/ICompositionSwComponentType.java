// Stand-in for the host tool's API (the host is not part of this project): a composition of
// software component prototypes.
package dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition;

import java.util.Map;

public interface ICompositionSwComponentType {

    /** The component prototypes by name, in file order. */
    Map<String, ISwComponentPrototype> getComponents();
}
