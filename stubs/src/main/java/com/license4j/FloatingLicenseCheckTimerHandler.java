/*
 * STAND-IN for the license4j licence library, which is outside code and not served here. It
 * verifies no licence: every validation answers invalid, no key, setting or date passes it, and
 * activation and use tracking reach no server. Written from the calls the program makes.
 */
package com.license4j;

/**
 * Called back on each periodic check of a floating (online) license, with the license as last
 * checked.
 */
public abstract class FloatingLicenseCheckTimerHandler implements Runnable {

	private volatile License license;

	void setLicense(License license) {
		this.license = license;
	}

	public License getLicense() {
		return license;
	}
}
