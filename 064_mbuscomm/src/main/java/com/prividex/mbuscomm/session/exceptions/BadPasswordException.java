/*
 * A checked exception that carries only a message; it reaches callers as a cause inside
 * SessionException.
 */
package com.prividex.mbuscomm.session.exceptions;

/**
 * The device refused the written records, which start with its installer password.
 */
public class BadPasswordException extends Exception
{
    private static final long serialVersionUID = 1L;

    public BadPasswordException(String message)
    {
        super(message);
    }
}
