package com.prividex.mbuscodec.codec;

import com.prividex.mbusutils.ByteUtils;

/**
 * Codec to translate manufacturer from raw byte stream to text.
 *    
 */
public final class CodecManufacturer implements Codec<String> {

    /**
     * Method to decode manufacturer data from a raw byte stream.
     * 
     * @param data coded values
     * @return readable string
     */
    @Override
    public String decode(byte[] data) {
        char c3, c2, c1;
        // Three 5-bit letters are packed into a little-endian short, with the first letter in the
        // highest bits.
        short code = ByteUtils.getShort(false, data, 0);

        // Adding 64 maps 1 to 26 onto A to Z.
        c3 = (char) ((code & 0b00000000000011111) + 64);
        c2 = (char) (((code >>> 5) & 0b00000000000011111) + 64);
        c1 = (char) (((code >>> 10) & 0b00000000000011111) + 64);

        final StringBuilder sb = new StringBuilder();
        sb.append(c1).append(c2).append(c3);
        return sb.toString();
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
        short code = 0x0000;
        byte[] result = new byte[2];
        // Inverse of decode; reads only the first three characters, and shorter input throws.
        code += (repr.charAt(0) - 64) << 10;
        code += (repr.charAt(1) - 64) << 5;
        code += repr.charAt(2) - 64;
        ByteUtils.putShort(code, false, result, 0);
        return result;
    }
}
