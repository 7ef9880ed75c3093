// Stand-in for the host tool's API (the host is not part of this project): a block descriptor
// of an NvBlock software component type.
package dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.nvblockcomponent;

import dreisoft.tresos.tresosdb.api.model.v2.commonstructure.serviceneeds.INvBlockNeeds;

public interface INvBlockDescriptor {

    String getShortName();

    /** The needs of the block, or null when the descriptor has none. */
    INvBlockNeeds getNvBlockNeeds();
}
