/*
 * Maps protocols to one-byte codes; ISO15693 has code 1.
 */
package com.prividex.nfc.win;

public enum Protocol {
	ISO15693((byte)1);
	
	private byte value;
	Protocol(byte val) {
		value = val;
	}
	
	byte getCode()
	{
		return value;
	}
}
