/*
 * An EC private key item reports ECPrivateKeyItem as its type class.
 */
package com.prividex.osgi.security.pki.ui;

import com.prividex.osgi.security.pki.api.PkiItem;

import java.security.interfaces.ECPrivateKey;

/**
 * A PKI item backed by one elliptic curve private key.
 */
public interface ECPrivateKeyItem extends PkiItem {

	/**
	 * Implementations that keep this default are routed to ECPrivateKeyConfiguratorFactory by the
	 * item chooser.
	 */
	@Override
	default Class<? extends PkiItem> getTypeClass() {
		return ECPrivateKeyItem.class;
	}

	/**
	 * May return null; configurators treat that as no key.
	 */
	ECPrivateKey getKey();
}
