/*
 * Exercises LicenseUtil's static checks directly, without a framework: installing a key, reading a
 * licence from the stored file or from the release's default, device restriction text, and version
 * packing. The user's home is replaced by a temp directory for the whole class, so the licence
 * file these checks read and write lives there. The file test deletes that file in finally, so
 * each test sees no stored licence.
 */
package com.prividex.license.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.license.ConfirmationKey;
import com.prividex.license.ConfirmationType;
import com.prividex.license.SonLicenseStatus;
import com.prividex.license.SonProduct;
import com.prividex.license.SonProductRelease;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The license check as the program runs it: no key and no stored license passes, so the program
 * stays at its basic tier.
 */
class LicenseUtilTest {

	@TempDir
	static Path home;
	private static String realHome;

	/** Outside a jar or bundle the license file is looked up in the user's home. */
	@BeforeAll
	static void useTempHome() {
		// Kept so it can be restored after all tests, because the property is global to the JVM.
		realHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
	}

	@AfterAll
	static void restoreHome() {
		System.setProperty("user.home", realHome);
	}

	private static SonProductRelease release(String defaultLicense) {
		// A release at version 1.0 with the given default licence; its edition stays null, which
		// the first test checks after validation.
		return new SonProductRelease(SonProduct.SUPERPROG_WIN, null, "1.0", null, defaultLicense);
	}

	@Test
	void installingAKeyIsRefusedAndNothingIsSaved() {
		List<String> asked = new ArrayList<>();
		SonProductRelease rel = release(null);

		// The callback logs every question and answers YES to yes/no questions, so the refusal
		// cannot come from a user's answer; the only question asked is the OK message with the
		// invalid-key translation key.
		assertNull(LicenseUtil.validateKey("ABCD-EFGH-IJKL-MNOP", "Company", "Customer", rel,
				(type, message, extra) -> {
					asked.add(type + " " + message);
					return type == ConfirmationType.YES_NO ? ConfirmationKey.YES : ConfirmationKey.OK;
				}));

		assertEquals(List.of("OK com.prividex.license.MsgInvalidKey"), asked);
		assertFalse(Files.exists(home.resolve(SonProduct.SUPERPROG_WIN.getLicenseFileName())));
		assertNull(rel.getEdition());
	}

	@Test
	void noStoredOrDefaultLicenseValidates() throws Exception {
		Path file = home.resolve(SonProduct.SUPERPROG_WIN.getLicenseFileName());
		try {
			// no file and no default license: nothing found
			assertEquals(SonLicenseStatus.NOT_FOUND, LicenseUtil.getLicense(release(null)).getStatus());
			// the default license the product ships with
			assertEquals(SonLicenseStatus.INVALID,
					LicenseUtil.getLicense(release(SonProductRelease.SPW_1_DefaultLicense)).getStatus());
			// a stored license file wins over the default
			Files.write(file, SonProductRelease.TSW_2_DefaultLicense.getBytes(StandardCharsets.UTF_8));
			assertEquals(SonLicenseStatus.INVALID, LicenseUtil.getLicense(release(null)).getStatus());
			// a stored short text is an online key, checked with the license server
			Files.write(file, "ONLINE-KEY-0123456789".getBytes(StandardCharsets.UTF_8));
			// INVALID rather than NOT_FOUND, because the file exists, so its text is checked and
			// does not verify.
			assertEquals(SonLicenseStatus.INVALID, LicenseUtil.getLicense(release(null)).getStatus());
		} finally {
			// Removed so the other tests, which share the class-wide home, find no stored licence.
			Files.deleteIfExists(file);
		}
	}

	@Test
	void deviceRestrictionRules() {
		// A null restriction allows every device. "all" lists the devices that are blocked, "none"
		// lists the only ones allowed, and words are matched whole, ignoring case and outer
		// spaces: sq1 is blocked by "all sq1 sc5", hca passes "All SQ1", and sc5 fails "none
		// sc5x".
		assertTrue(LicenseUtil.checkDeviceRestriction("sq1", null));
		assertFalse(LicenseUtil.checkDeviceRestriction("sq1", "all sq1 sc5"));
		assertTrue(LicenseUtil.checkDeviceRestriction("hca", "All SQ1"));
		assertTrue(LicenseUtil.checkDeviceRestriction("sc5", " none sq1 SC5 "));
		assertFalse(LicenseUtil.checkDeviceRestriction("sc5", "none sc5x"));
		// A list without "all" or "none" in front refuses the device.
		assertFalse(LicenseUtil.checkDeviceRestriction("sc5", "sc5"));
	}

	@Test
	void versionPackingRules() {
		// Every part after the first takes four decimal digits, and commas separate parts like
		// dots, so "1,2,3" packs to 1·10^8 + 2·10^4 + 3 = 100020003.
		assertEquals(100020003L, LicenseUtil.versionStr2Long("1,2,3", false));
		// A missing third part becomes 9999 when the flag is true and 0 when it is false, so "2.3"
		// gives 200039999 or 200030000. "3b" packs as 3, and null gives 0.
		assertEquals(200039999L, LicenseUtil.versionStr2Long("2.3", true));
		assertEquals(200030000L, LicenseUtil.versionStr2Long("2.3", false));
		assertEquals(300000000L, LicenseUtil.versionStr2Long("3b", false));
		assertEquals(0L, LicenseUtil.versionStr2Long(null, true));
	}
}
