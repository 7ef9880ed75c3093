// Stand-in for the host tool's API (the host is not part of this project): the ECU configuration a
// wizard works on: its model, the descriptions of its modules and the ECU id.
package dreisoft.tresos.guidedconfig.api.context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.launcher2.api.module.ModuleDescription;

public class ECUConfigContext {

    private final DCtxt m_root;
    private final String m_ecuId;
    private final List<ModuleDescription> m_moduleDescriptions = new ArrayList<>();

    /**
     * @param root the model root from DCtxt.load; the module types and schema paths and the ECU id
     *        are read from its model file
     */
    public ECUConfigContext(DCtxt root) {
        m_root = root;
        Element model;
        try {
            model = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(root.getModelFile().toFile()).getDocumentElement();
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new IllegalArgumentException("Cannot read the model file " + root.getModelFile(), e);
        }
        m_ecuId = model.hasAttribute("ecuId") ? model.getAttribute("ecuId") : null;
        Set<List<String>> seen = new HashSet<>();
        NodeList nodes = model.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (!(nodes.item(i) instanceof Element module) || !"module".equals(module.getTagName())) {
                continue;
            }
            String type = module.getAttribute("type");
            String schema = module.getAttribute("schema");
            if (seen.add(List.of(type, schema))) {
                m_moduleDescriptions.add(new ModuleDescription(type, schema.isEmpty() ? List.of() : List.of(schema)));
            }
        }
    }

    /** The model root. */
    public DCtxt getDCtxt() {
        return m_root;
    }

    /** One description per distinct module type and schema path of the model, in file order. */
    public List<ModuleDescription> getModuleDescriptions() {
        return new ArrayList<>(m_moduleDescriptions);
    }

    /** The descriptions of modules of that type; an empty list if there are none. */
    public List<ModuleDescription> getModuleDescriptions(String type) {
        List<ModuleDescription> descriptions = new ArrayList<>();
        for (ModuleDescription description : m_moduleDescriptions) {
            if (description.getType().equals(type)) {
                descriptions.add(description);
            }
        }
        return descriptions;
    }

    /** The ECU id of the model; null if the model file names none. */
    public String getEcuId() {
        return m_ecuId;
    }
}
