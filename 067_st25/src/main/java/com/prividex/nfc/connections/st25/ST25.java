/*
 * Drives an ST25 NFC-V tag over an INfcV connection by sending raw command arrays through a
 * Transceive helper and checking the replies against expected byte patterns. The constructor
 * reconnects the tag, and Init then writes the configuration registers. Tranfert writes a message,
 * polls a dynamic register until its read equals I2C_PUT_MSG, and reads the message back. GetUID
 * and GetAFI share the system-information reply cached in mySysInfo.
 */
package com.prividex.nfc.connections.st25;

import com.prividex.nfc.INfcV;
import com.prividex.nfc.MsgException;
import com.prividex.nfc.TagCommunicationException;
import com.prividex.nfc.TagException;
import com.prividex.nfc.TagLostException;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ST25 {
	final static private Logger LOG = LoggerFactory.getLogger(ST25.class);
	private final byte[] INVENTORY = new byte[] { 0x24, 0x01, 0x00 };
	private final byte[] PRESENT = new byte[] { 0x02, (byte) 0xB3, 0x02 };
	private final byte[] WRITE_STATIC = new byte[] { 0x02, (byte) 0xA1, 0x02 };
	private final byte[] READ_STATIC = new byte[] { 0x02, (byte) 0xA0, 0x02 };
	private final byte[] WRITE_DYNAMIC = new byte[] { 0x02, (byte) 0xAE, 0x02 };
	private final byte[] READ_DYNAMIC = new byte[] { 0x02, (byte) 0xAD, 0x02 };
	private final byte[] FA_WR_DYNAMIC = new byte[] { 0x02, (byte) 0xCE, 0x02 };
	private final byte[] FA_RD_DYNAMIC = new byte[] { 0x02, (byte) 0xCD, 0x02 };
	private final byte[] WRITE_MSG = new byte[] { 0x02, (byte) 0xAA, 0x02 };
	private final byte[] READ_MSG_LEN = new byte[] { 0x02, (byte) 0xAB, 0x02 };
	private final byte[] READ_MSG = new byte[] { 0x02, (byte) 0xAC, 0x02, 0x00, 0x00 };
	private final byte[] GPO = new byte[] { 0x00 };
	private final byte[] MB_MODE = new byte[] { 0x0D };
	private final byte[] EH_MODE = new byte[] { 0x02 };
	private final byte[] GET_SYS_INFO = new byte[] { 0x02, 0x2B };

	private final byte[] MB_WDG = new byte[] { 0x0E };

	private final byte ENABLE_MB = 0x01;
	private final byte DISABLE_MB = 0x00;
	private final byte DISABLE_WDG = 0x00;
	private final byte ENABLE_EH = 0x00;
	private final byte DISABLE_EH = 0x01;
	private final byte ON_DEMAND_EH = 0x01;

	private final byte CONFIG_GPO = (byte) 0x90;

	private final byte[] PASSWORD = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	private final byte[] BASIC_RESPONSE = new byte[] { 0x00 };
	private final byte[] GPO_RESPONSE = new byte[] { BASIC_RESPONSE[0], CONFIG_GPO };
	private final byte[] MB_RESPONSE = new byte[] { BASIC_RESPONSE[0], ENABLE_MB };

	private final byte[] I2C_PUT_MSG = new byte[] { BASIC_RESPONSE[0], 0x43 };
	private final byte[] RF_PUT_MSG = new byte[] { BASIC_RESPONSE[0], (byte) 0x85 };

	private final byte[] EH_RESPONSE = new byte[] { BASIC_RESPONSE[0], 0x0F };
	private final byte[] NOT_RECOGNIZED = new byte[] { 0x02 };
	private final byte[] NOT_SUPPORTED = new byte[] { 0x03 };
	private final byte[] PSW_DENIED = new byte[] { 0x10 };
	private final byte[] NO_INFORMATION = new byte[] { 0x0F };

	// Wait Time
	private final int RESET_WAIT = 50;
	private final int POLLING_WAIT = 10;

	// System Info
	private final int UID_ARRAY_LENGTH = 8;
	private final int UID_START_POS = 2;
	private final int DSFID_ARRAY_LENGTH = 1;
	private final int DSFID_START_POS = 10;
	private final int AFI_ARRAY_LENGTH = 1;
	private final int AFI_START_POS = 11;

	private final int POLLING_TRESHOLD = 12;
	private final INfcV nfcv;
	private final Transceive transceive;

	/**
	 * nfcVInit runs before Transceive is created, so a connection failure throws before the object
	 * is usable.
	 */
	public ST25(INfcV nfcV) throws InitException {
		nfcv = nfcV;
		nfcVInit();
		transceive = new Transceive(nfcv);
	}

	private void nfcVInit() throws InitException {
		try {
			// An open connection is closed before reconnecting. An IOException or TagLostException
			// becomes an InitException that carries only its message, not the cause.
			if (nfcv.isConnected())
				nfcv.close();
			nfcv.connect();
		} catch (IOException | TagLostException e) {
			String msg = "NFC Connection Failed : " + e.getMessage();

			throw new InitException(msg);
		}
	}

	public boolean isOpen() {
		return nfcv.isConnected();
	}

	/**
	 * Each step must answer exactly BASIC_RESPONSE. The first mismatch stops the sequence with an
	 * InitException and leaves earlier writes in place. The mailbox is disabled dynamically before
	 * the other registers are written, and re-enabled last after a 30 ms pause. A
	 * TagCommunicationException from any step is rewrapped as InitException.
	 */
	public void Init() throws InitException, TagException {
		LOG.debug("Init called");
		try {

			if (!transceive.Send(PRESENT, PASSWORD, BASIC_RESPONSE))
				throw new InitException("Password Denied");

			if (!transceive.Send(WRITE_STATIC, MB_MODE, ENABLE_MB, BASIC_RESPONSE))
				throw new InitException("FTM Authorization Failed");

			if (!transceive.Send(WRITE_DYNAMIC, MB_MODE, DISABLE_MB, BASIC_RESPONSE))
				throw new InitException("MB reset Failed");

			if (!transceive.Send(WRITE_STATIC, EH_MODE, DISABLE_EH, BASIC_RESPONSE))
				throw new InitException("EH Enable Failed");

			if (!transceive.Send(WRITE_STATIC, GPO, CONFIG_GPO, BASIC_RESPONSE))
				throw new InitException("GPO Config Failed");
			if (!transceive.Send(WRITE_STATIC, MB_WDG, DISABLE_WDG, BASIC_RESPONSE))
				throw new InitException("GPO Config Failed");

			if (!transceive.Send(WRITE_DYNAMIC, EH_MODE, DISABLE_EH, BASIC_RESPONSE))
				throw new InitException("Dyn EH Enable Failed");

			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (!transceive.Send(WRITE_DYNAMIC, MB_MODE, ENABLE_MB, BASIC_RESPONSE))
				throw new InitException("MB Enable Failed");

		} catch (TagCommunicationException e) {
			throw new InitException(e);
		}
	}

	public void closeNfcv() {
		try {
			nfcv.close();
		} catch (IOException e) {
			throw new InitException(e);
		}
	}

	/**
	 * Package-private cache of the system-information reply, filled by the first GetUID or GetAFI
	 * call and not refreshed by any method in this class.
	 */
	byte[] mySysInfo = null;

	public byte[] GetUID() throws TagException {

		if (mySysInfo == null) {
			mySysInfo = transceive.Send(GET_SYS_INFO);
		}

		byte[] uid = new byte[UID_ARRAY_LENGTH];

		// The UID is the 8 bytes from offset 2, so the reply needs at least 10 bytes.
		if (mySysInfo.length < (UID_START_POS + UID_ARRAY_LENGTH))
			throw new TagCommunicationException("Failed to read full UID");

		System.arraycopy(mySysInfo, UID_START_POS, uid, 0, UID_ARRAY_LENGTH);
		return uid;
	}

	public byte GetAFI() throws TagException {

		if (mySysInfo == null) {
			mySysInfo = transceive.Send(GET_SYS_INFO);
		}

		if (mySysInfo.length < (UID_START_POS + UID_ARRAY_LENGTH))
			throw new TagCommunicationException("Failed to read full UID");

		return mySysInfo[AFI_START_POS];
	}

	public byte[] inventory() throws TagException {
		return transceive.Send(INVENTORY);
	}

	public byte[] Tranfert(byte[] data) throws MsgException, TagException {

		int count = 0;

		// The length byte sent is data.length - 1, so a 5-byte message is announced as 4. The
		// reply to this write is not checked.
		transceive.Send(WRITE_MSG, data.length - 1, data, BASIC_RESPONSE);

		// Each pass sleeps 10 ms before the count check. After 12 status reads without
		// I2C_PUT_MSG, the 13th pass throws MsgException, about 130 ms in all.
		do {
			wait(POLLING_WAIT);

			if (count >= POLLING_TRESHOLD)
				throw new MsgException();
			count++;

		} while (!transceive.Send(READ_DYNAMIC, MB_MODE, I2C_PUT_MSG));

		// The reply is returned unparsed, and MailboxNFC takes its second byte as the
		// acknowledgement.
		return transceive.Send(READ_MSG);
	}

	public void Reset() throws InitException, TagException {
		int checkreset = 0;
		try {
			Thread.sleep(30);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// checkreset accumulates across passes, so the loop ends after two successful writes in
		// total. For example, a failed disable and a good enable, followed by a good disable,
		// reach 2, and the loop exits after that pass's enable.
		do {
			if (transceive.Send(WRITE_DYNAMIC, MB_MODE, DISABLE_MB, BASIC_RESPONSE))
				checkreset++;

			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (transceive.Send(WRITE_DYNAMIC, MB_MODE, ENABLE_MB, BASIC_RESPONSE))
				checkreset++;

		} while (checkreset < 2);

		// A 50 ms pause follows the final enable before Reset returns.
		wait(RESET_WAIT);
	}

	/**
	 * Unlike the sleeps in Init and Reset, an interrupt here escapes as an unchecked
	 * RuntimeException.
	 */
	private void wait(int time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes the caller's value to the static EH register. Any reply other than BASIC_RESPONSE
	 * throws InitException.
	 */
	public void setStaticEhMode(final byte ehMode) throws TagException {
		if (!transceive.Send(WRITE_STATIC, EH_MODE, ehMode, BASIC_RESPONSE))
			throw new InitException("EH Enable Failed");
	}
}
