package com.prividex.mbuscomm.session;

import com.prividex.mbuscomm.session.exceptions.SessionException;

/**
 * Reads user data frames from one device.
 */
public interface ReadSession
{
    /**
     * Selects the device, sends the application reset with this subcode when asked (0 sends the
     * plain CI 0x50), then requests up to frames RSP_UD frames. With stopAtLastFrame the reading
     * ends at the first frame not ending in DIF 0x1F (more records follow).
     *
     * @return the frames, each from the C field on
     */
    Iterable<byte[]> read(boolean applicationReset, byte applicationResetSubcode, int frames,
            boolean stopAtLastFrame) throws SessionException;
}
