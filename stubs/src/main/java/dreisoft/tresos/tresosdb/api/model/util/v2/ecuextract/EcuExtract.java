// Stand-in for the host tool's API (the host is not part of this project): the ECU extract of one
// ECU within an AUTOSAR system model.
package dreisoft.tresos.tresosdb.api.model.util.v2.ecuextract;

import dreisoft.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.ISystem;

public class EcuExtract {

    private final ISystem m_system;

    /**
     * @param root the system model
     * @param ecuId the id of the ECU
     */
    public EcuExtract(IAUTOSAR root, String ecuId) {
        m_system = root.getSystems().stream().filter(system -> system.getEcuId().equals(ecuId)).findFirst()
                .orElse(null);
    }

    /** The first system of the model whose ECU extract is for the ECU id, or null when there is none. */
    public ISystem getSystem() {
        return m_system;
    }
}
