package com.prividex.osgi.security.pki.api;

/**
 * One key or certificate slot of a device.
 */
public interface PkiItem {

	/**
	 * @return the translation key of the item's name
	 */
	String getName();

	/**
	 * @return the item type, used to choose the configurator factory for the item
	 */
	Class<? extends PkiItem> getTypeClass();
}
