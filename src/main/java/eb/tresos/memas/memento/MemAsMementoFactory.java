package eb.tresos.memas.memento;

import dreisoft.tresos.guidedconfig.api.memento.AbstractMementoFactory;
import dreisoft.tresos.guidedconfig.api.memento.Memento;

import eb.tresos.memas.datamodel.BlockConfiguration;
import eb.tresos.memas.datamodel.BlockDescriptor;

/**
 * Makes the mementos of the MemAs wizard: rows of the block descriptor table hold a
 * BlockDescriptor, rows of the block configuration table a BlockConfiguration.
 */
public class MemAsMementoFactory extends AbstractMementoFactory {

    public static final MemAsMementoFactory INSTANCE = new MemAsMementoFactory();

    private MemAsMementoFactory() {
    }

    @Override
    public Memento getMemento(Memento parent, String name) {
        DataObjectMemento memento = new DataObjectMemento(this, name);
        String tableName = parent == null ? null : parent.getName();
        if (IMemAsMementoConstants.MEMENTO_TABLE_NVM_BLOCK_DESCRIPTORS.equals(tableName)) {
            memento.setDataObject(new BlockDescriptor(memento));
        } else if (IMemAsMementoConstants.MEMENTO_BLOCK_CONFIGURATION_TABLE.equals(tableName)) {
            memento.setDataObject(new BlockConfiguration(memento));
        }
        return memento;
    }
}
