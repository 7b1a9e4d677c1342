/*
 * Both decode and code return null; getFinalCodec picks CodecHardwareC when the base codec is
 * CodecB or CodecC, and CodecHardwareA otherwise.
 */
package com.prividex.mbuscodec.codec;

import com.prividex.mbuscodec.decoding.body.drh.CombiCodec;

public class HardwareVersion implements Codec<String>, CombiCodec{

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
			return new CodecHardwareC();
		} else {
			return new CodecHardwareA();
		}
	}
}
