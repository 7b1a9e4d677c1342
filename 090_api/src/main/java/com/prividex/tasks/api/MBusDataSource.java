package com.prividex.tasks.api;

import com.prividex.mbuscodec.decoding.IMbusRecord;

import java.util.Collection;
import java.util.Map;

/**
 * Data from a read, split into decoded records, readable but undecoded blocks, and blocks that
 * could not be decrypted.
 */
public interface MBusDataSource {

    /**
     * The decoded data records.
     *
     * @return the decoded data records.
     */
    public Collection<IMbusRecord> getMbusRecords();

    /**
     * Blocks taken from the device which could not be decoded.
     *
     * @return the blocks which could not be decoded
     */
    public Map<Integer, byte[]> getNonDecodedBlocks();

    /**
     * The encrypted bloks which could not be decrypted.
     * 
     * @return a Map containing the encrypted blocks which could not be decrypted
     */
    public Map<Integer, byte[]> getEncryptedBlocks();
}
