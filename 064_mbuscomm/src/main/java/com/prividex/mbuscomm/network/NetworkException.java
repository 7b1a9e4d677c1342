/*
 * Checked exception that always carries a cause, so callers can tell a device fault apart from a
 * failing line to the gateway.
 */
package com.prividex.mbuscomm.network;

/**
 * The addressed device did not answer or answered wrongly (the link between the gateway and the
 * device); the link layer's exception is the cause.
 */
public class NetworkException extends Exception
{
    private static final long serialVersionUID = 1L;

    public NetworkException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
