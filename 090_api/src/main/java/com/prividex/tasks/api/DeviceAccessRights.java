package com.prividex.tasks.api;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumerated type for the access rights of a MBus device.
 */
public enum DeviceAccessRights implements IntegerValueEnum, MbusEnum, ITranslateableEnum {

    /**
     *  Access level for Consumer or end user access.
     */
    @TranslationKey("Consumer")CONSUMER(0),
    /**
     * Access level for Installers or configurers of devices.
     */
    @TranslationKey("Installer")INSTALLER(1),
    /**
     * Access level for Verifiers.
     */
    @TranslationKey("Verifier")VERIFIER(2),
    /**
     * Access level for manufacturer of devices.
     */
    @TranslationKey("Manufacturer")MANUFACTURER(3);

    /**
     * Integer code of the access level, used for MBus encoding and for the reverse lookup.
     */
    private int typeId;
    /**
     * Set only by the two-argument constructor; every constant shown uses the one-argument form,
     * so it stays 0.
     */
    private int capacity;

    static private Map<Integer, DeviceAccessRights> id2type = new HashMap<>();

    static {
        // Builds the reverse lookup from code to constant; codes must be unique or a later
        // constant would replace an earlier one.
        for (DeviceAccessRights model : DeviceAccessRights.values()) {
            id2type.put(model.getIntegerValue(), model);
        }
    }

    DeviceAccessRights(int value, int cap) {
        typeId = value;
        capacity = cap;
    }

    DeviceAccessRights(int value) {
        typeId = value;
    }

    @Override
    public Integer getIntegerValue() {
        return typeId;
    }

    public Integer getCapacity() {
        return capacity;
    }

    /**
     * Returns null for an unknown code or for null.
     */
    public static DeviceAccessRights fromIntegerValue(Integer i) {
        return id2type.get(i);
    }

    /**
     * Uses the constant name, so renaming a constant changes this id.
     */
    public String getId() {
        return name();
    }
    
    public long getValue() {
        return getIntegerValue();
    }
}
