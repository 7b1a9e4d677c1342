/*
 * Maps bytes to ISO-8859-1 text and back, reversing byte order in both directions so that each
 * direction undoes the other.
 */
package com.prividex.mbuscodec.codec;

import com.prividex.mbuscodec.CodecException;
import com.prividex.mbusutils.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public final class CodecString implements Codec<String> {
	private final String charset = "ISO-8859-1";

	@Override
	public String decode(byte[] data) {
		byte[] tmp = ByteUtils.clone(data);
		ByteUtils.reverse(tmp);
		return new String(tmp, Charset.forName(charset));
	}

	@Override
	public byte[] code(String repr, int size) {
		try {
			// getBytes returns a new array, so the in-place reverse changes no caller data.
			byte[] tmp = repr.getBytes(charset);
			ByteUtils.reverse(tmp);
			return tmp;
		} catch (UnsupportedEncodingException e) {
			throw new CodecException("Unsupported character found in " + repr + ". Charset: " + charset);
		}
	}
}
