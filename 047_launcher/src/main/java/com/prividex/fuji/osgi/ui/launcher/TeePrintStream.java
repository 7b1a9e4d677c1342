/*
 * Duplicates every byte written to it: each write goes first to the original PrintStream and then
 * to the added OutputStream, which the superclass wraps with autoflush on. Flush and close reach
 * both, and checkError reports an error if either stream has one.
 */
package com.prividex.fuji.osgi.ui.launcher;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

public class TeePrintStream extends PrintStream
{
    protected PrintStream parent;

    public TeePrintStream(final PrintStream orig, final OutputStream os) throws IOException
    {
        super(os, true);
        this.parent = orig;
    }

    @Override
    public boolean checkError()
    {
        return this.parent.checkError() || super.checkError();
    }

    @Override
    public void write(final int x)
    {
        this.parent.write(x);
        super.write(x);
    }

    @Override
    public void write(final byte[] bytes, final int offset, final int length)
    {
        this.parent.write(bytes, offset, length);
        super.write(bytes, offset, length);
    }

    @Override
    public void close()
    {
        this.parent.close();
        super.close();
    }

    @Override
    public void flush()
    {
        this.parent.flush();
        super.flush();
    }
}
