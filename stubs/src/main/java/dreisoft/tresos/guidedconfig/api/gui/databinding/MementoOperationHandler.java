// Stand-in for the host tool's API (the host is not part of this project): applies changes to a
// memento tree, grouped in transactions, and undoes the last transaction.
package dreisoft.tresos.guidedconfig.api.gui.databinding;

import dreisoft.tresos.guidedconfig.api.memento.Memento;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class MementoOperationHandler {

    private final Memento m_root;
    private final Deque<List<Runnable>> m_history = new ArrayDeque<>();
    private List<Runnable> m_transaction;
    private int m_depth = 0;

    public MementoOperationHandler(Memento root) {
        m_root = root;
    }

    /** Starts a transaction; nested begins join the outer one. */
    public void beginTransaction(String name) {
        if (m_depth++ == 0) {
            m_transaction = new ArrayList<>();
        }
    }

    public void commitTransaction() {
        if (m_depth > 0 && --m_depth == 0) {
            if (!m_transaction.isEmpty()) {
                m_history.push(m_transaction);
            }
            m_transaction = null;
        }
    }

    /** Undoes the last committed transaction; false when there is none. */
    public boolean undo() {
        if (m_history.isEmpty()) {
            return false;
        }
        List<Runnable> undos = m_history.pop();
        for (int i = undos.size() - 1; i >= 0; i--) {
            undos.get(i).run();
        }
        return true;
    }

    public void resetOperationHistory() {
        m_history.clear();
    }

    private void record(Runnable undo) {
        if (m_depth > 0) {
            m_transaction.add(undo);
        } else {
            List<Runnable> single = new ArrayList<>();
            single.add(undo);
            m_history.push(single);
        }
    }

    /*-------------------------- operations --------------------------*/

    public void setValue(Memento memento, String key, Object value) {
        Object old = memento.getValue(key);
        memento.setValue(key, value);
        record(() -> memento.setValue(key, old));
    }

    public void setString(Memento memento, String key, String value) {
        setValue(memento, key, value);
    }

    public void setInteger(Memento memento, String key, long value) {
        setValue(memento, key, value);
    }

    /** Attaches child as the last child of parent. */
    public void setMemento(Memento parent, Memento child) {
        parent.addMemento(child, parent.getNumberOfChildren());
        record(() -> parent.unsetMemento(child));
    }

    /** Attaches child as the last child of the memento at parentPath. */
    public void setMemento(String parentPath, Memento child) {
        setMemento(m_root.findMemento(parentPath), child);
    }

    /** Removes memento from its parent. */
    public void unsetMemento(Memento memento) {
        Memento parent = memento.getParent();
        if (parent != null) {
            int index = parent.indexOf(memento);
            parent.unsetMemento(memento);
            record(() -> parent.addMemento(memento, index));
        }
    }
}
