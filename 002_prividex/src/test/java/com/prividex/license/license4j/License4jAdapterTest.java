/*
 * Checks License4jAdapter's status mapping for every value of the library's ValidationStatus enum,
 * so a value the library adds is covered without changing the test. Seven results must map to
 * their own status and every other one must fall back to INVALID. An adapter without a licence
 * must report NOT_FOUND.
 */
package com.prividex.license.license4j;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.license4j.License;
import com.license4j.ValidationStatus;
import com.prividex.license.SonLicenseStatus;

import java.util.EnumMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The mapping of validation results onto the statuses the program acts on (only VALID grants the
 * licensed tier; the start screen names the other reasons).
 */
class License4jAdapterTest {

	private static SonLicenseStatus statusOf(ValidationStatus status) {
		// The License is built as an empty anonymous subclass, with a key text and the status
		// under test and the other arguments null.
		return new License4jAdapter(new License("key", null, status, null) {
		}).getStatus();
	}

	@Test
	void everyValidationStatusMapsToItsLicenseStatus() {
		Map<ValidationStatus, SonLicenseStatus> own = new EnumMap<>(ValidationStatus.class);
		own.put(ValidationStatus.LICENSE_VALID, SonLicenseStatus.VALID);
		own.put(ValidationStatus.LICENSE_EXPIRED, SonLicenseStatus.EXPIRED);
		own.put(ValidationStatus.INCORRECT_SYSTEM_TIME, SonLicenseStatus.TIME_MANIPULATION);
		own.put(ValidationStatus.MISMATCH_HARDWARE_ID, SonLicenseStatus.HWID_MISMATCH);
		own.put(ValidationStatus.MISMATCH_PRODUCT_EDITION, SonLicenseStatus.EDITION_MISMATCH);
		own.put(ValidationStatus.MISMATCH_PRODUCT_ID, SonLicenseStatus.PRODUCT_MISMATCH);
		own.put(ValidationStatus.MISMATCH_PRODUCT_VERSION, SonLicenseStatus.VERSION_MISMATCH);

		for (ValidationStatus v : ValidationStatus.values()) {
			// The status name is the assertion message, so a wrong mapping names the value it
			// failed on.
			assertEquals(own.getOrDefault(v, SonLicenseStatus.INVALID), statusOf(v), v.name());
		}
		assertEquals(SonLicenseStatus.NOT_FOUND, new License4jAdapter(null).getStatus());
	}
}
