/*
 * Holds the C field for one kind of master frame and alternates it between the two values a
 * subclass passes in. Transport reads it with get(), toggles it after a successful exchange and
 * resets it after a link reset.
 */
package com.prividex.mbuscomm.transport.fcb;

/**
 * Frame count bit of one kind of master frame, kept as that frame's whole C field. After a link
 * reset the first frame carries FCB set; it changes only after a successful exchange, so a repeated
 * frame keeps it and the slave can tell a repetition from a new frame.
 */
public abstract class Fcb
{
    private final byte withFcb;
    private final byte withoutFcb;
    private byte current;

    protected Fcb(byte withFcb, byte withoutFcb)
    {
        this.withFcb = withFcb;
        this.withoutFcb = withoutFcb;
        this.current = withFcb;
    }

    /** The C field to send now. */
    public byte get()
    {
        return current;
    }

    public void toggle()
    {
        // Any value other than withFcb becomes withFcb, so FcbSnd cycles 0x73, 0x53, 0x73.
        current = current == withFcb ? withoutFcb : withFcb;
    }

    /** Back to the state after a link reset. */
    public void reset()
    {
        current = withFcb;
    }
}
