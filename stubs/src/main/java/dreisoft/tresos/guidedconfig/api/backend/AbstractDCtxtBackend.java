// Stand-in for the host tool's API (the host is not part of this project): the base of a wizard
// backend. It holds the contexts, the memento tree with its operation handler, the widget factory
// and the page shown last, and records the model nodes a run changed.
package dreisoft.tresos.guidedconfig.api.backend;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.guidedconfig.api.gui.databinding.MementoOperationHandler;
import dreisoft.tresos.guidedconfig.api.gui.form.SWTWidgetFactory;
import dreisoft.tresos.guidedconfig.api.gui.page.AbstractPage;
import dreisoft.tresos.guidedconfig.api.memento.AbstractMementoFactory;
import dreisoft.tresos.guidedconfig.api.memento.Memento;
import dreisoft.tresos.lib2.api.log.APIOperationStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractDCtxtBackend {

    private final Map<String, Object> m_contexts = new HashMap<>();
    private final SWTWidgetFactory m_widgetFactory = new SWTWidgetFactory();
    private final List<DCtxt> m_changedDCtxts = new ArrayList<>();
    private Memento m_memento;
    private MementoOperationHandler m_operationHandler;
    private AbstractPage m_page;

    /** Checks whether the wizard can be opened and loads its data. */
    public abstract APIOperationStatus doIsAvailable();

    public abstract void doShowPage(AbstractPage page);

    public abstract List<ValidationResult> doValidate();

    /** Carries out the wizard (Finish). */
    public abstract List<APIOperationStatus> doRun();

    /** The factory that makes the mementos of this backend's tree. */
    public abstract AbstractMementoFactory doGetMementoFactory();

    /** Called when data was changed outside the wizard; the base has nothing to do. */
    public void doHandleUpdatedData(List<String> affectedPaths) {
    }

    /** The contexts by name, for example "ECUConfigContext"; whoever opens the wizard fills them in. */
    public Map<String, Object> getContexts() {
        return m_contexts;
    }

    /** The root of the memento tree, made on first use. */
    public Memento getMemento() {
        if (m_memento == null) {
            m_memento = doGetMementoFactory().getMemento(null, "root");
        }
        return m_memento;
    }

    /** The one operation handler of this backend, working on the root memento. */
    public MementoOperationHandler getMementoOperationHandler() {
        if (m_operationHandler == null) {
            m_operationHandler = new MementoOperationHandler(getMemento());
        }
        return m_operationHandler;
    }

    public SWTWidgetFactory getWidgetFactory() {
        return m_widgetFactory;
    }

    /** Refreshes the page shown last, if any. */
    public void updateView() {
        if (m_page != null) {
            m_page.update();
        }
    }

    /** Remembers page as the page shown and refreshes it. */
    public void updateView(AbstractPage page) {
        m_page = page;
        updateView();
    }

    /** Refreshes the page shown last; the whole page is refreshed whatever paths changed. */
    public void updateView(List<String> changedMementoPaths) {
        updateView();
    }

    /** Runs doValidate, shows the results on the page shown last and returns them. */
    public List<ValidationResult> validate() {
        List<ValidationResult> results = doValidate();
        if (m_page != null) {
            m_page.showValidationResults(results);
        }
        return results;
    }

    /** Records model nodes changed by the wizard. */
    public void addChangedDCtxt(List<DCtxt> changedDCtxts) {
        m_changedDCtxts.addAll(changedDCtxts);
    }

    public List<DCtxt> getChangedDCtxts() {
        return m_changedDCtxts;
    }
}
