package com.prividex.mbuscodec.codec;

import com.prividex.mbuscodec.CodecException;
import com.prividex.mbusutils.ByteUtils;

/**
 * Codec to translate hardware version (8 or 16 bits) into a human readable
 * String.
 * 
 * 
 */
public final class CodecHardwareC implements Codec<String> {

    private final CodecC codecC;

    /**
     * Default constructor.
     */
    public CodecHardwareC() {
        codecC = new CodecC();
    }

    /**
     * Method to decode a hardware data into a human readable String.
     *
     * @param data coded values
     * @return human readable Software Version
     */
    @Override
    public String decode(byte[] data) {
        // The byte count alone decides the width; both widths decode the value as schema*10 +
        // layout.
        switch (data.length) {
            case 1: // 8 bits
                return decode8Bits(data);
            case 2: // 16 bits
                return decode16Bits(data);
            default:
                throw new CodecException("Expected 1 or 2 bytes for Software Version ! Raw: "
                        + ByteUtils.toHexString(data, ' '));
        }
    }

    private String decode8Bits(byte[] data) {
        String schema;
        String layout;

        Long tmp = codecC.decode(data);
        // For example, 123 decodes to "12.3".
        schema = "" + tmp / 10;
        layout = "" + tmp % 10;

        return schema + "." + layout;
    }

    private String decode16Bits(byte[] data) {
        String schema;
        String layout;

        Long tmp = codecC.decode(data);
        schema = "" + tmp / 10;
        layout = "" + tmp % 10;

        return schema + "." + layout;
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
        // Requires at least two dotted parts; values[1] missing throws
        // ArrayIndexOutOfBoundsException.
        final String[] values = repr.split("\\.");

        if (Integer.valueOf(values[1]) > 9) {
            throw new CodecException("Layout version can't be bigger than 9 !");
        }
        // Values up to 25.9 give at most 259, but one byte holds only 255.
        if (Integer.valueOf(values[0]) <= 25) {                 // 8 bits version
            return code8Bits(values);
        } else if (Integer.valueOf(values[0]) <= 6553) {        // 16 bits version
            return code16Bits(values);
        } else {                                                // error
            throw new CodecException("Schema version can't be bigger than 6553 !");
        }
    }

    private byte[] code8Bits(String[] values) {
        // Combines the parts, e.g. "12.3" becomes 123.
        long tmp = Integer.valueOf(values[0]) * 10 + Integer.valueOf(values[1]);
        return codecC.code(tmp, 1);
    }

    private byte[] code16Bits(String[] values) {
        long tmp = Integer.valueOf(values[0]) * 10 + Integer.valueOf(values[1]);
        return codecC.code(tmp, 2);
    }
}
