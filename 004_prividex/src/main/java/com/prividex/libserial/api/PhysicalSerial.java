package com.prividex.libserial.api;

import com.prividex.osi.Physical;

/**
 * Generic Physical for serial communication
 *
 */
public interface PhysicalSerial extends Physical {

    /**
     * Configure command
     *
     * @param baudrate {@link Baudrate}
     * @param databit {@link Databit}
     * @param stopbit {@link Stopbit}
     * @param parity {@link Parity}
     * @throws PhysicalException {@link PhysicalException}
     */
    void configure(Baudrate baudrate, Databit databit, Stopbit stopbit, Parity parity)
            throws PhysicalException;

    /**
     *
     * @return the serial name
     */
    String getName();

}
