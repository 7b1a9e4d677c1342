/*
 * Wraps another Physical and, after each write, removes the echo of that write from the start of
 * what is read. write stores a copy of the sent bytes and resets the position. read and
 * readAvailable ask the wrapped layer for extra bytes to cover the echo still expected, then pass
 * the result through filter. filter advances the position across calls until the whole echo is
 * consumed, and a new write discards any echo not yet seen.
 */
package com.prividex.mbuscomm.datalink;

import com.prividex.libserial.api.PhysicalException;
import com.prividex.osi.Physical;

import java.io.IOException;
import java.util.Arrays;

/**
 * Physical layer that drops the echo of the bytes just written, as level converters and optical
 * probes send every transmitted byte back on the receive line.
 */
public class FilteredPhysical implements Physical
{
    /**
     * NONE: the line has no echo. AUTO: an echo is dropped when the received bytes start with the
     * bytes written, else they are kept. ALL: as many bytes as were written are always dropped.
     */
    public enum FilterMode
    {
        NONE, AUTO, ALL
    }

    private final Physical physical;
    private final FilterMode mode;
    /**
     * The bytes of the last write still to be matched run from echoPos to the end; echoPos equal
     * to echo.length means no echo is pending.
     */
    private byte[] echo = new byte[0];
    private int echoPos = 0;

    public FilteredPhysical(Physical physical, FilterMode mode)
    {
        this.physical = physical;
        this.mode = mode;
    }

    @Override
    public void open() throws IOException
    {
        physical.open();
    }

    @Override
    public void close()
    {
        physical.close();
    }

    @Override
    public boolean isOpen()
    {
        return physical.isOpen();
    }

    @Override
    public void write(byte[] in)
    {
        // A copy is kept so the caller may reuse its array; with NONE the empty echo turns filter
        // into a no-op.
        echo = mode == FilterMode.NONE ? new byte[0] : in.clone();
        echoPos = 0;
        physical.write(in);
    }

    @Override
    public byte[] read(int size) throws PhysicalException
    {
        // Asking for the pending echo as well still gives the caller up to size bytes: after a 5
        // byte write, read(1) asks for 6 and drops the first 5.
        return filter(physical.read(size + echo.length - echoPos));
    }

    @Override
    public byte[] readAvailable(int size) throws PhysicalException
    {
        return filter(physical.readAvailable(size + echo.length - echoPos));
    }

    private byte[] filter(byte[] raw)
    {
        int i = 0;
        while (echoPos < echo.length && i < raw.length)
        {
            if (mode == FilterMode.AUTO && raw[i] != echo[echoPos])
            {
                // not an echo: this answer is kept whole
                echoPos = echo.length;
                break;
            }
            i++;
            echoPos++;
        }
        // When nothing was dropped, the array from the wrapped layer is returned unchanged.
        return i == 0 ? raw : Arrays.copyOfRange(raw, i, raw.length);
    }
}
