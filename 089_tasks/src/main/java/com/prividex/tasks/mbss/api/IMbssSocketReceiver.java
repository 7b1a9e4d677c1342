/*
 * Callback that a socket adapter hands each incoming raw MBSS pdu to.
 */
package com.prividex.tasks.mbss.api;

public interface IMbssSocketReceiver {

    void receive(byte[] pdu);
}
