package com.prividex.mbuscodec.codec;

import com.prividex.mbuscodec.CodecException;
import com.prividex.mbusutils.ByteUtils;

/**
 * Codec to translate binary coded decimals (BCD) sent encoded in Little-endian, 
 * from raw byte stream to (human) text.
 *    
 */
public final class CodecA implements Codec<String> {

    /**
     * Method to decode binary coded decimal data into a readable string.
     * 
     * @param data coded values
     * @return readable string
     */
    @Override
    public String decode(byte[] data) {
        // Digits are appended most significant byte first, so the last array byte supplies the
        // first two characters.
        String result = "";
        
        // Walks backwards because the input is little-endian; an empty array yields an empty
        // string.
        for (int i = data.length - 1; i >= 0; --i) {
            result += decodePacked(data[i]);
        }

        // A leading F nibble followed by decimal digits marks a negative value, e.g. bytes 23 F1
        // decode to "F123" and then "-123".
        if (result.matches("^F[0-9]*$")) {
            result = "-" + result.substring(1);
        }
        return result;
    }

    /**
     * Method to decode a packed byte to a its corresponding 2 digits hexadecimal string representation.
     * 
     * @param b packed byte
     * @return packed byte decoded into a string
     */
    private static String decodePacked(byte b) {
        // Masking after the unsigned shift keeps the high nibble within 0 to 15 even for negative
        // bytes.
        char high = decodeNibble((b >>> 4) & 15);
        char low = decodeNibble(b & 15);
        return new String(new char[] { high, low });
    }

    /**
     * Method to decode a nibble into its correponding hexadecimal character.
     * 
     * @param b nibble to decode
     * @return nibble decoded in its corresponding character type
     */
    private static char decodeNibble(int b) {
        // Nibbles 10 to 15 become uppercase A to F, so non-BCD bytes still decode to hex text.
        return Character.toUpperCase(Character.forDigit(b, 16));
    }
    
    /**
     * Method to code data received in a string format into a byte stream.
     * 
     * @param repr  string representation of data
     * @param size  resulting binary data size in bytes
     * @return coded number.
     */
    @Override
    public byte[] code(String repr, int size) {
        byte[] dst = null;
        String value = repr;
        
        // Two digits fit in each byte; a minus sign also counts toward this limit.
        if (repr.length() > size * 2) {
            throw new CodecException(repr + " is too long to be coded into a " + (size * 2) +" BCD !");
        }
        
        // Negative input becomes F plus zero-padded digits, e.g. "-5" at size 2 gives "F005".
        if (repr.matches("^-[0-9]*$")) {
            value = value.substring(1);
            while (value.length() < (size * 2) - 1) {
                value = "0" + value;
            }
            value = "F" + value;
        } else {
            while (value.length() < size * 2) {
                value = "0" + value;
            }
        }
        // Bytes are filled big-endian and then reversed into little-endian order.
        dst = new byte[size];
        for (int i = 0; i < value.length(); i += 2) {
            dst[i / 2] = codePacked(value.charAt(i), value.charAt(i + 1));
        }
        ByteUtils.reverse(dst);
        return dst;
    }

    private static byte codePacked(char high, char low) {
        return (byte) ((codeNibble(high) << 4) + codeNibble(low));
    }

    private static byte codeNibble(char c) {
        return Byte.parseByte(String.valueOf(c), 16);
    }
}
