/*
 * Puts the failure of any layer below a session behind one checked type, and lets callers ask
 * whether a given exception type occurs anywhere in the cause chain.
 */
package com.prividex.mbuscomm.session.exceptions;

/**
 * A session failed; the cause chain tells why (NetworkException, GatewayException,
 * BadPasswordException, UnsupportedDeviceException and their own causes).
 */
public class SessionException extends Exception
{
    private static final long serialVersionUID = 1L;

    public SessionException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /** True when any exception in the cause chain is of this type. */
    public boolean hasCauseInstanceOf(Class<? extends Throwable> type)
    {
        // The walk starts at getCause(), so the SessionException itself is never tested;
        // isInstance also matches subclasses of type.
        for (Throwable t = getCause(); t != null; t = t.getCause())
        {
            if (type.isInstance(t))
            {
                return true;
            }
        }
        return false;
    }
}
