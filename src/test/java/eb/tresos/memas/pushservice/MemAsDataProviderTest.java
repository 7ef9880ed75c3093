/*
 * Loads a test model through TestWizard and checks how the block descriptors and configurations
 * read from the backend's memento tree reflect that model: optional parameters, the CRC type, the
 * chosen device reference and the manual-edit mark. A second model, with one descriptor name given
 * twice, must give a failing status. Each test opens its own wizard in try-with-resources, so the
 * wizard is closed even when an assertion fails.
 */
package eb.tresos.memas.pushservice;

import static org.junit.jupiter.api.Assertions.*;

import eb.tresos.memas.TestWizard;
import eb.tresos.memas.datamodel.BlockConfiguration;
import eb.tresos.memas.datamodel.BlockDescriptor;
import eb.tresos.memas.datamodel.DataModelHelpers;

import java.util.List;

import org.junit.jupiter.api.Test;

class MemAsDataProviderTest {

    @Test
    void pullRulesForOptionalParametersDevicesAndManualEdits() throws Exception {
        try (TestWizard wizard = new TestWizard("model.xml")) {
            // Both lists are used by position, so the assertions depend on the order of the blocks
            // in model.xml.
            List<BlockDescriptor> descriptors = DataModelHelpers.getAllBlockDescriptors(wizard.backend.getMemento());
            List<BlockConfiguration> configurations = DataModelHelpers.getAllBlockConfigurations(wizard.backend.getMemento());
            // disabled optional parameters read as false and empty, whatever their value
            assertFalse(descriptors.get(0).getSelectBlockForWriteAll());
            assertTrue(descriptors.get(0).getSelectBlockForReadAll());
            assertEquals("", descriptors.get(0).getRomBlockDataAddress());
            // a CRC type without NvMBlockUseCrc reads as no CRC
            assertNull(descriptors.get(1).getNvmBlockCRCType());
            // a MemAcc address area wins over the device index
            assertEquals("/ActiveEcuC/MemAcc/MemAccAddressArea_0", configurations.get(0).getDeviceIndexOrAddressAreaPath());
            // Configuration 3 names the Fls general container instead of a MemAcc area.
            assertEquals("/ActiveEcuC/Fls/FlsGeneral", configurations.get(3).getDeviceIndexOrAddressAreaPath());
            // importer info bit 2 marks a manually edited block number
            assertTrue(configurations.get(3).isBlockNumberManuallyEdited());
            assertFalse(configurations.get(4).isBlockNumberManuallyEdited());
        }
    }

    @Test
    void repeatedDescriptorNameIsReported() throws Exception {
        try (TestWizard wizard = new TestWizard("repeated-name.xml")) {
            assertFalse(wizard.status.isOk());
            // The status text must name the repeated descriptor; it is also passed as the failure
            // message, so a failing run shows it.
            assertTrue(wizard.status.toString().contains("NvMBlock_A"), wizard.status.toString());
            // Only one descriptor is kept for the repeated name.
            assertEquals(1, DataModelHelpers.getAllBlockDescriptors(wizard.backend.getMemento()).size());
        }
    }
}
