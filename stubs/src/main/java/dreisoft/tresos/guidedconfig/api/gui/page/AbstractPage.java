// Stand-in for the host tool's API (the host is not part of this project): a wizard page in its
// own shell, built from a page layout file of the plug-in. Its widgets (tables and texts, with
// labels) come in the layout's order, followed by the list of validation results and a Finish
// button.
//
// Layout file (XML, a classpath resource of the plug-in):
//   <page title="...">
//     <table id="..." memento="table memento name" label="..." rowActions="add,duplicate">
//       <column key="memento key" header="..." range="a,b,c" editor="text|combo"/> ...
//     </table>
//     <text id="..." label="..."/>
//   </page>
// rowActions gives the row tool items a table offers (none without it); range gives a column's
// combo box choices; editor gives it a text or combo box editor (the plug-in may set another),
// without one the column is read-only.
package dreisoft.tresos.guidedconfig.api.gui.page;

import dreisoft.tresos.guidedconfig.api.backend.AbstractDCtxtBackend;
import dreisoft.tresos.guidedconfig.api.backend.ValidationResult;
import dreisoft.tresos.guidedconfig.api.gui.form.AbstractTableRowCellEditorFactory;
import dreisoft.tresos.guidedconfig.api.gui.form.ComboBoxCellEditorFactory;
import dreisoft.tresos.guidedconfig.api.gui.form.ISWTWidget;
import dreisoft.tresos.guidedconfig.api.gui.form.SWTTable;
import dreisoft.tresos.guidedconfig.api.gui.form.SWTTableController;
import dreisoft.tresos.guidedconfig.api.gui.form.SWTText;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AbstractPage {

    private final AbstractDCtxtBackend m_backend;
    private final Shell m_shell;
    private final Map<String, ISWTWidget> m_widgets = new LinkedHashMap<>();
    private final Map<String, Image> m_images = new HashMap<>();
    private final org.eclipse.swt.widgets.List m_results;
    private final Label m_message;
    private Runnable m_finishAction;

    /**
     * Builds the page's widgets in a new, not yet open shell. Each table gets a default
     * controller, registered with the backend's widget factory.
     *
     * @param layoutPath the classpath resource of the page layout, found by the backend's class
     *            loader
     */
    public AbstractPage(AbstractDCtxtBackend backend, String layoutPath) {
        m_backend = backend;
        Element layout = readLayout(layoutPath);
        m_shell = new Shell(Display.getDefault());
        m_shell.setText(layout.getAttribute("title"));
        m_shell.setLayout(new GridLayout(2, false));
        m_shell.addDisposeListener(e -> m_images.values().forEach(Image::dispose));
        m_message = new Label(m_shell, SWT.NONE);
        m_message.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        for (Node node = layout.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                Element element = (Element)node;
                Label label = new Label(m_shell, SWT.NONE);
                label.setText(element.getAttribute("label"));
                m_widgets.put(element.getAttribute("id"),
                        "table".equals(element.getTagName()) ? createTable(element, label) : createText());
            }
        }
        new Label(m_shell, SWT.NONE).setText("Validation results:");
        m_results = new org.eclipse.swt.widgets.List(m_shell, SWT.BORDER | SWT.V_SCROLL);
        GridData resultsData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        resultsData.heightHint = 80;
        m_results.setLayoutData(resultsData);
        Button finish = new Button(m_shell, SWT.PUSH);
        finish.setText("Finish");
        finish.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 2, 1));
        finish.addListener(SWT.Selection, e -> finish());
        m_shell.setSize(1300, 850);
    }

    private SWTTable createTable(Element element, Label label) {
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        SWTTable table = new SWTTable(this, m_shell, List.of(element.getAttribute("rowActions").split(",")));
        NodeList columns = element.getElementsByTagName("column");
        for (int i = 0; i < columns.getLength(); i++) {
            Element column = (Element)columns.item(i);
            SWTTable.ColumnDescription description = table.addColumn(column.getAttribute("key"), column.getAttribute("header"));
            if (column.hasAttribute("range")) {
                description.setRange(column.getAttribute("range").split(","));
            }
            if ("text".equals(column.getAttribute("editor"))) {
                description.setCellEditorFactory(new AbstractTableRowCellEditorFactory() {
                });
            } else if ("combo".equals(column.getAttribute("editor"))) {
                description.setCellEditorFactory(new ComboBoxCellEditorFactory());
            }
        }
        m_backend.getWidgetFactory().registerWidgetController(new SWTTableController(table, "/" + element.getAttribute("memento")));
        return table;
    }

    private SWTText createText() {
        SWTText text = new SWTText(this, m_shell);
        GridData textData = new GridData();
        textData.widthHint = 120;
        text.getControl().setLayoutData(textData);
        return text;
    }

    private Element readLayout(String layoutPath) {
        try (InputStream in = openResource(layoutPath)) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot read page layout " + layoutPath, e);
        }
    }

    private InputStream openResource(String path) {
        InputStream in = m_backend.getClass().getClassLoader().getResourceAsStream(path);
        if (in == null) {
            throw new IllegalArgumentException("no resource " + path);
        }
        return in;
    }

    public AbstractDCtxtBackend getBackend() {
        return m_backend;
    }

    /** The widget of that id in the layout, or null. */
    public ISWTWidget getWidget(String id) {
        return m_widgets.get(id);
    }

    /** The plug-in's image resource at path; it lives as long as the page. */
    public Image getImage(String path) {
        return m_images.computeIfAbsent(path, p -> {
            try (InputStream in = openResource(p)) {
                return new Image(m_shell.getDisplay(), in);
            } catch (IOException e) {
                throw new IllegalArgumentException("cannot read image " + p, e);
            }
        });
    }

    /** Refreshes the tables from the memento tree. */
    public void update() {
        if (!m_shell.isDisposed()) {
            for (ISWTWidget widget : m_widgets.values()) {
                if (widget instanceof SWTTable) {
                    ((SWTTable)widget).update();
                }
            }
        }
    }

    /** Replaces the shown validation results. */
    public void showValidationResults(List<ValidationResult> results) {
        if (!m_shell.isDisposed()) {
            m_results.removeAll();
            for (ValidationResult result : results) {
                m_results.add(result.toString());
            }
        }
    }

    /** Shows a message to the user at the top of the page. */
    public void setMessage(String message) {
        m_message.setText(message);
    }

    public String getMessage() {
        return m_message.getText();
    }

    /** Sets what the Finish button does before the page closes. */
    public void setFinishAction(Runnable finishAction) {
        m_finishAction = finishAction;
    }

    /** Runs the finish action, as the Finish button does, and closes the page. */
    public void finish() {
        if (m_finishAction != null) {
            m_finishAction.run();
        }
        close();
    }

    /** Shows the shell and returns. */
    public void open() {
        m_shell.open();
    }

    /** Shows the shell and handles its events until it is closed. */
    public void runEventLoop() {
        open();
        Display display = m_shell.getDisplay();
        while (!m_shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    public void close() {
        m_shell.dispose();
    }
}
