/*
 * Builds and checks FT1.2 frames for the master and moves them over a FilteredPhysical around the
 * serial port, so the echo of each sent frame is dropped before answers are parsed. Each exchange
 * starts with send, which empties the receive buffer and any pending input before writing. Answers
 * are then taken with con_scc or rsp_ud, which pull exact byte counts through receive. receive
 * keeps surplus bytes in rx for later calls in the same exchange and fails when no byte arrives
 * within timeoutMs.
 */
package com.prividex.mbuscomm.datalink;

import com.prividex.libserial.api.Baudrate;
import com.prividex.libserial.api.Databit;
import com.prividex.libserial.api.Parity;
import com.prividex.libserial.api.PhysicalException;
import com.prividex.libserial.api.PhysicalSerial;
import com.prividex.libserial.api.Stopbit;

import java.io.IOException;
import java.util.Arrays;

/**
 * M-Bus master link layer (EN 13757-2, FT1.2 frames) over a serial line at 8E1: short frames
 * 10 C A CS 16, long frames 68 L L 68 C A CI data CS 16 and the single character 0xE5.
 */
public class WiredMbus implements Datalink
{
    static final byte ACK = (byte) 0xE5;
    static final byte START_SHORT = 0x10;
    static final byte START_LONG = 0x68;
    static final byte STOP = 0x16;
    static final byte C_SND_NKE = 0x40;

    private final PhysicalSerial serial;
    private final Baudrate baudrate;
    private final FilteredPhysical physical;
    /** A slave answers within 330 bit times plus 50 ms; the same time is allowed between bytes. */
    private final long timeoutMs;
    /**
     * Bytes already read but not yet consumed by receive; send clears it.
     */
    private byte[] rx = new byte[0];

    public WiredMbus(PhysicalSerial serial, Baudrate baudrate, FilteredPhysical.FilterMode filter)
    {
        this.serial = serial;
        this.baudrate = baudrate;
        this.physical = new FilteredPhysical(serial, filter);
        // Integer arithmetic: for a baud rate value of 2400, 330000 / 2400 = 137, and adding 50
        // gives 187 ms.
        this.timeoutMs = 330L * 1000 / baudrate.getValue() + 50;
    }

    @Override
    public void open() throws IOException
    {
        // the line settings are set first and applied by open, whose IOException says when they fail
        try
        {
            serial.configure(baudrate, Databit.EIGHT, Stopbit.ONE, Parity.EVEN);
        }
        catch (PhysicalException e)
        {
            throw new IOException(e);
        }
        // The port is opened directly; the filter keeps no state that needs opening.
        serial.open();
    }

    @Override
    public void close()
    {
        // Closing goes through the filter, which passes the call on to the serial port.
        physical.close();
    }

    @Override
    public boolean isOpen()
    {
        return physical.isOpen();
    }

    @Override
    public void snd_nke(byte primaryAddress) throws DatalinkException
    {
        send(shortFrame(C_SND_NKE, primaryAddress));
    }

    @Override
    public void snd_ud(byte fcb, byte primaryAddress, byte[] sdu) throws DatalinkException
    {
        // The length byte counts C, A and the SDU, so 253 is the largest SDU that keeps it within
        // 255.
        if (sdu.length > 253)
        {
            throw new DatalinkException("User data too long for one frame: " + sdu.length);
        }
        // Besides the SDU, the frame holds four start bytes, C, A, the checksum and the stop byte:
        // 8 bytes.
        byte[] frame = new byte[sdu.length + 8];
        frame[0] = START_LONG;
        frame[1] = (byte) (sdu.length + 2);
        frame[2] = frame[1];
        frame[3] = START_LONG;
        frame[4] = fcb;
        frame[5] = primaryAddress;
        System.arraycopy(sdu, 0, frame, 6, sdu.length);
        // The checksum covers C, A and the SDU, starting at index 4, and is their sum modulo 256.
        frame[frame.length - 2] = checksum(frame, 4, sdu.length + 2);
        frame[frame.length - 1] = STOP;
        send(frame);
    }

    @Override
    public byte con_scc() throws DatalinkException
    {
        // Any byte other than 0xE5, including the start of a longer frame, ends the exchange with
        // an exception.
        byte b = receive(1)[0];
        if (b != ACK)
        {
            throw new DatalinkException(String.format("Expected acknowledge 0xE5, got 0x%02X", b));
        }
        return b;
    }

    @Override
    public void req_ud2(byte fcb, byte primaryAddress) throws DatalinkException
    {
        send(shortFrame(fcb, primaryAddress));
    }

    @Override
    public byte[] rsp_ud() throws DatalinkException
    {
        byte start = receive(1)[0];
        if (start != START_LONG)
        {
            throw new DatalinkException(String.format("Expected a long frame, got start 0x%02X", start));
        }
        byte[] head = receive(3);
        int length = head[0] & 0xFF;
        // Both length bytes must agree, the second start byte must follow them, and at least C, A
        // and CI must be present.
        if (head[1] != head[0] || head[2] != START_LONG || length < 3)
        {
            throw new DatalinkException("Bad long frame header");
        }
        // Reads length bytes of C, A, CI and data, then the checksum and the stop byte.
        byte[] body = receive(length + 2);
        if (body[length + 1] != STOP)
        {
            throw new DatalinkException("Missing stop byte");
        }
        if (body[length] != checksum(body, 0, length))
        {
            throw new DatalinkException("Bad checksum");
        }
        // The checksum and stop byte are cut off, leaving C, A, CI and data.
        return Arrays.copyOf(body, length);
    }

    private static byte[] shortFrame(byte c, byte a)
    {
        // The short frame checksum is C plus A modulo 256: C 0x40 sent to address 1 gives 0x41.
        return new byte[] { START_SHORT, c, a, (byte) (c + a), STOP };
    }

    static byte checksum(byte[] b, int offset, int length)
    {
        int sum = 0;
        for (int i = offset; i < offset + length; i++)
        {
            // The int sum may exceed 255; the cast keeps only its low byte.
            sum += b[i];
        }
        return (byte) sum;
    }

    private void send(byte[] frame) throws DatalinkException
    {
        // anything still received belongs to an earlier exchange (an answer not awaited, an echo)
        rx = new byte[0];
        try
        {
            // Drains until the layer reports nothing available, so a late answer to an earlier
            // request cannot be taken as the answer to this frame.
            while (physical.readAvailable(256).length > 0)
            {
                // dropped
            }
        }
        catch (PhysicalException e)
        {
            throw new DatalinkException("Physical layer failed", e);
        }
        // Writing only after the drain matters: write resets the echo that the filter expects, so
        // the echo of this frame is then dropped from its answer.
        physical.write(frame);
    }

    /** Takes n bytes, waiting at most the timeout for each further byte. */
    private byte[] receive(int n) throws DatalinkException
    {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (rx.length < n)
        {
            byte[] chunk;
            try
            {
                // Asks only for the missing bytes, but in AUTO mode the filter may hand back more;
                // the surplus stays in rx.
                chunk = physical.readAvailable(n - rx.length);
            }
            catch (PhysicalException e)
            {
                throw new DatalinkException("Physical layer failed", e);
            }
            if (chunk.length > 0)
            {
                byte[] joined = Arrays.copyOf(rx, rx.length + chunk.length);
                System.arraycopy(chunk, 0, joined, rx.length, chunk.length);
                rx = joined;
                // Each arriving chunk restarts the deadline, so the timeout limits the gap between
                // bytes, not the whole frame.
                deadline = System.currentTimeMillis() + timeoutMs;
            }
            else if (System.currentTimeMillis() > deadline)
            {
                throw new DatalinkException("No answer within " + timeoutMs + " ms");
            }
            else
            {
                try
                {
                    Thread.sleep(2);
                }
                catch (InterruptedException e)
                {
                    // The interrupt flag is set again before throwing, so callers can still see
                    // it.
                    Thread.currentThread().interrupt();
                    throw new DatalinkException("Interrupted", e);
                }
            }
        }
        byte[] result = Arrays.copyOf(rx, n);
        // Bytes beyond n are kept for the next receive, because rsp_ud reads the start byte, the
        // header and the body in three separate calls.
        rx = Arrays.copyOfRange(rx, n, rx.length);
        return result;
    }
}
