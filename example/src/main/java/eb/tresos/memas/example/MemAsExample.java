package eb.tresos.memas.example;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.guidedconfig.api.context.ECUConfigContext;
import dreisoft.tresos.guidedconfig.api.gui.page.AbstractPage;
import dreisoft.tresos.lib2.api.log.APIOperationStatus;

import eb.tresos.memas.backend.MemAsBackend;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Does the host tool's part for the MemAs wizard: loads the ECU model file, opens the wizard on it
 * and, on Finish, validates, writes the configuration and saves the model.
 * Arguments: the model file, and optionally the file to save to (default: the model file).
 * A model whose opening checks fail opens no wizard: their messages are printed and the exit
 * status is 1.
 */
public final class MemAsExample {

    private MemAsExample() {
    }

    public static void main(String[] args) throws IOException {
        Path modelFile = Paths.get(args.length > 0 ? args[0] : "example/memas-model.xml");
        Path savedFile = args.length > 1 ? Paths.get(args[1]) : modelFile;
        ECUConfigContext ecuConfigContext = new ECUConfigContext(DCtxt.load(modelFile));
        MemAsBackend backend = new MemAsBackend();
        backend.getContexts().put("ECUConfigContext", ecuConfigContext);
        APIOperationStatus status = backend.doIsAvailable();
        if (!status.isOk()) {
            System.out.println("The MemAs wizard is not available:");
            status.getChildren().forEach(child -> System.out.println("  " + child));
            System.exit(1);
        }
        System.out.println("doIsAvailable: " + status);

        AbstractPage page = new AbstractPage(backend, "pages/MemoryConfigurationPage.xml");
        backend.doShowPage(page);
        page.setFinishAction(() -> {
            System.out.println("doValidate: " + backend.doValidate());
            System.out.println("doRun: " + backend.doRun());
            try {
                ecuConfigContext.getDCtxt().save(savedFile);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.out.println("saved: " + savedFile);
        });
        page.runEventLoop();
    }
}
