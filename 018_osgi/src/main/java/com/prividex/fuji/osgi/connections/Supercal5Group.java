/*
 * Provides the one Supercal 5 device group that the SC-5 connection configurators share, created
 * eagerly with its translation key and an image stream from the class path.
 */
package com.prividex.fuji.osgi.connections;

import com.prividex.fuji.osgi.mbusdata.api.AbstractDeviceGroup;
import com.prividex.fuji.osgi.mbusdata.api.DeviceGroup;
import com.prividex.i18n.annotations.TranslationKey;

public final class Supercal5Group extends AbstractDeviceGroup implements DeviceGroup {

	private static final String IMAGE_FILE = "/resources/supercal731/supercal731.png";

	public final static String SUPERCAL_5 = "Supercal 5";

	@TranslationKey("Supercal 5")
	public final static String SUPERCAL_5_KEY = "key.supercal5";

	private static Supercal5Group instance = new Supercal5Group();

	private Supercal5Group() {
		// getResourceAsStream yields null if the image is absent, and the stream is handed to the
		// superclass as is.
		super(SUPERCAL_5_KEY,
				Supercal5Group.class.getResourceAsStream(IMAGE_FILE));
	}
	
	public static DeviceGroup getInstance() {
		return instance;
	}
}
