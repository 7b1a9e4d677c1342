/*
 * Checked exception signalling an undecodable M-Bus frame, with a default or caller-given message.
 */
package com.prividex.mbsscodec.exception;

public class MBusDecodingException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public MBusDecodingException() {
		super("Not possible to decode mbus frame");
	}
	
	public MBusDecodingException(String message) {
		super(message);
	}

}
