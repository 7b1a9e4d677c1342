package com.prividex.osi;

import com.prividex.libserial.api.PhysicalException;

/**
 * Open System ISO! specification
 *
 */
public interface Physical extends OSILayer {


    /**
     * Read command
     * @param size read byte size
     * @return a byte array
     */
    byte[] read(int size) throws PhysicalException;

    /**
     * Read byte if available command
     * @param size read byte size
     * @return a byte array
     */
    byte[] readAvailable(int size) throws PhysicalException;

    /**
     * Write a byte array
     *
     * @param in byte array
     */
    void write(byte[] in);

}
