/*
 * Checked exception that always carries a cause, so callers can tell a failing line to the gateway
 * apart from a device fault.
 */
package com.prividex.mbuscomm.network;

/**
 * The line between this computer and the gateway (serial port, level converter, probe) failed; the
 * physical layer's exception is the cause.
 */
public class GatewayException extends Exception
{
    private static final long serialVersionUID = 1L;

    public GatewayException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
