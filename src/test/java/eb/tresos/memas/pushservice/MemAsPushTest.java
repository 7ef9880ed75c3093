/*
 * Edits block descriptors and configurations in the memento tree, runs the backend and checks the
 * ECU model nodes it leaves behind. One test covers renaming, removal and moving a block from Fee
 * to Ea. The other covers optional parameters, the CRC type, device references and importer info.
 * Each test first changes data objects reached through the two helpers at the end, then calls
 * doRun. Only after that does it compare the model, and the list from getChangedDCtxts, with what
 * is expected.
 */
package eb.tresos.memas.pushservice;

import static org.junit.jupiter.api.Assertions.*;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.guidedconfig.api.memento.Memento;

import eb.tresos.memas.TestWizard;
import eb.tresos.memas.datamodel.BlockConfiguration;
import eb.tresos.memas.datamodel.BlockDescriptor;
import eb.tresos.memas.datamodel.BlockType;
import eb.tresos.memas.datamodel.DataModelHelpers;
import eb.tresos.memas.memento.DataObjectMemento;
import eb.tresos.memas.memento.IMemAsMementoConstants;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MemAsPushTest {

    private TestWizard w;
    private DCtxt root;
    private Memento memento;

    /**
     * A fresh wizard is loaded before every test, so one test's edits and pushed changes never
     * reach the other.
     */
    @BeforeEach
    void open() throws Exception {
        w = new TestWizard("model.xml");
        root = w.root;
        memento = w.backend.getMemento();
    }

    /**
     * Closing the wizard after every test releases what it opened, even when an assertion failed.
     */
    @AfterEach
    void close() {
        w.close();
    }

    @Test
    void entriesAreRenamedInPlaceMovedAndRemoved() {
        // The nodes are fetched before the run so that assertSame can prove the run renamed the
        // entry in place and did not build a new one.
        DCtxt dataEntry = root.getContext("/ActiveEcuC/NvM/NvMBlock_Data");
        DCtxt feeRed = root.getContext("/ActiveEcuC/Fee/FeeBlock_Red");
        DCtxt feeRedRed = root.getContext("/ActiveEcuC/Fee/FeeBlock_Red_Red");
        descriptor(memento, "NvMBlock_Data").setName("NvMBlock_Renamed");
        // Disposing the configuration's memento is what asks the run to delete that Fee block.
        configuration(memento, "FeeBlock_Red_Red").getMemento().dispose();
        // the redundant descriptor moves to Ea, its block keeps its name
        descriptor(memento, "NvMBlock_Red").setTargetBlockType(BlockType.EA_BLOCK);
        BlockConfiguration red = configuration(memento, "FeeBlock_Red");
        red.setBlockConfigurationType(BlockType.EA_BLOCK);
        red.setLocation("/ActiveEcuC/Ea");

        // doRun writes the memento data into the model, and the nodes it touched are read back
        // from the backend.
        w.backend.doRun();
        List<DCtxt> changedNodes = w.backend.getChangedDCtxts();

        assertSame(dataEntry, root.getContext("/ActiveEcuC/NvM/NvMBlock_Renamed"));
        // The descriptor is still found under its old name, yet it resolves to the renamed node.
        assertSame(dataEntry, descriptor(memento, "NvMBlock_Data").getModelObject(root));
        assertTrue(changedNodes.contains(dataEntry));
        for (DCtxt removed : List.of(feeRed, feeRedRed)) {
            // Removed nodes are detached from their parent, so they no longer exist, but they must
            // still be listed as changed.
            assertFalse(removed.isExisting());
            assertTrue(changedNodes.contains(removed));
        }
        DCtxt eaRed = root.getContext("/ActiveEcuC/Ea/FeeBlock_Red");
        assertSame(eaRed, red.getModelObject(root));
        // The moved block is expected to carry block number 8 in Ea.
        assertEquals(8, eaRed.var.getInt("EaBlockNumber"));
        // The NvM target reference choice must now hold the Ea variant, pointing at the new Ea
        // block.
        DCtxt target = root.getContext("/ActiveEcuC/NvM/NvMBlock_Red").ctr.get("NvMTargetBlockReference");
        assertEquals("NvMEaRef", target.getName());
        assertSame(eaRed, target.ref.getRef("NvMNameOfEaBlock"));
    }

    @Test
    void parametersDeviceReferencesAndImporterInfo() {
        BlockDescriptor configId = descriptor(memento, "NvMBlock_ConfigId");
        // Read-all goes from true to false here, and write-all is set to true.
        configId.setSelectBlockForReadAll(false);
        configId.setSelectBlockForWriteAll(true);
        configId.setRamBlockDataAddress("");
        configId.setNvmBlockCRCType(null);
        // Giving the redundant descriptor a CRC type is what must switch NvMBlockUseCrc on for it.
        descriptor(memento, "NvMBlock_Red").setNvmBlockCRCType("CRC8");
        BlockConfiguration data1 = configuration(memento, "EaBlock_Data_1");
        data1.setDeviceIndexOrAddressAreaContext(root.getContext("/ActiveEcuC/Eep/EepGeneral"));
        // Importer info 8 on the device index is expected to be copied onto the reference node.
        data1.setBlockConfigurationDeviceIndexImporterInfo(8);

        w.backend.doRun();

        // optional parameters read as false or empty are disabled, keeping their value
        DCtxt configIdEntry = root.getContext("/ActiveEcuC/NvM/NvMBlock_ConfigId");
        assertFalse(configIdEntry.var.isEnabled("NvMSelectBlockForReadAll"));
        assertTrue(configIdEntry.var.getBool("NvMSelectBlockForReadAll"));
        assertTrue(configIdEntry.var.isEnabled("NvMSelectBlockForWriteAll"));
        assertFalse(configIdEntry.var.isEnabled("NvMRamBlockDataAddress"));
        // A parameter the descriptor never set must not be created by the run.
        assertNull(configIdEntry.any.get("NvMSelectBlockForFirstInitAll"));
        // the CRC type is enabled only with a CRC
        assertFalse(configIdEntry.var.getBool("NvMBlockUseCrc"));
        assertFalse(configIdEntry.var.isEnabled("NvMBlockCrcType"));
        DCtxt redEntry = root.getContext("/ActiveEcuC/NvM/NvMBlock_Red");
        assertTrue(redEntry.var.getBool("NvMBlockUseCrc"));
        assertTrue(redEntry.var.isEnabled("NvMBlockCrcType"));
        // The descriptor's "CRC8" is written with the NVM_ prefix.
        assertEquals("NVM_CRC8", redEntry.var.getString("NvMBlockCrcType"));
        // one device reference is enabled: the MemAcc area or the device index
        DCtxt data0Entry = root.getContext("/ActiveEcuC/Ea/EaBlock_Data_0");
        assertTrue(data0Entry.any.get("EaMemAccAddressArea").isExisting());
        // any.get must return a node here, or the call would fail, so the unused reference stays
        // in the model as a disabled child.
        assertFalse(data0Entry.any.get("EaDeviceIndex").isExisting());
        DCtxt data1Entry = root.getContext("/ActiveEcuC/Ea/EaBlock_Data_1");
        assertFalse(data1Entry.any.get("EaMemAccAddressArea").isExisting());
        assertSame(root.getContext("/ActiveEcuC/Eep/EepGeneral"), data1Entry.ref.getRef("EaDeviceIndex"));
        assertEquals(8, data1Entry.var.getImporterInfo("EaDeviceIndex"));
        // the block number edited by hand keeps its mark
        assertEquals(2, root.getContext("/ActiveEcuC/Fee/FeeBlock_ConfigId").var.getImporterInfo("FeeBlockNumber"));
    }

    /**
     * Casts the data object of the descriptor table's sub-memento kept under that name.
     */
    private static BlockDescriptor descriptor(Memento memento, String name) {
        return (BlockDescriptor)((DataObjectMemento)DataModelHelpers.getOrCreateSubMemento(memento, name,
                IMemAsMementoConstants.MEMENTO_TABLE_NVM_BLOCK_DESCRIPTORS)).getDataObject();
    }

    /**
     * Does the same for the block configuration table.
     */
    private static BlockConfiguration configuration(Memento memento, String name) {
        return (BlockConfiguration)((DataObjectMemento)DataModelHelpers.getOrCreateSubMemento(memento, name,
                IMemAsMementoConstants.MEMENTO_BLOCK_CONFIGURATION_TABLE)).getDataObject();
    }
}
