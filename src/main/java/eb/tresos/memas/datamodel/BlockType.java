package eb.tresos.memas.datamodel;

/**
 * Type of a block configuration: a block of the Ea module or of the Fee module.
 */
public enum BlockType {
    EA_BLOCK, FEE_BLOCK
}
