/*
 * A plain mutable holder that the activation steps fill and hand back to the caller. No setter
 * checks its value, so the licence and message stay null and firstActivation stays false until a
 * step sets them.
 */
package com.prividex.license;

/**
 * The outcome of one activation step: the status, the license when there is one, and a message
 * with detail for the user.
 */
public class SonActivationResult {

	private SonLicense license;
	private SonActivationStatus activationStatus;
	private String message;
	/**
	 * Defaults to false, meaning the key was already activated on this machine, so declining it
	 * undoes nothing unless a step sets this flag.
	 */
	private boolean firstActivation;

	public SonLicense getLicense() {
		return license;
	}

	public void setLicense(SonLicense license) {
		this.license = license;
	}

	public SonActivationStatus getActivationStatus() {
		return activationStatus;
	}

	public void setActivationStatus(SonActivationStatus activationStatus) {
		this.activationStatus = activationStatus;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @return true when the key was not yet activated on this machine, so declining it must undo
	 *         the activation.
	 */
	public boolean isFirstActivation() {
		return firstActivation;
	}

	public void setFirstActivation(boolean firstActivation) {
		this.firstActivation = firstActivation;
	}
}
