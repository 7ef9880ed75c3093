// Stand-in for the host tool's API (the host is not part of this project): the description of a
// module of the ECU configuration, its type and schema paths.
package dreisoft.tresos.launcher2.api.module;

import java.util.List;

public class ModuleDescription {

    private final String m_type;
    private final List<String> m_schemaPaths;

    public ModuleDescription(String type, List<String> schemaPaths) {
        m_type = type;
        m_schemaPaths = List.copyOf(schemaPaths);
    }

    public String getType() {
        return m_type;
    }

    public List<String> getSchemaPaths() {
        return m_schemaPaths;
    }
}
