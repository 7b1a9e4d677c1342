/*
 * Singleton fallback device group with a fixed translation key and an image read from a classpath
 * resource; ConnectionConfigurator returns it by default.
 */
package com.prividex.fuji.osgi.mbusdata.api;

import com.prividex.i18n.annotations.TranslationKey;

public final class AnyDeviceGroup extends AbstractDeviceGroup implements DeviceGroup {

    private static final String IMAGE_FILE = "/anydevice.png";
    public static final String ANY_DEVICE = "Any device";
    @TranslationKey("Any device")
    public static final String ANY_DEVICE_KEY = "key.anydevice";

    /**
     * Built eagerly when the class loads, so the resource stream is opened only once.
     */
    private static AnyDeviceGroup instance = new AnyDeviceGroup();

    private AnyDeviceGroup() {
        super(ANY_DEVICE_KEY, AnyDeviceGroup.class.getResourceAsStream(IMAGE_FILE));
    }

    public static DeviceGroup getInstance(){
        return instance;
    }

}
