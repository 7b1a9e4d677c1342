/*
 * Adds writing to the inherited read session. write selects the device, sends every SDU of the
 * first group, requests the answer, then does the same for the final group. Each SDU is prefixed
 * with the data-send CI byte before transport.send, and the masked status from check decides
 * whether the group was refused.
 */
package com.prividex.mbuscomm.session;

import com.prividex.mbuscomm.DeviceIdentification;
import com.prividex.mbuscomm.network.GatewayException;
import com.prividex.mbuscomm.network.NetworkException;
import com.prividex.mbuscomm.session.exceptions.BadPasswordException;
import com.prividex.mbuscomm.session.exceptions.SessionException;
import com.prividex.mbuscomm.session.exceptions.UnsupportedDeviceException;
import com.prividex.mbuscomm.transport.Transport;

/**
 * Session that also writes: each record set goes out as SND_UD frames with CI 0x51, then the
 * device's answer is requested. Its status byte reports an application error (bits 1..0 = 10) when
 * the device refused the records, which begin with the installer password.
 */
public class ReadWriteSession extends ReadonlySession implements WriteSession
{
    /**
     * Masks the two low status bits: 0x06 & 0x03 = 0x02 counts as refused, while 0x01 does not.
     */
    private static final int STATUS_APPLICATION_BITS = 0x03;
    private static final int STATUS_APPLICATION_ERROR = 0x02;

    public ReadWriteSession(Transport transport, DeviceIdentification device)
    {
        super(transport, device);
    }

    @Override
    public void write(Iterable<byte[]> sdu, Iterable<byte[]> finalSdu) throws SessionException
    {
        try
        {
            select();
            writeAll(sdu);
            writeAll(finalSdu);
        }
        catch (NetworkException | GatewayException | UnsupportedDeviceException | BadPasswordException e)
        {
            // Network, gateway, unsupported-device and bad-password failures from any step all
            // leave as this one SessionException, with the original as its cause.
            throw new SessionException("Writing the device failed", e);
        }
    }

    private void writeAll(Iterable<byte[]> sdus)
            throws NetworkException, GatewayException, UnsupportedDeviceException, BadPasswordException
    {
        // An empty group sends nothing and requests no answer.
        boolean sent = false;
        for (byte[] sdu : sdus)
        {
            byte[] frame = new byte[sdu.length + 1];
            frame[0] = CI_DATA_SEND;
            System.arraycopy(sdu, 0, frame, 1, sdu.length);
            transport.send(frame);
            sent = true;
        }
        // One request follows the whole group rather than each frame, so a refusal is reported for
        // the group as a whole.
        if (sent && (check(transport.request()) & STATUS_APPLICATION_BITS) == STATUS_APPLICATION_ERROR)
        {
            throw new BadPasswordException("The device refused the written records");
        }
    }
}
