// Stand-in for the host tool's API (the host is not part of this project): a system, here the
// ECU extract of one ECU.
package dreisoft.tresos.tresosdb.api.model.v2.systemtemplate;

public interface ISystem {

    /** The id of the ECU whose extract this system is. */
    String getEcuId();

    IRootSwCompositionPrototype getRootSoftwareComposition();
}
