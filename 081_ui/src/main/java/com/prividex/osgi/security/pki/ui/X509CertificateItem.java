/*
 * PKI item that carries an X509Certificate and reports X509CertificateItem as its type class.
 */
package com.prividex.osgi.security.pki.ui;

import com.prividex.osgi.security.pki.api.PkiItem;

import java.security.cert.X509Certificate;

public interface X509CertificateItem extends PkiItem {

	@Override
	default Class<? extends PkiItem> getTypeClass(){
		return X509CertificateItem.class;
	}
	
	X509Certificate getCertificate();

}
