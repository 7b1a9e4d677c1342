/*
 * Declares a connectable tag session that exchanges raw byte arrays and exposes a length limit.
 */
package com.prividex.nfc;

import java.io.IOException;

public interface INfcV {
    /**
     * TagLostException is separate from IOException, so callers must catch both.
     */
    public byte[] transceive(byte[] data) throws TagLostException, IOException;

    public int getMaxTransceiveLength();

    public byte getResponseFlags();

    public byte getDsfId();

    public boolean isConnected();

    public void connect() throws IOException, TagLostException;

    public void close() throws IOException;
}
