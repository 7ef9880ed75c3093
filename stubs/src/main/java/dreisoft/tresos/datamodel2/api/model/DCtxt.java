// Stand-in for the host tool's API (the host is not part of this project): a node of the ECU model.
package dreisoft.tresos.datamodel2.api.model;

public class DCtxt {
}
