package com.prividex.tasks.api;

import com.prividex.mbuscodec.decoding.IMbusRecord;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

public interface MBusDataConsumer {

    /**
     * The timestamp records when the records were obtained.
     */
    public void setMbusRecords(Collection<IMbusRecord> records, Date timestamp);

    /**
     * The device encrypted the blocks of data.
     * @param blocks
     * @param timestamp 
     */
    public void setEncryptedBlocks(Map<Integer, byte[]> blocks, Date timestamp);

    /**
     * The device sent blocks of data which cannot be decoded but the data is readable.
     * @param blocks
     * @param timestamp 
     */
    public void setNonDecodedBlocks(Map<Integer, byte[]> blocks, Date timestamp);
}
