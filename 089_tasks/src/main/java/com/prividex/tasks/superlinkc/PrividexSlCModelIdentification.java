/*
 * Defines one model identification, manufacturer bytes 0xEE and 'M' with version '2' and device
 * type 14, and registers it with the base class in a static block when the class is loaded.
 */
package com.prividex.tasks.superlinkc;

import com.prividex.mbuscomm.PrividexModelIdentification;

import java.util.Arrays;
import java.util.Collection;

public final class PrividexSlCModelIdentification extends PrividexModelIdentification {
	public static final PrividexModelIdentification PRIVIDEX_SLC = new PrividexSlCModelIdentification(
	        new byte[] { (byte) 0xEE, (byte) 'M' }, Arrays.asList((byte)'2'), Arrays.asList((byte)14));

	static {
		register(PRIVIDEX_SLC);
	}

	/**
	 * The constructor is private, so PRIVIDEX_SLC is the only instance created here.
	 */
	private PrividexSlCModelIdentification(byte[] manufacturer, Collection<Byte> versions, Collection<Byte> deviceTypes) {
		super(manufacturer, versions, deviceTypes);

	}
}
