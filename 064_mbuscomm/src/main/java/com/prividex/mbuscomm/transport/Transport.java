/*
 * Drives every exchange with the selected device through a Datalink. select() sends a reset frame
 * to 0xFD, resets both frame count bits and then sends the select SDU through send(). After that,
 * send() and request() carry SND_UD and REQ_UD2 exchanges. The two Fcb objects are state shared
 * across calls: each toggles only after its own kind of exchange succeeds, so the device can tell
 * a retry from a new frame. When all tries fail, translate() sorts the final DatalinkException by
 * its cause.
 */
package com.prividex.mbuscomm.transport;

import com.prividex.libserial.api.PhysicalException;
import com.prividex.mbuscomm.datalink.Datalink;
import com.prividex.mbuscomm.datalink.DatalinkException;
import com.prividex.mbuscomm.network.GatewayException;
import com.prividex.mbuscomm.network.NetworkException;
import com.prividex.mbuscomm.transport.fcb.Fcb;
import com.prividex.mbuscomm.transport.fcb.FcbReq;
import com.prividex.mbuscomm.transport.fcb.FcbSnd;

/**
 * Reaches one device by its secondary address (select to address 0xFD) over a Datalink and carries
 * the sessions' user data: each exchange is tried up to three times with the same FCB, which
 * toggles only after success. Failures of the line to the gateway come out as GatewayException,
 * failures of the device's answer as NetworkException.
 */
public class Transport
{
    /**
     * Every frame after the select goes to this one address, so only the currently selected device
     * answers.
     */
    private static final byte SELECT_ADDRESS = (byte) 0xFD;
    private static final byte CI_SELECT = 0x52;
    /**
     * Each select field that is left open holds this value.
     */
    private static final byte WILDCARD = (byte) 0xFF;
    /**
     * Three attempts in all, counting the first, not three after it.
     */
    private static final int RETRIES = 3;

    private final Datalink datalink;
    /**
     * Send and request frames each keep their own bit, because a device tracks each kind
     * separately.
     */
    private final Fcb fcbSend = new FcbSnd();
    private final Fcb fcbRequest = new FcbReq();

    public Transport(Datalink datalink)
    {
        this.datalink = datalink;
    }

    /**
     * Selects the device with this identification number (4 bytes as sent) and manufacturer (2
     * bytes as sent, null for any); version and medium are left open.
     */
    public void select(byte[] identificationNumber, byte[] manufacturer) throws NetworkException, GatewayException
    {
        try
        {
            // deselects a device still selected from before; its answer is not needed
            datalink.snd_nke(SELECT_ADDRESS);
        }
        catch (DatalinkException e)
        {
            // The reset frame is not retried: a single failure ends the select.
            throw translate(e);
        }
        // Both bits are reset after the reset frame, so the select SDU goes out with FCB set (C
        // field 0x73).
        fcbSend.reset();
        fcbRequest.reset();
        // Layout: CI, 4 ID bytes, 2 manufacturer bytes, version and medium. For ID 78 56 34 12 and
        // a null manufacturer this gives 52 78 56 34 12 FF FF FF FF.
        byte[] sdu = new byte[] { CI_SELECT, 0, 0, 0, 0, WILDCARD, WILDCARD, WILDCARD, WILDCARD };
        // Only the first four bytes are copied; a shorter array makes arraycopy throw
        // IndexOutOfBoundsException.
        System.arraycopy(identificationNumber, 0, sdu, 1, 4);
        if (manufacturer != null)
        {
            System.arraycopy(manufacturer, 0, sdu, 5, 2);
        }
        // The select goes through send(), so it gets the same retries and toggles fcbSend; the
        // first data SND_UD after it carries 0x53.
        send(sdu);
    }

    /** SND_UD of one SDU (CI field first) to the selected device, acknowledged by 0xE5. */
    public void send(byte[] sdu) throws NetworkException, GatewayException
    {
        DatalinkException last = null;
        for (int i = 0; i < RETRIES; i++)
        {
            try
            {
                // A failed try leaves the bit untouched, so the repetition carries the same C
                // field and the device acknowledges it without applying it twice.
                datalink.snd_ud(fcbSend.get(), SELECT_ADDRESS, sdu);
                datalink.con_scc();
                fcbSend.toggle();
                return;
            }
            catch (DatalinkException e)
            {
                last = e;
            }
        }
        // last is never null here, because the loop runs at least once and every pass that does
        // not return sets it.
        throw translate(last);
    }

    /** REQ_UD2 to the selected device; returns its RSP_UD from the C field on. */
    public byte[] request() throws NetworkException, GatewayException
    {
        DatalinkException last = null;
        for (int i = 0; i < RETRIES; i++)
        {
            try
            {
                datalink.req_ud2(fcbRequest.get(), SELECT_ADDRESS);
                byte[] rsp = datalink.rsp_ud();
                // The bit toggles only once a complete answer is in hand; a repeated REQ_UD2 after
                // a lost answer gets the same frame again.
                fcbRequest.toggle();
                return rsp;
            }
            catch (DatalinkException e)
            {
                last = e;
            }
        }
        throw translate(last);
    }

    /** Always throws; the return type lets callers write "throw translate(e)". */
    private static RuntimeException translate(DatalinkException e) throws NetworkException, GatewayException
    {
        // Only the direct cause is examined; any other DatalinkException counts as a device fault.
        if (e.getCause() instanceof PhysicalException)
        {
            throw new GatewayException("The line to the gateway failed", e);
        }
        throw new NetworkException("The device did not answer correctly", e);
    }
}
