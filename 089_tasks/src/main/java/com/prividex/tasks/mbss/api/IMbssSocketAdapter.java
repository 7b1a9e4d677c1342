/*
 * Raw byte-level MBSS transport: blocking send with a timeout, a receiver for unsolicited pdus, an
 * open-state check and a protocol version.
 */
package com.prividex.tasks.mbss.api;

public interface IMbssSocketAdapter {

    byte[] send(byte[] pdu, int timeoutMs) throws MbssException;

    void setReceiver(IMbssSocketReceiver receiver);

    boolean isOpen();

    int getVersion();
}
