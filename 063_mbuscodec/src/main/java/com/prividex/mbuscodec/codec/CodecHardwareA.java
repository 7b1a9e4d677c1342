package com.prividex.mbuscodec.codec;

import com.prividex.mbuscodec.CodecException;
import com.prividex.mbusutils.ByteUtils;

/**
 * Codec to translate hardware version stored using CodecA (2 bytes) into a human readable String.
 * 
 * 
 */
public final class CodecHardwareA implements Codec<String> {

    private final CodecSoftwareA codec;

    /**
     * Default constructor.
     */
    public CodecHardwareA() {
        codec = new CodecSoftwareA();
    }

    /**
     * Method to decode a hardware data into a human readable String.
     *
     * @param data coded values
     * @return human readable Software Version
     */
    @Override
    public String decode(byte[] data) {
        // At most 3 bytes, so only the one- to three-byte forms of CodecSoftwareA can be reached.
        if (data.length > 3) {
            throw new CodecException("Expected max. 3 bytes for Hardware Version ! Raw: "
                    + ByteUtils.toHexString(data, ' '));
        }
        return codec.decode(data);
    }

    /**
     * Method to code human readable String into a byte stream.
     * 
     * @param repr  String representation of data
     * @param size  resulting binary data size in bytes
     * @return coded number
     */
    @Override
    public byte[] code(String repr, int size) {
        // More than three dotted parts is rejected before the software encoding runs.
        if (repr.split("\\.").length > 3) {
            throw new CodecException("Unknown Hardware Version format for " + repr + " !");
        }

        return codec.code(repr, size);
    }
}
