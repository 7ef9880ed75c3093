package eb.tresos.memas.memento;

import dreisoft.tresos.guidedconfig.api.memento.AbstractMementoFactory;
import dreisoft.tresos.guidedconfig.api.memento.Memento;

import eb.tresos.memas.datamodel.DataObject;

/**
 * Memento of a table row that carries the data object viewing its values.
 */
public class DataObjectMemento extends Memento {

    private DataObject m_dataObject;

    public DataObjectMemento(AbstractMementoFactory factory, String name) {
        super(factory, name);
    }

    /**
     * @return the data object of this row, or null for a memento that is no table row
     */
    public DataObject getDataObject() {
        return m_dataObject;
    }

    void setDataObject(DataObject dataObject) {
        m_dataObject = dataObject;
    }
}
