// Stand-in for the host tool's API (the host is not part of this project): a port assigned
// to a service dependency in a role.
package dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping;

public interface IRoleBasedPortAssignment {

    String getRole();
}
