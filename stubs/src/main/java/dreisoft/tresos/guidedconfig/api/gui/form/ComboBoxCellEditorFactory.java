// Stand-in for the host tool's API (the host is not part of this project): makes a combo box
// editor offering the range of its column.
package dreisoft.tresos.guidedconfig.api.gui.form;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ComboBoxCellEditorFactory extends AbstractTableRowCellEditorFactory {

    @Override
    public CellEditor doCreateCellEditor(int row, Composite parent) {
        return doCreateCellEditor(parent);
    }

    /** A read-only combo box over the column's range as it is now. */
    public CellEditor doCreateCellEditor(Composite parent) {
        return new ComboBoxCellEditor(parent, getColumnDescription().getRange(), SWT.READ_ONLY);
    }
}
