// Stand-in for the host tool's API (the host is not part of this project): an atomic
// software component type.
package dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.components;

import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.ISwcInternalBehavior;

public interface IAtomicSwComponentType extends ISwComponentType {

    /** The internal behavior, or null when the type has none. */
    ISwcInternalBehavior getInternalBehavior();
}
