package eb.tresos.memas.pushservice.events;

import dreisoft.tresos.datamodel2.api.model.DCtxt;

import java.util.List;

/**
 * Asks the handler of the event's conditions to write the memento into the destinations; the
 * handler adds every node it writes to the changed nodes.
 */
public class PushMemAsConfigurationEvent extends AbstractMemAsConfigurationEvent {

    private List<DCtxt> m_changedNodes;

    public List<DCtxt> getChangedNodes() {
        return m_changedNodes;
    }

    public void setChangedNodes(List<DCtxt> changedNodes) {
        m_changedNodes = changedNodes;
    }
}
