/*
 * Both decode and code return null; getFinalCodec picks CodecSoftwareC when the base codec is
 * CodecB or CodecC, and CodecSoftwareA otherwise.
 */
package com.prividex.mbuscodec.codec;

import com.prividex.mbuscodec.decoding.body.drh.CombiCodec;

public class SoftwareVersion implements Codec<String>, CombiCodec{

	@Override
	public String decode(byte[] data) {
		return null;
	}

	@Override
	public byte[] code(String repr, int size) {
		return null;
	}

	@Override
	public Codec<?> getFinalCodec(Codec<?> codec, int len) {
		if (codec instanceof CodecB || codec instanceof CodecC) {
			return new CodecSoftwareC();
		} else {
			return new CodecSoftwareA();
		}
	}
}
