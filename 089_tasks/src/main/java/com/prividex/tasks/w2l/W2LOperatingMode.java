package com.prividex.tasks.w2l;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;

import java.util.Collection;

/**
 * This enum describes the Supercom operating modes
 */
public enum W2LOperatingMode implements ITranslateableEnum {
    @TranslationKey("UNKNOWN")
    UNKNOWN,
    /** The module is in normal operation mode. */
    @TranslationKey("Normal")
    NORMAL,
    /** The module is in storage mode. */
    @TranslationKey("Storage")
    STORAGE,
    /** The module is in storage mode with the radio disabled. */
    @TranslationKey("Storage (Radio disabled)")
    RADIO_DISABLED,
    /** The module is in install mode. */
    @TranslationKey("Installation")
    INSTALLATION;

    /**
     * Resolves the current W2L operation modus of a given device result.
     *
     * @param records the device records
     * @return resolved W2L operation modus
     */
    public static W2LOperatingMode resolve(Collection<IMbusRecord> records) {
        // Both records are needed. If either is missing, the result is UNKNOWN, and so is an empty
        // collection.
        IMbusRecord statusRec = null;
        IMbusRecord value8Rec = null;

        // With duplicate keys, the last matching record wins.
        for (IMbusRecord rec : records) {
            if ("Status-0-0-0-0".equals(rec.getKey().toString())) {
                statusRec = rec;
            }
            if ("DeviceSpecificValue8-0-0-0-0".equals(rec.getKey().toString())) {
                value8Rec = rec;
            }
        }

        if (statusRec == null || value8Rec == null) {
            return W2LOperatingMode.UNKNOWN;
        }

        // Bit 7 (0x80) of Status clear means an operating mode, and bit 7 of DeviceSpecificValue8
        // then picks NORMAL or INSTALLATION. For example, Status 0x00 with value8 0x80 gives
        // INSTALLATION.
        if ((statusRec.getValueAsInteger() & 0x80) == 0) {
            if ((value8Rec.getValueAsInteger() & 0x80) == 0) {
                return W2LOperatingMode.NORMAL;
            } else {
                return W2LOperatingMode.INSTALLATION;
            }
        }

        // Status bit 7 is set here. Bit 14 (0x4000) of DeviceSpecificValue8 then decides: 0x4000
        // gives STORAGE, and 0x0000 gives RADIO_DISABLED.
        if ((value8Rec.getValueAsInteger() & 0x4000) == 0) {
            return W2LOperatingMode.RADIO_DISABLED;
        }
        return W2LOperatingMode.STORAGE;
    }
}
