/*
 * Holds the single Superaqua 1 device group, built once with its translation key and an image
 * stream loaded from the classpath.
 */
package com.prividex.devices.sq1.connections;

import com.prividex.fuji.osgi.mbusdata.api.AbstractDeviceGroup;
import com.prividex.fuji.osgi.mbusdata.api.DeviceGroup;
import com.prividex.i18n.annotations.TranslationKey;

public final class Superaqua1Group extends AbstractDeviceGroup implements DeviceGroup {

    private static final String IMAGE_FILE = "/resources/sq1/sq1.png";

    public static final String SUPERAQUA_1 = "Superaqua 1";

    @TranslationKey(SUPERAQUA_1)
    static final String SUPERAQUA_1_KEY = "key.superaqua1";
    /**
     * Created when the class initializes, so getInstance never returns null, and the image
     * resource is opened only once.
     */
    private static Superaqua1Group instance = new Superaqua1Group();

    private Superaqua1Group() {
        // getResourceAsStream returns null when the image is missing on the classpath, and that
        // null is handed to the superclass as it is.
        super(SUPERAQUA_1_KEY, Superaqua1Group.class.getResourceAsStream(IMAGE_FILE));
    }

    /**
     * Return the shared {@link Superaqua1Group} instance.
     *
     * @return the Superaqua 1 device group
     */
    public static DeviceGroup getInstance() {
        return instance;
    }

}
