package eb.tresos.memas.backend;

import static eb.tresos.memas.TestWizard.click;
import static eb.tresos.memas.TestWizard.item;
import static eb.tresos.memas.TestWizard.select;
import static org.junit.jupiter.api.Assertions.*;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.guidedconfig.api.backend.ValidationResult;
import dreisoft.tresos.guidedconfig.api.gui.form.SWTTable;
import dreisoft.tresos.guidedconfig.api.gui.form.SWTText;

import eb.tresos.memas.TestModels;
import eb.tresos.memas.TestWizard;
import eb.tresos.memas.datamodel.BlockDescriptor;
import eb.tresos.memas.generated.nls.MemAsWizardNLS;
import eb.tresos.memas.memento.DataObjectMemento;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MemAsBackendTest {

    private static final String DELETE = MemAsWizardNLS.TOOLTIP_DELETE_NVM_BLOCK();
    private static final String UPDATE = MemAsWizardNLS.TOOLTIP_UPDATE_MEMORY_MODULE_CONFIGURATION();

    @TempDir
    Path dir;
    private TestWizard w;
    private SWTTable d;
    private SWTTable c;

    @BeforeEach
    void open() throws Exception {
        open("model.xml");
    }

    @AfterEach
    void close() {
        w.close();
    }

    @Test
    void opensWithBothTablesAndTheSums() {
        assertTrue(w.status.isOk(), w.status.toString());
        assertEquals(List.of("NvMBlock_ConfigId", "NvMBlock_Red", "NvMBlock_Data"), column(d, 0));
        assertEquals(List.of("NvMBlock_Red", "redundant", "2", "none", "8", "Red_Ram", "", "false", "false", "64",
                "FLASH", "false"), row(d, 1));
        assertEquals(List.of("EaBlock_Data_0", "EaBlock_Data_1", "EaBlock_Data_2", "FeeBlock_ConfigId", "FeeBlock_Red",
                "FeeBlock_Red_Red"), column(c, 0));
        assertEquals(List.of("15", "20"), List.of(text("EA"), text("FEE")));
    }

    @Test
    void addedRowsHaveDefaultsUniqueNamesATargetOfTheModulesAndAreUndone() throws Exception {
        click(d, "Add");
        click(d, "Add");
        assertEquals(List.of("NvMBlockDescriptor_1", "native", "1", "none", "1", "", "", "", "", "64", "FLASH", ""),
                row(d, 3));
        assertEquals("NvMBlockDescriptor_2", row(d, 4).get(0));
        assertTrue(w.backend.getMementoOperationHandler().undo());
        w.page.update();
        assertEquals(4, column(d, 0).size());

        DCtxt root = TestModels.load("model.xml");
        root.getContext("/ActiveEcuC/Fls").remove();
        root.save(dir.resolve("no-fls.xml"));
        w.close();
        open(dir.resolve("no-fls.xml").toString());
        click(d, "Add");
        assertEquals("EEPROM", row(d, 3).get(10));
    }

    @Test
    void deleteKeepsBlock1AndIsDisabledWhenBlock1IsSelectedFirst() {
        select(d, 1, 2);
        assertTrue(item(d, DELETE).getEnabled());
        select(d, 0, 2);
        assertFalse(item(d, DELETE).getEnabled());
        click(d, DELETE);
        assertEquals(List.of("NvMBlock_ConfigId", "NvMBlock_Red"), column(d, 0));
    }

    @Test
    void duplicatesGetUniqueNamesAndNoReferences() {
        select(d, 1, 2);
        click(d, "Duplicate");
        assertEquals(Set.of("NvMBlockDescriptor_1", "NvMBlockDescriptor_2"), Set.copyOf(column(d, 0).subList(3, 5)));
        for (int row : new int[] {3, 4}) {
            assertEquals(row(d, row - 2).subList(1, 12), row(d, row).subList(1, 12));
            BlockDescriptor copy = descriptor(row);
            assertNull(copy.getModelObject(w.root));
            assertNull(copy.getNvmTargetReference(w.root));
            assertNull(copy.getStartingMappedBlockConfiguration());
        }
    }

    @Test
    void typeCellResetsTheDatasetCount() {
        set(1, 1, "native");
        set(2, 1, "redundant");
        assertEquals(List.of("native", "1"), row(d, 1).subList(1, 3));
        assertEquals(List.of("redundant", "2"), row(d, 2).subList(1, 3));
    }

    @Test
    void cellEditorsAndTheirChoices() {
        for (int column : new int[] {0, 1, 2, 4, 5, 6, 9}) {
            assertNull(editor(d, 0, column), "column " + column);
        }
        assertEquals(List.of("CRC8", "CRC16", "CRC32"), choices(d, 0, 3));
        assertEquals(List.of("FLASH", "EEPROM"), choices(d, 0, 10));
        assertNotNull(editor(d, 1, 0));
        assertNull(editor(d, 1, 2));
        assertNotNull(editor(d, 2, 2));
        assertEquals(List.of("none", "CRC8", "CRC16", "CRC32"), choices(d, 1, 3));
        assertEquals(List.of("/ActiveEcuC/Fls/FlsGeneral"), choices(c, 3, 5));
        assertEquals(List.of("/ActiveEcuC/MemAcc/MemAccAddressArea_0", "/ActiveEcuC/MemAcc/MemAccAddressArea_1"),
                choices(c, 0, 5));
        assertEquals(List.of("/ActiveEcuC/Fee"), choices(c, 3, 8));
    }

    @Test
    void rejectedNamesAndAddressesAreNotWritten() {
        set(1, 0, "1Red");
        set(1, 5, "&&Red");
        set(1, 6, "Red Rom");
        List<String> row = row(d, 1);
        assertEquals(List.of("NvMBlock_Red", "Red_Ram", ""), List.of(row.get(0), row.get(5), row.get(6)));
        set(1, 0, "NvMBlock_R");
        assertEquals("NvMBlock_R", row(d, 1).get(0));
    }

    @Test
    void updateCreatesAndRenumbersTheConfigurations() {
        click(d, "Add");
        click(c, UPDATE);
        assertEquals(List.of("FEE_BLOCK", "12", "1"), configuration("Fee_NvMBlockDescriptor_1").subList(1, 4));
        set(2, 10, "FLASH");
        click(c, UPDATE);
        assertEquals(List.of("FEE_BLOCK", "12"), configuration("EaBlock_Data_0").subList(1, 3));
        assertEquals("16", configuration("Fee_NvMBlockDescriptor_1").get(2));
        assertEquals(List.of(), w.backend.doValidate());
    }

    @Test
    void validateReportsFaultsAndRefreshesTheView() {
        w.page.open();
        descriptor(1).setName("NvMBlock_ConfigId");
        List<ValidationResult> results = w.backend.doValidate();
        assertTrue(results.stream().anyMatch(r -> r.getSeverity() == ValidationResult.ERROR
                && descriptor(1).getMemento().getPath().equals(r.getMementoPath())), results.toString());
        assertEquals("NvMBlock_ConfigId", row(d, 1).get(0));
    }

    @Test
    void updatedDataRefreshesTheView() {
        descriptor(1).setName("NvMBlock_Outside");
        w.backend.doHandleUpdatedData(List.of(descriptor(1).getMemento().getPath()));
        assertEquals("NvMBlock_Outside", row(d, 1).get(0));
    }

    @Test
    void finishWritesWhatAFreshOpenShows() throws Exception {
        click(d, "Add");
        select(d, 1);
        click(d, DELETE);
        set(0, 10, "EEPROM");
        click(c, UPDATE);
        List<List<List<String>>> rows = List.of(rows(d), rows(c));
        assertEquals(List.of(), w.backend.doRun());
        assertFalse(w.backend.getChangedDCtxts().isEmpty());
        w.root.save(dir.resolve("saved.xml"));
        w.close();
        open(dir.resolve("saved.xml").toString());
        assertTrue(w.status.isOk(), w.status.toString());
        assertEquals(rows, List.of(rows(d), rows(c)));
        assertEquals(List.of(), w.backend.doValidate());
    }

    private void open(String model) throws Exception {
        w = new TestWizard(model);
        d = w.descriptorTable();
        c = w.configurationTable();
    }

    private String text(String module) {
        return ((SWTText)w.page.getWidget("WIDGET_ID_TEXT_UPDATE_SUM_" + module + "_BLOCK_SIZE")).getControl().getText();
    }

    private List<String> configuration(String name) {
        return row(c, column(c, 0).indexOf(name));
    }

    private BlockDescriptor descriptor(int row) {
        return (BlockDescriptor)((DataObjectMemento)d.getController().getRowMemento(row)).getDataObject();
    }

    private void set(int row, int column, String value) {
        d.getController().doSetCellValue(row, column, value);
        w.page.update();
    }

    private static CellEditor editor(SWTTable table, int row, int column) {
        select(table, row);
        return table.getColumnDescriptions()[column].getCellEditorFactory().doCreateCellEditor(row, table.getControl());
    }

    private static List<String> choices(SWTTable table, int row, int column) {
        return List.of(((ComboBoxCellEditor)editor(table, row, column)).getItems());
    }

    private static List<String> row(SWTTable table, int row) {
        return IntStream.range(0, table.getColumnDescriptions().length)
                .mapToObj(table.getControl().getItem(row)::getText).toList();
    }

    private static List<String> column(SWTTable table, int column) {
        return Arrays.stream(table.getControl().getItems()).map(i -> i.getText(column)).toList();
    }

    /** The rows in name order; a flag an added row left unset is written, and read back, as false. */
    private static List<List<String>> rows(SWTTable table) {
        return IntStream.range(0, table.getControl().getItemCount()).mapToObj(r -> row(table, r).stream()
                .map(v -> v.isEmpty() ? "false" : v).toList()).sorted(
                (a, b) -> a.toString().compareTo(b.toString())).toList();
    }
}
