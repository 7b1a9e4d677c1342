/*
 * A factory handles exactly one item type class, and that type class is its key in
 * PkiItemConfiguratorFactory.
 */
package com.prividex.osgi.security.pki.ui;

import com.prividex.osgi.security.pki.api.PkiItem;

/**
 * Builds the configurator of the PKI items of one type; registered as a service and chosen by
 * {@link PkiItemConfiguratorFactory} through {@link #getTypeClass()}.
 */
public interface PkiConfiguratorFactory {

	PkiConfigurator<PkiItem> getConfigurator(PkiItem item);

	/**
	 * @return the item type this factory handles
	 */
	Class<? extends PkiItem> getTypeClass();
}
