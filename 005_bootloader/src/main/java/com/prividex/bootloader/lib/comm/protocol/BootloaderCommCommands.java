/*
 * Builds the byte frames sent to the bootloader for read, write, check, write-and-restart and call
 * requests. Every frame has the same layout: a two-byte little-endian total length, a one-byte
 * command code and a four-byte address. Then comes a two-byte size, the data bytes or nothing, and
 * the frame ends with a one-byte additive checksum. Each method gets the length bytes from Utils,
 * sizes the array from them, fills it in that order and appends the checksum. The class keeps no
 * state, so calls may come in any order.
 */
package com.prividex.bootloader.lib.comm.protocol;

import com.prividex.bootloader.utils.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BootloaderCommCommands  {

	/**
	 * Command codes, placed in the byte right after the length field.
	 */
	protected static final byte READ_CMD  = 0x00;
    protected static final byte WRITE_CMD = 0x01;
    protected static final byte CHECK_CMD = 0x02;
    protected static final byte WRITE_RESTART_CMD = 0x03;
    protected static final byte CALL_CMD = 0x04;

    private static final Logger LOG =
    	     LoggerFactory.getLogger(BootloaderCommCommands.class);

	public byte[] ReadBytes(byte[] address, byte[] size) {
		int index = 0;
		byte cs = 0;
		int len = 0;
		// A read frame is 2+1+4+2+1 = 10 bytes, so len_bytes is {0x0A, 0x00}. The loop runs only
		// for i = 0 and takes the low byte, giving len = 10.
		byte[] len_bytes = Utils.CalculateRequestLength(true);
		for (int i = 0; i < len_bytes.length-1; i++) {
			len += len_bytes[i];
			len <<= 8*i;
		}
		// The array size assumes a 4-byte address and a 2-byte size. Longer arrays throw
		// ArrayIndexOutOfBoundsException, and shorter ones leave zero bytes after the checksum.
		byte[] command = new byte[len];
		for(byte b : len_bytes)
			command[index++] = b;
		command[index++] = READ_CMD;
		for(byte b : address)
			command[index++] = b;
		for(byte b : size)
			command[index++] = b;
		
		// The checksum slot is still zero at this point, so the sum covers exactly the bytes
		// before it, length field included.
		cs = Utils.CalculateChecksum(command);
		
		command[index++] = cs;
		return command;
	}
	
	public byte[] WriteBytes(byte[] address, byte[] bytes) {
		int index = 0;
		byte cs = 0;
		long len = 0;
		byte[] len_bytes = Utils.CalculateRequestLength(bytes.length);
		for (int i = 0; i < len_bytes.length-1; i++) {
			len += len_bytes[i];
			len <<= 8*i;
		}
		
		// Decodes the whole little-endian length, so frames longer than 255 bytes get the right
		// size; 16 data bytes give 2+1+4+16+1 = 24.
		len = Utils.getUnsignedValue(false, len_bytes, 0, len_bytes.length);
		byte[] command = new byte[(int)len];
		for(byte b : len_bytes)
			command[index++] = b;
		command[index++] = WRITE_CMD;
		for(byte b : address)
			command[index++] = b;
		for(byte b : bytes)
			command[index++] = b;
		
		cs = Utils.CalculateChecksum(command);
		
		command[index++] = cs;	

		LOG.debug("Sending: ");
		// Builds a hex dump of the full frame for debug logging; the string is built even when
		// debug output is off.
		String dataStr = "";
		for (byte b : command) {
			dataStr += String.format("%02X",b);
		}
		LOG.debug("Data: " + dataStr);
		return command;
	}
 	
	public byte[] CheckCode(byte[] address, byte[] size) {
		int index = 0;
		byte cs = 0;
		int len = 0;
		byte[] len_bytes = Utils.CalculateRequestLength(true);
		for (int i = 0; i < len_bytes.length-1; i++) {
			len += len_bytes[i];
			len <<= 8*i;
		}
		byte[] command = new byte[len];
		for(byte b : len_bytes)
			command[index++] = b;
		command[index++] = CHECK_CMD;
		for(byte b : address)
			command[index++] = b;
		for(byte b : size)
			command[index++] = b;
		
		cs = Utils.CalculateChecksum(command);
		
		command[index++] = cs;
		return command;
	}
	
	/**
	 * Builds the same frame as WriteBytes, but with WRITE_RESTART_CMD as the command byte.
	 */
	public byte[] WriteBytesRestart(byte[] address, byte[] bytes) {
		int index = 0;
		byte cs = 0;
		long len = 0;
		byte[] len_bytes = Utils.CalculateRequestLength(bytes.length);
		for (int i = 0; i < len_bytes.length-1; i++) {
			len += len_bytes[i];
			len <<= 8*i;
		}
		len = Utils.getUnsignedValue(false, len_bytes, 0, len_bytes.length);
		byte[] command = new byte[(int)len];
		for(byte b : len_bytes)
			command[index++] = b;
		command[index++] = WRITE_RESTART_CMD;
		for(byte b : address)
			command[index++] = b;
		for(byte b : bytes)
			command[index++] = b;
		
		cs = Utils.CalculateChecksum(command);
		
		command[index++] = cs;
		LOG.debug("Sending: ");
		String dataStr = "";
		for (byte b : command) 
			dataStr += String.format("%02X",b);
		
		LOG.debug("Data: " + dataStr);
		return command;
	}
	
	public byte[] Call(byte[] address) {
		int index = 0;
		byte cs = 0;
		int len = 0;
		// Call frames carry no size field, so the total is 2+1+4+1 = 8 bytes.
		byte[] len_bytes = Utils.CalculateRequestLength(false);
		for (int i = 0; i < len_bytes.length-1; i++) {
			len += len_bytes[i];
			len <<= 8*i;
		}
		byte[] command = new byte[len];
		for(byte b : len_bytes)
			command[index++] = b;
		command[index++] = CALL_CMD;
		for(byte b : address)
			command[index++] = b;
		
		cs = Utils.CalculateChecksum(command);
		
		command[index++] = cs;
		return command;
	}
	
}
