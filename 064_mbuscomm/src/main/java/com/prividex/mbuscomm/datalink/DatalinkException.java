/*
 * Checked exception of the link layer: WiredMbus uses the message form for protocol errors and the
 * cause form for physical failures and interruption.
 */
package com.prividex.mbuscomm.datalink;

/**
 * Raised by the link layer: a frame with a bad checksum or layout, a missing or wrong
 * acknowledge, no answer in time, or a failing physical layer (then the cause).
 */
public class DatalinkException extends Exception
{
    private static final long serialVersionUID = 1L;

    public DatalinkException(String message)
    {
        super(message);
    }

    public DatalinkException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
