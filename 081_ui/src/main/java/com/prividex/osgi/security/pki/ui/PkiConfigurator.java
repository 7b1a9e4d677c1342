package com.prividex.osgi.security.pki.ui;

import com.prividex.osgi.details.api.Configurator;

/**
 * Configurator of one PKI item that also tells whether the item is valid.
 */
public interface PkiConfigurator<T> extends Configurator<T> {

	/**
	 * @return true if the key or certificate of the item is valid
	 */
	boolean isValid();

	/**
	 * @return the error text, or null if there is none
	 */
	String getError();

	/**
	 * @return short name of the item type
	 */
	String getType();
}
