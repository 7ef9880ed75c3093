// Stand-in for the host tool's API (the host is not part of this project): a node of a tree of
// named nodes holding string, long and boolean values under keys.
package dreisoft.tresos.guidedconfig.api.memento;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Memento {

    private static long s_nextId = 0;

    private final AbstractMementoFactory m_factory;
    private final String m_name;
    private Memento m_parent;
    private final Map<String, Object> m_values = new LinkedHashMap<>();
    private final List<Memento> m_children = new ArrayList<>();

    /**
     * @param name the name, unique among its siblings; null gives a generated one
     */
    public Memento(AbstractMementoFactory factory, String name) {
        m_factory = factory;
        m_name = name != null ? name : "row" + (s_nextId++);
    }

    public AbstractMementoFactory getFactory() {
        return m_factory;
    }

    public String getName() {
        return m_name;
    }

    public Memento getParent() {
        return m_parent;
    }

    /** The names from the root down to this memento, each behind a slash; "" for the root. */
    public String getPath() {
        return m_parent == null ? "" : m_parent.getPath() + "/" + m_name;
    }

    public Memento getRoot() {
        return m_parent == null ? this : m_parent.getRoot();
    }

    /** The memento at path below the root of this tree, or null. */
    public Memento findMemento(String path) {
        Memento memento = getRoot();
        for (String name : path.split("/")) {
            if (memento != null && !name.isEmpty()) {
                memento = memento.getMemento(name);
            }
        }
        return memento;
    }

    /*-------------------------- values --------------------------*/

    public String getString(String key) {
        Object value = m_values.get(key);
        return value == null ? null : value.toString();
    }

    /** The long value of key, -1 when it is unset or not a number. */
    public long getInteger(String key) {
        Object value = m_values.get(key);
        if (value instanceof Long) {
            return (Long)value;
        }
        try {
            return value == null ? -1 : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public void setInteger(String key, long value) {
        setValue(key, value);
    }

    public boolean getBoolean(String key) {
        Object value = m_values.get(key);
        return value instanceof Boolean ? (Boolean)value : value != null && Boolean.parseBoolean(value.toString());
    }

    public Object getValue(String key) {
        return m_values.get(key);
    }

    /** Sets the value of key; null unsets it. */
    public void setValue(String key, Object value) {
        if (value == null) {
            m_values.remove(key);
        } else {
            m_values.put(key, value);
        }
    }

    public Map<String, Object> getValues() {
        return new LinkedHashMap<>(m_values);
    }

    /*-------------------------- children --------------------------*/

    public List<Memento> getChildren() {
        return new ArrayList<>(m_children);
    }

    public int getNumberOfChildren() {
        return m_children.size();
    }

    public Memento getMemento(int index) {
        return index >= 0 && index < m_children.size() ? m_children.get(index) : null;
    }

    public Memento getMemento(String name) {
        for (Memento child : m_children) {
            if (child.m_name.equals(name)) {
                return child;
            }
        }
        return null;
    }

    /** The child of that name, made by the factory and attached when there is none. */
    public Memento setMemento(String name) {
        Memento child = getMemento(name);
        if (child == null) {
            child = m_factory.getMemento(this, name);
            addMemento(child, m_children.size());
        }
        return child;
    }

    /** A new child with a generated name, made by the factory and attached. */
    public Memento setMemento() {
        Memento child = m_factory.getMemento(this, null);
        addMemento(child, m_children.size());
        return child;
    }

    /** Attaches child at index. */
    public void addMemento(Memento child, int index) {
        if (child.m_parent != null) {
            child.m_parent.unsetMemento(child);
        }
        child.m_parent = this;
        m_children.add(Math.min(index, m_children.size()), child);
    }

    public int indexOf(Memento child) {
        return m_children.indexOf(child);
    }

    public void unsetMemento(Memento child) {
        if (m_children.remove(child)) {
            child.m_parent = null;
        }
    }

    /** Removes this memento from its parent. */
    public void dispose() {
        if (m_parent != null) {
            m_parent.unsetMemento(this);
        }
    }
}
