// Stand-in for the host tool's API (the host is not part of this project): makes the cell editor
// of a table column.
package dreisoft.tresos.guidedconfig.api.gui.form;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

public abstract class AbstractTableRowCellEditorFactory {

    /** The column this factory is set on. */
    SWTTable.ColumnDescription m_column;

    /**
     * The editor for a cell of row; null leaves the cell read-only. A text editor by default.
     */
    public CellEditor doCreateCellEditor(int row, Composite parent) {
        return new TextCellEditor(parent);
    }

    protected SWTTable.ColumnDescription getColumnDescription() {
        return m_column;
    }
}
