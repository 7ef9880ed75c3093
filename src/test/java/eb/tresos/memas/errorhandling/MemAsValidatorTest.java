/*
 * Checks MemAsValidator rules against model.xml loaded in a fresh TestWizard, first on the
 * unchanged model, where each rule reports nothing, then after changing one descriptor,
 * configuration or flag. Rules that write child entries into an APIOperationStatus are read with
 * messages(Consumer); rules that append ValidationResults and changed memento paths to lists are
 * read with paths or messages(Runnable), chosen by whether the lambda takes a parameter. The
 * selection bits and job prioritization are read from the model once in open and passed to the
 * rules. Lambdas read the fields when run, so a rule built before switching wizards checks the new
 * model.
 */
package eb.tresos.memas.errorhandling;

import static eb.tresos.memas.generated.operationstatus.MemAsOperationStatus.*;
import static org.junit.jupiter.api.Assertions.*;

import dreisoft.tresos.guidedconfig.api.backend.ValidationResult;
import dreisoft.tresos.guidedconfig.api.memento.Memento;
import dreisoft.tresos.lib2.api.log.APIOperationStatus;

import eb.tresos.memas.TestWizard;
import eb.tresos.memas.datamodel.BlockConfiguration;
import eb.tresos.memas.datamodel.BlockDescriptor;
import eb.tresos.memas.datamodel.BlockType;
import eb.tresos.memas.datamodel.DataModelHelpers;
import eb.tresos.memas.datamodel.DataObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The validation rules on the pulled test model, which is clean for every rule, broken one thing at
 * a time. The rules are called as the backend's doIsAvailable and doValidate call them.
 */
class MemAsValidatorTest {

    private TestWizard w;
    private Memento root;
    /**
     * The model's NvM data selection bits, 2 here, which limit the dataset count and fix the block
     * number offsets.
     */
    private long bits;
    private boolean jobPrioritization;
    /**
     * Both lists are replaced by paths before each rule run, so they hold only the latest run's
     * output.
     */
    private List<ValidationResult> results;
    private List<String> changed;

    @BeforeEach
    void open() throws Exception {
        w = new TestWizard("model.xml");
        // The status text is the failure message, so a broken model shows why setup failed.
        assertTrue(w.status.isOk(), w.status.toString());
        root = w.backend.getMemento();
        bits = w.backend.getMemoryModuleDataProvider().getNvmDataSelectionBits();
        jobPrioritization = w.backend.getMemoryModuleDataProvider().getNvmJobPrioritization();
    }

    @AfterEach
    void close() {
        w.close();
    }

    @Test
    void memoryModulesSelectionBitsAndPresenceOfDescriptors() throws Exception {
        // Reads w on each call, so after w is replaced below the same consumer checks the modules
        // of bare-nvm.xml.
        Consumer<APIOperationStatus> modulesOfModel = s -> MemAsValidator.validateMandatoryMemoryModuleRequirements(
                w.backend.isFeeAvailable(), w.backend.isFlsAvailable(), w.backend.isEaAvailable(),
                w.backend.isEepAvailable(), s);
        assertEquals(List.of(), messages(modulesOfModel));
        assertEquals(List.of(), messages(s -> MemAsValidator.validateNvmDataSelectionBits(bits, s)));
        assertEquals(List.of(), paths(() -> MemAsValidator.validateBlockDescriptorsPresentToConfigure(root, results, changed)));
        // one complete pair is enough
        assertEquals(List.of(), messages(s -> MemAsValidator.validateMandatoryMemoryModuleRequirements(true, false, true, true, s)));
        // Nine selection bits are rejected, and the message carries the given value.
        assertEquals(List.of(ERROR_MEMAS_INVALID_DATASET_SELECTION_BITS(9).getMessage()),
                messages(s -> MemAsValidator.validateNvmDataSelectionBits(9, s)));

        // no NvMCommon, no memory module, no descriptor
        w.close();
        // root must be read again, since the previous one came from the closed wizard.
        w = new TestWizard("bare-nvm.xml");
        root = w.backend.getMemento();
        assertEquals(List.of(ERROR_MEMAS_NO_MEMORY_MODULES().getMessage()), messages(modulesOfModel));
        assertEquals(List.of(ERROR_MEMAS_NVM_COMMON_MISSING().getMessage()), messages(
                s -> MemAsValidator.validateNvmDataSelectionBits(w.backend.getMemoryModuleDataProvider().getNvmDataSelectionBits(), s)));
        // With no descriptors the result points at the descriptor table itself, and as a warning
        // rather than an error.
        assertEquals(List.of("/MEMENTO_TABLE_NVM_BLOCK_DESCRIPTORS"),
                paths(() -> MemAsValidator.validateBlockDescriptorsPresentToConfigure(root, results, changed)));
        assertEquals(ValidationResult.WARNING, results.get(0).getSeverity());
    }

    @Test
    void identifiersTargetReferencesAndDatasetCounts() {
        Consumer<APIOperationStatus> identifiers = s -> MemAsValidator.validateNvRamBlockIdentifierIsUnique(descriptors(), s);
        Consumer<APIOperationStatus> targets = s -> MemAsValidator.validateNvRamBlocksTargetReference(descriptors(), w.root, s);
        Consumer<APIOperationStatus> datasets = s -> MemAsValidator.validateNvRamBlockDescriptors(descriptors(), bits, s);
        // andThen runs the three rules in turn on one status, so one empty list shows that all
        // three pass.
        assertEquals(List.of(), messages(identifiers.andThen(targets).andThen(datasets)));

        descriptor("NvMBlock_Red").setNvRamBlockIdentifier(1);
        // Both holders of identifier 1 are named, comma separated, in table order.
        assertEquals(List.of(ERROR_MEMAS_NVRAM_BLOCK_IDENTIFIER_IS_NOT_UNIQUE(1, "NvMBlock_ConfigId, NvMBlock_Red").getMessage()),
                messages(identifiers));

        descriptor("NvMBlock_Red").setNvmTargetReference(null);
        // a row made in the wizard has no model object yet, so no target reference to resolve
        root.getMemento("MEMENTO_TABLE_NVM_BLOCK_DESCRIPTORS").setMemento();
        // Only NvMBlock_Red, whose reference was cleared, is reported.
        assertEquals(List.of(ERROR_MEMAS_TARGET_REFERENCE_NOT_FOUND("NvMBlock_Red").getMessage()), messages(targets));

        // 2 selection bits allow 4 datasets
        descriptor("NvMBlock_Data").setNvmNvBlockNum(4);
        assertEquals(List.of(), messages(datasets));
        descriptor("NvMBlock_Data").setNvmNvBlockNum(5);
        // The message gives the descriptor, its count 5 and the limit 4, which is 2 to the power
        // of the 2 selection bits.
        assertEquals(List.of(ERROR_MEMAS_TOO_MANY_DATASETS("NvMBlock_Data", 5, 4).getMessage()), messages(datasets));
    }

    @Test
    void targetsNeedTheirMemoryModules() {
        // The four flags tell which memory modules are present; with all four set no descriptor is
        // reported.
        assertEquals(List.of(), paths(() -> MemAsValidator.validateMemoryModuleRequirements(descriptors(), configurations(),
                true, true, true, true, results, changed)));
        // Clearing the second flag reports the two descriptors whose blocks are Fee blocks, in
        // table order.
        assertEquals(List.of(path(descriptor("NvMBlock_ConfigId")), path(descriptor("NvMBlock_Red"))),
                paths(() -> MemAsValidator.validateMemoryModuleRequirements(descriptors(), configurations(), true, false,
                        true, true, results, changed)));
        // Clearing the fourth flag reports only NvMBlock_Data, the descriptor with Ea blocks.
        assertEquals(List.of(path(descriptor("NvMBlock_Data"))), paths(() -> MemAsValidator.validateMemoryModuleRequirements(
                descriptors(), configurations(), true, true, true, false, results, changed)));
    }

    @Test
    void blockNumbersFitTheirDatasetIndexAndAreUnique() {
        Runnable rule = () -> MemAsValidator.validateAllBlockConfigurationsBlockNumber(bits, root, results, changed);
        // clean: FeeBlock_Red_Red (9) and EaBlock_Data_1, _2 (13, 14) fit their offsets 1 and 1, 2
        assertEquals(List.of(), paths(rule));
        // 5 is base 1 with offset 1, while the native block's number needs offset 0.
        configuration("FeeBlock_ConfigId").setBlockConfigurationBlockNumber(5);
        assertEquals(List.of(path(configuration("FeeBlock_ConfigId"))), paths(rule));
        // This run gave a single result, so index 0 is the one for FeeBlock_ConfigId.
        assertEquals(ERROR_MEMAS_INVALID_BLOCK_NUMBER("FeeBlock_ConfigId", 5).getMessage(), results.get(0).getMessage());
        // Ea and Fee blocks are numbered apart: only a Fee block may not share a Fee block's number
        configuration("FeeBlock_ConfigId").setBlockConfigurationBlockNumber(12);
        assertEquals(List.of(), paths(rule));
        configuration("FeeBlock_ConfigId").setBlockConfigurationBlockNumber(8);
        // Sharing 8 with FeeBlock_Red reports both Fee configurations, in table order.
        assertEquals(List.of(path(configuration("FeeBlock_ConfigId")), path(configuration("FeeBlock_Red"))), paths(rule));
    }

    @Test
    void startingConfigurationsAndTheBlocksOfEachType() {
        Runnable starts = () -> MemAsValidator.validateMultiBlkDescSMBIsMapToSameBlkConfig(results, changed, root);
        Runnable natives = () -> MemAsValidator.validateBlockconfigurationExistForNativeBlockDescriptor(results, changed, root, bits);
        Runnable redundants = () -> MemAsValidator.validateBlockconfigurationExistForRedundantBlockDescriptor(results, changed, root, bits);
        Runnable datasets = () -> MemAsValidator.validateBlockconfigurationExistForDatasetBlockDescriptor(results, changed, root, bits);
        // The four rules run inside one paths call, so their results are checked together.
        assertEquals(List.of(), paths(() -> List.of(starts, natives, redundants, datasets).forEach(Runnable::run)));

        descriptor("NvMBlock_Red").setStartingMappedBlockConfiguration(configuration("FeeBlock_ConfigId"));
        // Two descriptors starting at the same configuration are both reported.
        assertEquals(List.of(path(descriptor("NvMBlock_ConfigId")), path(descriptor("NvMBlock_Red"))), paths(starts));
        // Restores the original start so each later check breaks one thing only.
        descriptor("NvMBlock_Red").setStartingMappedBlockConfiguration(configuration("FeeBlock_Red"));

        // a native block now targeting EEPROM has no Ea block at its number, nor does one without a start
        descriptor("NvMBlock_ConfigId").setTargetBlockType(BlockType.EA_BLOCK);
        assertEquals(List.of(path(descriptor("NvMBlock_ConfigId"))), paths(natives));
        descriptor("NvMBlock_ConfigId").setTargetBlockType(BlockType.FEE_BLOCK);
        // Stays null for the rest of this test; open gives the next test a fresh model.
        descriptor("NvMBlock_ConfigId").setStartingMappedBlockConfiguration(null);
        assertEquals(List.of(path(descriptor("NvMBlock_ConfigId"))), paths(natives));
        assertEquals(ERROR_MEMAS_BLOCK_CONFIGURATION_MISSING("NvMBlock_ConfigId").getMessage(), results.get(0).getMessage());

        // Disposing the second block's memento removes it, so the redundant descriptor lacks its
        // second block.
        configuration("FeeBlock_Red_Red").getMemento().dispose();
        assertEquals(List.of(path(descriptor("NvMBlock_Red"))), paths(redundants));

        // Four datasets at base 3 need a block at 15, but the Ea data blocks sit only at 12 to 14.
        descriptor("NvMBlock_Data").setNvmNvBlockNum(4);
        assertEquals(List.of(path(descriptor("NvMBlock_Data"))), paths(datasets));
    }

    @Test
    void immediateDataNeedsJobPrioritizationAndPriorityZero() {
        configuration("FeeBlock_ConfigId").setBlockConfigurationImmediateData(true);
        // With the model's job prioritization and ConfigId's priority 0, immediate data is
        // accepted.
        assertEquals(List.of(), paths(() -> MemAsValidator.validateBlockConfigurationImmediateData(jobPrioritization, root, results, changed)));
        // Without job prioritization the same setting is reported.
        assertEquals(List.of(path(configuration("FeeBlock_ConfigId"))),
                paths(() -> MemAsValidator.validateBlockConfigurationImmediateData(false, root, results, changed)));
        configuration("FeeBlock_ConfigId").setBlockConfigurationImmediateData(false);
        // the redundant block has job priority 64
        configuration("FeeBlock_Red_Red").setBlockConfigurationImmediateData(true);
        assertEquals(List.of(path(configuration("FeeBlock_Red_Red"))),
                paths(() -> MemAsValidator.validateBlockConfigurationImmediateData(jobPrioritization, root, results, changed)));
    }

    @Test
    void rowChecksOfDescriptorsAndConfigurations() {
        // a block address may also be a decimal or a hex number
        descriptor("NvMBlock_Red").setRamBlockDataAddress("4096");
        descriptor("NvMBlock_Red").setRomBlockDataAddress("0x1F");
        // An empty result list from doValidate shows that both decimal and hex forms are accepted.
        assertEquals(List.of(), w.backend.doValidate());

        BlockDescriptor data = descriptor("NvMBlock_Data");
        data.setName("NvM-Data");
        data.setRamBlockDataAddress("Data Ram");
        data.setRomBlockDataAddress("0xZZ");
        // One validate call reports each bad field: the hyphenated name, the RAM address and the
        // ROM address that is not valid hex; -1 as the third argument gives no device id warning,
        // unlike the 1 passed below.
        assertEquals(List.of(ERROR_MEMAS_INVALID_NVRAM_BLOCK_NAME("NvM-Data").getMessage(),
                ERROR_MEMAS_INVALID_BLOCK_ADDRESS("NvM-Data", "RAM", "Data Ram").getMessage(),
                ERROR_MEMAS_INVALID_BLOCK_ADDRESS("NvM-Data", "ROM", "0xZZ").getMessage()),
                messages(() -> data.validate(bits, jobPrioritization, -1, results, changed)));
        // Three results but one changed path, since all concern the same row.
        assertEquals(List.of(path(data)), changed);
        BlockDescriptor configId = descriptor("NvMBlock_ConfigId");
        // The descriptor's device id 0 differs from the given 1, which counts only as a warning.
        assertEquals(List.of(WARNING_MEMAS_DEVICE_ID_DIFFERS("NvMBlock_ConfigId", 0, 1).getMessage()),
                messages(() -> configId.validate(bits, jobPrioritization, 1, results, changed)));
        assertEquals(ValidationResult.WARNING, results.get(0).getSeverity());

        BlockConfiguration red = configuration("FeeBlock_Red");
        red.setBlockConfigurationBlockSize(0);
        // 0x100000000 is one more than the largest unsigned 32-bit value.
        red.setBlockConfigurationNoOfWriteCycles(0x100000000L);
        assertEquals(List.of(ERROR_MEMAS_BLOCK_SIZE_IS_ZERO("FeeBlock_Red").getMessage(),
                ERROR_MEMAS_NO_DEVICE_OR_ADDRESS_AREA("FeeBlock_Red").getMessage(),
                ERROR_MEMAS_INVALID_NUMBER_OF_WRITE_CYCLES("FeeBlock_Red", 0x100000000L).getMessage()),
                messages(() -> red.validate(-1, results, changed)));
        assertEquals(List.of(path(red)), changed);
    }

    private List<BlockDescriptor> descriptors() {
        return DataModelHelpers.getAllBlockDescriptors(root);
    }

    private List<BlockConfiguration> configurations() {
        return DataModelHelpers.getAllBlockConfigurations(root);
    }

    private BlockDescriptor descriptor(String name) {
        return descriptors().stream().filter(d -> name.equals(d.getName())).findFirst().orElseThrow();
    }

    private BlockConfiguration configuration(String name) {
        return configurations().stream().filter(c -> name.equals(c.getName())).findFirst().orElseThrow();
    }

    private static String path(DataObject dataObject) {
        return dataObject.getMemento().getPath();
    }

    /** The messages a doIsAvailable rule adds to a fresh status. */
    private static List<String> messages(Consumer<APIOperationStatus> rule) {
        // A fresh OK status per call, so no earlier rule's children are counted.
        APIOperationStatus status = APIOperationStatus.getOkStatus();
        rule.accept(status);
        // Only the direct children are read; each rule adds its findings as children.
        return status.getChildren().stream().map(APIOperationStatus::getMessage).toList();
    }

    /** The memento paths of the results a doValidate rule gives; each is in changed, once. */
    private List<String> paths(Runnable rule) {
        // New lists for every run, which the tests then read through results and changed.
        results = new ArrayList<>();
        changed = new ArrayList<>();
        rule.run();
        List<String> paths = results.stream().map(ValidationResult::getMementoPath).toList();
        // changed must list each reported path exactly once, in the order first reported.
        assertEquals(paths.stream().distinct().toList(), changed);
        return paths;
    }

    /** The messages of the results a doValidate rule gives. */
    private List<String> messages(Runnable rule) {
        // Runs the rule through paths so the changed list is checked here too.
        paths(rule);
        return results.stream().map(ValidationResult::getMessage).toList();
    }
}
