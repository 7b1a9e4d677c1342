/*
 * Reads answer frames from one device reached by secondary address. read() first has the Transport
 * select the device, which also resets the Transport's FCB state, so the select must come before
 * any other exchange. It then optionally sends an application reset and fetches up to the
 * requested number of RSP_UD frames. Each frame goes through check() before it is kept. Network,
 * gateway and device-mismatch failures all reach the caller as one SessionException, and frames
 * already read are then dropped.
 */
package com.prividex.mbuscomm.session;

import com.prividex.mbuscomm.DeviceIdentification;
import com.prividex.mbuscomm.network.GatewayException;
import com.prividex.mbuscomm.network.NetworkException;
import com.prividex.mbuscomm.session.exceptions.SessionException;
import com.prividex.mbuscomm.session.exceptions.UnsupportedDeviceException;
import com.prividex.mbuscomm.transport.Transport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Session that reads one device, found by its identification number, and checks that every answer
 * comes from a device of the expected model.
 */
public class ReadonlySession implements ReadSession
{
    /**
     * Sent right after the select when read() is asked for an application reset, either alone or
     * followed by a subcode.
     */
    static final byte CI_APPLICATION_RESET = 0x50;
    static final byte CI_DATA_SEND = 0x51;
    /** RSP_UD with the long header: ID(4) MFG(2) version medium access-number status signature(2). */
    static final byte CI_RSP_LONG_HEADER = 0x72;
    /**
     * read() compares this with the last byte of each answer; any other last byte counts as the
     * final frame when stopAtLastFrame is set.
     */
    static final byte DIF_MORE_RECORDS = 0x1F;

    /**
     * Both fields are protected so subclasses reuse the same link and target: select() and check()
     * both read device.
     */
    protected final Transport transport;
    protected final DeviceIdentification device;

    public ReadonlySession(Transport transport, DeviceIdentification device)
    {
        this.transport = transport;
        this.device = device;
    }

    /**
     * Example: with frames 2 and stopAtLastFrame true, a first answer ending in 0x1F leads to a
     * second request, while one ending in 0x00 returns a list of one. With frames 0 the select and
     * reset still happen and the list is empty.
     */
    @Override
    public Iterable<byte[]> read(boolean applicationReset, byte applicationResetSubcode, int frames,
            boolean stopAtLastFrame) throws SessionException
    {
        List<byte[]> result = new ArrayList<>();
        try
        {
            select();
            if (applicationReset)
            {
                // A subcode of 0 means the CI field is sent alone, so 0 itself can never be sent
                // as a subcode.
                transport.send(applicationResetSubcode == 0 ? new byte[] { CI_APPLICATION_RESET }
                        : new byte[] { CI_APPLICATION_RESET, applicationResetSubcode });
            }
            for (int i = 0; i < frames; i++)
            {
                byte[] rsp = transport.request();
                check(rsp);
                result.add(rsp);
                if (stopAtLastFrame && rsp[rsp.length - 1] != DIF_MORE_RECORDS)
                {
                    break;
                }
            }
        }
        catch (NetworkException | GatewayException | UnsupportedDeviceException e)
        {
            // Only these three types are wrapped; the list built so far is lost.
            throw new SessionException("Reading the device failed", e);
        }
        return result;
    }

    protected void select() throws NetworkException, GatewayException
    {
        // Version and medium stay wildcards in the select, so a device of another version is still
        // selected and is only caught later by check().
        transport.select(device.getIdentificationNumber(), device.getManufacturer());
    }

    /**
     * Checks the answer's long header against the expected device.
     *
     * @return the header's status byte, 0 for an answer without long header
     */
    protected byte check(byte[] rsp) throws UnsupportedDeviceException
    {
        // Only the low four bits of the C field are compared, so 0x08 and 0x28 both pass.
        if ((rsp[0] & 0x0F) != 0x08)
        {
            throw new UnsupportedDeviceException(String.format("Not a user data answer, C field 0x%02X", rsp[0]));
        }
        // The answer starts at the C field, so index 2 is the CI field; answers with any other CI
        // skip every identity check.
        if (rsp[2] != CI_RSP_LONG_HEADER)
        {
            return 0;
        }
        // 15 = C, A and CI (3 bytes) plus the 12 header bytes listed on CI_RSP_LONG_HEADER.
        if (rsp.length < 15)
        {
            throw new UnsupportedDeviceException("Answer shorter than its header");
        }
        byte[] id = Arrays.copyOfRange(rsp, 3, 7);
        byte[] mfg = Arrays.copyOfRange(rsp, 7, 9);
        byte version = rsp[9];
        byte medium = rsp[10];
        // The ID is compared as sent, least significant byte first, and the message prints it
        // reversed: bytes 78 56 34 12 show as 12345678.
        if (!Arrays.equals(id, device.getIdentificationNumber())
                || !device.getModel().isValidDevice(mfg, medium, version))
        {
            throw new UnsupportedDeviceException(String.format(
                    "Answer from device %02X%02X%02X%02X, version %d, medium %d, is not the expected one",
                    id[3], id[2], id[1], id[0], version & 0xFF, medium & 0xFF));
        }
        // Index 12 follows the access number at 11.
        return rsp[12];
    }
}
