/*
 * Unchecked exception carrying a message and/or cause, so callers need not declare or catch it.
 */
package com.prividex.nfc;

public class MsgException extends java.lang.RuntimeException{
	public MsgException(){
		super();
	};
	public MsgException(String msg){
		super(msg);
	};
	public MsgException(Throwable cause){
		super(cause);
	}
	public MsgException(String msg,Throwable cause){
		super(msg,cause);
	}
}
