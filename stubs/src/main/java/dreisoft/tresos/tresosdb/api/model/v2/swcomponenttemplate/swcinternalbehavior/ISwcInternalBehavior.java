// Stand-in for the host tool's API (the host is not part of this project): the internal
// behavior of an atomic software component type.
package dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior;

import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcimplementation.ISwcImplementation;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping.ISwcServiceDependency;

import java.util.List;
import java.util.Map;

public interface ISwcInternalBehavior {

    /** The service dependencies by name, in file order. */
    Map<String, ISwcServiceDependency> getServiceDependencys();

    /** The implementations of this behavior, in file order. */
    List<ISwcImplementation> getImplementations();
}
