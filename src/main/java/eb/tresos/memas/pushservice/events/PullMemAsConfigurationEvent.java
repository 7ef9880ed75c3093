package eb.tresos.memas.pushservice.events;

import eb.tresos.memas.pushservice.dataprovider.AbstractMemAsDataProvider;

/**
 * Asks the handler of the event's conditions for the data provider that reads the configuration.
 */
public class PullMemAsConfigurationEvent extends AbstractMemAsConfigurationEvent {

    private AbstractMemAsDataProvider m_memoryModuleDataProvider;

    public AbstractMemAsDataProvider getMemoryModuleDataProvider() {
        return m_memoryModuleDataProvider;
    }

    public void setMemoryModuleDataProvider(AbstractMemAsDataProvider memoryModuleDataProvider) {
        m_memoryModuleDataProvider = memoryModuleDataProvider;
    }
}
