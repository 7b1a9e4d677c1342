/*
 * Certificate item variant that reports X509PublicKeyItem as its type class instead.
 */
package com.prividex.osgi.security.pki.ui;

import com.prividex.osgi.security.pki.api.PkiItem;

public interface X509PublicKeyItem extends X509CertificateItem {

	@Override
	default Class<? extends PkiItem> getTypeClass(){
		return X509PublicKeyItem.class;
	}

}
