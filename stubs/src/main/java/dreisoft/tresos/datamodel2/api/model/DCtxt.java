// Stand-in for the host tool's API (the host is not part of this project): a node of the ECU model
// (the model root, a module, container, list of containers, choice, parameter or reference), loaded
// from the stand-in's own plain XML model file.
package dreisoft.tresos.datamodel2.api.model;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DCtxt {

    /** The kinds of node; the XML element of a node is the kind's name in lower case. */
    enum Kind { MODEL, MODULE, CONTAINER, LIST, CHOICE, VAR, REF }

    Kind m_kind;
    String m_name;
    /** The value of a parameter, the AS path of a reference's target; null when not set. */
    String m_value;
    boolean m_enabled = true;
    int m_importerInfo;
    /** Module type, schema path and AS package of a module node. */
    String m_type;
    String m_schema;
    String m_package;
    /** Whether values set through this node are marked as calculated. */
    boolean m_markCalculated;
    /** The file the model was loaded from (model root only). */
    Path m_modelFile;
    DCtxt m_parent;
    final List<DCtxt> m_children = new ArrayList<>();

    /** Container access. */
    public final Ctr ctr = new Ctr();
    /** Parameter access. */
    public final Var var = new Var();
    /** Reference access. */
    public final Ref ref = new Ref();
    /** Access to children of any kind. */
    public final Any any = new Any();
    /** Options of this node. */
    public final Opt opt = new Opt();

    DCtxt(Kind kind, String name) {
        m_kind = kind;
        m_name = name;
    }

    /**
     * Loads a model file.
     *
     * @return the model root; its children are the modules (other top-level elements, such as the
     *         system model, are not part of the ECU model and are skipped)
     */
    public static DCtxt load(Path file) throws IOException {
        Element element;
        try {
            element = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile())
                    .getDocumentElement();
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Cannot read the model file " + file, e);
        }
        DCtxt model = new DCtxt(Kind.MODEL, "");
        model.m_modelFile = file;
        for (Element child : elements(element)) {
            if ("module".equals(child.getTagName())) {
                model.addChild(read(child));
            }
        }
        return model;
    }

    private static DCtxt read(Element element) {
        DCtxt node = new DCtxt(Kind.valueOf(element.getTagName().toUpperCase(Locale.ROOT)),
                element.getAttribute("name"));
        node.m_value = element.hasAttribute("value") ? element.getAttribute("value") : null;
        node.m_enabled = !"false".equals(element.getAttribute("enabled"));
        if (element.hasAttribute("importerInfo")) {
            node.m_importerInfo = Integer.parseInt(element.getAttribute("importerInfo"));
        }
        if (node.m_kind == Kind.MODULE) {
            node.m_type = element.getAttribute("type");
            node.m_schema = element.getAttribute("schema");
            node.m_package = element.getAttribute("package");
        }
        for (Element child : elements(element)) {
            node.addChild(read(child));
        }
        return node;
    }

    private static List<Element> elements(Element parent) {
        List<Element> elements = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                elements.add((Element) nodes.item(i));
            }
        }
        return elements;
    }

    private void addChild(DCtxt child) {
        child.m_parent = this;
        m_children.add(child);
    }

    private DCtxt getRoot() {
        return m_parent == null ? this : m_parent.getRoot();
    }

    /** The file the model of this node was loaded from. */
    public Path getModelFile() {
        return getRoot().m_modelFile;
    }

    /** The child of any kind with that name, or null. */
    public DCtxt get(String name) {
        for (DCtxt child : m_children) {
            if (child.m_name.equals(name)) {
                return child;
            }
        }
        return null;
    }

    /** All children in file order (a new list). */
    public List<DCtxt> getChildren() {
        return new ArrayList<>(m_children);
    }

    /** The children of the child with that name; an empty list if there is no such child. */
    public List<DCtxt> getChildren(String name) {
        DCtxt child = get(name);
        return child == null ? new ArrayList<>() : child.getChildren();
    }

    public DCtxt getParent() {
        return m_parent;
    }

    public String getName() {
        return m_name;
    }

    /** The names of all nodes from the module down (lists and choices included), each behind a slash. */
    public String getPath() {
        return m_parent == null ? "" : m_parent.getPath() + "/" + m_name;
    }

    /**
     * @param type "ASPath", the only path type there is
     * @return the AS path: "/" + package + "/" + module name, then the names of the containers,
     *         parameters and references below it (lists and choices are no part of it, so theirs is
     *         that of their parent); null for the model root
     */
    public String getPathWithoutType(String type) {
        if (!"ASPath".equals(type)) {
            throw new IllegalArgumentException("Unknown path type " + type);
        }
        return switch (m_kind) {
            case MODEL -> null;
            case MODULE -> "/" + m_package + "/" + m_name;
            case LIST, CHOICE -> m_parent.getPathWithoutType(type);
            default -> m_parent.getPathWithoutType(type) + "/" + m_name;
        };
    }

    /** Whether this node and all nodes above it are enabled. */
    public boolean isExisting() {
        return m_enabled && (m_parent == null || m_parent.isExisting());
    }

    /** All modules of this node's model with that schema path, in file order. */
    public List<DCtxt> getFromSchema(String schemaPath) {
        List<DCtxt> modules = new ArrayList<>();
        for (DCtxt module : getRoot().m_children) {
            if (module.m_kind == Kind.MODULE && module.m_schema.equals(schemaPath)) {
                modules.add(module);
            }
        }
        return modules;
    }

    /** The node of this node's model with that AS path, or null. */
    public DCtxt getContext(String asPath) {
        if (asPath == null) {
            return null;
        }
        for (DCtxt module : getRoot().m_children) {
            String modulePath = module.getPathWithoutType("ASPath");
            if (asPath.equals(modulePath)) {
                return module;
            }
            if (asPath.startsWith(modulePath + "/")) {
                DCtxt node = module;
                for (String name : asPath.substring(modulePath.length() + 1).split("/")) {
                    node = node == null ? null : node.getAsChild(name);
                }
                if (node != null) {
                    return node;
                }
            }
        }
        return null;
    }

    /** The child with that name as the AS path sees it: lists and choices are looked through. */
    private DCtxt getAsChild(String name) {
        for (DCtxt child : m_children) {
            if (child.m_kind == Kind.LIST || child.m_kind == Kind.CHOICE) {
                DCtxt found = child.getAsChild(name);
                if (found != null) {
                    return found;
                }
            } else if (child.m_name.equals(name)) {
                return child;
            }
        }
        return null;
    }

    /** Container access of a node. */
    public class Ctr {

        /** The child container with that name (a choice gives its chosen container), or null. */
        public DCtxt get(String name) {
            DCtxt child = DCtxt.this.get(name);
            if (child != null && child.m_kind == Kind.CHOICE) {
                child = child.m_children.isEmpty() ? null : child.m_children.get(0);
            }
            return child != null && child.m_kind == Kind.CONTAINER ? child : null;
        }

        /** The containers of the child list with that name; an empty list if there is none. */
        public List<DCtxt> getEntries(String listName) {
            DCtxt child = DCtxt.this.get(listName);
            return child != null && child.m_kind == Kind.LIST ? child.getChildren() : new ArrayList<>();
        }

        public String getName() {
            return m_name;
        }
    }

    /** Parameter access of a node: its child parameters by name, or its own value. */
    public class Var {

        /** The value of the child parameter as a number (0x.. is hex); 0 if absent or empty. */
        public long getInt(String name) {
            DCtxt child = DCtxt.this.get(name);
            return child == null ? 0 : child.var.getInt();
        }

        /** This node's own value as a number (0x.. is hex); 0 if empty. */
        public long getInt() {
            return m_value == null || m_value.isBlank() ? 0 : Long.decode(m_value.trim());
        }

        /** The value of the child parameter; null if absent. */
        public String getString(String name) {
            DCtxt child = DCtxt.this.get(name);
            return child == null ? null : child.m_value;
        }

        /** Whether the value of the child parameter is "true"; false if absent. */
        public boolean getBool(String name) {
            return Boolean.parseBoolean(getString(name));
        }

        /** The enabled flag of the child parameter; false if absent. */
        public boolean isEnabled(String name) {
            DCtxt child = DCtxt.this.get(name);
            return child != null && child.m_enabled;
        }

        /** The importer info of the child parameter (bit 2: edited by hand); 0 if absent. */
        public int getImporterInfo(String name) {
            DCtxt child = DCtxt.this.get(name);
            return child == null ? 0 : child.m_importerInfo;
        }
    }

    /** Reference access of a node. */
    public class Ref {

        /** The target of the child reference with that name; null if absent or not resolved. */
        public DCtxt getRef(String name) {
            DCtxt child = DCtxt.this.get(name);
            return child == null ? null : child.ref.getRef();
        }

        /** The target of this reference node; null if not set or not resolved. */
        public DCtxt getRef() {
            return getContext(m_value);
        }
    }

    /** Access to children of any kind. */
    public class Any {

        /** The child of any kind with that name, or null. */
        public DCtxt get(String name) {
            return DCtxt.this.get(name);
        }
    }

    /** Options of a node. */
    public class Opt {

        /** Sets whether values set through this node are marked as calculated. */
        public void setMarkCalculated(boolean markCalculated) {
            m_markCalculated = markCalculated;
        }
    }
}
