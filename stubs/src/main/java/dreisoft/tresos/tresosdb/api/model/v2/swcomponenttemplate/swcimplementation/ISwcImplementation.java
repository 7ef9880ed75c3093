// Stand-in for the host tool's API (the host is not part of this project): an implementation
// of an internal behavior.
package dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcimplementation;

import java.util.Set;

public interface ISwcImplementation {

    /** The sizes of the per-instance memories, in file order. */
    Set<IPerInstanceMemorySize> getPerInstanceMemorySizes();
}
