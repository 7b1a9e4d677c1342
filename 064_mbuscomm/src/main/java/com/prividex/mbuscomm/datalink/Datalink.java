package com.prividex.mbuscomm.datalink;

import com.prividex.osi.OSILayer;

/**
 * M-Bus link layer services of the master (EN 13757-2). The fcb arguments are the whole C field as
 * given by the transport's Fcb objects, so the FCB bit is already set or cleared in it.
 */
public interface Datalink extends OSILayer
{
    /** Sends the link reset SND_NKE; its acknowledge is taken with con_scc. */
    void snd_nke(byte primaryAddress) throws DatalinkException;

    /** Sends user data SDU (CI field first) in a long frame; its acknowledge is taken with con_scc. */
    void snd_ud(byte fcb, byte primaryAddress, byte[] sdu) throws DatalinkException;

    /** Waits for the single character acknowledge 0xE5 and returns it. */
    byte con_scc() throws DatalinkException;

    /** Requests class 2 user data; the answer is taken with rsp_ud. */
    void req_ud2(byte fcb, byte primaryAddress) throws DatalinkException;

    /** Returns the user data answer: C field, address, CI field and data, without frame bytes. */
    byte[] rsp_ud() throws DatalinkException;
}
