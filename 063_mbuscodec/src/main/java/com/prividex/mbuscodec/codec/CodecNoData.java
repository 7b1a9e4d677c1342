package com.prividex.mbuscodec.codec;

/**
 * Codec to translate NoData into Object.
 *
 */
public final class CodecNoData implements Codec<Void> {

    /**
     * Method to decode NoData from a raw byte stream.
     *
     * @param data coded values
     * @return readable string
     */
    @Override
    public Void decode(byte[] data) {
        // Always returns null; there is no value to decode.
        return null;
    }

    /**
     * Method to code NoData into a byte stream.
     *
     * @param repr string representation of data
     * @param size resulting binary data size in bytes
     * @return coded number.
     */
    @Override
    public byte[] code(Void repr, int size) {
        // Always returns an empty array, whatever the size.
        return new byte[]{};
    }
}
