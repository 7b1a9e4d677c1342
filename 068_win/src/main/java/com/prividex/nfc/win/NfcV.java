/*
 * Adapts NfcInterface to the INfcV tag API. The constructor opens the interface and logs its IDN
 * reply, so a missing reader fails there. connect sends a protocol select with params {1,9}, and
 * transceive forwards frames unchanged. isConnected only reports that construction finished; DSFID
 * and response flags are always zero.
 */
package com.prividex.nfc.win;

import com.prividex.libserial.win.SerialIOPort;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.nfc.INfcV;
import com.prividex.nfc.TagLostException;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NfcV implements INfcV{

	/**
	 * The Constant LOG.
	 */
	private final static Logger LOG = LoggerFactory
			.getLogger(NfcV.class);
	
	private NfcInterface myNfc;
	
	public NfcV(NfcInterface nfc) throws IOException {
		nfc.open();
		byte []idn = nfc.readIdn();
		LOG.debug("Nfc interface id : " + ByteUtils.toHexString(idn, ' '));
		myNfc = nfc;
	}
	
	public NfcV(SerialIOPort comPort) throws IOException {
		this(new NfcInterface(comPort));			
	}

	@Override
	public boolean isConnected() {
		return myNfc!=null;
	}

	@Override
	public void connect() throws IOException, TagLostException {
		LOG.debug("Nfc connect");
		byte []params = {1,9};
		final byte []rfOffParams = {0, 0};
		// Opens again, which repeats configuration, the flush and the echo check before the
		// select.
		myNfc.open();
		myNfc.protocolSelect(Protocol.ISO15693, params);//power up
	}

	@Override
	public void close() throws IOException {
		myNfc.close();
	}

	@Override
	public int getMaxTransceiveLength() {
		return 254;
	}

	@Override
	public byte[] transceive(byte[] array) throws TagLostException, IOException {
		return myNfc.transceive(array);
	}

	@Override
	public byte getDsfId() {
		return 0;
	}

	@Override
	public byte getResponseFlags() {
		return 0;
	}

}
