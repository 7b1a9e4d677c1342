package com.prividex.tasks.api;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscomm.session.WriteSession;
import com.prividex.mbuscomm.transport.Transport;

import java.util.Collection;

/**
 * Writes the given MBus records to a device.
 */
public interface ParametrizedWriteTask extends DeviceTask {

    /**
     * The data that is to be written.
     * @return 
     */
    Collection<IMbusRecord> getDataToWrite();

    /**
     * Set the data that is to be written.
     * @param records
     */
    void setDataToWrite(Collection<IMbusRecord> records);

    /**
     * Indicates whether the clock should be adjusted.
     * @param adjustClock A null value means that the task will adjust the clock when the adjust clock records 
     * are not included in the data to write. A true value will force the clock to be set. A false value will prevent the clock from being set.
     */
    void setAdjustClock(Boolean adjustClock);

    /**
     * Get the WriteSession. Depending on the data to be written.
     *
     * @param transport
     * @param collection
     * @return a WriteSession or null.
     */
    public WriteSession getSession(Transport transport, byte[] collection);
    
    /**
     * Encoder for the data to write.
     */
    public Encodable getEncoder();

    /**
     * Encoder for the last step of the write.
     */
    Encodable getFinalEncoder();
}
