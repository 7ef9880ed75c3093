package eb.tresos.memas.configurator;

import static eb.tresos.memas.memento.IMemAsMementoConstants.MEMENTO_BLOCK_CONFIGURATION_TABLE;
import static eb.tresos.memas.memento.IMemAsMementoConstants.MEMENTO_TABLE_NVM_BLOCK_DESCRIPTORS;
import static org.junit.jupiter.api.Assertions.*;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.guidedconfig.api.gui.databinding.MementoOperationHandler;
import dreisoft.tresos.guidedconfig.api.memento.Memento;
import dreisoft.tresos.lib2.api.log.APIOperationStatus;

import eb.tresos.memas.TestModels;
import eb.tresos.memas.datamodel.BlockConfiguration;
import eb.tresos.memas.datamodel.BlockDescriptor;
import eb.tresos.memas.datamodel.BlockType;
import eb.tresos.memas.datamodel.DataModelHelpers;
import eb.tresos.memas.errorhandling.MemAsValidator;
import eb.tresos.memas.memento.DataObjectMemento;
import eb.tresos.memas.pushservice.dataprovider.AbstractMemAsDataProvider;
import eb.tresos.memas.pushservice.events.PullMemAsConfigurationEvent;
import eb.tresos.memas.util.MemAsUtility;

import java.util.List;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MemoryModuleConfiguratorTest {

    private DCtxt m_model;
    private PullMemAsConfigurationEvent m_event;
    private Memento m_root;
    private MementoOperationHandler m_moh;

    @BeforeEach
    void pull() throws Exception {
        m_model = TestModels.load("model.xml");
        m_event = TestModels.pull(m_model, APIOperationStatus.getOkStatus());
        m_root = m_event.getSourceMemento();
        m_moh = new MementoOperationHandler(m_root);
    }

    @Test
    void newDescriptorsGetConfigurationsAtTheNextFreeNumbersAndOneUndoRestoresAll() {
        BlockDescriptor single = addDescriptor("NvMBlock_N", "native", 1, BlockType.FEE_BLOCK);
        BlockDescriptor redundant = addDescriptor("NvMBlock_R", "redundant", 2, BlockType.FEE_BLOCK);
        BlockDescriptor dataset = addDescriptor("NvMBlock_D", "dataset", 2, BlockType.EA_BLOCK);
        String before = configure();

        // Fee numbers 4, 8, 9 and Ea numbers 12..14 are taken; with 2 selection bits a base is number >> 2
        assertEquals(List.of("EaBlock_Data_0@12", "EaBlock_Data_1@13", "EaBlock_Data_2@14", "FeeBlock_ConfigId@4",
                "FeeBlock_Red@8", "FeeBlock_Red_Red@9", "Fee_NvMBlock_N@12", "Fee_NvMBlock_R@16",
                "Fee_NvMBlock_R_Red@17", "Ea_NvMBlock_D_0@4", "Ea_NvMBlock_D_1@5"), configurations());
        List<BlockDescriptor> added = List.of(single, redundant, dataset);
        assertEquals(List.of(3L, 4L, 1L), added.stream().map(BlockDescriptor::getBlockBaseNumber).toList());
        assertEquals(List.of(4L, 5L, 6L), added.stream().map(BlockDescriptor::getNvRamBlockIdentifier).toList());
        BlockConfiguration nativeBlock = configuration("Fee_NvMBlock_N");
        assertEquals(List.of("NvMBlock_N", "/ActiveEcuC/Fee", "/ActiveEcuC/Fls/FlsGeneral"), List.of(
                nativeBlock.getReferencedBlockDescriptor(), nativeBlock.getLocation(),
                nativeBlock.getDeviceIndexOrAddressAreaPath()));
        assertEquals(List.of(1L, 100000L), List.of(nativeBlock.getBlockConfigurationBlockSize(),
                nativeBlock.getBlockConfigurationNoOfWriteCycles()));
        assertFalse(nativeBlock.getBlockConfigurationImmediateData());
        // length 2 + CRC16; priority 0 with job prioritization gives immediate data
        assertEquals(4, configuration("FeeBlock_ConfigId").getBlockConfigurationBlockSize());
        assertTrue(configuration("FeeBlock_ConfigId").getBlockConfigurationImmediateData());
        // a free MemAcc address area is taken; write cycles are the smallest of its sub areas' erase cycles
        BlockConfiguration datasetBlock = configuration("Ea_NvMBlock_D_0");
        assertEquals(List.of("/ActiveEcuC/Ea", "/ActiveEcuC/MemAcc/MemAccAddressArea_1"),
                List.of(datasetBlock.getLocation(), datasetBlock.getDeviceIndexOrAddressAreaPath()));
        assertEquals(150000, datasetBlock.getBlockConfigurationNoOfWriteCycles());
        assertEquals(2, dataset.getNvRAMDeviceId());
        assertEquals(0, redundant.getNvRAMDeviceId());

        assertTrue(m_moh.undo());
        assertEquals(before, dump());
    }

    @Test
    void changedTargetMovesConfigurationsUnusedOnesAreRemovedAndOneUndoRestoresAll() {
        List<BlockDescriptor> descriptors = DataModelHelpers.getAllBlockDescriptors(m_root);
        descriptors.get(1).setTargetBlockType(BlockType.EA_BLOCK, m_moh);
        descriptors.get(2).setNvmNvBlockNum(2, m_moh);
        String before = configure();

        assertEquals(List.of("EaBlock_Data_0@12", "EaBlock_Data_1@13", "FeeBlock_ConfigId@4", "FeeBlock_Red@8",
                "FeeBlock_Red_Red@9"), configurations());
        for (String name : List.of("FeeBlock_Red", "FeeBlock_Red_Red")) {
            BlockConfiguration moved = configuration(name);
            assertEquals(BlockType.EA_BLOCK, moved.getBlockConfigurationType());
            assertEquals("/ActiveEcuC/Ea", moved.getLocation());
            assertTrue(moved.getDeviceIndexOrAddressAreaPath().startsWith("/ActiveEcuC/MemAcc/"), name);
            assertNull(moved.getModelObject(m_model));
        }

        assertTrue(m_moh.undo());
        assertEquals(before, dump());
    }

    @Test
    void blockSizeAndBlockNumberRules() {
        BlockDescriptor descriptor = DataModelHelpers.getAllBlockDescriptors(m_root).get(2);
        assertEquals(5, MemAsUtility.getResultantBlockSize(descriptor));
        descriptor.setNvmBlockCRCType("CRC32");
        descriptor.setCheckStaticBlockId(true);
        descriptor.setNvMCryptoExtraInfoSize(3);
        assertEquals(4 + 4 + 2 + 3, MemAsUtility.getResultantBlockSize(descriptor));

        BlockConfiguration block = configuration("EaBlock_Data_1");
        assertTrue(MemAsValidator.validateBlockConfigurationBlockNumber(block, 2, 1).isOk());
        assertFalse(MemAsValidator.validateBlockConfigurationBlockNumber(block, 2, 0).isOk());
        block.setBlockConfigurationBlockNumber(0xFFFE);
        assertTrue(MemAsValidator.validateBlockConfigurationBlockNumber(block, 2, 2).isOk());
        for (long number : new long[] {0, 0xFFFF}) {
            block.setBlockConfigurationBlockNumber(number);
            assertFalse(MemAsValidator.validateBlockConfigurationBlockNumber(block, 0, 0).isOk());
        }
        assertTrue(MemAsValidator.validateBlockConfigurationBlockNumberIsUnique(8, m_root, "FeeBlock_Red").isOk());
        assertTrue(MemAsValidator.validateBlockConfigurationBlockNumberIsUnique(8, m_root, "EaBlock_Data_0").isOk());
        assertFalse(MemAsValidator.validateBlockConfigurationBlockNumberIsUnique(12, m_root, "EaBlock_Data_1").isOk());
    }

    /** Adds a descriptor row with the defaults the page's doAddRow sets, then type, count and target. */
    private BlockDescriptor addDescriptor(String name, String type, long count, BlockType target) {
        Memento table = m_root.getMemento(MEMENTO_TABLE_NVM_BLOCK_DESCRIPTORS);
        Memento row = table.getFactory().getMemento(table, null);
        m_moh.setMemento(table, row);
        BlockDescriptor descriptor = (BlockDescriptor)((DataObjectMemento)row).getDataObject();
        descriptor.setName(name, m_moh);
        descriptor.setBlockManagementType(type, m_moh);
        descriptor.setNvmBlockCRCType(null, m_moh);
        descriptor.setNvmBlockLength(1L, m_moh);
        descriptor.setNvmNvBlockNum(count, m_moh);
        descriptor.setRomBlockNum(0L, m_moh);
        descriptor.setNvmBlockPriority(0x40L, m_moh);
        descriptor.setTargetBlockType(target, m_moh);
        return descriptor;
    }

    /** Runs the configurator as the update action will, in one transaction; returns the dump from before. */
    private String configure() {
        String before = dump();
        AbstractMemAsDataProvider provider = m_event.getMemoryModuleDataProvider();
        List<DCtxt> feeModules = TestModels.modules(m_model, "Fee");
        feeModules.addAll(TestModels.modules(m_model, "FaFee"));
        TestModels.modules(m_model, "Fls").forEach(fls -> feeModules.addAll(fls.getChildren()));
        List<DCtxt> eaModules = TestModels.modules(m_model, "Ea");
        TestModels.modules(m_model, "Eep").forEach(eep -> eaModules.addAll(eep.getChildren()));
        MemoryModuleConfigurator configurator = MemoryModuleConfigurator.INSTANCE;
        m_moh.beginTransaction("update");
        configurator.setLocation(provider.getAllLocations());
        configurator.setFeeContexts(feeModules);
        configurator.setEaContexts(eaModules);
        configurator.configureEaFeeModule(DataModelHelpers.getAllBlockDescriptors(m_root),
                DataModelHelpers.getAllBlockConfigurations(m_root), provider.getNvmDataSelectionBits(), m_root,
                provider.getEepGeneralContainers(), provider.getFlsGeneralContainers(),
                provider.getMemAccAddressAreaContainers(), provider.getNvmJobPrioritization(), m_model, m_moh);
        m_moh.commitTransaction();
        return before;
    }

    /** Every row of both tables with all its values, in table order. */
    private String dump() {
        StringBuilder text = new StringBuilder();
        for (String table : List.of(MEMENTO_TABLE_NVM_BLOCK_DESCRIPTORS, MEMENTO_BLOCK_CONFIGURATION_TABLE)) {
            for (Memento row : m_root.getMemento(table).getChildren()) {
                text.append(row.getName()).append(new TreeMap<>(row.getValues())).append('\n');
            }
        }
        return text.toString();
    }

    private List<String> configurations() {
        return DataModelHelpers.getAllBlockConfigurations(m_root).stream()
                .map(block -> block.getName() + "@" + block.getBlockConfigurationBlockNumber()).toList();
    }

    private BlockConfiguration configuration(String name) {
        return DataModelHelpers.getAllBlockConfigurations(m_root).stream()
                .filter(block -> name.equals(block.getName())).findFirst().orElseThrow();
    }
}
