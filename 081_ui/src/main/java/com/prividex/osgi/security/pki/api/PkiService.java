package com.prividex.osgi.security.pki.api;

import com.prividex.osgi.details.api.DetailedItemsService;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * The PKI items of the connected device, with the certificates used to verify them.
 */
public interface PkiService<T> extends DetailedItemsService<T> {

	/**
	 * @return the trusted root CA certificates
	 */
	List<X509Certificate> getRootCertificates();

	/**
	 * @return the CA certificates stored on the device
	 */
	List<X509Certificate> getClientCertificates();
}
