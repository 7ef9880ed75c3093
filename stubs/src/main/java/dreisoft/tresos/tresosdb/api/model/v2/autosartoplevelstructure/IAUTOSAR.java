// Stand-in for the host tool's API (the host is not part of this project): the root of an
// AUTOSAR system model.
package dreisoft.tresos.tresosdb.api.model.v2.autosartoplevelstructure;

import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.ISystem;

import java.util.List;

public interface IAUTOSAR {

    /** The systems of the model, in file order. */
    List<ISystem> getSystems();
}
