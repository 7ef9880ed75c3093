// Stand-in for the host tool's API (the host is not part of this project): access to the AUTOSAR
// system model of the project an ECU configuration belongs to.
package dreisoft.tresos.tresosdb.api.model;

import dreisoft.tresos.datamodel2.api.model.DCtxt;

import java.nio.file.Path;

public final class DataModelAccess {

    private DataModelAccess() {
    }

    /**
     * Reads the system model from the model file that the node was loaded from (its
     * {@code <system>} elements, see {@link SystemModelParser}).
     *
     * @param type the type of the root, {@code IAUTOSAR}
     * @param dCtxt a node of the ECU configuration
     * @return the root, or null when the node has no model file, the file holds no system or the
     *         root is not of the type
     */
    public static <T> T getRootFromAutosarModel(Class<T> type, DCtxt dCtxt) {
        final Path file = dCtxt.getModelFile();
        final Object root = file == null ? null : SystemModelParser.parse(file);
        return type.isInstance(root) ? type.cast(root) : null;
    }
}
