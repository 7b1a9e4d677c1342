/*
 * Concatenates command, register and data bytes into one frame, sends it over INfcV, and either
 * returns the raw reply or compares it byte for byte with an expected reply. Every Send overload
 * ends in transceive, which turns size and connection problems into TagUnreachableException or
 * TagCommunicationException.
 */
package com.prividex.nfc.connections.st25;

import com.prividex.mbusutils.ByteUtils;
import com.prividex.nfc.INfcV;
import com.prividex.nfc.TagCommunicationException;
import com.prividex.nfc.TagException;
import com.prividex.nfc.TagLostException;
import com.prividex.nfc.TagUnreachableException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Transceive {
	static final private Logger LOG = LoggerFactory
			.getLogger(Transceive.class);
	private final INfcV nfcv;
	private final int ONE_BYTE_LENGTH = 1;

	public Transceive(INfcV nfcv) {
		this.nfcv = nfcv;
	}

	/**
	 * The frame is cmd, reg, then the single data byte. The result is true only when the reply
	 * equals expectedresponse exactly, so a longer reply with a matching first byte counts as
	 * failure.
	 */
	public boolean Send(byte[] cmd, byte[] reg, byte data, byte[] expectedresponse)
			throws TagException {
		ByteBuffer bytebuffer = ByteBuffer.allocate(cmd.length + reg.length + ONE_BYTE_LENGTH);
		bytebuffer.put(cmd);
		bytebuffer.put(reg);
		bytebuffer.put(data);
		byte[] res = transceive(bytebuffer.array());
		return Arrays.equals(res, expectedresponse);
	}

	private byte[] transceive(byte[] array) throws TagException {
		// The size check runs before the connection check, so an oversized frame is rejected even
		// when no tag is connected.
		if (nfcv.getMaxTransceiveLength() < array.length) {
			throw new TagCommunicationException(
					"Maximum length exceeded, Max : " + String.valueOf(nfcv.getMaxTransceiveLength())
							+ "Byte");
		}
		if (nfcv.isConnected()) {
			try {

                LOG.debug("NFC-TxRx Tx : " + ByteUtils.toHexString(array, ' '));
                byte[] ret = nfcv.transceive(array);
                LOG.debug("NFC-TxRx Rx : " + ByteUtils.toHexString(ret, ' '));
                return ret;
            } catch (TagLostException tle) {
                throw new TagUnreachableException(tle);
			} catch (IOException e) {
				// The platform's over-length message maps to the same error as the pre-check.
				// Other IOExceptions are logged and passed on as text only, without the cause.
				if ("Transceive length exceeds supported maximum".equals(e.getMessage()))
					throw new TagCommunicationException(
							"Maximum length exceeded, Max : " + String.valueOf(nfcv.getMaxTransceiveLength())
									+ "Byte");
				LOG.debug("NFC " + e.getMessage());
				throw new TagCommunicationException(e.getMessage());
			}
		} else
			throw new TagUnreachableException("Tag no longer connected");
	}

	public boolean Send(byte[] cmd, byte[] reg, byte[] expectedresponse) throws TagException {
		ByteBuffer bytebuffer = ByteBuffer.allocate(cmd.length + reg.length);
		bytebuffer.put(cmd);
		bytebuffer.put(reg);
		byte[] res = transceive(bytebuffer.array());
		return Arrays.equals(res, expectedresponse);
	}

	public boolean Send(byte[] cmd, int length, byte[] data, byte[] expectedresponse)
			throws TagException {
        ByteBuffer bytebuffer = ByteBuffer.allocate(cmd.length + ONE_BYTE_LENGTH + data.length);
        bytebuffer.put(cmd);
        // length is kept to its low 8 bits; ST25.Tranfert passes data.length - 1.
        bytebuffer.put((byte) length);
        bytebuffer.put(data);
        byte[] res = transceive(bytebuffer.array());
		return Arrays.equals(res, expectedresponse);
	}

	public boolean Send(byte[] cmd, byte[] expectedresponse) throws TagException {
		byte[] res = transceive(cmd);
		return Arrays.equals(res, expectedresponse);
	}

	/**
	 * Returns the reply unchecked, for commands whose content the caller reads.
	 */
	public byte[] Send(byte[] cmd) throws TagException {
		return transceive(cmd);
	}
}
