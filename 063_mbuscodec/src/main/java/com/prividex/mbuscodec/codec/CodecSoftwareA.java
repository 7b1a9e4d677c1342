/*
 * Converts dotted version strings to and from packed BCD bytes, with CodecA packing each pair of
 * digits and the least significant part stored in the lowest byte. Decoding chooses a layout from
 * the byte count and coding from the number of dot-separated parts, and the wider layouts are
 * built by nesting the narrower ones. For example {0x04, 0x23, 0x01} decodes to "1.23.4".
 */
package com.prividex.mbuscodec.codec;

import com.prividex.mbuscodec.CodecException;
import com.prividex.mbusutils.ByteUtils;

/**
 * Codec to translate byte stream into Software Version.
 * 
 *    
 */
public final class CodecSoftwareA implements Codec<String> {
    
    private final Codec<String> codecA;
    
    /**
     * Default constructor.
     */
    public CodecSoftwareA() {
        codecA = new CodecA();
    }

    /**
     * Method to decode Software Version raw data into a human readable String.
     * 
     * @param data coded values
     * @return human readable Software Version
     */
    @Override
    public String decode(byte[] data) {
        // A single byte goes to CodecHardwareC, which reads it as an unsigned number and splits
        // off the last decimal digit, so 0x7B (123) becomes "12.3"; length 5 and lengths above 6
        // throw.
        switch(data.length) {
            case 1: // Single byte, decoded as schema.layout
                return new CodecHardwareC().decode(data);
            case 2: // XX.XX
                return decode4Digits(data);
            case 3: // XX.XX.XX
                return decode6Digits(data);
            // The fourth byte is reserved and is dropped before the three-byte layout is applied.
            case 4: // XX.XXXXXX + Reserved (default value 0x00)
                return decode8Digits(data);
            case 6: // XX.XXXXXX.XXXX
                return decode12Digits(data);
            default:
                throw new CodecException("Expected 2, 3, 4 or 6 bytes for SoftwareA Version ! Raw: "
                        + ByteUtils.toHexString(data, ' '));
        }
    }
    
    private String decode4Digits(byte[] data) {
        String maj;
        String min;
        
        maj = codecA.decode(new byte[]{data[1]});
        min = codecA.decode(new byte[]{data[0]});
        // Strips leading zeros but keeps a final one, so "07" becomes "7" and "00" becomes "0".
        return maj.replaceFirst("^0+(?!$)", "") + "." + min.replaceFirst("^0+(?!$)", "");
    }
    
    private String decode6Digits(byte[] data) {
        String correction;

        correction = codecA.decode(new byte[]{data[0]});
        return decode4Digits(new byte[]{data[1], data[2]}) + "." 
                + correction.replaceFirst("^0+(?!$)", "");
    }
    
    private String decode8Digits(byte[] data) {
        return decode6Digits(new byte[]{data[0], data[1], data[2]});
    }
    
    private String decode12Digits(byte[] data) {
        String build;
        
        // CodecA reads bytes from last to first, so {0x34, 0x12} gives the four-digit build
        // "1234".
        build = codecA.decode(new byte[]{data[0], data[1]});
        return decode8Digits(new byte[]{data[2], data[3], data[4], data[5]}) + "."
                + build.replaceFirst("^0+(?!$)", "");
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
        final String[] values = repr.split("\\.");
        
        switch(values.length) {
            case 2: // XX.XX
                return code4Digits(values);
            case 3: // XX.XX.XX or XX.XXXXXX
                // Three parts fit both the three-byte layout and the reserved four-byte layout, so
                // the requested size decides.
                if (size == 4) {
                    return code8Digits(values);
                } else {
                    return code6Digits(values);
                }
            case 4: // XX.XXXXXX.XXXX
                return code12Digits(values);
            default:
                throw new CodecException("Unknown Software Version format for " + repr + " !");            
        }
    }
    
    private byte[] code4Digits(String[] values) {
        byte[] result = new byte[2];
        byte[] tmp;
        
        // CodecA pads to four digits and reverses the bytes, so the two low digits land in tmp[0]
        // and any higher digits in tmp[1]; "123" gives {0x23, 0x01} and is rejected.
        tmp = codecA.code(values[0], 2);
        if (tmp[1] > 0) {
            throw new CodecException("Version's major can't be bigger than 99 !");
        }
        // Major goes in the higher byte and minor in the lower one, matching decode4Digits.
        result[1] = tmp[0];
        
        tmp = codecA.code(values[1], 2);
        if (tmp[1] > 0) {
            throw new CodecException("Version's minor can't be bigger than 99 !");
        }
        result[0] = tmp[0];
        
        return result;
    }
    
    private byte[] code6Digits(String[] values) {
        byte[] innerResult, tmp;
        
        innerResult = code4Digits(new String[]{values[0], values[1]});
        tmp = codecA.code(values[2], 2);
        if (tmp[1] > 0) {
            throw new CodecException(values[2] + "Correction index can't be bigger than 99 !");
        }
        // The correction byte goes before the major and minor pair, in the lowest position.
        return ByteUtils.concat(new byte[]{tmp[0]}, innerResult);
    }
    
    private byte[] code8Digits(String[] values) {
        byte[] innerResult;
        byte[] reserved = {0};
        
        innerResult = code6Digits(new String[]{values[0], values[1], values[2]});
        return ByteUtils.concat(innerResult, reserved);
    }
        
    private byte[] code12Digits(String[] values) {
        byte[] build;
        byte[] innerResult, tmp;
        
        innerResult = code8Digits(new String[]{values[0], values[1], values[2]});
        // Coding to three bytes leaves room to detect builds above four digits in tmp[2]; only the
        // two low bytes are kept and placed ahead of the version bytes.
        tmp = codecA.code(values[3], 3);
        if (tmp[2] > 0) {
            throw new CodecException("Build index can't be bigger than 9999 !");
        }
        build = ByteUtils.extract(tmp, 0, 2);
        return ByteUtils.concat(build, innerResult);
    }
}
