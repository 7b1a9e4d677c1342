/*
 * Adapts an INfcV tag link to the NfcConnection interface, passing every frame through a
 * MailboxNFC mailbox. MbusCreator builds the outgoing user data and link reset frames, which are
 * handed to mailboxnfc. receive sends a REQ_UD2 request and unpacks the FT1.2 long frame in the
 * reply. open must run first, connecting the link and initialising the mailbox on it, and close
 * undoes both. TagUnreachableException becomes ConnectionNotAvailableExecption and any other
 * TagException becomes MsgException.
 */
package com.prividex.nfc.connections.st25.adapter;

import com.prividex.mbusutils.ByteUtils;
import com.prividex.nfc.INfcV;
import com.prividex.nfc.MsgException;
import com.prividex.nfc.TagException;
import com.prividex.nfc.TagLostException;
import com.prividex.nfc.TagUnreachableException;
import com.prividex.nfc.connections.st25.InitException;
import com.prividex.nfc.connections.st25.MailboxNFC;
import com.prividex.nfc.connections.st25.MbusCreator;
import com.prividex.tasks.api.DeviceConnection;
import com.prividex.tasks.api.NfcConnection;
import com.prividex.tasks.api.ReceiveResult;
import com.prividex.tasks.api.RxStatus;
import com.prividex.tasks.api.exceptions.ConnectionNotAvailableExecption;

import java.io.IOException;
import java.util.Date;
import java.util.Properties;

public class St25NfcAdapter implements NfcConnection {

	private final INfcV myNfcLink;
	private final MailboxNFC mailboxnfc;
	private final MbusCreator mbcreator;

	public St25NfcAdapter(final INfcV nfcLink) {

		myNfcLink = nfcLink;
		mailboxnfc = new MailboxNFC();
		mbcreator = new MbusCreator();
	}

	@Override
	public void send(byte[] bytes) throws ConnectionNotAvailableExecption {

		try {
			mailboxnfc.Send(mbcreator.SND_UD(bytes));

		} catch (final TagUnreachableException ture) {
			throw new ConnectionNotAvailableExecption(ture);
		} catch (TagException e) {
			throw new MsgException(e);
		}
	}

	@Override
	public void sendLinkReset() throws ConnectionNotAvailableExecption {

		try {
			mailboxnfc.Normalize(mbcreator.Send_NKE());

		} catch (final TagUnreachableException ture) {

			// Try to re-establish the link before reporting the failure
			try {
				myNfcLink.close();
				myNfcLink.connect();
				mailboxnfc.Init(myNfcLink);

			} catch (IOException | TagLostException | InitException | TagException e) {
				// Reconnect failures are only printed, and the original TagUnreachableException is
				// thrown either way, so the caller sees the failure even when the link came back.
				e.printStackTrace();
			}

			throw new ConnectionNotAvailableExecption(ture);
		} catch (TagException e) {
			throw new MsgException(e);
		}

		// Reached only when Send_NKE succeeded; myFrameIndex is static, so this reset is shared by
		// every adapter instance.
		myFrameIndex = 0;
	}

	@Override
	public ReceiveResult sendAndReceive(byte[] bytes, long timeout) throws ConnectionNotAvailableExecption {

		send(bytes);
		return receive(timeout);
	}

	static int myFrameIndex = 0;

	static final int HEADER_LEN = 5;

	static final int FOOTER_LEN = 2;

	@Override
	public ReceiveResult receive(long timeout) throws ConnectionNotAvailableExecption {
		return receive(timeout, true);
	}

	@Override
	public ReceiveResult receive(long timeout, boolean toggleFcb) throws ConnectionNotAvailableExecption {

		byte[] userData;
		byte[] footer;

		try {
			final byte[] rsp = mailboxnfc.Request(mbcreator.REQ_UD2());

			// A null or short reply is rejected before the header is read, which keeps the fixed
			// index reads below in bounds.
			if (rsp == null || rsp.length < HEADER_LEN) {
				throw new MsgException("Failed to read user data");
			}

			byte[] header = new byte[HEADER_LEN];
			System.arraycopy(rsp, 0, header, 0, HEADER_LEN);
			// Long frame layout: a leading zero byte, start byte 0x68, the length byte twice, then
			// 0x68 again.
			if (rsp[0] != 0 || rsp[1] != (byte) 0x68 || rsp[2] != rsp[3] || rsp[4] != (byte) 0x68) {
				throw new MsgException("Malformed FT1.2 header: " + ByteUtils.toHexString(header, ' '));
			}

			int length = rsp[2] & 0xff;
			userData = new byte[length];

			// Example: a length byte of 3 needs a 10-byte reply (5 header, 3 data, 2 footer), so
			// user data is rsp[5..7] and the footer is rsp[8..9].
			if (rsp.length != HEADER_LEN + length + FOOTER_LEN) {
				throw new MsgException("Returned user data not correct length");
			}

			System.arraycopy(rsp, HEADER_LEN, userData, 0, length);
			footer = new byte[FOOTER_LEN];
			System.arraycopy(rsp, HEADER_LEN + length, footer, 0, FOOTER_LEN);
		} catch (final TagUnreachableException ture) {

			throw new ConnectionNotAvailableExecption(ture);
		} catch (TagException e) {
			throw new MsgException(e);
		}

		// The footer must hold the checksum of the user data followed by end byte 0x16; this check
		// needs no tag access, so it sits outside the try.
		if (footer[0] != ByteUtils.checkSum(userData) || footer[1] != (byte) 0x16) {
			throw new MsgException("Malformed FT1.2 footer: " + ByteUtils.toHexString(footer, ' '));
		}

		return new ReceiveResult(userData, RxStatus.OK, new Date());
	}

	@Override
	public DeviceConnection open(Properties param) throws ConnectionNotAvailableExecption {
		try {
			myNfcLink.connect();
			mailboxnfc.Init(myNfcLink);

			return this;

		} catch (final TagException | IOException | TagLostException tue) {

			// On any open failure the mailbox is closed before the error is reported.
			mailboxnfc.CloseNfc();
			throw new ConnectionNotAvailableExecption(tue);
		}
	}

	@Override
	public boolean isOpen() {
		return mailboxnfc != null ? mailboxnfc.isOpen() : false;
	}

	@Override
	public void close() {
		mailboxnfc.CloseNfc();
		try {
			// An IOException while closing the link is ignored, so close never throws it.
			myNfcLink.close();

		} catch (IOException e) {
		}
	}

	@Override
	public void reset() throws ConnectionNotAvailableExecption {
		sendLinkReset();
	}
}
