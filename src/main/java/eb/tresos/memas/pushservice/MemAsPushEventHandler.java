package eb.tresos.memas.pushservice;

import dreisoft.tresos.guidedconfig.api.pushservice.AbstractPushEvent;
import dreisoft.tresos.guidedconfig.api.pushservice.IPushEventHandler;

import eb.tresos.memas.pushservice.dataprovider.asr40.MemAsDataProvider;
import eb.tresos.memas.pushservice.dataprovider.asr40.MemAsDataPusher;
import eb.tresos.memas.pushservice.events.PullMemAsConfigurationEvent;
import eb.tresos.memas.pushservice.events.PushMemAsConfigurationEvent;

import java.util.Map;

/**
 * Handles the MemAs events of AUTOSAR 4.0 models: a pull gets the asr40 data provider, a push is
 * written into the model by the asr40 data pusher.
 */
public class MemAsPushEventHandler implements IPushEventHandler {

    @Override
    public Map<String, String> getConditions() {
        return Map.of("memas.asrversion", "asr40");
    }

    @Override
    public void handleEvent(AbstractPushEvent event) {
        if (event instanceof PullMemAsConfigurationEvent) {
            PullMemAsConfigurationEvent pullEvent = (PullMemAsConfigurationEvent)event;
            pullEvent.setMemoryModuleDataProvider(new MemAsDataProvider(pullEvent));
        } else if (event instanceof PushMemAsConfigurationEvent) {
            new MemAsDataPusher((PushMemAsConfigurationEvent)event).pushMemoryModuleConfiguration();
        }
    }
}
