package eb.tresos.memas.datamodel;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.guidedconfig.api.gui.databinding.MementoOperationHandler;
import dreisoft.tresos.guidedconfig.api.memento.Memento;

import eb.tresos.memas.memento.DataObjectMemento;
import eb.tresos.memas.memento.IMemAsMementoConstants;

/**
 * Typed view of one table row. Every value is kept in the row memento, so the tables, undo and the
 * data object always agree. Links to the model are kept as AS paths and resolved against the DCtxt
 * passed in.
 */
public abstract class DataObject {

    /** Row memento holding the values */
    protected final DataObjectMemento m_memento;

    /** Memento key of the name */
    private final String m_nameKey;

    protected DataObject(DataObjectMemento memento, String nameKey) {
        m_memento = memento;
        m_nameKey = nameKey;
    }

    public Memento getMemento() {
        return m_memento;
    }

    public String getName() {
        return m_memento.getString(m_nameKey);
    }

    public void setName(String name) {
        setName(name, null);
    }

    public void setName(String name, MementoOperationHandler moh) {
        setValue(m_nameKey, name, moh);
    }

    /**
     * @return the model object resolved against dctxt, or null
     */
    public DCtxt getModelObject(DCtxt dctxt) {
        return resolve(m_memento.getString(IMemAsMementoConstants.MEMENTO_MODEL_OBJECT_PATH), dctxt);
    }

    public void setModelObject(DCtxt modelObject) {
        setModelObject(modelObject, null);
    }

    public void setModelObject(DCtxt modelObject, MementoOperationHandler moh) {
        setValue(IMemAsMementoConstants.MEMENTO_MODEL_OBJECT_PATH, asPath(modelObject), moh);
    }

    /**
     * Writes value under key, through moh when one is given so that it can be undone.
     */
    protected void setValue(String key, Object value, MementoOperationHandler moh) {
        if (moh != null) {
            moh.setValue(m_memento, key, value);
        } else {
            m_memento.setValue(key, value);
        }
    }

    /**
     * Maps a label to its model value by index, e.g. "native" to "NVM_BLOCK_NATIVE". A value that
     * is no label is returned as it is.
     */
    protected static String toModelValue(String value, String[] labels, String[] modelValues) {
        for (int i = 0; i < labels.length; i++) {
            if (labels[i].equals(value)) {
                return modelValues[i];
            }
        }
        return value;
    }

    /**
     * Maps a model value to its label, the inverse of toModelValue.
     */
    protected static String toLabel(String value, String[] labels, String[] modelValues) {
        return toModelValue(value, modelValues, labels);
    }

    protected static String asPath(DCtxt dctxt) {
        return dctxt == null ? null : dctxt.getPathWithoutType("ASPath");
    }

    protected static DCtxt resolve(String asPath, DCtxt dctxt) {
        return (asPath == null || asPath.isEmpty() || dctxt == null) ? null : dctxt.getContext(asPath);
    }
}
