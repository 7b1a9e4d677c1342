/*
 * STAND-IN for the license4j licence library, which is outside code and not served here. It
 * verifies no licence: every validation answers invalid, no key, setting or date passes it, and
 * activation and use tracking reach no server. Written from the calls the program makes.
 */
package com.license4j;

/**
 * A license string together with the result of validating it. Licenses from this stand-in carry
 * no verified text and a refusing status.
 */
public class License {

	private final String licenseString;
	private final String publicKey;
	private final ValidationStatus validationStatus;
	private final ActivationStatus activationStatus;

	protected License(String licenseString, String publicKey, ValidationStatus validationStatus,
			ActivationStatus activationStatus) {
		this.licenseString = licenseString;
		this.publicKey = publicKey;
		this.validationStatus = validationStatus;
		this.activationStatus = activationStatus;
	}

	public ValidationStatus getValidationStatus() {
		return validationStatus;
	}

	/**
	 * @return the verified content, null as long as the license did not verify.
	 */
	public LicenseText getLicenseText() {
		return null;
	}

	public String getLicenseString() {
		return licenseString;
	}

	public LicenseKey getLicenseKey() {
		return new LicenseKey(licenseString);
	}

	public String getPublicKey() {
		return publicKey;
	}

	/**
	 * @return how many uses the license allows; 0 for a license not counted by use.
	 */
	public int getUseCountAllowed() {
		return 0;
	}

	/**
	 * @return whether the license must be activated before use; only a verified license can be.
	 */
	public boolean isActivationRequired() {
		return false;
	}

	public boolean isActivationCompleted() {
		return false;
	}

	/**
	 * @return the outcome of the last activation attempt, or null when none was made.
	 */
	public ActivationStatus getActivationStatus() {
		return activationStatus;
	}

	@Override
	public String toString() {
		return "License[" + validationStatus + "]";
	}
}
