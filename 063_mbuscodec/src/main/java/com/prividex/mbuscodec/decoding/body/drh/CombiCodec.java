/*
 * Lets a codec pick a record's final codec from the DIB codec and data length.
 */
package com.prividex.mbuscodec.decoding.body.drh;

import com.prividex.mbuscodec.codec.Codec;

public interface CombiCodec {

	Codec<?> getFinalCodec(Codec<?> codecDib, int dataLength);

}
