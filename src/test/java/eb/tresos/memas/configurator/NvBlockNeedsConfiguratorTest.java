/*
 * Exercises the action that adds NvM block descriptors from the service needs of a system model,
 * both through the descriptor table's button in a wizard and by calling NvBlockNeedsConfigurator
 * directly on a hand-built memento. Results are compared as one text line per descriptor built by
 * rows, so a single string holds the name, management type, CRC type, priority, length, ROM block,
 * target type and port flags.
 */
package eb.tresos.memas.configurator;

import static eb.tresos.memas.memento.IMemAsMementoConstants.MEMENTO_TABLE_NVM_BLOCK_DESCRIPTORS;
import static eb.tresos.memas.TestWizard.click;
import static org.junit.jupiter.api.Assertions.*;

import dreisoft.tresos.guidedconfig.api.gui.databinding.MementoOperationHandler;
import dreisoft.tresos.guidedconfig.api.memento.Memento;
import dreisoft.tresos.lib2.api.log.APIOperationStatus;

import eb.tresos.memas.TestModels;
import eb.tresos.memas.TestWizard;
import eb.tresos.memas.datamodel.DataModelHelpers;
import eb.tresos.memas.generated.nls.MemAsWizardNLS;
import eb.tresos.memas.generated.operationstatus.MemAsOperationStatus;
import eb.tresos.memas.memento.MemAsMementoFactory;

import java.util.List;

import org.junit.jupiter.api.Test;

class NvBlockNeedsConfiguratorTest {

    @Test
    void theActionAddsTheNeedsBlocksOnceAndOneUndoRemovesThem() throws Exception {
        try (TestWizard wizard = new TestWizard("model.xml")) {
            Memento root = wizard.backend.getMemento();
            List<String> before = rows(root);
            click(wizard.descriptorTable(), MemAsWizardNLS.TOOLTIP_ADD_BLOCKS_FROM_SERVICE_NEEDS());
            // The info message carries the count of added blocks, here 3.
            assertEquals(MemAsWizardNLS.INFO_BLOCKS_ADDED_FROM_SERVICE_NEEDS(3), wizard.page.getMessage());
            List<String> after = rows(root);
            // The new rows are expected after the existing ones, in this order.
            assertEquals(List.of("NvBlock_Calib NVM_BLOCK_NATIVE NVM_CRC32 64 0 1&NvBlock_CalibROM FEE_BLOCK RW",
                    "NvBlock_Counters NVM_BLOCK_DATASET null 192 0 -1null FEE_BLOCK ",
                    "NvBlock_App NVM_BLOCK_REDUNDANT null 0 12 -1null FEE_BLOCK RAS"),
                    after.subList(before.size(), after.size()));
            // The table control must show as many items as the memento has rows, so the added rows
            // reached the view.
            assertEquals(after.size(), wizard.descriptorTable().getControl().getItemCount());
            // A second run finds every need already present and adds nothing.
            click(wizard.descriptorTable(), MemAsWizardNLS.TOOLTIP_ADD_BLOCKS_FROM_SERVICE_NEEDS());
            assertEquals(MemAsWizardNLS.INFO_BLOCKS_ADDED_FROM_SERVICE_NEEDS(0), wizard.page.getMessage());
            assertEquals(after, rows(root));
            // Undo after the empty second run still returns to the rows from before the first, so
            // that run left nothing of its own to undo.
            assertTrue(wizard.backend.getMementoOperationHandler().undo());
            assertEquals(before, rows(root));
        }
    }

    @Test
    void withoutASystemForTheEcuTheActionReportsWhyAndAddsNothing() throws Exception {
        // Each pair is a model file and the message expected with it: no system model at all, or a
        // system model without an ECU extract.
        for (String[] c : new String[][] {{"bare-nvm.xml", MemAsOperationStatus.ERROR_MEMAS_NO_SYSTEM_MODEL_FOUND()
                .getMessage()}, {"needs.xml", MemAsOperationStatus.ERROR_MEMAS_NO_ECU_EXTRACT_FOUND().getMessage()}}) {
            try (TestWizard wizard = new TestWizard(c[0])) {
                List<String> before = rows(wizard.backend.getMemento());
                click(wizard.descriptorTable(), MemAsWizardNLS.TOOLTIP_ADD_BLOCKS_FROM_SERVICE_NEEDS());
                assertEquals(c[1], wizard.page.getMessage());
                assertEquals(before, rows(wizard.backend.getMemento()));
            }
        }
    }

    @Test
    void reliabilityDatasetsPrioritiesRomBlocksAndRolesMapOntoTheDescriptors() throws Exception {
        // A bare memento holding only an empty descriptor table, so the configurator runs without
        // a wizard or existing rows.
        Memento root = MemAsMementoFactory.INSTANCE.getMemento(null, "root");
        root.setMemento(MEMENTO_TABLE_NVM_BLOCK_DESCRIPTORS);
        APIOperationStatus status = APIOperationStatus.getOkStatus();
        // The returned 7 matches the seven rows asserted below.
        assertEquals(7, NvBlockNeedsConfigurator.INSTANCE.configureNvBlockNeeds(TestModels.load("needs.xml"), "Other",
                status, false, root, new MementoOperationHandler(root)));
        assertTrue(status.isOk());
        assertEquals(List.of("Cor NVM_BLOCK_REDUNDANT null 0 0 2&CorROM EA_BLOCK ",
                "No1 NVM_BLOCK_NATIVE null 0 0 0null EA_BLOCK ",
                "No2 NVM_BLOCK_DATASET null 64 0 -1null EA_BLOCK ",
                "Det1 NVM_BLOCK_NATIVE NVM_CRC32 192 0 -1null EA_BLOCK ",
                "Det2 NVM_BLOCK_DATASET NVM_CRC32 0 0 -1null EA_BLOCK ",
                "None NVM_BLOCK_NATIVE NVM_CRC16 -1 0 -1null EA_BLOCK ",
                "Svc NVM_BLOCK_NATIVE NVM_CRC16 -1 0 -1null EA_BLOCK MIJ"), rows(root));
    }

    private static List<String> rows(Memento root) {
        return DataModelHelpers.getAllBlockDescriptors(root).stream().map(d -> {
            // The flags follow the letters of RWAMIJS: read all, write all, then the admin,
            // mirror, init block, job finished and service ports.
            boolean[] flags = {d.getSelectBlockForReadAll(), d.getSelectBlockForWriteAll(), d.getProvideRteAdminPort(),
                d.getProvideRteMirrorPort(), d.getProvideRteInitBlockPort(), d.getProvideRteJobFinishedPort(),
                d.getProvideRteServicePort()};
            // %d%s prints the ROM block number directly followed by the ROM address, so
            // 1&NvBlock_CalibROM is number 1 with address &NvBlock_CalibROM, and -1null is -1 with
            // a null address.
            StringBuilder row = new StringBuilder(String.format("%s %s %s %d %d %d%s %s ", d.getName(),
                    d.getBlockManagementType(), d.getNvmBlockCRCType(), d.getNvmBlockPriority(), d.getNvmBlockLength(),
                    d.getRomBlockNum(), d.getRomBlockDataAddress(), d.getTargetBlockType()));
            for (int i = 0; i < flags.length; i++) {
                // A set flag adds its letter and a cleared one nothing; RAS means read all, the
                // admin port and the service port.
                row.append(flags[i] ? "RWAMIJS".substring(i, i + 1) : "");
            }
            return row.toString();
        }).toList();
    }
}
