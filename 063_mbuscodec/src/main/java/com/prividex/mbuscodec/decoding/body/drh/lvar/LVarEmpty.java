/*
 * Stands for an absent LVAR: it takes up no bytes, and asking it for a data length or a codec
 * throws, so callers must check for it before using either.
 */
package com.prividex.mbuscodec.decoding.body.drh.lvar;

import com.prividex.mbuscodec.codec.Codec;
import com.prividex.mbuscodec.decoding.body.drh.NoCodecException;
import com.prividex.mbuscodec.decoding.body.drh.NoDataLengthException;

public final class LVarEmpty implements LVar {
    @Override
    public int ownLength() {
        return 0;
    }

    @Override
    public int dataLength() {
        throw new NoDataLengthException("No datalength in empty lVar !");
    }
    
    @Override
    public Codec<?> codec() {
        throw new NoCodecException("No codec in empty lVar !");
    }
}
