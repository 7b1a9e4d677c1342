/*
 * Send-side Fcb used by Transport.send(); its two values differ only in bit 0x20.
 */
package com.prividex.mbuscomm.transport.fcb;

/**
 * C field of SND_UD: 0x73 with FCB set, 0x53 without.
 */
public class FcbSnd extends Fcb
{
    public FcbSnd()
    {
        super((byte) 0x73, (byte) 0x53);
    }
}
