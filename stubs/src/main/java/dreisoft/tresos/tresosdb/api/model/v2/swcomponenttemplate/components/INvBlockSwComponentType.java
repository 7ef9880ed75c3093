// Stand-in for the host tool's API (the host is not part of this project): a software
// component type that holds non-volatile memory blocks.
package dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.components;

import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.nvblockcomponent.INvBlockDescriptor;

import java.util.Map;

public interface INvBlockSwComponentType extends ISwComponentType {

    /** The block descriptors by name, in file order. */
    Map<String, INvBlockDescriptor> getNvBlockDescriptors();
}
