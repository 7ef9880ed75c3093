package eb.tresos.memas.pushservice;

import static org.junit.jupiter.api.Assertions.*;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.guidedconfig.api.memento.Memento;
import dreisoft.tresos.lib2.api.log.APIOperationStatus;

import eb.tresos.memas.TestModels;
import eb.tresos.memas.datamodel.BlockConfiguration;
import eb.tresos.memas.datamodel.BlockDescriptor;
import eb.tresos.memas.datamodel.BlockType;
import eb.tresos.memas.datamodel.DataModelHelpers;
import eb.tresos.memas.memento.DataObjectMemento;
import eb.tresos.memas.memento.IMemAsMementoConstants;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MemAsPushTest {

    @Test
    void finishWritesTheRowsThatASecondPullReadsBack(@TempDir Path dir) throws Exception {
        DCtxt root = TestModels.load("model.xml");
        Memento memento = TestModels.pull(root, APIOperationStatus.getOkStatus()).getSourceMemento();
        // add a descriptor with its Fee block
        BlockConfiguration newBlock = configuration(memento, "FeeBlock_New");
        newBlock.setName("FeeBlock_New");
        newBlock.setBlockConfigurationId("new");
        newBlock.setBlockConfigurationType(BlockType.FEE_BLOCK);
        newBlock.setLocation("/ActiveEcuC/Fee");
        newBlock.setBlockConfigurationBlockNumber(16);
        newBlock.setBlockConfigurationBlockSize(6);
        newBlock.setBlockConfigurationNoOfWriteCycles(100000);
        newBlock.setDeviceIndexOrAddressAreaContext(root.getContext("/ActiveEcuC/Fls/FlsGeneral"));
        newBlock.setReferencedBlockDescriptor("NvMBlock_New");
        BlockDescriptor added = descriptor(memento, "NvMBlock_New");
        added.setName("NvMBlock_New");
        added.setBlockManagementType("native");
        added.setNvRamBlockIdentifier(4);
        added.setNvmNvBlockNum(1);
        added.setNvmBlockLength(4);
        added.setNvmBlockCRCType("CRC32");
        added.setNvmBlockPriority(0);
        added.setBlockBaseNumber(4);
        added.setRamBlockDataAddress("New_Ram");
        added.setRomBlockDataAddress("");
        added.setTargetBlockType(BlockType.FEE_BLOCK);
        added.setStartingMappedBlockConfiguration(newBlock);
        // delete the redundant descriptor with its blocks
        descriptor(memento, "NvMBlock_Red").getMemento().dispose();
        configuration(memento, "FeeBlock_Red").getMemento().dispose();
        configuration(memento, "FeeBlock_Red_Red").getMemento().dispose();
        // switch NvMBlock_ConfigId from FLASH to EEPROM: its block becomes an Ea block on a MemAcc area
        BlockDescriptor configId = descriptor(memento, "NvMBlock_ConfigId");
        configId.setTargetBlockType(BlockType.EA_BLOCK);
        BlockConfiguration switched = configId.getStartingMappedBlockConfiguration();
        switched.setName("EaBlock_ConfigId");
        switched.setBlockConfigurationType(BlockType.EA_BLOCK);
        switched.setLocation("/ActiveEcuC/Ea");
        switched.setDeviceIndexOrAddressAreaContext(root.getContext("/ActiveEcuC/MemAcc/MemAccAddressArea_1"));

        List<DCtxt> changedNodes = TestModels.push(root, memento).getChangedNodes();
        Path saved = dir.resolve("saved.xml");
        root.save(saved);
        APIOperationStatus status = APIOperationStatus.getOkStatus();
        Memento again = TestModels.pull(DCtxt.load(saved), status).getSourceMemento();

        assertTrue(status.isOk(), status.toString());
        assertFalse(changedNodes.isEmpty());
        assertEquals(rows(memento), rows(again));
        assertEquals(List.of("NvMBlock_ConfigId", "NvMBlock_Data", "NvMBlock_New"),
                DataModelHelpers.getAllBlockDescriptors(again).stream().map(BlockDescriptor::getName).toList());
        assertEquals(List.of("EaBlock_Data_0", "EaBlock_Data_1", "EaBlock_Data_2", "EaBlock_ConfigId", "FeeBlock_New"),
                DataModelHelpers.getAllBlockConfigurations(again).stream().map(BlockConfiguration::getName).toList());
    }

    @Test
    void entriesAreRenamedInPlaceMovedAndRemoved() throws Exception {
        DCtxt root = TestModels.load("model.xml");
        Memento memento = TestModels.pull(root, APIOperationStatus.getOkStatus()).getSourceMemento();
        DCtxt dataEntry = root.getContext("/ActiveEcuC/NvM/NvMBlock_Data");
        DCtxt feeRed = root.getContext("/ActiveEcuC/Fee/FeeBlock_Red");
        DCtxt feeRedRed = root.getContext("/ActiveEcuC/Fee/FeeBlock_Red_Red");
        descriptor(memento, "NvMBlock_Data").setName("NvMBlock_Renamed");
        configuration(memento, "FeeBlock_Red_Red").getMemento().dispose();
        // the redundant descriptor moves to Ea, its block keeps its name
        descriptor(memento, "NvMBlock_Red").setTargetBlockType(BlockType.EA_BLOCK);
        BlockConfiguration red = configuration(memento, "FeeBlock_Red");
        red.setBlockConfigurationType(BlockType.EA_BLOCK);
        red.setLocation("/ActiveEcuC/Ea");

        List<DCtxt> changedNodes = TestModels.push(root, memento).getChangedNodes();

        assertSame(dataEntry, root.getContext("/ActiveEcuC/NvM/NvMBlock_Renamed"));
        assertSame(dataEntry, descriptor(memento, "NvMBlock_Data").getModelObject(root));
        assertTrue(changedNodes.contains(dataEntry));
        for (DCtxt removed : List.of(feeRed, feeRedRed)) {
            assertFalse(removed.isExisting());
            assertTrue(changedNodes.contains(removed));
        }
        DCtxt eaRed = root.getContext("/ActiveEcuC/Ea/FeeBlock_Red");
        assertSame(eaRed, red.getModelObject(root));
        assertEquals(8, eaRed.var.getInt("EaBlockNumber"));
        DCtxt target = root.getContext("/ActiveEcuC/NvM/NvMBlock_Red").ctr.get("NvMTargetBlockReference");
        assertEquals("NvMEaRef", target.getName());
        assertSame(eaRed, target.ref.getRef("NvMNameOfEaBlock"));
        assertEquals(1, target.getParent().getChildren().size());
    }

    @Test
    void parametersDeviceReferencesAndImporterInfo() throws Exception {
        DCtxt root = TestModels.load("model.xml");
        Memento memento = TestModels.pull(root, APIOperationStatus.getOkStatus()).getSourceMemento();
        BlockDescriptor configId = descriptor(memento, "NvMBlock_ConfigId");
        configId.setSelectBlockForReadAll(false);
        configId.setSelectBlockForWriteAll(true);
        configId.setRamBlockDataAddress("");
        configId.setNvmBlockCRCType(null);
        descriptor(memento, "NvMBlock_Red").setNvmBlockCRCType("CRC8");
        BlockConfiguration data1 = configuration(memento, "EaBlock_Data_1");
        data1.setDeviceIndexOrAddressAreaContext(root.getContext("/ActiveEcuC/Eep/EepGeneral"));
        data1.setBlockConfigurationDeviceIndexImporterInfo(8);

        TestModels.push(root, memento);

        // optional parameters read as false or empty are disabled, keeping their value
        DCtxt configIdEntry = root.getContext("/ActiveEcuC/NvM/NvMBlock_ConfigId");
        assertFalse(configIdEntry.var.isEnabled("NvMSelectBlockForReadAll"));
        assertTrue(configIdEntry.var.getBool("NvMSelectBlockForReadAll"));
        assertTrue(configIdEntry.var.isEnabled("NvMSelectBlockForWriteAll"));
        assertFalse(configIdEntry.var.isEnabled("NvMRamBlockDataAddress"));
        assertNull(configIdEntry.any.get("NvMSelectBlockForFirstInitAll"));
        // the CRC type is enabled only with a CRC
        assertFalse(configIdEntry.var.getBool("NvMBlockUseCrc"));
        assertFalse(configIdEntry.var.isEnabled("NvMBlockCrcType"));
        DCtxt redEntry = root.getContext("/ActiveEcuC/NvM/NvMBlock_Red");
        assertTrue(redEntry.var.getBool("NvMBlockUseCrc"));
        assertTrue(redEntry.var.isEnabled("NvMBlockCrcType"));
        assertEquals("NVM_CRC8", redEntry.var.getString("NvMBlockCrcType"));
        // one device reference is enabled: the MemAcc area or the device index
        DCtxt data0Entry = root.getContext("/ActiveEcuC/Ea/EaBlock_Data_0");
        assertTrue(data0Entry.any.get("EaMemAccAddressArea").isExisting());
        assertFalse(data0Entry.any.get("EaDeviceIndex").isExisting());
        DCtxt data1Entry = root.getContext("/ActiveEcuC/Ea/EaBlock_Data_1");
        assertFalse(data1Entry.any.get("EaMemAccAddressArea").isExisting());
        assertSame(root.getContext("/ActiveEcuC/Eep/EepGeneral"), data1Entry.ref.getRef("EaDeviceIndex"));
        assertEquals(8, data1Entry.var.getImporterInfo("EaDeviceIndex"));
        // the block number edited by hand keeps its mark
        assertEquals(2, root.getContext("/ActiveEcuC/Fee/FeeBlock_ConfigId").var.getImporterInfo("FeeBlockNumber"));
    }

    private static BlockDescriptor descriptor(Memento memento, String name) {
        return (BlockDescriptor)((DataObjectMemento)DataModelHelpers.getOrCreateSubMemento(memento, name,
                IMemAsMementoConstants.MEMENTO_TABLE_NVM_BLOCK_DESCRIPTORS)).getDataObject();
    }

    private static BlockConfiguration configuration(Memento memento, String name) {
        return (BlockConfiguration)((DataObjectMemento)DataModelHelpers.getOrCreateSubMemento(memento, name,
                IMemAsMementoConstants.MEMENTO_BLOCK_CONFIGURATION_TABLE)).getDataObject();
    }

    /** The values of all rows that the model holds, sorted. */
    private static List<String> rows(Memento memento) {
        List<String> rows = new ArrayList<>();
        for (BlockDescriptor d : DataModelHelpers.getAllBlockDescriptors(memento)) {
            BlockConfiguration start = d.getStartingMappedBlockConfiguration();
            rows.add(Arrays.asList(d.getName(), d.getBlockManagementType(), d.getNvRamBlockIdentifier(), d.getNvmNvBlockNum(),
                    d.getNvmBlockLength(), d.getNvmBlockCRCType(), d.getNvmBlockPriority(), d.getBlockBaseNumber(),
                    d.getRamBlockDataAddress(), d.getRomBlockDataAddress(), d.getSelectBlockForReadAll(),
                    d.getSelectBlockForWriteAll(), d.getTargetBlockType(), start == null ? null : start.getName()).toString());
        }
        for (BlockConfiguration c : DataModelHelpers.getAllBlockConfigurations(memento)) {
            rows.add(Arrays.asList(c.getName(), c.getBlockConfigurationType(), c.getLocation(),
                    c.getBlockConfigurationBlockNumber(), c.getBlockConfigurationBlockSize(),
                    c.getBlockConfigurationImmediateData(), c.getBlockConfigurationNoOfWriteCycles(),
                    c.getDeviceIndexOrAddressAreaPath(), c.getReferencedBlockDescriptor(),
                    c.isBlockNumberManuallyEdited()).toString());
        }
        rows.sort(null);
        return rows;
    }
}
