package com.prividex.mbuscodec.codec;

import com.prividex.mbuscodec.decoding.body.drh.CombiCodec;

/**
 * Codec to translate binary data from raw byte stream to text.
 *    
 */
public class BinaryData implements Codec<Long>, CombiCodec {

    /**
     * Method to decode raw binary data into a readable string.
     * 
     * @param data coded values
     * @return readable string
     */
    @Override
    public Long decode(byte[] data) {
        // Cf. getFinalCodec()
        return null;
    }

    /**
     * Method to code data received in a string format into a byte stream.
     * 
     * @param repr  string representation of data
     * @param size  resulting binary data size in bytes
     * @return coded number.
     */
    @Override
    public byte[] code(Long repr, int size) {
        // Cf. getFinalCodec()
        return null;
    }

    /**
     * Method to retrieve the choosen final codec according to the VIF and the raw code. 
     * 
     * @param codec used when variable VIF wave dash character is found in the hashmap
     * @param len Raw data length
     */
    @Override
    public Codec<?> getFinalCodec(Codec<?> codec, int len) {
        // Only a CodecB (signed) resolved codec is swapped for CodecC, so binary data is read as
        // unsigned; any other codec passes through unchanged.
        return (codec instanceof CodecB) ? new CodecC() : codec;
    }

}
