package com.prividex.license;

/**
 * An edition of a product, as a license names it.
 */
public interface ISonEdition {

	/**
	 * @return the edition name as license texts carry it, e.g. "Professional".
	 */
	String getName();
}
