/*
 * Double field that formats values with three decimals instead of two.
 */
package com.prividex.fxcomponents;

public class QuantifiedExtendedDouble extends QuantifiedDouble {

	public QuantifiedExtendedDouble() {
		super();
		setFormat("0.000");
	}

}
