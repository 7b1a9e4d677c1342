/*
 * Holds one shared device group for the Prividex 878, created eagerly when the class loads. It is
 * built from a translation key and an image stream read from the classpath.
 */
package com.prividex.devices.hca.osgi.connections;

import com.prividex.fuji.osgi.mbusdata.api.AbstractDeviceGroup;
import com.prividex.fuji.osgi.mbusdata.api.DeviceGroup;
import com.prividex.i18n.annotations.TranslationKey;

public final class Prividex878Group extends AbstractDeviceGroup implements DeviceGroup {

	private static final String IMAGE_FILE = "/resources/hca/878.png";
	public static final String PRIVIDEX_878 = "Prividex 878";

	@TranslationKey("Prividex 878")
	public static final String PRIVIDEX_878_KEY = "key.prividex878";

	private static Prividex878Group instance = new Prividex878Group();

	private Prividex878Group() {
		// getResourceAsStream returns null if the image is absent, and that null is passed to the
		// superclass unchanged.
		super(PRIVIDEX_878_KEY, Prividex878Group.class.getResourceAsStream(IMAGE_FILE));
	}


	public static DeviceGroup getInstance() {
		return instance;
	}
}
