/*
 * Named content that supplies a connection URI; by default it hides history selection and uses the
 * any-device group.
 */
package com.prividex.fuji.osgi.mbusdata.api;

import com.prividex.fxcomponents.NamedContent;

public interface ConnectionConfigurator extends NamedContent {

    public String getConnectionUri();

    public default boolean isHistorySelectionVisible(){
        return false;
    }

    public default DeviceGroup getDeviceGroup(){
        return AnyDeviceGroup.getInstance();
    };

    /**
     * Weights rise in steps of 1000: optical 1000, wired 2000, NFC 3000, then a 7000 gap to
     * virtual 10000 and remote 11000.
     */
    public static final int OPTICAL_WEIGHT = 1000;
    public static final int WIRED_MBUS_WEIGHT = OPTICAL_WEIGHT + 1000;
    public static final int NFC_WEIGHT = WIRED_MBUS_WEIGHT + 1000;
    public static final int VIRTUAL_WEIGHT = NFC_WEIGHT + 7000;
    public static final int REMOTE_WEIGHT = VIRTUAL_WEIGHT + 1000;
}
