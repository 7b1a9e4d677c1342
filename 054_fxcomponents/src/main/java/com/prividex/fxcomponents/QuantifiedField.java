/*
 * Joins the quantified-value and field contracts, adding a flag for hiding the unit.
 */
package com.prividex.fxcomponents;

public interface QuantifiedField<T> extends QuantifiedProperty<T>, SonField<T> {
	boolean getHideUnit();
}
