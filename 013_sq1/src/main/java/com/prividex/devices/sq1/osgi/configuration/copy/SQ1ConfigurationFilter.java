/*
 * Defines the SQ1 configuration-copy filter tree as enum constants, each naming the M-Bus record
 * keys its group copies. Two roots, DEVICE and METERING, carry no keys. Every other constant
 * passes its parent to the constructor, which appends it to the parent's child list, so the tree
 * is assembled while the enum initialises. Constants are created in declaration order, so a parent
 * must be declared above its children. The access level flows down from the parent, and the copy
 * service's getRootFilters starts from the parentless constants.
 */
package com.prividex.devices.sq1.osgi.configuration.copy;

import com.prividex.configuration.copy.api.ConfigurationFilter;
import com.prividex.configuration.copy.api.ConfigurationFilters;
import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.osgi.accesslevel.api.AccessLevelControl;
import com.prividex.tasks.sq1.SQ1EncoderConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@ConfigurationFilters
public enum SQ1ConfigurationFilter implements ITranslateableEnum, ConfigurationFilter<SQ1ConfigurationFilter>, SQ1EncoderConstants {

    /**
     * Root for the device-side groups; its empty key array makes getRecordsToFilter return an
     * empty list.
     */
    @ConfigurationFilters
    @TranslationKey("Device")
    DEVICE(null, true, true, new String[0]),

    @ConfigurationFilters(hideInDoc = "StartProcess-0-0-0-0")
    @TranslationKey("General settings")
    GENERAL_SETTINGS(DEVICE, true, true, "DataContainerForManufacturerProtocol-0-0-0-0",
            "DeviceSpecificValue28-0-0-0-0"),

    /**
     * The copy service enables this group only when both devices report the MFD or WMBUS interface
     * type.
     */
    @ConfigurationFilters
    @TranslationKey("Radio")
    RADIO(DEVICE, true, true, "DataContainerForManufacturerProtocol-0-2-0-0", "DeviceSpecificValue1-0-0-0-0",
            "RadioCommunicationMode-0-0-0-0", "PeriodOfNominalDataTransmissions-0-0-0-0", "EncryptionEnabled-0-0-0-0"),

    /**
     * The copy service enables this group only when source and target both report the LoRa
     * interface type.
     */
    @ConfigurationFilters
    @TranslationKey("LoRa Radio")
    LORA(DEVICE, true, true, "DeviceSpecificValue8-0-0-0-0", "PeriodOfNominalDataTransmissions-0-1-0-0",
            "PeriodOfNominalDataTransmissions-0-2-0-0", "PeriodOfNominalDataTransmissions-0-3-0-0", "PeriodOfNominalDataTransmissions-0-4-0-0",
            "PeriodOfNominalDataTransmissions-0-5-0-0", "PeriodOfNominalDataTransmissions-0-6-0-0", "LoraJoinEUI-0-0-0-0", "PeriodOfNominalDataTransmissions-0-7-0-0", "TimeZone-0-0-0-0"),

    /**
     * Holds 48 keys: indices 0 to 15 in the 0-1 group and 0 to 31 in the 0-2 group. The copy
     * service gates it the same way as LORA.
     */
    @ConfigurationFilters
    @TranslationKey("Frames")
    FRAMES(DEVICE, true, true,
            "DeviceSpecificValue4-0-1-0-0", "DeviceSpecificValue4-0-1-1-0", "DeviceSpecificValue4-0-1-2-0", "DeviceSpecificValue4-0-1-3-0",
            "DeviceSpecificValue4-0-1-4-0", "DeviceSpecificValue4-0-1-5-0", "DeviceSpecificValue4-0-1-6-0", "DeviceSpecificValue4-0-1-7-0",
            "DeviceSpecificValue4-0-1-8-0", "DeviceSpecificValue4-0-1-9-0", "DeviceSpecificValue4-0-1-10-0", "DeviceSpecificValue4-0-1-11-0",
            "DeviceSpecificValue4-0-1-12-0", "DeviceSpecificValue4-0-1-13-0", "DeviceSpecificValue4-0-1-14-0", "DeviceSpecificValue4-0-1-15-0",
            "DeviceSpecificValue4-0-2-0-0", "DeviceSpecificValue4-0-2-1-0", "DeviceSpecificValue4-0-2-2-0", "DeviceSpecificValue4-0-2-3-0",
            "DeviceSpecificValue4-0-2-4-0", "DeviceSpecificValue4-0-2-5-0", "DeviceSpecificValue4-0-2-6-0", "DeviceSpecificValue4-0-2-7-0",
            "DeviceSpecificValue4-0-2-8-0", "DeviceSpecificValue4-0-2-9-0", "DeviceSpecificValue4-0-2-10-0", "DeviceSpecificValue4-0-2-11-0",
            "DeviceSpecificValue4-0-2-12-0", "DeviceSpecificValue4-0-2-13-0", "DeviceSpecificValue4-0-2-14-0", "DeviceSpecificValue4-0-2-15-0",
            "DeviceSpecificValue4-0-2-16-0", "DeviceSpecificValue4-0-2-17-0", "DeviceSpecificValue4-0-2-18-0", "DeviceSpecificValue4-0-2-19-0",
            "DeviceSpecificValue4-0-2-20-0", "DeviceSpecificValue4-0-2-21-0", "DeviceSpecificValue4-0-2-22-0", "DeviceSpecificValue4-0-2-23-0",
            "DeviceSpecificValue4-0-2-24-0", "DeviceSpecificValue4-0-2-25-0", "DeviceSpecificValue4-0-2-26-0", "DeviceSpecificValue4-0-2-27-0",
            "DeviceSpecificValue4-0-2-28-0", "DeviceSpecificValue4-0-2-29-0", "DeviceSpecificValue4-0-2-30-0", "DeviceSpecificValue4-0-2-31-0"),

    /**
     * Second root, for the metering groups; like DEVICE, it copies no records itself.
     */
    @ConfigurationFilters
    @TranslationKey("Metering")
    METERING(null, true, true, new String[0]),

    @ConfigurationFilters(hideInDoc = "StartProcess-0-0-0-0")
    @TranslationKey("General settings")
    GENERAL_SETTINGS_METERING(METERING, true, true, "Date-0-0-1-0", "IdentificationNumber-0-0-1-0"),

    @ConfigurationFilters
    @TranslationKey("Warnings")
    ALARMS(METERING, true, true, "DeviceSpecificDuration0-0-0-0-0", "Volume_AccumulationOfAbsIfNegative_DurationOfLastUpperLimitExceededOf-0-0-0-0",
            "VolumeFlow_AccumulationOfAbsIfNegative_UpperLimitOf-0-0-0-0", "Volume_LeakageOf_DurationOfLastLowerLimitExceededOf-0-0-0-0", "VolumeFlow_LeakageOf_LowerLimitOf-0-0-0-0",
            "VolumeFlow_LeakageOf_UpperLimitOf-0-0-0-0", "DeviceSpecificValue22-0-0-0-0", "DeviceSpecificValue23-0-0-0-0", "DeviceSpecificValue25-0-0-0-0",
            "DeviceSpecificValue24-0-0-0-0", "DeviceSpecificValue26-0-0-0-0");

    /**
     * Null for roots; the copy service's getRootFilters relies on this to find the top of the
     * tree.
     */
    private final SQ1ConfigurationFilter parent;
    private final AccessLevelControl.AccessLevel accessLevel;
    private final boolean selected;
    private final boolean enabled;

    /**
     * Filled only through addChild from child constructors, so it is complete once every constant
     * has been created.
     */
    private List<ConfigurationFilter> childList = new ArrayList<>();
    /**
     * Varargs array from the constructor; getRecordsToFilter wraps it without copying.
     */
    private String[] keys;

    /**
     * Every constant here uses this constructor. Roots get the Installer level and children take
     * their parent's level, so all current filters resolve to Installer.
     */
    SQ1ConfigurationFilter(SQ1ConfigurationFilter parent, boolean selected, boolean enabled, String... keys) {
        this(parent, (parent != null ? parent.getAccessLevel() : AccessLevelControl.AccessLevel.Installer), selected, enabled,
                keys);
    }

    /**
     * Shorthand that sets both selected and enabled to true.
     */
    SQ1ConfigurationFilter(SQ1ConfigurationFilter parent, String... keys) {
        this(parent, true, true, keys);
    }

    /**
     * The explicit access level applies only to roots; for a non-null parent, the parent's level
     * takes its place.
     */
    SQ1ConfigurationFilter(SQ1ConfigurationFilter parent, AccessLevelControl.AccessLevel accessLevel, String... keys) {
        this(parent, (parent != null ? parent.getAccessLevel() : accessLevel), true, true, keys);
    }

    /**
     * Registers this constant with its parent before storing its keys; the parent is already
     * constructed because it is declared earlier.
     */
    SQ1ConfigurationFilter(SQ1ConfigurationFilter parent, AccessLevelControl.AccessLevel accessLevel, boolean selected, boolean enabled, String... keys) {
        this.parent = parent;
        this.accessLevel = accessLevel;
        this.selected = selected;
        this.enabled = enabled;
        if (parent != null)
            parent.addChild(this);
        this.keys = keys;
    }

    /**
     * Private, so children can be added only by the constructor while the enum is being built.
     */
    private void addChild(SQ1ConfigurationFilter child) {
        this.childList.add(child);
    }

    @Override
    public SQ1ConfigurationFilter getParent() {
        return this.parent;
    }

    /**
     * Returns the internal list itself, so callers see, and could change, the shared tree.
     */
    @Override
    public List<ConfigurationFilter> getChildren() {
        return this.childList;
    }

    /**
     * Returns a fixed-size list view over the keys array, so adding to it throws; root filters
     * give an empty list.
     */
    @Override
    public List<String> getRecordsToFilter() {
        return Arrays.<String> asList(this.keys);
    }

    @Override
    public AccessLevelControl.AccessLevel getAccessLevel() {
        return this.accessLevel;
    }

    @Override
    public boolean isSelected() {
        return this.selected;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Uses the constant name rather than the translation key, so GENERAL_SETTINGS and
     * GENERAL_SETTINGS_METERING stay distinct even though they share the General settings key.
     */
    @Override
    public String getName() {
        return name();
    }

}
