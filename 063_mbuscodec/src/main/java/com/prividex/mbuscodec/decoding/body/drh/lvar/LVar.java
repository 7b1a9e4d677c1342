package com.prividex.mbuscodec.decoding.body.drh.lvar;

import com.prividex.mbuscodec.codec.Codec;
import com.prividex.mbuscodec.decoding.FixedLength;

/**
 * In EN13757-3, the LVAR identifies the actual format of the Data Information
 * Field.
 * 
 * @see LVarImpl
 * 
 */
public interface LVar extends FixedLength {
    /**
     * DataLength property.
     * 
     * @return the length of the data block paired to the current LVAR.
     */
    int dataLength();

    /**
     * Codec property.
     * 
     * @return a codec object able to understand the LVAR byte. On this byte
     *         depends how to interpret the data section paired to the current
     *         {@code DRH}.
     * 
     * @see DecodingContext#get()
     */
    Codec<?> codec();
}
