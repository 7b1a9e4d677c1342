/*
 * This is the single-method contract for writing sessions; a failure in any layer reaches the
 * caller as one SessionException.
 */
package com.prividex.mbuscomm.session;

import com.prividex.mbuscomm.session.exceptions.SessionException;

/**
 * Writes encoded records (SDUs without CI field) to one device, first the main set, then the final
 * set.
 */
public interface WriteSession
{
    void write(Iterable<byte[]> sdu, Iterable<byte[]> finalSdu) throws SessionException;
}
