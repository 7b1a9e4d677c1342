/*
 * Wraps one serial port as an M-Bus connection over NFC. The factory supplies the port and the
 * parsed addresses. The NfcV reader is created on first request and the St25NfcAdapter on top of
 * it on the first getMBusConnection, and both stay cached. close releases the adapter before the
 * reader and clears both, so a later getMBusConnection builds them again on the same port.
 */
package com.prividex.osgi.mbusdata.nfc;

import com.prividex.libserial.api.Baudrate;
import com.prividex.libserial.win.SerialIOPort;
import com.prividex.mbuscomm.datalink.FilteredPhysical;
import com.prividex.nfc.INfcV;
import com.prividex.nfc.connections.st25.adapter.St25NfcAdapter;
import com.prividex.nfc.win.NfcInterface;
import com.prividex.nfc.win.NfcV;
import com.prividex.tasks.api.MBusConnection;
import com.prividex.tasks.api.MBusConnectionProvider;
import com.prividex.tasks.mbus.MBusAddressprovider;

import java.io.IOException;

import javax.microedition.io.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NfcMbusConnection implements Connection, MBusAddressprovider, MBusConnectionProvider {
	private static final Logger LOG = LoggerFactory.getLogger(NfcMbusConnection.class);
	private byte primaryAddress;
	private Long secondaryAddress;
	private SerialIOPort serial;
	private NfcV nfcV = null;
	private St25NfcAdapter mbusConn;

	/**
	 * A null secondaryAddress means primary-address mode, as isInSecondaryAddressMode reports.
	 */
	public NfcMbusConnection( SerialIOPort serialIOPort, Baudrate baudRate, byte primaryAddress, Long secondaryAddress, FilteredPhysical.FilterMode filter) {
		this.serial = serialIOPort;
		this.primaryAddress = primaryAddress;
		this.secondaryAddress = secondaryAddress;
	}

	@Override
	public byte getPrimaryAddress() {
		return primaryAddress;
	}

	@Override
	public Long getSecondaryAddress() {
		return secondaryAddress;
	}

	/**
	 * Returns the cached reader; the result is null when there is no port or creation failed, and
	 * a failed creation is tried again on the next call.
	 */
	public INfcV getNfcV(){
		if (serial!=null){
			LOG.debug("Crete NfcV for serial port {}", serial.getName());
			if (nfcV==null){
				NfcInterface nfcItf = new NfcInterface(serial);
				try {
					nfcV= new NfcV(nfcItf);
				} catch (IOException e) {
					LOG.error("Failed to crete NfcV for {}", serial.getName());
					LOG.error("Exception while creting NfcV", e);
				}
			}
		}else{
			LOG.error("Cannot crete NfcV, no serial port!");
		}
		return nfcV;
	}

	@Override
	public void close() throws IOException {
		// The adapter only ever exists on top of a reader, so nothing needs closing when nfcV is
		// null.
		if (nfcV!=null){
			if (mbusConn!=null){
				mbusConn.close();
				mbusConn = null;
			}
			nfcV.close();
			nfcV = null;
		}
	}

	@Override
	public MBusConnection getMBusConnection() {
		// The second getNfcV call returns the reader cached by the first.
		if ((mbusConn==null) && (getNfcV()!=null) ){
			mbusConn = new St25NfcAdapter(getNfcV());
		}
		return mbusConn;
	}

	@Override
	public boolean isInSecondaryAddressMode() {
		// Mode follows only from whether a secondary address was given; the factory passes one
		// only for secondaryAddress URIs.
		return (secondaryAddress!=null);
	}
}
