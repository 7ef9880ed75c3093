/*
 * Carries what both MemAs events share: the wizard's source memento, a single NvM module context,
 * and lists of Ea, Fee, Eep, Fls and MemAcc module contexts. The subclasses add only their own
 * result, a data provider for a pull or the changed nodes for a push. MemAsDataPusher reads the
 * source memento and the NvM, Ea and Fee destinations when it pushes, so these must be set before
 * the event reaches the handler.
 */
package eb.tresos.memas.pushservice.events;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.guidedconfig.api.memento.Memento;
import dreisoft.tresos.guidedconfig.api.pushservice.AbstractPushEvent;

import java.util.List;

/**
 * Event between the wizard's memento (source) and the memory stack module configurations
 * (destinations).
 */
public abstract class AbstractMemAsConfigurationEvent extends AbstractPushEvent {

    private Memento m_sourceMemento;
    /**
     * When null, MemAsDataPusher writes no block descriptors but still writes the block
     * configurations.
     */
    private DCtxt m_destinationNvmContext;
    /**
     * MemAsDataPusher treats null as no Ea modules and gives a block configuration the module
     * whose AS path equals the configuration's location.
     */
    private List<DCtxt> m_destinationEaContext;
    /**
     * Null is read as no Fee modules, with the same location match as the Ea list.
     */
    private List<DCtxt> m_destinationFeeContext;
    private List<DCtxt> m_destinationEepContexts;
    private List<DCtxt> m_destinationFlsContexts;
    private List<DCtxt> m_destinationMemAccContexts;

    public Memento getSourceMemento() {
        return m_sourceMemento;
    }

    public void setSourceMemento(Memento sourceMemento) {
        m_sourceMemento = sourceMemento;
    }

    public DCtxt getDestinationNvmContext() {
        return m_destinationNvmContext;
    }

    public void setDestinationNvmContext(DCtxt destinationNvmContext) {
        m_destinationNvmContext = destinationNvmContext;
    }

    public List<DCtxt> getDestinationEaContext() {
        return m_destinationEaContext;
    }

    public void setDestinationEaContext(List<DCtxt> destinationEaContext) {
        m_destinationEaContext = destinationEaContext;
    }

    public List<DCtxt> getDestinationFeeContext() {
        return m_destinationFeeContext;
    }

    public void setDestinationFeeContext(List<DCtxt> destinationFeeContext) {
        m_destinationFeeContext = destinationFeeContext;
    }

    public List<DCtxt> getDestinationEepContexts() {
        return m_destinationEepContexts;
    }

    public void setDestinationEepContexts(List<DCtxt> destinationEepContexts) {
        m_destinationEepContexts = destinationEepContexts;
    }

    public List<DCtxt> getDestinationFlsContexts() {
        return m_destinationFlsContexts;
    }

    public void setDestinationFlsContexts(List<DCtxt> destinationFlsContexts) {
        m_destinationFlsContexts = destinationFlsContexts;
    }

    public List<DCtxt> getDestinationMemAccContexts() {
        return m_destinationMemAccContexts;
    }

    public void setDestinationMemAccContexts(List<DCtxt> destinationMemAccContexts) {
        m_destinationMemAccContexts = destinationMemAccContexts;
    }
}
