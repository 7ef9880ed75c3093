package eb.tresos.memas.pushservice;

import static org.junit.jupiter.api.Assertions.*;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.lib2.api.log.APIOperationStatus;

import eb.tresos.memas.TestModels;
import eb.tresos.memas.datamodel.BlockConfiguration;
import eb.tresos.memas.datamodel.BlockDescriptor;
import eb.tresos.memas.datamodel.BlockType;
import eb.tresos.memas.datamodel.DataModelHelpers;
import eb.tresos.memas.pushservice.dataprovider.AbstractMemAsDataProvider;
import eb.tresos.memas.pushservice.events.PullMemAsConfigurationEvent;

import java.util.List;

import org.junit.jupiter.api.Test;

class MemAsDataProviderTest {

    @Test
    void pullFillsBothTablesAndBindsDescriptorsToTheirBlocks() throws Exception {
        APIOperationStatus status = APIOperationStatus.getOkStatus();
        PullMemAsConfigurationEvent event = TestModels.pull(TestModels.load("model.xml"), status);
        AbstractMemAsDataProvider provider = event.getMemoryModuleDataProvider();
        List<BlockDescriptor> descriptors = DataModelHelpers.getAllBlockDescriptors(event.getSourceMemento());
        List<BlockConfiguration> configurations = DataModelHelpers.getAllBlockConfigurations(event.getSourceMemento());

        assertTrue(status.isOk(), status.toString());
        assertEquals(List.of("NvMBlock_ConfigId", "NvMBlock_Red", "NvMBlock_Data"),
                descriptors.stream().map(BlockDescriptor::getName).toList());
        assertEquals(List.of("EaBlock_Data_0", "EaBlock_Data_1", "EaBlock_Data_2", "FeeBlock_ConfigId", "FeeBlock_Red",
                "FeeBlock_Red_Red"), configurations.stream().map(BlockConfiguration::getName).toList());

        BlockDescriptor configId = descriptors.get(0);
        assertEquals("NVM_BLOCK_NATIVE", configId.getBlockManagementType());
        assertEquals("NVM_CRC16", configId.getNvmBlockCRCType());
        assertEquals(BlockType.FEE_BLOCK, configId.getTargetBlockType());
        assertEquals("FeeBlock_ConfigId", configId.getStartingMappedBlockConfiguration().getName());
        assertEquals("EaBlock_Data_0", descriptors.get(2).getStartingMappedBlockConfiguration().getName());
        // companions of the redundant and dataset blocks are marked with the descriptor's name
        assertEquals("NvMBlock_Red", configurations.get(5).getReferencedBlockDescriptor());
        assertEquals("NvMBlock_Data", configurations.get(2).getReferencedBlockDescriptor());

        assertEquals(2, provider.getNvmDataSelectionBits());
        assertTrue(provider.getNvmJobPrioritization());
        assertEquals(1, provider.getFlsGeneralContainers().size());
        assertEquals(1, provider.getEepGeneralContainers().size());
        assertEquals(2, provider.getMemAccAddressAreaContainers().get(0).getChildren().size());
    }

    @Test
    void pullRulesForOptionalParametersDevicesAndManualEdits() throws Exception {
        DCtxt root = TestModels.load("model.xml");
        PullMemAsConfigurationEvent event = TestModels.pull(root, APIOperationStatus.getOkStatus());
        List<BlockDescriptor> descriptors = DataModelHelpers.getAllBlockDescriptors(event.getSourceMemento());
        List<BlockConfiguration> configurations = DataModelHelpers.getAllBlockConfigurations(event.getSourceMemento());

        // disabled optional parameters read as false and empty, whatever their value
        assertFalse(descriptors.get(0).getSelectBlockForWriteAll());
        assertTrue(descriptors.get(0).getSelectBlockForReadAll());
        assertEquals("", descriptors.get(0).getRomBlockDataAddress());
        // a CRC type without NvMBlockUseCrc reads as no CRC
        assertNull(descriptors.get(1).getNvmBlockCRCType());
        // a MemAcc address area wins over the device index
        assertEquals("/ActiveEcuC/MemAcc/MemAccAddressArea_0", configurations.get(0).getDeviceIndexOrAddressAreaPath());
        assertEquals("/ActiveEcuC/Fls/FlsGeneral", configurations.get(3).getDeviceIndexOrAddressAreaPath());
        // importer info bit 2 marks a manually edited block number
        assertTrue(configurations.get(3).isBlockNumberManuallyEdited());
        assertFalse(configurations.get(4).isBlockNumberManuallyEdited());
    }

    @Test
    void repeatedDescriptorNameIsReported() throws Exception {
        APIOperationStatus status = APIOperationStatus.getOkStatus();
        PullMemAsConfigurationEvent event = TestModels.pull(TestModels.load("repeated-name.xml"), status);

        assertFalse(status.isOk());
        assertTrue(status.toString().contains("NvMBlock_A"), status.toString());
        assertEquals(1, DataModelHelpers.getAllBlockDescriptors(event.getSourceMemento()).size());
    }
}
