/*
 * Drives an NFC reader over a serial port. It writes frames that start with a Commands prefix,
 * then sleeps for a fixed time and reads whatever has arrived. open configures and opens the port,
 * then repeats the echo command until a one-byte echo comes back. readIdn, protocolSelect,
 * transceive and waitTag each flush or write a frame and then poll for the reply. lastRxTime is
 * set by successful transceive and waitTag calls, and lets waitTag skip polling shortly after a
 * reply. Read and sleep exceptions are swallowed and show up as null results, unchecked replies or
 * TagLostException.
 */
package com.prividex.nfc.win;

import com.prividex.libserial.api.Baudrate;
import com.prividex.libserial.api.Databit;
import com.prividex.libserial.api.Parity;
import com.prividex.libserial.api.PhysicalException;
import com.prividex.libserial.api.PhysicalSerial;
import com.prividex.libserial.api.Stopbit;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.nfc.TagLostException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.LocalTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NfcInterface{

	/**
	 * Seconds that open keeps retrying the echo. At 100 ms per try, the 50-try limit ends at about
	 * the same time.
	 */
	private static final int NFC_OPEN_TIMEOUT = 5;
	/**
	 * Milliseconds that transceive waits before each read, per whole block of
	 * NFC_MAX_DELAY_SND_BYTES sent. Example: a 120-byte frame waits 120/50*500 = 1000 ms.
	 */
	private static final int NFC_SLEEP_MAX = 500;
	/**
	 * Milliseconds waited before each read of a short frame. It is also the step of the growing
	 * wait for trailing reply data.
	 */
	private static final int NFC_SLEEP_MIN = 50;
	private static final int NFC_MAX_DELAY_SND_BYTES = 50;
	private static final Logger LOG = LoggerFactory.getLogger(NfcInterface.class);
	private static final String NFC_ITF_NOT_FOUND = "NFC interface not found";
	public static final byte[] IDN_BYTES = {1,0};
	public static final byte[] PROTOCOL_SELECT_BYTES = {2};
	public static final byte[] ECHO_BYTES = {0x55};
	public static final byte[] IDLE_BYTES = {0x07, 0x0E, 0x0B, 0x21, 0x00, 0x78, 0x01, 0x18, 0x00, 0x20, 0x60, 0x60, 0x64, 0x74, 0x3F, 0x01};
	public static final byte[] SEND_RECV_BYTES = {0x04};
	public static final byte[] READ_WAKEUP_REG_BYTES = {0x08, 0x03, 0x62, 0x01, 0x00};
	/**
	 * The same array as ECHO_BYTES; open compares only its first byte.
	 */
	public static final byte[] ECHO_RESPONSE = ECHO_BYTES;	
	
	private PhysicalSerial serial;
	
	/**
	 * Milliseconds of the last successful transceive or waitTag. It starts at 0, so the first
	 * waitTag always polls.
	 */
	private long lastRxTime = 0;
	
	public NfcInterface(PhysicalSerial connection) {
		serial = connection;
	}

	public void open() throws IOException
	{
		try {
			// A configure failure is only printed, and open still goes on to open the port.
			serial.configure(Baudrate.BR_57600, Databit.EIGHT, Stopbit.TWO, Parity.NONE);
		} catch (PhysicalException e) {
			e.printStackTrace();
		}
		serial.open();
		// Drops stale input so that leftover bytes are not taken for the echo reply.
		flushSerialInput();

		//trying echo command to discover the Nfc interface on this port
		byte []res = null;
		// The loop ends on a matching first byte, after 50 tries, or after NFC_OPEN_TIMEOUT
		// seconds, whichever comes first.
		int cnt = 50;
		LocalTime startTime = LocalTime.now();
		do {
			/*
			 * The echo command may need several tries before a valid answer arrives.
			 */
			serial.write(Commands.ECHO.getBuffer());
			LOG.debug("Send " + ByteUtils.toHexString(Commands.ECHO.getBuffer(), ' '));
			try {
				Thread.sleep(100);
				res = serial.read(1);
			} catch (PhysicalException | InterruptedException e) {
			}
			LOG.debug("Result " + ByteUtils.toHexString(res, ' '));
		} while((res==null || res.length==0 || res[0]!=ECHO_RESPONSE[0]) && (--cnt)>0 && startTime.plusSeconds(NFC_OPEN_TIMEOUT).isAfter(LocalTime.now()));
		// This check is stricter than the loop's: the reply must be exactly one byte. The port is
		// closed before throwing, so a failed open leaves it closed.
		if(res==null || res.length!=1 || res[0]!=ECHO_RESPONSE[0])
		{
			serial.close();
			LOG.debug(NFC_ITF_NOT_FOUND);
			throw new NfcInterfaceNotFoundException(NFC_ITF_NOT_FOUND);
		}
		else
		{
			LOG.debug("Open succesful");
		}
	}
	
	public void close() throws IOException {
		serial.close();
	}
	
	/**
	 * Flushes, sends IDN, waits 100 ms and returns up to 255 available bytes. It returns null if
	 * the sleep or the read throws.
	 */
	public byte []readIdn()
	{
		byte []ret = null;
		flushSerialInput();
		serial.write(Commands.IDN.getBuffer());
		try {
			Thread.sleep(100);
			ret = serial.readAvailable(255);
		} catch (PhysicalException | InterruptedException e) {
		}
		return ret;
	}
	
	/**
	 * Reads single bytes until a read returns nothing, so the next command's reply starts from an
	 * empty input buffer.
	 */
	protected void flushSerialInput()
	{
		byte []res = null;
		do {
			try {
				res = serial.readAvailable(1);
			} catch (PhysicalException e) {
				e.printStackTrace();
			}
		} while(res!=null && res.length>0);
		LOG.debug("flush done");
	}
	
	/**
	 * Builds the same prefix, length, params layout as Commands.getBuffer(params); params must not
	 * be null. The reply is only logged, and nothing tells the caller whether the select worked.
	 */
	public void protocolSelect(Protocol iso15693, byte []params)
	{
		byte []ret = null;
		byte []send = new byte[PROTOCOL_SELECT_BYTES.length+params.length+1];
		int index = 0;
		System.arraycopy(Commands.PROTOCOL_SELECT.getBuffer(), 0, send, index, Commands.PROTOCOL_SELECT.getBuffer().length);
		index+=Commands.PROTOCOL_SELECT.getBuffer().length;
		send[index] = (byte)params.length;index++;
		System.arraycopy(params, 0,send, index, params.length);
		flushSerialInput();
		LOG.debug("Protocol select " + ByteUtils.toHexString(send, ' '));
		serial.write(send);
		try {
			Thread.sleep(100);
			ret = serial.readAvailable(255);
		} catch (PhysicalException | InterruptedException e) {
		}
		LOG.debug("select returns : " + ByteUtils.toHexString(ret, ' '));
	}
	
	/**
	 * Sends data framed as prefix, length, data, with up to 5 send attempts. Each attempt polls up
	 * to 11 times for a reply longer than 4 bytes whose first byte is 0x80. After 5 failures it
	 * sends protocolSelect with {0,0}, ignoring errors, and throws TagLostException. Read or sleep
	 * exceptions also end in TagLostException.
	 */
	public byte []transceive(byte [] data) throws TagLostException
	{
		// More than 255 collected reply bytes would throw BufferOverflowException, which the catch
		// below does not handle.
		ByteBuffer retBuf = ByteBuffer.allocate(255);
		int index = 0;
		byte []send = new byte[SEND_RECV_BYTES.length+data.length+1];
		System.arraycopy(Commands.SEND_RECV.getBuffer(), 0, send, index, Commands.SEND_RECV.getBuffer().length);
		index+=Commands.SEND_RECV.getBuffer().length;
		send[index] = (byte)data.length; index++;
		System.arraycopy(data, 0, send, index, data.length);
		LOG.debug("tx : " + ByteUtils.toHexString(send, ' '));
		try {
			int maxRetryCnt = 5;
			do {
				int cnt = 0;
				LOG.debug("sending {} bytes", data.length);
				serial.write(send);
				byte []ret;
				do {
					int wait;
					if(send.length>NFC_MAX_DELAY_SND_BYTES) {
						wait = (send.length/NFC_MAX_DELAY_SND_BYTES)*NFC_SLEEP_MAX;
						LOG.debug("waiting rx after sending {} bytes for {} ms", data.length, wait);
						Thread.sleep(wait);
					}
					else {
						LOG.debug("waiting rx after sending {} bytes for {} ms", data.length, NFC_SLEEP_MIN);
						Thread.sleep(NFC_SLEEP_MIN);
					}
					ret = serial.readAvailable(255);
				} while(ret.length<=4 && cnt++<10);
				if(ret.length>4 && ret[0]==(byte)0x80)
				{//valid rx
					LOG.debug("rx : {} in {} ms", ByteUtils.toHexString(ret, ' '), cnt*NFC_SLEEP_MIN);
					byte []rsp = new byte[ret.length-2];
					// Drops the first 2 reply bytes. Trailing chunks are added until an empty
					// read, then the last 3 bytes are cut. Example: a single 8-byte reply returns
					// its bytes 2 to 4.
					System.arraycopy(ret, 2, rsp, 0, ret.length-2);
					retBuf.put(rsp);
					do
					{
						// The wait grows with how slowly the first reply came. Example: cnt 2
						// gives 150 ms between reads of trailing data.
						Thread.sleep((cnt+1)*NFC_SLEEP_MIN);
						rsp = serial.readAvailable(255);
						if(rsp.length>0)
						{
							LOG.debug("rx : " + ByteUtils.toHexString(rsp, ' '));
							retBuf.put(rsp);
						}
						else {
							LOG.debug("rx : no additional data in {} ms", (cnt+1)*NFC_SLEEP_MIN);
						}
					} while(rsp.length>0);
					ret = new byte[retBuf.position()-3];
					retBuf.rewind();
					retBuf.get(ret);
					lastRxTime = System.currentTimeMillis();
					return ret;
				}
				else
				{
					LOG.debug("rx err : len = {}, first = {} in {}", ret.length, ret.length>0?ret[0]:"--", cnt*NFC_SLEEP_MIN);
					LOG.debug("rx err : " + ByteUtils.toHexString(ret, ' '));
				}
				if(--maxRetryCnt<=0) {
					byte []params = {0,0};
					try {
						protocolSelect(Protocol.ISO15693, params);
					} catch (Exception e) {
					}
					break;
				}
			} while(true);
		} catch (PhysicalException | InterruptedException e) {
		}
		throw new TagLostException();
	}
	
	/**
	 * Returns at once if a reply came within the last second. Otherwise it sends IDLE and polls
	 * every 100 ms, up to 50 times. A 3-byte reply whose third byte is not 2 triggers a resend and
	 * further polling. Success needs at least 3 bytes with the third equal to 2; anything else
	 * throws TagLostException.
	 */
	public void waitTag() throws TagLostException
	{
		byte []ret = null;
		int index = 0;
		byte []send = new byte[IDLE_BYTES.length];
		if((System.currentTimeMillis()-lastRxTime)<1000) {
			return;
		}
		System.arraycopy(Commands.IDLE.getBuffer(), 0, send, index, Commands.IDLE.getBuffer().length);
		index+=Commands.IDLE.getBuffer().length;
		flushSerialInput();
		LOG.debug("waitTag " + ByteUtils.toHexString(send, ' '));
		serial.write(send);
		try {
			int retry=50;
			do
			{
				Thread.sleep(100);
				ret = serial.readAvailable(255);
				LOG.debug("got : " + ByteUtils.toHexString(ret, ' '));
				if(ret!=null && ret.length==3 && ret[2]!=2) {
					serial.write(send);
					ret = null;
				}
			} while((ret==null||ret.length==0) && (--retry)>0);
		} catch (PhysicalException | InterruptedException e) {
		}
		LOG.debug("waitTag returns : " + ByteUtils.toHexString(ret, ' '));
		if(ret==null||ret.length<3||ret[2]!=2) {
			throw new TagLostException();
		}
		lastRxTime = System.currentTimeMillis();
	}
	
}
