package eb.tresos.memas;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.guidedconfig.api.context.ECUConfigContext;
import dreisoft.tresos.guidedconfig.api.memento.Memento;
import dreisoft.tresos.guidedconfig.api.pushservice.PushService;
import dreisoft.tresos.launcher2.api.module.ModuleDescription;
import dreisoft.tresos.lib2.api.log.APIOperationStatus;

import eb.tresos.memas.memento.MemAsMementoFactory;
import eb.tresos.memas.pushservice.events.PullMemAsConfigurationEvent;
import eb.tresos.memas.pushservice.events.PushMemAsConfigurationEvent;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the test model files and pulls them the way the wizard backend does.
 */
public final class TestModels {

    private TestModels() {
    }

    public static Path file(String name) {
        return Paths.get("src/test/resources").resolve(name);
    }

    public static DCtxt load(String name) throws Exception {
        return DCtxt.load(file(name));
    }

    /** The module configurations of a module type in the model. */
    public static List<DCtxt> modules(DCtxt root, String type) {
        List<DCtxt> modules = new ArrayList<>();
        for (ModuleDescription description : new ECUConfigContext(root).getModuleDescriptions(type)) {
            modules.addAll(root.getFromSchema(description.getSchemaPaths().get(0)));
        }
        return modules;
    }

    /** Sends a pull event for the model through the PushService and pulls with its provider. */
    public static PullMemAsConfigurationEvent pull(DCtxt root, APIOperationStatus status) {
        PullMemAsConfigurationEvent event = new PullMemAsConfigurationEvent();
        event.addCondition("memas.asrversion", "asr40");
        event.setSourceMemento(MemAsMementoFactory.INSTANCE.getMemento(null, "root"));
        event.setDestinationNvmContext(modules(root, "NvM").get(0));
        event.setDestinationEaContext(modules(root, "Ea"));
        event.setDestinationFeeContext(modules(root, "Fee"));
        event.setDestinationEepContexts(modules(root, "Eep"));
        event.setDestinationFlsContexts(modules(root, "Fls"));
        event.setDestinationMemAccContexts(modules(root, "MemAcc"));
        PushService.getInstance().callSync(event, false);
        event.getMemoryModuleDataProvider().pullMemoryModuleConfiguration(status);
        return event;
    }

    /**
     * Sends a push event of memento into the model through the PushService, with the destinations
     * the wizard backend sets on Finish.
     */
    public static PushMemAsConfigurationEvent push(DCtxt root, Memento memento) {
        PushMemAsConfigurationEvent event = new PushMemAsConfigurationEvent();
        event.addCondition("memas.asrversion", "asr40");
        event.setSourceMemento(memento);
        event.setDestinationNvmContext(modules(root, "NvM").get(0));
        List<DCtxt> ea = modules(root, "Ea");
        modules(root, "Eep").forEach(module -> ea.addAll(module.getChildren()));
        List<DCtxt> fee = modules(root, "Fee");
        fee.addAll(modules(root, "FaFee"));
        modules(root, "Fls").forEach(module -> fee.addAll(module.getChildren()));
        event.setDestinationEaContext(ea);
        event.setDestinationFeeContext(fee);
        event.setDestinationEepContexts(modules(root, "Eep"));
        event.setDestinationFlsContexts(modules(root, "Fls"));
        event.setChangedNodes(new ArrayList<>());
        PushService.getInstance().callSync(event, false);
        return event;
    }

    public static Memento pull(String name) throws Exception {
        return pull(load(name), APIOperationStatus.getOkStatus()).getSourceMemento();
    }
}
