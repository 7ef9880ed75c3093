package eb.tresos.memas.datamodel;

import dreisoft.tresos.guidedconfig.api.memento.Memento;

import eb.tresos.memas.memento.DataObjectMemento;
import eb.tresos.memas.memento.IMemAsMementoConstants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers to reach the data objects kept in the memento tables.
 */
public final class DataModelHelpers {

    private static final String BLOCK_DESCRIPTOR_NAME_PREFIX = "NvMBlockDescriptor_";

    private DataModelHelpers() {
    }

    /**
     * @return the row rowName of table tableName below root, both created when missing
     */
    public static Memento getOrCreateSubMemento(Memento root, String rowName, String tableName) {
        return root.setMemento(tableName).setMemento(rowName);
    }

    /**
     * @return the block descriptors of the descriptor table in table order
     */
    public static List<BlockDescriptor> getAllBlockDescriptors(Memento root) {
        return getAllDataObjects(root, IMemAsMementoConstants.MEMENTO_TABLE_NVM_BLOCK_DESCRIPTORS, BlockDescriptor.class);
    }

    /**
     * @return the block configurations of the configuration table in table order
     */
    public static List<BlockConfiguration> getAllBlockConfigurations(Memento root) {
        return getAllDataObjects(root, IMemAsMementoConstants.MEMENTO_BLOCK_CONFIGURATION_TABLE, BlockConfiguration.class);
    }

    /**
     * @return a block descriptor name that no descriptor of root uses
     */
    public static String getUniqueBlockDescriptorName(Memento root) {
        Set<String> names = new HashSet<String>();
        for (BlockDescriptor blockDescriptor : getAllBlockDescriptors(root)) {
            names.add(blockDescriptor.getName());
        }
        int index = 1;
        while (names.contains(BLOCK_DESCRIPTOR_NAME_PREFIX + index)) {
            index++;
        }
        return BLOCK_DESCRIPTOR_NAME_PREFIX + index;
    }

    private static <T extends DataObject> List<T> getAllDataObjects(Memento root, String tableName, Class<T> type) {
        List<T> dataObjects = new ArrayList<T>();
        Memento tableMemento = root.getMemento(tableName);
        if (tableMemento != null) {
            for (Memento rowMemento : tableMemento.getChildren()) {
                if (rowMemento instanceof DataObjectMemento) {
                    DataObject dataObject = ((DataObjectMemento)rowMemento).getDataObject();
                    if (type.isInstance(dataObject)) {
                        dataObjects.add(type.cast(dataObject));
                    }
                }
            }
        }
        return dataObjects;
    }
}
