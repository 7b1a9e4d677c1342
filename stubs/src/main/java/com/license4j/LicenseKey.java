/*
 * STAND-IN for the license4j licence library, which is outside code and not served here. It
 * verifies no licence: every validation answers invalid, no key, setting or date passes it, and
 * activation and use tracking reach no server. Written from the calls the program makes.
 */
package com.license4j;

/**
 * The key a license was given as.
 */
public class LicenseKey {

	private final String theKey;

	LicenseKey(String theKey) {
		this.theKey = theKey;
	}

	public String getTheKey() {
		return theKey;
	}
}
