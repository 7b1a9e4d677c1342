/*
 * Unchecked exception a header part throws when it does not decide the record's codec.
 */
package com.prividex.mbuscodec.decoding.body.drh;

public final class NoCodecException extends RuntimeException {

	private static final long serialVersionUID = 2384441250199005075L;

	public NoCodecException(String message) {
		super(message);
	}
}
