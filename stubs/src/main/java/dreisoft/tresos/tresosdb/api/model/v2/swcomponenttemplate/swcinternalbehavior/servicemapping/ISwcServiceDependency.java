// Stand-in for the host tool's API (the host is not part of this project): a service
// dependency of an internal behavior.
package dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping;

import dreisoft.tresos.tresosdb.api.model.v2.commonstructure.serviceneeds.IServiceNeeds;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.ISwcInternalBehavior;

import java.util.List;
import java.util.Set;

public interface ISwcServiceDependency {

    /** The service needs, or null when the dependency has none. */
    IServiceNeeds getServiceNeeds();

    /** The port assignments, in file order; empty when there are none. */
    List<IRoleBasedPortAssignment> getAssignedPorts();

    /** The data assignments, in file order; empty when there are none. */
    Set<IRoleBasedDataAssignment> getAssignedDatas();

    ISwcInternalBehavior getSwcInternalBehavior();
}
