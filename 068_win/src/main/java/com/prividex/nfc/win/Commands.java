/*
 * Holds the fixed command prefixes for the serial reader and builds frames from them: getBuffer
 * copies the prefix and, when params are non-empty, adds a length byte and then the params.
 */
package com.prividex.nfc.win;

public enum Commands {
	IDN(NfcInterface.IDN_BYTES),
	ECHO(NfcInterface.ECHO_BYTES),
	IDLE(NfcInterface.IDLE_BYTES),
	READ_WAKEUP_REG( NfcInterface.READ_WAKEUP_REG_BYTES),
	SEND_RECV( NfcInterface.SEND_RECV_BYTES),
	PROTOCOL_SELECT(NfcInterface.PROTOCOL_SELECT_BYTES);
	
	private byte []cmdBuf;
	private Commands(byte[] cmdBytes) {
		this.cmdBuf = cmdBytes;
	}
	
	byte[] getBuffer()
	{
		return getBuffer(null);
	}
	
	byte []getBuffer(byte[] params)
	{
		// Example: a 1-byte prefix with params {1,9} gives length 1+2+1=4: the prefix, 2, 1, 9.
		// Null or empty params give a plain copy of the prefix.
		int index=0, length = cmdBuf.length + (params!=null&&params.length!=0?params.length+1:0);
		byte[] send = new byte[length];
		System.arraycopy(cmdBuf, 0, send, index, cmdBuf.length);
		index+=cmdBuf.length;
		if(params!=null && params.length!=0)
		{
			send[index] = (byte)params.length; index++;
			System.arraycopy(params, 0, send, index, params.length);
		}
		return send;
	}
	
}
