/*
 * Holds the fixed index the tariffs service uses to find tariff 1.
 */
package com.prividex.fuji.osgi.tariffs.impl;

public class Supercal5BaseTariff {

	private int myIndex;

	public Supercal5BaseTariff(int index) {
		myIndex = index;
	}

	public int getIndex() {
		return myIndex;
	}

}
