// Stand-in for the host tool's API (the host is not part of this project): a software
// component prototype, a use of a component type.
package dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition;

import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.ISwComponentType;

public interface ISwComponentPrototype {

    /** The component type, or null when the named type is not in the system. */
    ISwComponentType getType();
}
