/*
 * Implemented by SonProduct. The licence check reads from it the key that verifies a licence and
 * the file name the licence is stored under.
 */
package com.prividex.license;

/**
 * Description of a licensed product: its name and id, the key its licenses are checked with and
 * the file its license is stored in.
 */
public interface ISonProduct {

	String getProductName();

	String getProductId();

	/**
	 * @return the public key that verifies the signature of this product's licenses.
	 */
	String getPublicKey();

	/**
	 * @return the product's internal string for key validation, or null when the product has none.
	 */
	String getInternalString();

	String getLicenseFileName();
}
