package com.prividex.devices.supercomw1.osgi.connections;

import com.prividex.fuji.osgi.mbusdata.api.AbstractDeviceGroup;
import com.prividex.fuji.osgi.mbusdata.api.DeviceGroup;
import com.prividex.i18n.annotations.TranslationKey;

/**
 * SupercomW1W2Group device connection Group.
 */
public final class SupercomW1W2Group extends AbstractDeviceGroup
		implements DeviceGroup {

	/** WX image file name */
	private static final String IMAGE_FILE = "/resources/w2/supercom_w2.png";
	/** WX device group string */
	public static final String SUPERCOM_W1_W2 = "Supercom W1/2";

	/**
	 * The translation annotation supplies the default text shown for this key; the key itself is
	 * what the base group receives.
	 */
	@TranslationKey("Supercom W1/2")
	public static final String SUPERCOM_W1_W2_KEY = "key." + "supercomw1w2";

	/**
	 * SupercomW1W2 singleton.
	 */
	private static SupercomW1W2Group instance = new SupercomW1W2Group();

	/**
	 * Private so the eagerly created static instance is the only one; the image stream is opened
	 * once, during class initialisation.
	 */
	private SupercomW1W2Group() {
		super(SUPERCOM_W1_W2_KEY,
				SupercomW1W2Group.class.getResourceAsStream(IMAGE_FILE));
	}

	/**
	 * Returns the group
	 * 
	 * @return DeviceGroup built on Singleton pattern
	 */
	public static DeviceGroup getInstance() {
		return instance;
	}
}
