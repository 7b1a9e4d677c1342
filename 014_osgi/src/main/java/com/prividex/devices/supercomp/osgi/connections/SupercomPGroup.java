/*
 * Holds the single Supercom P device group, created eagerly when the class loads with its
 * translation key and an icon read from the class path; the private constructor leaves getInstance
 * as the only way to obtain it.
 */
package com.prividex.devices.supercomp.osgi.connections;

import com.prividex.fuji.osgi.mbusdata.api.AbstractDeviceGroup;
import com.prividex.fuji.osgi.mbusdata.api.DeviceGroup;
import com.prividex.i18n.annotations.TranslationKey;

public final class SupercomPGroup extends AbstractDeviceGroup implements DeviceGroup {

    private static final String IMAGE_FILE = "/resources/supercomp/supercomP.png"; //$NON-NLS-1$
    public static final String SUPERCOM_P = "Supercom P"; //$NON-NLS-1$

    @TranslationKey(SUPERCOM_P)
    public static final String SUPERCOM_P_KEY = "key.supercomp"; //$NON-NLS-1$

    private static SupercomPGroup instance = new SupercomPGroup();

    private SupercomPGroup() {
        super(SUPERCOM_P_KEY, SupercomPGroup.class.getResourceAsStream(IMAGE_FILE));
    }

    public static DeviceGroup getInstance() {
        return instance;
    }
}
