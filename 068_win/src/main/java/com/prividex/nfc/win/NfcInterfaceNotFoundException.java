/*
 * IOException thrown by NfcInterface.open when no valid echo reply arrives on the port.
 */
package com.prividex.nfc.win;

import java.io.IOException;

public class NfcInterfaceNotFoundException extends IOException {

	public NfcInterfaceNotFoundException(String nfc_itf_not_found) {
		super(nfc_itf_not_found);
	}

	public NfcInterfaceNotFoundException() {
		super();
	}

}
