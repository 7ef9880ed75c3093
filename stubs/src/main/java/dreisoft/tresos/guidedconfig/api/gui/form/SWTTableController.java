// Stand-in for the host tool's API (the host is not part of this project): changes the rows of a
// table's memento through the backend's operation handler.
package dreisoft.tresos.guidedconfig.api.gui.form;

import dreisoft.tresos.guidedconfig.api.gui.databinding.MementoOperationHandler;
import dreisoft.tresos.guidedconfig.api.memento.Memento;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SWTTableController {

    final SWTTable m_table;
    private final String m_mementoPath;

    /**
     * @param mementoPath the path of the table memento, whose children are the rows
     */
    public SWTTableController(SWTTable table, String mementoPath) {
        m_table = table;
        m_mementoPath = mementoPath;
    }

    /** The operation handler of the backend the table's page belongs to. */
    public MementoOperationHandler getMementoOperationHandler() {
        return m_table.getPage().getBackend().getMementoOperationHandler();
    }

    /** The table memento, or null while there is none. */
    public Memento getWidgetMemento() {
        return m_table.getPage().getBackend().getMemento().findMemento(m_mementoPath);
    }

    public Memento getRowMemento(int row) {
        return getWidgetMemento().getMemento(row);
    }

    /** Appends a new row made by the table memento's factory. */
    public void doAddRow() {
        Memento tableMemento = getWidgetMemento();
        getMementoOperationHandler().setMemento(tableMemento, tableMemento.getFactory().getMemento(tableMemento, null));
    }

    /** Removes the rows, in one transaction. */
    public void doRemoveRows(int[] rows) {
        List<Memento> rowMementos = getRowMementos(rows);
        MementoOperationHandler moh = getMementoOperationHandler();
        moh.beginTransaction("remove rows");
        for (Memento rowMemento : rowMementos) {
            moh.unsetMemento(rowMemento);
        }
        moh.commitTransaction();
    }

    /**
     * Appends a new row holding a copy of the values of each of the rows, in one transaction.
     *
     * @param toRow where the copies are meant to go; they are always appended (callers pass the
     *            number of rows)
     */
    public void doDuplicateRows(int[] rows, int toRow) {
        List<Memento> rowMementos = getRowMementos(rows);
        Memento tableMemento = getWidgetMemento();
        MementoOperationHandler moh = getMementoOperationHandler();
        moh.beginTransaction("duplicate rows");
        for (Memento rowMemento : rowMementos) {
            Memento copy = tableMemento.getFactory().getMemento(tableMemento, null);
            moh.setMemento(tableMemento, copy);
            for (Map.Entry<String, Object> value : rowMemento.getValues().entrySet()) {
                moh.setValue(copy, value.getKey(), value.getValue());
            }
        }
        moh.commitTransaction();
    }

    /**
     * Writes value under the column's key when the column's value converter accepts it. Where the
     * row holds a number, only a number is taken, and kept as a number.
     */
    public void doSetCellValue(int row, int column, String value) {
        SWTTable.ColumnDescription columnDescription = m_table.getColumnDescriptions()[column];
        String key = columnDescription.getKey();
        Memento rowMemento = getRowMemento(row);
        ValueConverter converter = columnDescription.getValueConverter();
        if (converter == null || converter.doVerifyValue(rowMemento.getString(key), value)) {
            if (!(rowMemento.getValue(key) instanceof Long)) {
                getMementoOperationHandler().setString(rowMemento, key, value);
            } else if (value.trim().matches("-?[0-9]{1,18}")) {
                getMementoOperationHandler().setInteger(rowMemento, key, Long.parseLong(value.trim()));
            }
        }
    }

    private List<Memento> getRowMementos(int[] rows) {
        List<Memento> rowMementos = new ArrayList<>();
        for (int row : rows) {
            rowMementos.add(getRowMemento(row));
        }
        return rowMementos;
    }
}
