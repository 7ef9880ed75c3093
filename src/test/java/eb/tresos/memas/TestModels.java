/*
 * Loads test models by file name from src/test/resources, relative to the working directory of the
 * test run.
 */
package eb.tresos.memas;

import dreisoft.tresos.datamodel2.api.model.DCtxt;

import java.nio.file.Paths;

/**
 * Loads the test model files.
 */
public final class TestModels {

    private TestModels() {
    }

    public static DCtxt load(String name) throws Exception {
        return DCtxt.load(Paths.get("src/test/resources").resolve(name));
    }
}
