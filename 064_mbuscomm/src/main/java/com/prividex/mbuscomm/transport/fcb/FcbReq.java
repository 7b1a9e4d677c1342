/*
 * Request-side Fcb used by Transport.request(); its two values differ only in bit 0x20.
 */
package com.prividex.mbuscomm.transport.fcb;

/**
 * C field of REQ_UD2: 0x7B with FCB set, 0x5B without.
 */
public class FcbReq extends Fcb
{
    public FcbReq()
    {
        super((byte) 0x7B, (byte) 0x5B);
    }
}
