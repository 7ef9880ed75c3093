/*
 * Drives the memory module configuration through a TestWizard on model.xml: descriptors are added
 * and edited as cells of the descriptor table, the configuration table's Update button is pressed,
 * and the block configurations, numbers, sizes and paths are read back from the memento. Each test
 * gets a fresh wizard in open, which close disposes afterwards, so edits never carry into another
 * test. update returns a dump of both tables taken before the press, and a dump after one undo
 * must equal it.
 */
package eb.tresos.memas.configurator;

import static eb.tresos.memas.TestWizard.click;
import static eb.tresos.memas.memento.IMemAsMementoConstants.MEMENTO_BLOCK_CONFIGURATION_TABLE;
import static eb.tresos.memas.memento.IMemAsMementoConstants.MEMENTO_TABLE_NVM_BLOCK_DESCRIPTORS;
import static org.junit.jupiter.api.Assertions.*;

import dreisoft.tresos.guidedconfig.api.memento.Memento;

import eb.tresos.memas.TestWizard;
import eb.tresos.memas.datamodel.BlockConfiguration;
import eb.tresos.memas.datamodel.BlockDescriptor;
import eb.tresos.memas.datamodel.BlockType;
import eb.tresos.memas.datamodel.DataModelHelpers;
import eb.tresos.memas.generated.nls.MemAsWizardNLS;
import eb.tresos.memas.util.MemAsUtility;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MemoryModuleConfiguratorTest {

    /**
     * Replaced mid-test when a second model is loaded; close then disposes whichever wizard is
     * current.
     */
    private TestWizard w;

    @BeforeEach
    void open() throws Exception {
        w = new TestWizard("model.xml");
    }

    @AfterEach
    void close() {
        w.close();
    }

    @Test
    void newDescriptorsGetConfigurationsAtTheNextFreeNumbersAndOneUndoRestoresAll() throws Exception {
        BlockDescriptor redundant = addDescriptor("NvMBlock_R", "redundant", "2", "FLASH");
        BlockDescriptor dataset = addDescriptor("NvMBlock_D", "dataset", "2", "EEPROM");
        String before = update();

        // Fee numbers 4, 8, 9 and Ea numbers 12..14 are taken, each type numbered apart; with 2 selection bits
        // a base is number >> 2
        assertEquals(List.of("EaBlock_Data_0@12", "EaBlock_Data_1@13", "EaBlock_Data_2@14", "FeeBlock_ConfigId@4",
                "FeeBlock_Red@8", "FeeBlock_Red_Red@9", "Fee_NvMBlock_R@12", "Fee_NvMBlock_R_Red@13",
                "Ea_NvMBlock_D_0@4", "Ea_NvMBlock_D_1@5"), configurations());
        List<BlockDescriptor> added = List.of(redundant, dataset);
        // Fee bases 1 and 2 are in use, so the redundant pair gets base 3 (12 >> 2); Ea base 3 is
        // in use and the dataset pair gets base 1 (4 >> 2).
        assertEquals(List.of(3L, 1L), added.stream().map(BlockDescriptor::getBlockBaseNumber).toList());
        // The two added rows are given identifiers 4 and 5, in the order they were added.
        assertEquals(List.of(4L, 5L), added.stream().map(BlockDescriptor::getNvRamBlockIdentifier).toList());
        BlockConfiguration redundantBlock = configuration("Fee_NvMBlock_R");
        assertEquals(List.of("NvMBlock_R", "/ActiveEcuC/Fee", "/ActiveEcuC/Fls/FlsGeneral"), List.of(
                redundantBlock.getReferencedBlockDescriptor(), redundantBlock.getLocation(),
                redundantBlock.getDeviceIndexOrAddressAreaPath()));
        assertEquals(List.of(1L, 100000L), List.of(redundantBlock.getBlockConfigurationBlockSize(),
                redundantBlock.getBlockConfigurationNoOfWriteCycles()));
        assertFalse(redundantBlock.getBlockConfigurationImmediateData());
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

        // Because dump covers both tables, matching before shows that one undo reverts everything
        // the Update press changed, in descriptors as well as in configurations.
        assertTrue(w.backend.getMementoOperationHandler().undo());
        assertEquals(before, dump());

        // a mapped redundant descriptor whose second block is missing gets it, named after the first
        w.close();
        // The edited copy goes to a temp file so the shared resource stays unchanged; (?s) lets
        // the pattern cross line breaks, and the lazy .*? ends the cut at the first closing
        // container tag after the name.
        Path model = Files.createTempFile("model", ".xml");
        Files.writeString(model, Files.readString(Paths.get("src/test/resources/model.xml"))
                .replaceAll("(?s)<container name=\"FeeBlock_Red_Red\">.*?</container>", ""));
        // Assigned to the field so that close disposes this wizard after the test.
        w = new TestWizard(model.toString());
        update();
        BlockConfiguration second = configuration("FeeBlock_Red_Red");
        // The recreated second block takes 9, the number after FeeBlock_Red's 8, and references
        // the descriptor that owns the first block.
        assertEquals(List.of(9L, "NvMBlock_Red"), List.of(second.getBlockConfigurationBlockNumber(),
                second.getReferencedBlockDescriptor()));
        assertEquals(8, configuration("FeeBlock_Red").getBlockConfigurationBlockNumber());
    }

    @Test
    void changedTargetMovesConfigurationsUnusedOnesAreRemovedAndOneUndoRestoresAll() {
        set(1, 10, "EEPROM");
        set(2, 2, "2");
        // Column 10 is the target cell and column 2 the dataset count, as in addDescriptor, so
        // before this Update row 1 was retargeted to EEPROM and row 2 cut to two datasets.
        String before = update();

        // EaBlock_Data_2 is gone since only two datasets remain, and the retargeted blocks keep
        // their names and the numbers 8 and 9, which no Ea block uses.
        assertEquals(List.of("EaBlock_Data_0@12", "EaBlock_Data_1@13", "FeeBlock_ConfigId@4", "FeeBlock_Red@8",
                "FeeBlock_Red_Red@9"), configurations());
        for (String name : List.of("FeeBlock_Red", "FeeBlock_Red_Red")) {
            BlockConfiguration moved = configuration(name);
            assertEquals(BlockType.EA_BLOCK, moved.getBlockConfigurationType());
            assertEquals("/ActiveEcuC/Ea", moved.getLocation());
            assertTrue(moved.getDeviceIndexOrAddressAreaPath().startsWith("/ActiveEcuC/MemAcc/"), name);
            // Each moved row is expected to have no model object under the loaded root.
            assertNull(moved.getModelObject(w.root));
        }

        assertTrue(w.backend.getMementoOperationHandler().undo());
        assertEquals(before, dump());
    }

    @Test
    void blockSizeRules() {
        BlockDescriptor descriptor = DataModelHelpers.getAllBlockDescriptors(w.backend.getMemento()).get(2);
        // Index 2 is the third descriptor in table order; its computed size as loaded is 5.
        assertEquals(5, MemAsUtility.getResultantBlockSize(descriptor));
        descriptor.setNvmBlockCRCType("CRC32");
        descriptor.setCheckStaticBlockId(true);
        descriptor.setNvMCryptoExtraInfoSize(3);
        // CRC32, the static block id check and 3 bytes of crypto extra info raise the computed
        // size to 13.
        assertEquals(4 + 4 + 2 + 3, MemAsUtility.getResultantBlockSize(descriptor));
    }

    /** Adds a descriptor with the table's Add, then sets its name, type, dataset count and target cells. */
    private BlockDescriptor addDescriptor(String name, String type, String count, String target) {
        click(w.descriptorTable(), "Add");
        List<BlockDescriptor> descriptors = DataModelHelpers.getAllBlockDescriptors(w.backend.getMemento());
        // Relies on Add appending the new row at the end of the table.
        int row = descriptors.size() - 1;
        set(row, 0, name);
        set(row, 1, type);
        set(row, 2, count);
        set(row, 10, target);
        // Returned so the caller can read the values the later Update writes to this row.
        return descriptors.get(row);
    }

    private void set(int row, int column, String value) {
        w.descriptorTable().getController().doSetCellValue(row, column, value);
        w.page.update();
    }

    /** Presses Update on the configuration table; returns the dump from before. */
    private String update() {
        // Taken before the click so the caller can compare it with a dump after undo.
        String before = dump();
        click(w.configurationTable(), MemAsWizardNLS.TOOLTIP_UPDATE_MEMORY_MODULE_CONFIGURATION());
        return before;
    }

    /** Every row of both tables with all its values, in table order. */
    private String dump() {
        StringBuilder text = new StringBuilder();
        for (String table : List.of(MEMENTO_TABLE_NVM_BLOCK_DESCRIPTORS, MEMENTO_BLOCK_CONFIGURATION_TABLE)) {
            for (Memento row : w.backend.getMemento().getMemento(table).getChildren()) {
                // Copying the values into a TreeMap sorts them by key, so equal rows always print
                // the same text whatever the map's own order.
                text.append(row.getName()).append(new TreeMap<>(row.getValues())).append('\n');
            }
        }
        return text.toString();
    }

    private List<String> configurations() {
        // Gives name@number strings in table order, such as FeeBlock_Red@8.
        return DataModelHelpers.getAllBlockConfigurations(w.backend.getMemento()).stream()
                .map(block -> block.getName() + "@" + block.getBlockConfigurationBlockNumber()).toList();
    }

    private BlockConfiguration configuration(String name) {
        // orElseThrow fails the test with NoSuchElementException when no configuration has that
        // name.
        return DataModelHelpers.getAllBlockConfigurations(w.backend.getMemento()).stream()
                .filter(block -> name.equals(block.getName())).findFirst().orElseThrow();
    }
}
