// Stand-in for the host tool's API (the host is not part of this project): a node of the ECU model
// (the model root, a module, container, list of containers, choice, parameter or reference), loaded
// from and saved to the stand-in's own plain XML model file.
package dreisoft.tresos.datamodel2.api.model;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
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

    /**
     * Saves the model of this node to file: the model file it was loaded from, with its modules
     * replaced by the modules as they are now (the other top-level elements are kept).
     */
    public void save(Path file) throws IOException {
        DCtxt model = getRoot();
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(model.m_modelFile.toFile());
            Element element = document.getDocumentElement();
            List<Element> modules = elements(element).stream().filter(e -> "module".equals(e.getTagName())).toList();
            for (DCtxt module : model.m_children) {
                element.insertBefore(module.write(document), modules.isEmpty() ? null : modules.get(0));
            }
            modules.forEach(element::removeChild);
            removeBlankText(element);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            // The top-level nodes (comments and the model) one by one, each on its own lines
            try (Writer writer = Files.newBufferedWriter(file)) {
                writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
                for (Node node = document.getFirstChild(); node != null; node = node.getNextSibling()) {
                    transformer.transform(new DOMSource(node), new StreamResult(writer));
                    writer.write("\n");
                }
            }
        } catch (ParserConfigurationException | SAXException | TransformerException e) {
            throw new IOException("Cannot write the model file " + file, e);
        }
    }

    private Element write(Document document) {
        Element element = document.createElement(m_kind.name().toLowerCase(Locale.ROOT));
        element.setAttribute("name", m_name);
        if (m_kind == Kind.MODULE) {
            element.setAttribute("type", m_type);
            element.setAttribute("schema", m_schema);
            element.setAttribute("package", m_package);
        }
        if (m_value != null) {
            element.setAttribute("value", m_value);
        }
        if (!m_enabled) {
            element.setAttribute("enabled", "false");
        }
        if (m_importerInfo != 0) {
            element.setAttribute("importerInfo", Integer.toString(m_importerInfo));
        }
        for (DCtxt child : m_children) {
            element.appendChild(child.write(document));
        }
        return element;
    }

    /** Removes the whitespace between elements, so the written file is indented once. */
    private static void removeBlankText(Node node) {
        for (Node child = node.getFirstChild(), next; child != null; child = next) {
            next = child.getNextSibling();
            if (child.getNodeType() == Node.TEXT_NODE && child.getTextContent().isBlank()) {
                node.removeChild(child);
            } else {
                removeBlankText(child);
            }
        }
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

    private DCtxt addChild(DCtxt child) {
        child.m_parent = this;
        m_children.add(child);
        return child;
    }

    /** The child with that name, or a new child of that kind and name added at the end. */
    private DCtxt getOrAdd(Kind kind, String name) {
        DCtxt child = get(name);
        return child != null ? child : addChild(new DCtxt(kind, name));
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

    /** Whether this node and all nodes above it are enabled and not removed. */
    public boolean isExisting() {
        return m_enabled && (m_parent == null || m_parent.m_children.contains(this) && m_parent.isExisting());
    }

    public void setName(String name) {
        m_name = name;
    }

    public void setEnabled(boolean enabled) {
        m_enabled = enabled;
    }

    /** Sets the importer info (bit 2: edited by hand). */
    public void setImporterInfo(int importerInfo) {
        m_importerInfo = importerInfo;
    }

    /** Removes this node and all below it from the model; it keeps its parent to tell where it was. */
    public void remove() {
        m_parent.m_children.remove(this);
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

        /** A new container with that name at the end of the child list (created when missing). */
        public DCtxt create(String listName, String name) {
            return getOrAdd(Kind.LIST, listName).addChild(new DCtxt(Kind.CONTAINER, name));
        }

        /**
         * Makes the container with that name the chosen one of the child choice (created when
         * missing): the chosen container is kept when it has that name, else replaced by a new one.
         *
         * @return the chosen container
         */
        public DCtxt choose(String choiceName, String containerName) {
            DCtxt choice = getOrAdd(Kind.CHOICE, choiceName);
            DCtxt chosen = get(choiceName);
            if (chosen != null && chosen.m_name.equals(containerName)) {
                return chosen;
            }
            if (chosen != null) {
                chosen.remove();
            }
            return choice.addChild(new DCtxt(Kind.CONTAINER, containerName));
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

        /** Sets the value of the child parameter (created when missing); null unsets it. */
        public DCtxt set(String name, Object value) {
            DCtxt child = getOrAdd(Kind.VAR, name);
            child.m_value = value == null ? null : value.toString();
            return child;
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

        /** Sets the AS path of the child reference's target (created when missing); null unsets it. */
        public DCtxt set(String name, String asPath) {
            DCtxt child = getOrAdd(Kind.REF, name);
            child.m_value = asPath;
            return child;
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

        /**
         * Sets whether values set through this node are marked as calculated; the stand-in marks
         * no value.
         */
        public void setMarkCalculated(boolean markCalculated) {
        }
    }
}
