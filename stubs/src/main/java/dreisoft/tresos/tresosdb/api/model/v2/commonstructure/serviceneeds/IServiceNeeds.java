// Stand-in for the host tool's API (the host is not part of this project): the needs of a
// service dependency.
package dreisoft.tresos.tresosdb.api.model.v2.commonstructure.serviceneeds;

import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping.ISwcServiceDependency;

public interface IServiceNeeds {

    String getShortName();

    /** The service dependency holding these needs, or null when they are not held by one. */
    ISwcServiceDependency getSwcServiceDependency();
}
