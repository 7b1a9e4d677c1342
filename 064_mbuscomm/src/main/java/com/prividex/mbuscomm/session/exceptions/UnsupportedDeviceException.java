/*
 * A checked exception with a message only; ReadonlySession.check() throws it, and read() wraps it
 * in SessionException.
 */
package com.prividex.mbuscomm.session.exceptions;

/**
 * The answering device is not the one expected: other identification number, manufacturer,
 * version or medium.
 */
public class UnsupportedDeviceException extends Exception
{
    private static final long serialVersionUID = 1L;

    public UnsupportedDeviceException(String message)
    {
        super(message);
    }
}
