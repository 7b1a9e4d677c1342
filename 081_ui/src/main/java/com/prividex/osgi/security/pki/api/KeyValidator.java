/*
 * Decides, for one PKI item type, whether an item of that type is valid.
 */
package com.prividex.osgi.security.pki.api;

/**
 * Decides whether a key or certificate item is valid.
 */
public interface KeyValidator<T extends PkiItem> {

	boolean isValid(T key);
}
