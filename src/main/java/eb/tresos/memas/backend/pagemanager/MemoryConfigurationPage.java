/*
 * Builds the memory-configuration wizard page around two tables: NVM block descriptors and Ea/Fee
 * block configurations. doShowPage must run first, because it stores the page that every inner
 * class reads widgets from. It then calls doInitBackend, which swaps the descriptor table's
 * controller for one that fills defaults, guards the identifier-1 block and resets duplicates.
 * doInitBackend also attaches validators, actions, tooltips and per-column cell editor factories,
 * which rebuild combo ranges from the selected row each time an editor opens. The Ea and Fee block
 * size totals are written once, into read-only text fields, before the backend refreshes the view
 * and validates.
 */
package eb.tresos.memas.backend.pagemanager;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.guidedconfig.api.gui.databinding.MementoOperationHandler;
import dreisoft.tresos.guidedconfig.api.gui.form.AbstractTableAction;
import dreisoft.tresos.guidedconfig.api.gui.form.AbstractTableRowCellEditorFactory;
import dreisoft.tresos.guidedconfig.api.gui.form.ComboBoxCellEditorFactory;
import dreisoft.tresos.guidedconfig.api.gui.form.ISWTWidget;
import dreisoft.tresos.guidedconfig.api.gui.form.SWTTable;
import dreisoft.tresos.guidedconfig.api.gui.form.SWTTableController;
import dreisoft.tresos.guidedconfig.api.gui.form.SWTText;
import dreisoft.tresos.guidedconfig.api.gui.form.ValueConverter;
import dreisoft.tresos.guidedconfig.api.gui.page.AbstractPage;
import dreisoft.tresos.guidedconfig.api.memento.Memento;

import eb.tresos.memas.backend.MemAsBackend;
import eb.tresos.memas.datamodel.BlockConfiguration;
import eb.tresos.memas.datamodel.BlockDescriptor;
import eb.tresos.memas.datamodel.BlockType;
import eb.tresos.memas.datamodel.DataModelHelpers;
import eb.tresos.memas.datamodel.DataObject;
import eb.tresos.memas.errorhandling.MemAsValidator;
import eb.tresos.memas.generated.nls.MemAsWizardNLS;
import eb.tresos.memas.memento.DataObjectMemento;
import eb.tresos.memas.pushservice.dataprovider.AbstractMemAsDataProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Nested actions and editors read m_page when built or run, so none of them may be created before
 * doShowPage has assigned it.
 */
public class MemoryConfigurationPage {
    /**
     * Loaded through m_page by the DeleteBlockDescriptorAction constructor, so the page must
     * already be set when that action is built.
     */
    private static final String ICON_DELETE_BLOCK_DESCRIPTOR = "icons/delete_obj.gif";


    /**
     * EA_BLOCK and FEE_BLOCK are compared against BlockType.toString() in setColumnLocation, not
     * against the enum constants.
     */
    private static final String EA_BLOCK = "EA_BLOCK";
    private static final String FEE_BLOCK = "FEE_BLOCK";
    /**
     * EA and FEE are substrings used to filter location paths, so any location containing "/Ea"
     * counts as an Ea location.
     */
    private static final String EA = "/Ea";
    private static final String FEE = "/Fee";
    /**
     * Serves both as the column name that selects the location branch of MemasComboCellEditor and
     * as the meaning of column 8 in the configurations table.
     */
    private static final String LOCATION = "Location";

    /*--------------------------
     * Constructors
     ---------------------------*/
    public MemoryConfigurationPage(MemAsBackend wizardBackend) {
        super();
        // The backend supplies the memento tree, the widget factory, the operation handler and the
        // Ea/Fee/Eep/Fls availability flags used throughout.
        m_memWizardBackend = wizardBackend;
    }

    /*--------------------------
     * Public Methods
     ---------------------------*/
    /**
     * Show the page and do initialization
     *
     *
     */
    public void doShowPage(AbstractPage page) {
        // Must be assigned before doInitBackend, which looks up every widget through m_page.
        m_page = page;

        doInitBackend();

        // The view is refreshed and validated only after all bindings, editors and converters are
        // in place, so the first display and error list reflect them.
        m_memWizardBackend.updateView(m_page);
        m_memWizardBackend.validate();
    }

    /*--------------------------
     * File Local Variables
     ---------------------------*/
    private MemAsBackend m_memWizardBackend = null;
    protected AbstractPage m_page;
    /**
     * Kept as fields so that one BlockAddressValueConverter instance serves both address columns,
     * 5 and 6.
     */
    private NameValueConverter m_nameConverter;
    private BlockAddressValueConverter m_blockAddressConverter;

    /*--------------------------
     * Private and Protected Methods
     ---------------------------*/
    /**
     * Initialize and bind the backend( data provider and
     * manipulator) to the GUI widgets( UI components)
     *
     *
     */
    protected void doInitBackend() {
        // The root memento provides the path the replacement controller binds to; DataModelHelpers
        // also reads it to compute unique names and the size totals.
        Memento mementoRoot = m_memWizardBackend.getMemento();
        
        // The widget IDs are cast straight to SWTTable, so each must name a table on the page.
        SWTTable blockConfigurationsTable = (SWTTable)m_page.getWidget("WIDGET_ID_TABLE_BLOCK_CONFIGURATIONS");
        
        blockConfigurationsTable.addTableActionSeparator();
        blockConfigurationsTable.addTableAction(new UpdateMemoryModuleConfigAction(m_page));
        
        SWTTable blockDescriptorTable =
            (SWTTable)m_page.getWidget("WIDGET_ID_TABLE_BLOCK_DESCRIPTORS");

        blockDescriptorTable.addTableAction(new DeleteBlockDescriptorAction());

        // set default wizard page image
        blockDescriptorTable.getShell().setImage(m_page.getImage("icons/memas.gif"));
        // The original controller is captured before the replacement is made, so the widget
        // factory can drop it once the new controller is registered in its place.
        SWTTableController origController = blockDescriptorTable.getController();

        // MemAs DataModel Binding
        SWTTableController controller =
            new BlockDescriptorTableController(blockDescriptorTable, mementoRoot
                .getMemento("MEMENTO_TABLE_NVM_BLOCK_DESCRIPTORS")
                .getPath());
        m_memWizardBackend.getWidgetFactory().unregisterWidgetController(origController);
        m_memWizardBackend.getWidgetFactory().registerWidgetController(controller);
        
        // Set Value converter for all columns of BlockDescriptor table.
        m_nameConverter = new NameValueConverter();
        m_blockAddressConverter = new BlockAddressValueConverter();
        // Both converters are initialised against the descriptor table before they are assigned to
        // columns below.
        m_nameConverter.doInit(blockDescriptorTable);
        m_blockAddressConverter.doInit(blockDescriptorTable);

        // This is the only place the sums are computed, so they reflect the model as it was when
        // the page opened.
        updateSumOfAllEaFeeBlockSize();
        
        blockDescriptorTable.addTableActionSeparator();
        blockDescriptorTable.addTableAction(new AddBlocksFromServiceNeedsAction(m_page));

        // Column 0 (name) is checked by the NvRam block name validator, and columns 5 and 6 by the
        // block address validator.
        blockDescriptorTable.getColumnDescriptions()[0].setValueConverter(m_nameConverter);
        blockDescriptorTable.getColumnDescriptions()[5].setValueConverter(m_blockAddressConverter);
        blockDescriptorTable.getColumnDescriptions()[6].setValueConverter(m_blockAddressConverter);
        // Clears the operation history recorded so far, so undo starts from the page's initial
        // state instead of reaching into setup work.
        blockDescriptorTable.getController().getMementoOperationHandler().resetOperationHistory();
        
        // MemasRowCellEditor gives no editor for the identifier-1 row. Named "No. Datasets", it
        // also requires the NVM_BLOCK_DATASET management type.
        blockDescriptorTable.getColumnDescriptions()[0].setCellEditorFactory(new MemasRowCellEditor());
        blockDescriptorTable.getColumnDescriptions()[2].setCellEditorFactory(new MemasRowCellEditor("No. Datasets"));
        // The "CRC" combo offers "none" only for rows whose identifier is not 1.
        blockDescriptorTable.getColumnDescriptions()[3].setCellEditorFactory(new MemasComboCellEditor("CRC"));
        blockDescriptorTable.getColumnDescriptions()[4].setCellEditorFactory(new MemasRowCellEditor());
        blockDescriptorTable.getColumnDescriptions()[5].setCellEditorFactory(new MemasRowCellEditor());
        blockDescriptorTable.getColumnDescriptions()[6].setCellEditorFactory(new MemasRowCellEditor());
        // A combo built with no column name falls through to the final check in
        // doCreateCellEditor, which makes the cell read-only for the identifier-1 row.
        blockDescriptorTable.getColumnDescriptions()[9].setCellEditorFactory(new MemasComboCellEditor());
        // Only the types whose Fee+Fls or Ea+Eep pair is available are offered, for example just
        // "FLASH" when Ea or Eep is missing.
        String[] targetBlocktypes = getRequiredTargetBlockType();
        // The target range is set here for the first display. MemasComboCellEditor sets it again
        // whenever an editor opens.
        blockDescriptorTable.getColumnDescriptions()[10].setRange(targetBlocktypes);
        blockDescriptorTable.getColumnDescriptions()[10].setCellEditorFactory(new MemasComboCellEditor("Target"));
        // The "Device" and LOCATION editors read the selection of the configurations table, not
        // the descriptors table.
        blockConfigurationsTable.getColumnDescriptions()[5].setCellEditorFactory(new MemasComboCellEditor("Device"));
        // "Type" matches none of the named branches, so it behaves like the unnamed combo and
        // blocks editing of the identifier-1 row.
        blockDescriptorTable.getColumnDescriptions()[1].setCellEditorFactory(new MemasComboCellEditor("Type"));
        blockConfigurationsTable.getColumnDescriptions()[8].setCellEditorFactory(new MemasComboCellEditor(LOCATION));

        blockDescriptorTable.getColumnDescriptions()[0].setToolTip
             (MemAsWizardNLS.TOOLTIP_NVMBLOCK_COLUMN_NAME());
        blockDescriptorTable.getColumnDescriptions()[1].setToolTip
             (MemAsWizardNLS.TOOLTIP_NVMBLOCK_COLUMN_TYPE());
        blockDescriptorTable.getColumnDescriptions()[2].setToolTip
             (MemAsWizardNLS.TOOLTIP_NVMBLOCK_COLUMN_NO_DATASET());
        blockDescriptorTable.getColumnDescriptions()[3].setToolTip
             (MemAsWizardNLS.TOOLTIP_NVMBLOCK_COLUMN_CRC());
        blockDescriptorTable.getColumnDescriptions()[4].setToolTip
             (MemAsWizardNLS.TOOLTIP_NVMBLOCK_COLUMN_SIZE());
        blockDescriptorTable.getColumnDescriptions()[5].setToolTip
             (MemAsWizardNLS.TOOLTIP_NVMBLOCK_COLUMN_RAM_BLOCK_ADDR());
        blockDescriptorTable.getColumnDescriptions()[6].setToolTip
             (MemAsWizardNLS.TOOLTIP_NVMBLOCK_COLUMN_ROM_BLOCK_ADDR());
        blockDescriptorTable.getColumnDescriptions()[7].setToolTip
             (MemAsWizardNLS.TOOLTIP_NVMBLOCK_COLUMN_READ_ALL());
        blockDescriptorTable.getColumnDescriptions()[8].setToolTip
             (MemAsWizardNLS.TOOLTIP_NVMBLOCK_COLUMN_WRITE_ALL());
        blockDescriptorTable.getColumnDescriptions()[9].setToolTip
             (MemAsWizardNLS.TOOLTIP_NVMBLOCK_COLUMN_PRIO());
        blockDescriptorTable.getColumnDescriptions()[10].setToolTip
             (MemAsWizardNLS.TOOLTIP_NVMBLOCK_COLUMN_TARGET());
        blockDescriptorTable.getColumnDescriptions()[11].setToolTip
             (MemAsWizardNLS.TOOLTIP_NVMBLOCK_COLUMN_CHECK_STATIC_BLOCK_ID());
        // Redraws the table so the tooltips and editors set above take effect; the configurations
        // table is redrawn the same way after its tooltips.
        blockDescriptorTable.update();
        blockConfigurationsTable.getColumnDescriptions()[0].setToolTip
             (MemAsWizardNLS.TOOLTIP_EAFEEBLOCK_NAME());
        blockConfigurationsTable.getColumnDescriptions()[1].setToolTip
             (MemAsWizardNLS.TOOLTIP_EAFEEBLOCK_TYPE());
        blockConfigurationsTable.getColumnDescriptions()[2].setToolTip
             (MemAsWizardNLS.TOOLTIP_EAFEEBLOCK_NUMBER());
        blockConfigurationsTable.getColumnDescriptions()[3].setToolTip
             (MemAsWizardNLS.TOOLTIP_EAFEEBLOCK_SIZE());
        blockConfigurationsTable.getColumnDescriptions()[4].setToolTip
             (MemAsWizardNLS.TOOLTIP_EAFEEBLOCK_IMMEDIATE());
        blockConfigurationsTable.getColumnDescriptions()[5].setToolTip
             (MemAsWizardNLS.TOOLTIP_EAFEEBLOCK_DEVICE());
        blockConfigurationsTable.getColumnDescriptions()[6].setToolTip
             (MemAsWizardNLS.TOOLTIP_EAFEEBLOCK_WRITE_CYCLES());
        blockConfigurationsTable.getColumnDescriptions()[7].setToolTip
             (MemAsWizardNLS.TOOLTIP_EAFEEBLOCK_NVMBLOCK());
        blockConfigurationsTable.getColumnDescriptions()[8].setToolTip
        (MemAsWizardNLS.TOOLTIP_MEMORY_MODULE_LOCATION());
        blockConfigurationsTable.update();
    }

    /*-----------------------------------------------------------------------------
                                Add new NVM Block Descriptor 
    -----------------------------------------------------------------------------*/
    private class BlockDescriptorTableController extends SWTTableController {
        /**
         * Binds to the descriptor list at mementoPath and wraps each add, remove, duplicate and
         * type change in one transaction, so each is a single undo step.
         */
        public BlockDescriptorTableController(SWTTable table, String mementoPath) {
            super(table, mementoPath);
        }

        /**
         * A new child memento is created and attached first, then filled with defaults: a unique
         * name, "native" management, no CRC, length 1, one NV block, no ROM block and priority
         * 0x40 (64). The target type is FEE when Fee and Fls are both available, otherwise EA when
         * Ea and Eep are; if neither pair is available it stays unset. If the factory returns
         * something other than a BlockDescriptor memento, the row is added without defaults.
         */
        public void doAddRow() {
            MementoOperationHandler moh = getMementoOperationHandler();
            moh.beginTransaction(MemAsWizardNLS.TRANSACTION_ADD());
            Memento rowMemento = getWidgetMemento().getFactory().getMemento(getWidgetMemento(), null);

            moh.setMemento(getWidgetMemento(), rowMemento);
            if ((rowMemento instanceof DataObjectMemento)
                && (((DataObjectMemento)rowMemento).getDataObject() instanceof BlockDescriptor)) {
                    
                BlockDescriptor newBlockDescriptor =
                    (BlockDescriptor)((DataObjectMemento)rowMemento).getDataObject();
                // initial the new Block Descriptor with default values
                newBlockDescriptor.setName
                      (DataModelHelpers.getUniqueBlockDescriptorName
                                    (m_memWizardBackend.getMemento()), moh);
                newBlockDescriptor.setBlockManagementType("native", moh);
                newBlockDescriptor.setNvmBlockCRCType(null, moh);
                newBlockDescriptor.setNvmBlockLength(1L, moh);
                newBlockDescriptor.setNvmNvBlockNum(1L, moh);
                newBlockDescriptor.setRomBlockNum(0L, moh);
                newBlockDescriptor.setNvmBlockPriority(0x40L, moh);
                
                if ((m_memWizardBackend.isFeeAvailable()) && (m_memWizardBackend.isFlsAvailable())) {
                    newBlockDescriptor.setTargetBlockType(BlockType.FEE_BLOCK, moh);
                } else {
                    if ((m_memWizardBackend.isEaAvailable()) && (m_memWizardBackend.isEepAvailable())) {
                        newBlockDescriptor.setTargetBlockType(BlockType.EA_BLOCK, moh);
                    }
                }
            }
                
            moh.commitTransaction();
        }


        /**
         * Remove selected Block Descriptor
         *
         *
         * @see dreisoft.tresos.guidedconfig.api.gui.form.SWTTableController
         *      #doRemoveRows(int[])
         */
        @Override
        public void doRemoveRows(int[] rows) {
            // Rows are collected first and unset afterwards, because getRowMemento resolves by
            // index and removing during the loop would shift the later indices. The identifier-1
            // block is skipped silently, so selecting only that row commits an empty transaction.
            // Each row is cast to DataObjectMemento holding a BlockDescriptor.
            MementoOperationHandler moh = getMementoOperationHandler();

            moh.beginTransaction(MemAsWizardNLS.TRANSACTION_REMOVE());

            List<Memento> mementosToRemove = new ArrayList<Memento>();

            for (int i = 0; i < rows.length; i++) {
                Memento rowMemento = getRowMemento(rows[i]);
                BlockDescriptor blockDescriptor =
                    (BlockDescriptor)((DataObjectMemento)rowMemento).getDataObject();

                // block with identifier 1 is never removed
                if (1L
                        != blockDescriptor.getNvRamBlockIdentifier()) {
                    mementosToRemove.add(rowMemento);
                }
            }
            for (Memento mementoToRemove : mementosToRemove) {
                moh.unsetMemento(mementoToRemove);
            }

            moh.commitTransaction();
        }


        /**
         * Make a new copy of the selected NVM Block Descriptor
         *
         *
         * @see dreisoft.tresos.guidedconfig.api.gui.form.SWTTableController
         *      #doDuplicateRows(int[], int)
         */
        @Override
        public void doDuplicateRows(int[] rows, int toRow) {
            // The base duplication runs inside this transaction, then the last rows.length
            // children are treated as the copies. For example, 5 rows with 2 duplicated gives 7
            // children, so indices 6 and 5 are reset. Each copy gets a fresh unique name and
            // identifier -1, and its model object, target reference and starting mapped
            // configuration are cleared, so it shares no links with its source.
            MementoOperationHandler moh = getMementoOperationHandler();
            moh.beginTransaction(MemAsWizardNLS.TRANSACTION_DUPLICATING());

            super.doDuplicateRows(rows, toRow);
            for (int i = 0; i < rows.length; i++) {
                if (getWidgetMemento().getNumberOfChildren() -1 - i >= 0) {
                    Memento rowMemento =
                        getWidgetMemento().getMemento(getWidgetMemento().getNumberOfChildren() - 1 - i);
                    if ((rowMemento instanceof DataObjectMemento)
                            && (((DataObjectMemento)rowMemento).getDataObject() instanceof BlockDescriptor)) {

                        BlockDescriptor newBlockDescriptor =
                            (BlockDescriptor)((DataObjectMemento)rowMemento).getDataObject();
                        // give the copy a unique name and clear its identifier and references
                        newBlockDescriptor.setName(DataModelHelpers.getUniqueBlockDescriptorName
                                                      (m_memWizardBackend.getMemento()), moh);
                        newBlockDescriptor.setNvRamBlockIdentifier(-1L, moh);
                        newBlockDescriptor.setModelObject(null, moh);
                        newBlockDescriptor.setNvmTargetReference(null, moh);
                        newBlockDescriptor.setStartingMappedBlockConfiguration(null, moh);
                    }
                }
            }
            moh.commitTransaction();
        }

        /**
         * A change in column 1 (management type) also sets the NV block count in the same
         * transaction, on the backend's handler: "native" gives 1 and "redundant" gives 2, and
         * other values leave it unchanged. If that row is not a BlockDescriptor memento, the
         * column-1 value is not written at all.
         */
        @Override
        public void doSetCellValue(int row, int column, String value) {
            if (column == 1){
                Memento rowMemento = getRowMemento(row);
                if (rowMemento instanceof DataObjectMemento) {
                    DataObject dataObject = ((DataObjectMemento)rowMemento).getDataObject();
                    if (dataObject instanceof BlockDescriptor) {
                        BlockDescriptor blockDescriptor = (BlockDescriptor)dataObject;
                        MementoOperationHandler moh =
                                m_memWizardBackend.getMementoOperationHandler();
                        moh.beginTransaction("set block management type");
                        super.doSetCellValue(row, column, value);
                        if ("native".equals(value)) {
                            blockDescriptor.setNvmNvBlockNum(1L, moh);
                        } else if ("redundant".equals(value)) {
                            blockDescriptor.setNvmNvBlockNum(2L, moh);
                        }
                        moh.commitTransaction();
                    }
                }
            } else {
                super.doSetCellValue(row, column, value);
            }
        }
    }

    
    /*-----------------------------------------------------------------------------
                                Delete Block Descriptor Action
    -----------------------------------------------------------------------------*/
    public class DeleteBlockDescriptorAction extends AbstractTableAction {
        /**
         * No disabled icon is passed; the enabled icon is read from m_page.
         */
        public DeleteBlockDescriptorAction() {

            this(ImageDescriptor.createFromImage(m_page.getImage(ICON_DELETE_BLOCK_DESCRIPTOR)),
                 null, MemAsWizardNLS.TOOLTIP_DELETE_NVM_BLOCK());
        }

        /**
         * Removal goes through the controller, so the identifier-1 row survives even when
         * selected. Afterwards the last row is selected, whatever was selected before.
         */
        public void doRun() {
            SWTTable blockDescriptorTable =
                (SWTTable)m_page.getWidget("WIDGET_ID_TABLE_BLOCK_DESCRIPTORS");

            int[] rows = blockDescriptorTable.getSelections();
            blockDescriptorTable.getController().doRemoveRows(rows);

            // Automatic select the last node after item deletion complete.
            blockDescriptorTable.setSelection(blockDescriptorTable.getNumberOfRows() - 1);
        }

        /**
         * Only the first selected row is checked: the action is disabled when it is the
         * identifier-1 block or nothing is selected, and enabled otherwise. If that memento or its
         * descriptor is null, the enablement is left as it was.
         */
        public void doUpdateEnablement() {
            SWTTable blockDescriptorTable =
                    (SWTTable)m_page.getWidget("WIDGET_ID_TABLE_BLOCK_DESCRIPTORS");
                Memento[] selectedmementolist = blockDescriptorTable.getSelectedMementos();
                
                if (null != selectedmementolist && selectedmementolist.length > 0) {
                    Memento firstmemento = selectedmementolist[0];
                    
                    if (null != firstmemento) {
                        DataObjectMemento dataobjectmemento = (DataObjectMemento)firstmemento;
                        BlockDescriptor blockdesc = (BlockDescriptor)dataobjectmemento.getDataObject();
                        if (null != blockdesc) {
                            if (blockdesc.getNvRamBlockIdentifier() == 1L) {
                                setEnabled(false);
                            } else {
                                setEnabled(true);  
                            }
                        }
                    }
                } else {
                    // Nothing selected.
                    setEnabled(false);
                }           
        }

        public DeleteBlockDescriptorAction(ImageDescriptor icon, ImageDescriptor disabledIcon, String tooltip) {
            super(icon, disabledIcon, tooltip);
        }
    }
    
    /**
     * m_columnName selects how the combo range is rebuilt each time an editor opens: "Target",
     * "CRC", LOCATION or "Device"; any other name, or none, makes the identifier-1 row read-only.
     */
    public class MemasComboCellEditor extends ComboBoxCellEditorFactory {
        
        String m_columnName;
        public MemasComboCellEditor() {
            //default constructor
        }
        
        MemasComboCellEditor(String columnName) {
            super();
            m_columnName = columnName;
        }
        
        /**
         * The range is set on the shared column description just before super builds the editor,
         * so the combo shows the values for the row now being edited.
         */
        @Override
        public CellEditor doCreateCellEditor(Composite parent) {
            SWTTable blockDescriptorTable =
                    (SWTTable)m_page.getWidget("WIDGET_ID_TABLE_BLOCK_DESCRIPTORS");
            SWTTable blockConfigurationsTable = (SWTTable)m_page.getWidget("WIDGET_ID_TABLE_BLOCK_CONFIGURATIONS");
            if ("Target".equals(m_columnName)) {
                String[] targetBlockTypes = getRequiredTargetBlockType();
                blockDescriptorTable.getColumnDescriptions()[10].setRange(targetBlockTypes);
                return super.doCreateCellEditor(parent);
            } else {
                if ("CRC".equals(m_columnName)) {
                    // For the identifier-1 row the list omits "none", so a CRC cannot be removed
                    // from that block; every other row may choose "none". An editor is returned in
                    // both cases.
                    if (blockDescriptorTable.getSelectedMementos().length > 0) {
                        Memento rowMemento = blockDescriptorTable.getSelectedMementos()[0];
                        if (null != rowMemento) {
                            DataObject dataObject = ((DataObjectMemento)rowMemento).getDataObject();
                            if (dataObject instanceof BlockDescriptor) {
                                BlockDescriptor blockDescriptor = (BlockDescriptor)dataObject;
                                if (1L == blockDescriptor.getNvRamBlockIdentifier()) {
                                    String[] crcTypesForBlock1 = new String[] {"CRC8",
                                                                        "CRC16",
                                                                        "CRC32"};
                                    blockDescriptorTable.getColumnDescriptions()[3].setRange(crcTypesForBlock1);                                    
                                } else {
                                    String[] crcTypes = new String[] {"none",
                                                                        "CRC8",
                                                                        "CRC16",
                                                                        "CRC32"};
                                    blockDescriptorTable.getColumnDescriptions()[3].setRange(crcTypes);
                                }
                            }
                        }
                    }
                    return super.doCreateCellEditor(parent);
                } else {
                    // A modified module may move to any location of its own kind, Ea or Fee. An
                    // unmodified one is offered only its current location, so the choice is fixed.
                    if (LOCATION.equals(m_columnName)) {
                        Memento rowMemento = blockConfigurationsTable.getSelectedMementos()[0];
                        if (null != rowMemento) {
                            DataObject dataObject = ((DataObjectMemento)rowMemento).getDataObject();
                            if (dataObject instanceof BlockConfiguration) {
                                BlockConfiguration blockConfiguration = (BlockConfiguration)dataObject;
                                BlockType blockConfigurationType = blockConfiguration.getBlockConfigurationType();
                                
                                boolean moduleModified = blockConfiguration.isModuleModified();
                                if (moduleModified) {
                                    setColumnLocation(blockConfigurationsTable, blockConfigurationType);
                                } else {
                                    String location = blockConfiguration.getLocation();
                                    final String[] pathLocation = {location};
                                    blockConfigurationsTable.getColumnDescriptions()[8].setRange(pathLocation);
                                }
                            }
                        }
                        return super.doCreateCellEditor(parent);
                    } else{
                        // Ea configurations search the Ea modules and fall back to the Eep general
                        // containers; Fee configurations search the Fa-Fee and Fee modules and
                        // fall back to the Fls general containers. Other types leave the range
                        // unchanged.
                        if ("Device".equals(m_columnName)) {
                            Memento rowMemento = blockConfigurationsTable.getSelectedMementos()[0];
                            if (null != rowMemento) {
                                DataObject dataObject = ((DataObjectMemento)rowMemento).getDataObject();
                                if (dataObject instanceof BlockConfiguration) {
                                    BlockConfiguration blockConfiguration = (BlockConfiguration)dataObject;
                                    if (blockConfiguration.getBlockConfigurationType() == BlockType.EA_BLOCK) {
                                        List<DCtxt> eaModules = m_memWizardBackend.getEaModules();
                                        DCtxt dcTxtEa = fetchCorrectEaOrFee(eaModules, blockConfiguration.getLocation());
                                         fillBlockConfigurationsDeviceColumn(dcTxtEa, blockConfiguration,
                                                "EaGeneral", blockConfigurationsTable, "EaMemAccUsage",
                                                m_memWizardBackend.getMemoryModuleDataProvider().getEepGeneralContainers());
                                    } else {
                                        if (blockConfiguration.getBlockConfigurationType() == BlockType.FEE_BLOCK) {
                                            List<DCtxt> feeModules = m_memWizardBackend.getFaFeeAndFeeModules();
                                            DCtxt dcTxtFee = fetchCorrectEaOrFee(feeModules, blockConfiguration.getLocation());
                                            fillBlockConfigurationsDeviceColumn(dcTxtFee, blockConfiguration,
                                                    "FeeGeneral", blockConfigurationsTable, "FeeMemAccUsage",
                                                    m_memWizardBackend.getMemoryModuleDataProvider().getFlsGeneralContainers());
                                        }
                                    }
                                }
                            }
                            return super.doCreateCellEditor(parent);
                        }
                    }
                }
                // Reached for any column name other than the four handled above, including null:
                // the identifier-1 row gets no editor, and every other row gets the normal combo.
                if (blockDescriptorTable.getSelectedMementos().length > 0) {
                    Memento rowMemento = blockDescriptorTable.getSelectedMementos()[0];
                    if (null != rowMemento) {
                        DataObject dataObject = ((DataObjectMemento)rowMemento).getDataObject();
                        if (dataObject instanceof BlockDescriptor) {
                            BlockDescriptor blockDescriptor = (BlockDescriptor)dataObject;
                            if (1L == blockDescriptor.getNvRamBlockIdentifier()) {
                                return null;
                            }
                        }
                    }
                }
            }
            return super.doCreateCellEditor(parent);
        }
        
        /**
         * When the module at the configuration's location has MemAcc usage on, the device range is
         * the path of every child of each MemAcc address area container. Otherwise it is the path
         * of each general container; if that list is null, the previous range stays.
         */
        private void fillBlockConfigurationsDeviceColumn(DCtxt dcTxtEaOrFee, BlockConfiguration
                blockConfiguration, String eaOrFeeGeneral, SWTTable blockConfigurationsTable,
                String feeOrEaMemAccUsed, List<DCtxt> generalContainers) {
            boolean isMemAccUsage = isMemAccUsageEnabled
                    (blockConfiguration.getLocation(), dcTxtEaOrFee, eaOrFeeGeneral, feeOrEaMemAccUsed);
            if (isMemAccUsage) {
                List<DCtxt> memAccAreaCtrs = m_memWizardBackend.getMemoryModuleDataProvider().getMemAccAddressAreaContainers();
                List<String> devicePath = new ArrayList<String>();
                for (DCtxt memAccAreaCtr : memAccAreaCtrs) {
                    for (DCtxt memAccAreaConfig : memAccAreaCtr.getChildren()) {
                        devicePath.add (memAccAreaConfig.getPathWithoutType("ASPath"));
                    }
                }
                blockConfigurationsTable.getColumnDescriptions()[5].setRange(devicePath.toArray(new String[0]));
            } else { 
                if (null != generalContainers) {
                    List<String> devicePath = new ArrayList<String>();
                    for (DCtxt generalContainer : generalContainers) {
                        devicePath.add (generalContainer.getPathWithoutType("ASPath"));
                    }
                    blockConfigurationsTable.getColumnDescriptions()[5].setRange(devicePath.toArray(new String[0]));
                }
            }
        }
        
        /**
         * The scan has no early exit, so the last module whose path equals location wins; null is
         * returned when none matches, which makes isMemAccUsageEnabled report false.
         */
        private DCtxt fetchCorrectEaOrFee(List<DCtxt> faFeeAndFeeOrEaModules, String location) {
            DCtxt dcTxtFeeOrEa = null;
            for (DCtxt feeOrEaModule : faFeeAndFeeOrEaModules) {
                String name = feeOrEaModule.getPathWithoutType("ASPath");
                if (name.equals(location)) {
                    dcTxtFeeOrEa = feeOrEaModule;
                }
            }
            return dcTxtFeeOrEa;
        }
        
        /**
         * Reads the boolean parameter eaOrFeeMemAccUsage from the container eaOrFeeGeneral, and
         * only when the module path equals location; a null module or another path gives false.
         */
        private boolean isMemAccUsageEnabled(String location, DCtxt eaOrFeemodule, String eaOrFeeGeneral, String eaOrFeeMemAccUsage) {
            if (eaOrFeemodule != null) {
                String name =  eaOrFeemodule.getPathWithoutType("ASPath");
                if (name.equals(location)) {
                    return eaOrFeemodule.ctr.get(eaOrFeeGeneral).var.getBool(eaOrFeeMemAccUsage);
                }
            }
            return false;
        }
        
        /**
         * Filters every known location by substring, "/Ea" for EA_BLOCK and "/Fee" for FEE_BLOCK,
         * in the set's iteration order. Any other type leaves the column 8 range unchanged.
         */
        private void setColumnLocation(SWTTable blockConfigurationsTable, BlockType blockConfigurationType) {
            AbstractMemAsDataProvider memoryModuleDataProvider = m_memWizardBackend.getMemoryModuleDataProvider();
            Set<String> moduleLocation = memoryModuleDataProvider.getAllLocations();
          if (EA_BLOCK.equals(blockConfigurationType.toString())) {
              String[] array = moduleLocation.stream().filter(moduleLoc ->
              moduleLoc.contains(EA)).toArray(String[]::new);
              blockConfigurationsTable.getColumnDescriptions()[8].setRange(array);
          }
          if (FEE_BLOCK.equals(blockConfigurationType.toString())) {
              String[] array = moduleLocation.stream().filter(moduleLoc -> 
              moduleLoc.contains(FEE)).toArray(String[]::new);
              blockConfigurationsTable.getColumnDescriptions()[8].setRange(array);
          }
        }
    }


    /**
     * The editor looks at the first selected row of the descriptor table, not at the row argument.
     * It gives nothing for the identifier-1 block, and for "No. Datasets" it gives an editor only
     * when the management type is NVM_BLOCK_DATASET. A row freshly added as "native" therefore
     * keeps its dataset count until its type changes.
     */
    public class MemasRowCellEditor extends AbstractTableRowCellEditorFactory {

        String m_columnName;
        public MemasRowCellEditor(){
            // implements default constructor
        }

        public MemasRowCellEditor(String columnName) {
            super();
            m_columnName = columnName;
        }

        @Override
        public CellEditor doCreateCellEditor(int row, Composite parent) {

            SWTTable blockDescriptorTable =
                      (SWTTable)m_page.getWidget("WIDGET_ID_TABLE_BLOCK_DESCRIPTORS");
            Memento rowMemento = blockDescriptorTable.getSelectedMementos()[0];

            if (null != rowMemento) {
                DataObject dataObject = ((DataObjectMemento)rowMemento).getDataObject();
                if (dataObject instanceof BlockDescriptor) {
                        BlockDescriptor blockDescriptor = (BlockDescriptor)dataObject;
                        if (1L == blockDescriptor.getNvRamBlockIdentifier()) {
                            return null;
                        } else {
                            if (null != m_columnName
                                 && "No. Datasets".equals(m_columnName)) {
                                String blockManagementType = blockDescriptor.getBlockManagementType();
                                if (blockManagementType.equals("NVM_BLOCK_DATASET")) {
                                    return super.doCreateCellEditor(row, parent);
                                } else {
                                    return null;
                                }
                            }
                        }
                }
            }

            return super.doCreateCellEditor(row, parent);
        }
    }

    /**
     *
     * Verifies NvRam block names
     *
     */
    public class NameValueConverter extends ValueConverter {

        @Override
        public void doInit(ISWTWidget widget) {
            super.doInit(widget);
        }

        /**
         * The original value is ignored; only the new text is accepted or rejected, by the NvRam
         * block name validator.
         */
        public boolean doVerifyValue(String original, String value) {
            return MemAsValidator.validateNvRamBlockName(value);
        }

    }
    
    /**
     * Attached to columns 5 and 6, where each edited value must pass
     * MemAsValidator.validateBlockAddress.
     */
    public class BlockAddressValueConverter extends ValueConverter {

        @Override
        public void doInit(ISWTWidget widget) {
            super.doInit(widget);
        }

        public boolean doVerifyValue(String original, String value) {
            return MemAsValidator.validateBlockAddress(value);
        }
    }
    
    /**
     * Writes both totals as decimal text and then disables both fields, so they only display
     * values and cannot be edited.
     */
    private void updateSumOfAllEaFeeBlockSize() {
        SWTText eaBlockSizeText = (SWTText)m_page.getWidget("WIDGET_ID_TEXT_UPDATE_SUM_EA_BLOCK_SIZE");
        SWTText feeBlockSizeText = (SWTText)m_page.getWidget("WIDGET_ID_TEXT_UPDATE_SUM_FEE_BLOCK_SIZE");
        eaBlockSizeText.getController().doSetValue(String.valueOf(getSumOfEaBlockSize()));
        feeBlockSizeText.getController().doSetValue(String.valueOf(getSumOfFeeBlockSize()));
        eaBlockSizeText.getController().doChangeEnablement("WIDGET_ID_TEXT_UPDATE_SUM_EA_BLOCK_SIZE", false);
        feeBlockSizeText.getController().doChangeEnablement("WIDGET_ID_TEXT_UPDATE_SUM_FEE_BLOCK_SIZE", false);
    }
    
    /**
     * Adds the block size of every EA_BLOCK configuration in the model, for example 16 and 32
     * giving 48; the result is 0 when there are none.
     */
    private long getSumOfEaBlockSize() {
        long sumOfEaBlockSize = 0;
      for (BlockConfiguration blockConfiguration : DataModelHelpers
            .getAllBlockConfigurations(m_memWizardBackend.getMemento())) {
            if (blockConfiguration.getBlockConfigurationType()
                    .equals(BlockType.EA_BLOCK)) {
                sumOfEaBlockSize += blockConfiguration.getBlockConfigurationBlockSize();
            }
        }
      return sumOfEaBlockSize;
    }
    
    /**
     * Same sum as for Ea, restricted to FEE_BLOCK configurations.
     */
    private long getSumOfFeeBlockSize() {
        long sumOfFeeBlockSize = 0;
      for (BlockConfiguration blockConfiguration : DataModelHelpers
            .getAllBlockConfigurations(m_memWizardBackend.getMemento())) {
            if (blockConfiguration.getBlockConfigurationType()
                    .equals(BlockType.FEE_BLOCK)) {
                sumOfFeeBlockSize += blockConfiguration.getBlockConfigurationBlockSize();
            }
      }
        return sumOfFeeBlockSize;
    }
    
    /**
     * "FLASH" comes first when Fee and Fls are both available and "EEPROM" follows when Ea and Eep
     * are; the array is empty when neither pair is. It is called at page init and again each time
     * a Target editor opens, so availability changes show on the next edit.
     */
    public String[] getRequiredTargetBlockType() {
        List<String> targetBlockTypes = new ArrayList<>();
        if ((m_memWizardBackend.isFeeAvailable()) && (m_memWizardBackend.isFlsAvailable())) {
            targetBlockTypes.add("FLASH");
        }
        if ((m_memWizardBackend.isEaAvailable()) && ((m_memWizardBackend.isEepAvailable()))) {
            targetBlockTypes.add("EEPROM");
        }
        String[] blockTypes = new String[targetBlockTypes.size()];
        return targetBlockTypes.toArray(blockTypes);
    }
}
