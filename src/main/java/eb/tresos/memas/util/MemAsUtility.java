package eb.tresos.memas.util;

import eb.tresos.memas.datamodel.BlockDescriptor;

/**
 * Calculations shared by the MemAs wizard.
 */
public final class MemAsUtility {

    /** Bytes the static block id check adds to a block */
    private static final long STATIC_BLOCK_ID_SIZE = 2;

    private MemAsUtility() {
    }

    /**
     * @return the size an Ea/Fee block needs for the descriptor: the NvM block length, plus the
     *         bytes of its CRC, plus the static block id when checked, plus the crypto extra info
     */
    public static long getResultantBlockSize(BlockDescriptor blockDescriptor) {
        long size = blockDescriptor.getNvmBlockLength();
        String crcType = blockDescriptor.getNvmBlockCRCType();
        if ("NVM_CRC8".equals(crcType)) {
            size += 1;
        } else if ("NVM_CRC16".equals(crcType)) {
            size += 2;
        } else if ("NVM_CRC32".equals(crcType)) {
            size += 4;
        }
        if (blockDescriptor.getCheckStaticBlockId()) {
            size += STATIC_BLOCK_ID_SIZE;
        }
        // an unset size (a descriptor added in the wizard) reads as -1 and adds nothing
        return size + Math.max(0, blockDescriptor.getNvMCryptoExtraInfoSize());
    }
}
