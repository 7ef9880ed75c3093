/*
 * Drives the MemAs wizard the way a user does, through a TestWizard opened on model.xml before
 * each test and closed after it. The tests click tool items, select rows and edit cells of the
 * descriptor table d and the configuration table c, then check the cell texts, the data objects
 * behind the rows and the written model. A test that needs a different model loads model.xml,
 * changes it, saves it into the temporary directory, closes the wizard and reopens it on that
 * file. The helpers read a table as lists of cell texts, so most assertions compare plain strings.
 */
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MemAsBackendTest {

    /**
     * Tool items are found by text or tooltip, so the localized tooltips are used for Delete and
     * Update, while Add and Duplicate are matched by their literal text.
     */
    private static final String DELETE = MemAsWizardNLS.TOOLTIP_DELETE_NVM_BLOCK();
    private static final String UPDATE = MemAsWizardNLS.TOOLTIP_UPDATE_MEMORY_MODULE_CONFIGURATION();

    /**
     * A fresh directory for each test; models saved here are reopened through open(String).
     */
    @TempDir
    Path dir;
    /**
     * Replaced by every call to open(String), so close() always closes the wizard that was opened
     * last.
     */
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

    /**
     * The open must succeed with no error status, list the descriptors in model order, and fill
     * every derived column.
     */
    @Test
    void opensWithBothTablesAndTheSums() {
        assertTrue(w.status.isOk(), w.status.toString());
        assertEquals(List.of("NvMBlock_ConfigId", "NvMBlock_Red", "NvMBlock_Data"), column(d, 0));
        assertEquals(List.of("NvMBlock_Red", "redundant", "2", "none", "8", "Red_Ram", "", "false", "false", "64",
                "FLASH", "false"), row(d, 1));
        assertEquals(List.of("EaBlock_Data_0", "EaBlock_Data_1", "EaBlock_Data_2", "FeeBlock_ConfigId", "FeeBlock_Red",
                "FeeBlock_Red_Red"), column(c, 0));
        // The update sum texts of the Ea and Fee block sizes.
        assertEquals(List.of("15", "20"), List.of(text("EA"), text("FEE")));
        assertEquals(List.of("FeeBlock_ConfigId", "FeeBlock_Red", "EaBlock_Data_0"), IntStream.range(0, 3)
                .mapToObj(r -> descriptor(r).getStartingMappedBlockConfiguration().getName()).toList());
        // Configuration rows 2 and 5 are EaBlock_Data_2 and FeeBlock_Red_Red (see the order
        // above), and column 7 names the descriptor that maps to each of them.
        assertEquals(List.of("NvMBlock_Data", "NvMBlock_Red"), List.of(row(c, 2).get(7), row(c, 5).get(7)));
        // The data provider reads this value from the NvMCommon of model.xml.
        assertEquals(2, w.backend.getMemoryModuleDataProvider().getNvmDataSelectionBits());
    }

    @Test
    void addedRowsHaveDefaultsUniqueNamesATargetOfTheModulesAndAreUndone() throws Exception {
        // The first added row becomes row 3, named NvMBlockDescriptor_1 and filled with the
        // defaults; the second is numbered on to NvMBlockDescriptor_2.
        click(d, "Add");
        click(d, "Add");
        assertEquals(List.of("NvMBlockDescriptor_1", "native", "1", "none", "1", "", "", "", "", "64", "FLASH", ""),
                row(d, 3));
        assertEquals("NvMBlockDescriptor_2", row(d, 4).get(0));
        // Undo removes only the last add, so the table goes from 5 rows back to 4 once the page is
        // updated.
        assertTrue(w.backend.getMementoOperationHandler().undo());
        w.page.update();
        assertEquals(4, column(d, 0).size());

        DCtxt root = TestModels.load("model.xml");
        // With the Fls module removed, an added row defaults to EEPROM in column 10 instead of
        // FLASH.
        root.getContext("/ActiveEcuC/Fls").remove();
        root.save(dir.resolve("no-fls.xml"));
        w.close();
        open(dir.resolve("no-fls.xml").toString());
        click(d, "Add");
        assertEquals("EEPROM", row(d, 3).get(10));
    }

    @Test
    void deleteKeepsBlock1AndIsDisabledWhenBlock1IsSelectedFirst() throws Exception {
        DCtxt root = TestModels.load("model.xml");
        // Swapping the identifiers makes NvMBlock_Data, at row 2, the block with identifier 1.
        root.getContext("/ActiveEcuC/NvM/NvMBlock_ConfigId").var.set("NvMNvramBlockIdentifier", 3L);
        root.getContext("/ActiveEcuC/NvM/NvMBlock_Data").var.set("NvMNvramBlockIdentifier", 1L);
        root.save(dir.resolve("block1-last.xml"));
        w.close();
        open(dir.resolve("block1-last.xml").toString());
        select(d, 2);
        // Selecting only the block with identifier 1 leaves Delete disabled.
        assertFalse(item(d, DELETE).getEnabled());
        select(d, 0, 2);
        assertTrue(item(d, DELETE).getEnabled());
        // With rows 0 and 2 selected, Delete removes NvMBlock_ConfigId and keeps NvMBlock_Data,
        // the block with identifier 1.
        click(d, DELETE);
        assertEquals(List.of("NvMBlock_Red", "NvMBlock_Data"), column(d, 0));
    }

    @Test
    void duplicatesGetUniqueNamesAndNoReferences() {
        select(d, 0, 2);
        click(d, "Duplicate");
        // The two copies are appended as rows 3 and 4, and their names may come in either order.
        assertEquals(Set.of("NvMBlockDescriptor_1", "NvMBlockDescriptor_2"), Set.copyOf(column(d, 0).subList(3, 5)));
        for (int row : new int[] {3, 4}) {
            // Row 3 copies row 0 and row 4 copies row 2, identical in every column after the name.
            assertEquals(row(d, row == 3 ? 0 : 2).subList(1, 12), row(d, row).subList(1, 12));
            BlockDescriptor copy = descriptor(row);
            assertNull(copy.getModelObject(w.root));
            assertNull(copy.getNvmTargetReference(w.root));
            assertNull(copy.getStartingMappedBlockConfiguration());
        }
        click(c, UPDATE);
        // The update numbers the copies after the three existing blocks, giving 4 and 5.
        assertEquals(List.of(4L, 5L), List.of(descriptor(3).getNvRamBlockIdentifier(), descriptor(4).getNvRamBlockIdentifier()));
        // the copy of block 1 is not block 1
        String copyOfBlock1 = row(d, 3).get(0);
        select(d, 3);
        click(d, DELETE);
        assertFalse(column(d, 0).contains(copyOfBlock1));
    }

    @Test
    void editedCellsAreValidatedAndTheTypeResetsTheDatasetCount() {
        set(1, 1, "native");
        set(2, 1, "redundant");
        assertEquals(List.of("native", "1"), row(d, 1).subList(1, 3));
        assertEquals(List.of("redundant", "2"), row(d, 2).subList(1, 3));

        w.page.open();
        // A name typed through the cell editor is written even when it clashes with another row,
        // and is then reported as an error that carries row 1's memento path.
        type(1, 0, "NvMBlock_ConfigId");
        assertEquals("NvMBlock_ConfigId", row(d, 1).get(0));
        String path = descriptor(1).getMemento().getPath();
        assertTrue(shownResults().stream().anyMatch(r -> r.startsWith("ERROR") && r.contains(path)), shownResults().toString());
    }

    @Test
    void cellEditorsAndTheirChoices() {
        for (int column : new int[] {0, 1}) {
            // Row 0 has no editor for its name or its management type.
            assertNull(editor(d, 0, column), "column " + column);
        }
        // Row 0 cannot choose "none" for its CRC, while row 1 can.
        assertEquals(List.of("CRC8", "CRC16", "CRC32"), choices(d, 0, 3));
        assertEquals(List.of("FLASH", "EEPROM"), choices(d, 0, 10));
        assertNotNull(editor(d, 1, 0));
        assertNull(editor(d, 1, 2));
        assertNotNull(editor(d, 2, 2));
        assertEquals(List.of("none", "CRC8", "CRC16", "CRC32"), choices(d, 1, 3));
        // The device choices depend on the row: Fls general containers for FeeBlock_ConfigId (row
        // 3) and MemAcc address areas for EaBlock_Data_0 (row 0).
        assertEquals(List.of("/ActiveEcuC/Fls/FlsGeneral"), choices(c, 3, 5));
        assertEquals(List.of("/ActiveEcuC/MemAcc/MemAccAddressArea_0", "/ActiveEcuC/MemAcc/MemAccAddressArea_1"),
                choices(c, 0, 5));
        assertEquals(List.of("/ActiveEcuC/Fee"), choices(c, 3, 8));
    }

    @Test
    void rejectedNamesAddressesAndNumbersAreNotWritten() {
        set(1, 0, "1Red");
        set(1, 5, "&&Red");
        set(2, 2, "abc");
        // Each rejected value leaves its cell as it was.
        assertEquals(List.of("NvMBlock_Red", "Red_Ram", "3"), List.of(row(d, 1).get(0), row(d, 1).get(5), row(d, 2).get(2)));
        set(1, 0, "NvMBlock_R");
        assertEquals("NvMBlock_R", row(d, 1).get(0));
    }

    @Test
    void updateCreatesAndRenumbersTheConfigurations() {
        click(d, "Add");
        // The update creates a Fee configuration for the added descriptor, named after it with the
        // Fee_ prefix.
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
        // The clash is set on the data object directly, so it shows in the table only because
        // doValidate refreshes the view.
        descriptor(1).setName("NvMBlock_ConfigId");
        List<ValidationResult> results = w.backend.doValidate();
        assertTrue(results.stream().anyMatch(r -> r.getSeverity() == ValidationResult.ERROR
                && descriptor(1).getMemento().getPath().equals(r.getMementoPath())), results.toString());
        assertEquals("NvMBlock_ConfigId", row(d, 1).get(0));
    }

    @Test
    void updatedDataRefreshesTheView() {
        descriptor(1).setName("NvMBlock_Outside");
        // The memento path names the changed row, and the view must show the new name after this
        // call.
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
        // The rows are captured before finishing, so the reopened model must show exactly the rows
        // the user saw.
        List<List<List<String>>> rows = List.of(rows(d), rows(c));
        w.backend.doRun();
        // doRun writes the model and records the nodes it changed.
        assertFalse(w.backend.getChangedDCtxts().isEmpty());
        // an unset crypto size is not written
        assertNull(w.root.getContext("/ActiveEcuC/NvM/NvMBlockDescriptor_1").any.get("NvMCryptoExtraInfoSize"));
        w.root.save(dir.resolve("saved.xml"));
        w.close();
        open(dir.resolve("saved.xml").toString());
        assertTrue(w.status.isOk(), w.status.toString());
        // The rows are compared as sets sorted by text, because row order may differ after the
        // reopen.
        assertEquals(rows, List.of(rows(d), rows(c)));
        assertEquals(List.of(), w.backend.doValidate());
    }

    private void open(String model) throws Exception {
        w = new TestWizard(model);
        d = w.descriptorTable();
        c = w.configurationTable();
    }

    /**
     * Text of the page's sum field for module "EA" or "FEE".
     */
    private String text(String module) {
        return ((SWTText)w.page.getWidget("WIDGET_ID_TEXT_UPDATE_SUM_" + module + "_BLOCK_SIZE")).getControl().getText();
    }

    private List<String> configuration(String name) {
        // A name not found gives index -1, and getItem then fails, so the assertion cannot pass
        // unnoticed.
        return row(c, column(c, 0).indexOf(name));
    }

    /** Types value into the cell's text editor and presses Enter, as a user does. */
    private void type(int row, int column, String value) {
        select(d, row);
        // the open page lays out its rows before a click can hit a cell
        while (d.getControl().getDisplay().readAndDispatch()) {
        }
        // Pressing the mouse one pixel inside the cell's bounds opens the cell's text editor,
        // which becomes a Text child of the table.
        Rectangle cell = d.getControl().getItem(row).getBounds(column);
        Event click = new Event();
        click.button = 1;
        click.x = cell.x + 1;
        click.y = cell.y + 1;
        d.getControl().notifyListeners(SWT.MouseDown, click);
        Text text = (Text)Arrays.stream(d.getControl().getChildren()).filter(Text.class::isInstance).findFirst().orElseThrow();
        text.setText(value);
        // DefaultSelection is the event Enter sends, and it commits the typed value.
        text.notifyListeners(SWT.DefaultSelection, new Event());
    }

    /** The validation results the page shows. */
    private List<String> shownResults() {
        // The first List widget in the page's shell holds the results as shown, one line per
        // result.
        return Arrays.stream(d.getShell().getChildren()).filter(org.eclipse.swt.widgets.List.class::isInstance)
                .map(l -> List.of(((org.eclipse.swt.widgets.List)l).getItems())).findFirst().orElseThrow();
    }

    private BlockDescriptor descriptor(int row) {
        // The row's memento is a DataObjectMemento, and for a descriptor table row its data object
        // is the BlockDescriptor.
        return (BlockDescriptor)((DataObjectMemento)d.getController().getRowMemento(row)).getDataObject();
    }

    private void set(int row, int column, String value) {
        // Goes through the controller without a cell editor; page.update then redraws the rows
        // that the assertions read.
        d.getController().doSetCellValue(row, column, value);
        w.page.update();
    }

    private static CellEditor editor(SWTTable table, int row, int column) {
        // Selects the row before the column's factory is asked for an editor; the tests expect
        // null where a cell has no editor.
        select(table, row);
        return table.getColumnDescriptions()[column].getCellEditorFactory().doCreateCellEditor(row, table.getControl());
    }

    private static List<String> choices(SWTTable table, int row, int column) {
        // Only valid for combo columns, since any other editor fails the cast.
        return List.of(((ComboBoxCellEditor)editor(table, row, column)).getItems());
    }

    private static List<String> row(SWTTable table, int row) {
        return IntStream.range(0, table.getColumnDescriptions().length)
                .mapToObj(table.getControl().getItem(row)::getText).toList();
    }

    private static List<String> column(SWTTable table, int column) {
        return Arrays.stream(table.getControl().getItems()).map(i -> i.getText(column)).toList();
    }

    /**
     * The rows in name order; a flag (read all, write all, static id check) that an added row left
     * unset is written, and read back, as false.
     */
    private List<List<String>> rows(SWTTable table) {
        // Flag columns 7, 8 and 11 of the descriptor table, left empty by an added row, count as
        // "false", which is how they read after a reopen. Sorting by text then makes the row order
        // irrelevant.
        return IntStream.range(0, table.getControl().getItemCount()).mapToObj(r -> IntStream.range(0, table.getColumnDescriptions().length)
                .mapToObj(i -> table == d && Set.of(7, 8, 11).contains(i) && row(table, r).get(i).isEmpty() ? "false" : row(table, r).get(i)).toList()).sorted(
                (a, b) -> a.toString().compareTo(b.toString())).toList();
    }
}
