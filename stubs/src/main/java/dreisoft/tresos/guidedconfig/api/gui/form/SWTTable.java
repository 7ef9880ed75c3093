// Stand-in for the host tool's API (the host is not part of this project): a table of a page. Its
// rows are the children of a table memento, its columns show values of the row mementos under
// their keys, and its tool bar holds add and duplicate where the layout offers them, and the
// table's actions. After each change it makes, the backend validates.
package dreisoft.tresos.guidedconfig.api.gui.form;

import dreisoft.tresos.guidedconfig.api.gui.page.AbstractPage;
import dreisoft.tresos.guidedconfig.api.memento.Memento;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class SWTTable implements ISWTWidget {

    private final AbstractPage m_page;
    private final Composite m_composite;
    private final ToolBar m_toolBar;
    private final LocalResourceManager m_resources;
    private final TableViewer m_viewer;
    private final List<ColumnDescription> m_columns = new ArrayList<>();
    private final List<AbstractTableAction> m_actions = new ArrayList<>();
    private SWTTableController m_controller;

    /**
     * A table without columns or controller; the page adds them.
     *
     * @param rowActions the row tool items the table offers: "add", "duplicate"
     */
    public SWTTable(AbstractPage page, Composite parent, List<String> rowActions) {
        m_page = page;
        m_composite = new Composite(parent, SWT.NONE);
        m_composite.setLayout(new GridLayout());
        m_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        m_toolBar = new ToolBar(m_composite, SWT.FLAT);
        m_resources = new LocalResourceManager(JFaceResources.getResources(), m_toolBar);
        if (rowActions.contains("add")) {
            ToolItem add = new ToolItem(m_toolBar, SWT.PUSH);
            add.setText("Add");
            add.addListener(SWT.Selection, e -> {
                m_controller.doAddRow();
                changed();
                setSelection(getNumberOfRows() - 1);
            });
        }
        if (rowActions.contains("duplicate")) {
            ToolItem duplicate = new ToolItem(m_toolBar, SWT.PUSH);
            duplicate.setText("Duplicate");
            duplicate.addListener(SWT.Selection, e -> {
                m_controller.doDuplicateRows(getSelections(), getNumberOfRows());
                changed();
            });
        }
        m_viewer = new TableViewer(m_composite, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
        Table table = m_viewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        m_viewer.setContentProvider((IStructuredContentProvider)input -> {
            Memento tableMemento = m_controller == null ? null : m_controller.getWidgetMemento();
            return tableMemento == null ? new Object[0] : tableMemento.getChildren().toArray();
        });
        m_viewer.addSelectionChangedListener(e -> updateEnablement());
        m_viewer.setInput(this);
    }

    /** Adds a column showing the row mementos' values of key. */
    public ColumnDescription addColumn(String key, String header) {
        TableViewerColumn viewerColumn = new TableViewerColumn(m_viewer, SWT.NONE);
        viewerColumn.getColumn().setText(header);
        viewerColumn.getColumn().pack();
        ColumnDescription column = new ColumnDescription(key, viewerColumn.getColumn());
        viewerColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return getCellText(element, key);
            }
        });
        viewerColumn.setEditingSupport(new CellEditing(m_columns.size(), column));
        m_columns.add(column);
        return column;
    }

    public AbstractPage getPage() {
        return m_page;
    }

    @Override
    public Table getControl() {
        return m_viewer.getTable();
    }

    public Shell getShell() {
        return m_composite.getShell();
    }

    public SWTTableController getController() {
        return m_controller;
    }

    void setController(SWTTableController controller) {
        m_controller = controller;
        m_viewer.refresh();
    }

    public ColumnDescription[] getColumnDescriptions() {
        return m_columns.toArray(new ColumnDescription[0]);
    }

    /** Adds action as a tool item. */
    public void addTableAction(AbstractTableAction action) {
        ToolItem item = new ToolItem(m_toolBar, SWT.PUSH);
        if (action.m_icon != null) {
            item.setImage(m_resources.create(action.m_icon));
        } else {
            item.setText(action.m_toolTip);
        }
        if (action.m_disabledIcon != null) {
            item.setDisabledImage(m_resources.create(action.m_disabledIcon));
        }
        item.setToolTipText(action.m_toolTip);
        item.addListener(SWT.Selection, e -> {
            action.doRun();
            changed();
        });
        action.setToolItem(item);
        m_actions.add(action);
        action.doUpdateEnablement();
        m_toolBar.requestLayout();
    }

    public void addTableActionSeparator() {
        new ToolItem(m_toolBar, SWT.SEPARATOR);
        m_toolBar.requestLayout();
    }

    /** The indexes of the selected rows, in ascending order. */
    public int[] getSelections() {
        int[] selections = m_viewer.getTable().getSelectionIndices();
        Arrays.sort(selections);
        return selections;
    }

    /** Refreshes the rows and selects row alone. */
    public void setSelection(int row) {
        m_viewer.refresh();
        m_viewer.getTable().setSelection(row);
        updateEnablement();
    }

    public Memento[] getSelectedMementos() {
        int[] selections = getSelections();
        Memento[] mementos = new Memento[selections.length];
        for (int i = 0; i < selections.length; i++) {
            mementos[i] = m_controller.getRowMemento(selections[i]);
        }
        return mementos;
    }

    /** The number of rows of the table memento. */
    public int getNumberOfRows() {
        Memento tableMemento = m_controller == null ? null : m_controller.getWidgetMemento();
        return tableMemento == null ? 0 : tableMemento.getNumberOfChildren();
    }

    /** Refreshes the rows from the table memento and fits the columns to them. */
    public void update() {
        m_viewer.refresh();
        for (TableColumn column : m_viewer.getTable().getColumns()) {
            column.pack();
        }
        updateEnablement();
    }

    /** Shows a change made through the table and the backend's validation of it. */
    private void changed() {
        m_page.update();
        m_page.getBackend().validate();
    }

    private void updateEnablement() {
        for (AbstractTableAction action : m_actions) {
            action.doUpdateEnablement();
        }
    }

    private static String getCellText(Object row, String key) {
        Object value = ((Memento)row).getValue(key);
        return value == null ? "" : value.toString();
    }

    /** Edits a cell with the editor of the column's factory and writes it through the controller. */
    private class CellEditing extends EditingSupport {

        private final int m_index;
        private final ColumnDescription m_column;
        private CellEditor m_editor;

        CellEditing(int index, ColumnDescription column) {
            super(m_viewer);
            m_index = index;
            m_column = column;
        }

        @Override
        protected boolean canEdit(Object element) {
            return m_column.getCellEditorFactory() != null;
        }

        @Override
        protected CellEditor getCellEditor(Object element) {
            int row = m_controller.getWidgetMemento().indexOf((Memento)element);
            // the factories look at the selection, so the edited row must be part of it
            if (!m_viewer.getTable().isSelected(row)) {
                m_viewer.getTable().setSelection(row);
                updateEnablement();
            }
            if (m_editor != null) {
                m_editor.dispose();
            }
            m_editor = m_column.getCellEditorFactory().doCreateCellEditor(row, m_viewer.getTable());
            return m_editor;
        }

        @Override
        protected Object getValue(Object element) {
            String text = getCellText(element, m_column.getKey());
            if (m_editor instanceof ComboBoxCellEditor) {
                return Arrays.asList(((ComboBoxCellEditor)m_editor).getItems()).indexOf(text);
            }
            return text;
        }

        @Override
        protected void setValue(Object element, Object value) {
            String text = String.valueOf(value);
            if (value instanceof Integer) {
                String[] items = ((ComboBoxCellEditor)m_editor).getItems();
                int index = (Integer)value;
                text = index >= 0 && index < items.length ? items[index] : null;
            }
            if (text != null && !text.equals(getCellText(element, m_column.getKey()))) {
                m_controller.doSetCellValue(m_controller.getWidgetMemento().indexOf((Memento)element), m_index, text);
                changed();
            }
        }
    }

    /** A column: the memento key it shows, its choices, tooltip, value converter and editor factory. */
    public static class ColumnDescription {

        private final String m_key;
        private final TableColumn m_tableColumn;
        private String[] m_range = new String[0];
        private ValueConverter m_valueConverter;
        private AbstractTableRowCellEditorFactory m_cellEditorFactory;

        ColumnDescription(String key, TableColumn tableColumn) {
            m_key = key;
            m_tableColumn = tableColumn;
        }

        public String getKey() {
            return m_key;
        }

        public ValueConverter getValueConverter() {
            return m_valueConverter;
        }

        public void setValueConverter(ValueConverter valueConverter) {
            m_valueConverter = valueConverter;
        }

        public AbstractTableRowCellEditorFactory getCellEditorFactory() {
            return m_cellEditorFactory;
        }

        /** Sets the factory of the column's cell editors; null makes the column read-only. */
        public void setCellEditorFactory(AbstractTableRowCellEditorFactory cellEditorFactory) {
            m_cellEditorFactory = cellEditorFactory;
            if (cellEditorFactory != null) {
                cellEditorFactory.m_column = this;
            }
        }

        /** The values a combo box editor offers. */
        public String[] getRange() {
            return m_range;
        }

        public void setRange(String[] range) {
            m_range = range;
        }

        public void setToolTip(String toolTip) {
            m_tableColumn.setToolTipText(toolTip);
        }
    }
}
