/*
 * Unchecked exception a header part throws when it does not decide the record's data length.
 */
package com.prividex.mbuscodec.decoding.body.drh;

public final class NoDataLengthException extends RuntimeException {

	private static final long serialVersionUID = -8922293261908717783L;

	public NoDataLengthException(String message) {
		super(message);
	}
}
