package com.prividex.mbuscodec.codec;

/**
 * Codec interface.
 *    
 * @param <T> the desired return type
 */
public interface Codec<T> {

    /**
     * Method to decode raw binary data into a readable string.
     * 
     * @param data coded values
     * @return readable string
     */
    T decode(byte[] data);
    
    /**
     * Method to code data received in a string format into a byte stream.
     * 
     * @param repr  string representation of data
     * @param size  resulting binary data size in bytes
     * @return coded number.
     */
    byte[] code(T repr, int size);
}
