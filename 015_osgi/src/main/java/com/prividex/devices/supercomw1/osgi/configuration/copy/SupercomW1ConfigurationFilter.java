/*
 * Defines the tree of filters for a Supercom W1/2 configuration copy, with each constant listing
 * the M-Bus record keys it covers. Constants with a null parent (VALUES, DEVICE, METERING) are
 * roots. Every other constant adds itself to its parent's child list while it is being
 * constructed, so children appear in declaration order. Access level flows down the tree: roots
 * get Installer and each child copies its parent's level. The selected and enabled flags are fixed
 * per constant, while SupercomW1ConfigurationCopyService computes states for RADIO, LORA_RADIO and
 * FRAMES from the interface type record.
 */
package com.prividex.devices.supercomw1.osgi.configuration.copy;

import com.prividex.configuration.copy.api.ConfigurationFilter;
import com.prividex.configuration.copy.api.ConfigurationFilters;
import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.osgi.accesslevel.api.AccessLevelControl.AccessLevel;
import com.prividex.tasks.supercomw1.W1EncoderConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * All filters which are used in the Supercom W1/2 Configuration Copy
 *
 */
@ConfigurationFilters
public enum SupercomW1ConfigurationFilter implements ITranslateableEnum, ConfigurationFilter<SupercomW1ConfigurationFilter>, W1EncoderConstants {
    //Groups
    @ConfigurationFilters
    @TranslationKey("Values")
    //@formatter:off
    VALUES(null,//
            false, //
            true, //
            new String[] {}),
    /**
     * Child of VALUES covering a single record. Like every constant in the VALUES group it starts
     * unselected but enabled; all other constants start selected.
     */
    @ConfigurationFilters
    @TranslationKey("Current values")
    TOTALIZER_VALUES(VALUES,//
            false, //
            true, //
            new String[] {
                "Volume-0-0-0-0",
    }),
    /**
     * Declared with no keys, so getRecordsToFilter yields an empty list for it.
     */
    @ConfigurationFilters
    @TranslationKey("Set day values")
    SET_DAY_VALUES(VALUES,//
            false, //
            true, //
            new String[] {
    }),
    // Group
    @ConfigurationFilters
    @TranslationKey("Device")
    DEVICE(null),
        /**
         * Its state comes from the service's MFD or WMBUS test. Its
         * PeriodOfNominalDataTransmissions key differs from those of LORA_RADIO only in the
         * numeric suffix, so the two nodes cover distinct records.
         */
        @ConfigurationFilters
        @TranslationKey("Radio")
        RADIO(DEVICE,//
                true, //
                true, //
                new String[] {
                    "DataContainerForManufacturerProtocol-0-2-0-0",
                    "DeviceSpecificValue1-0-0-0-0",
                    "RadioCommunicationMode-0-0-0-0",
                    "PeriodOfNominalDataTransmissions-0-0-0-0",
                    "EncryptionEnabled-0-0-0-0",
        }),
        /**
         * Shares the LoRa-only condition with FRAMES in the service's state methods.
         */
        @ConfigurationFilters
        @TranslationKey("LoRa Radio")
        LORA_RADIO(DEVICE,//
                true, //
                true, //
                new String[] {
                    "PeriodOfNominalDataTransmissions-0-1-0-0",
                    "PeriodOfNominalDataTransmissions-0-2-0-0",
                    "PeriodOfNominalDataTransmissions-0-3-0-0",
                    "PeriodOfNominalDataTransmissions-0-4-0-0",
                    "PeriodOfNominalDataTransmissions-0-5-0-0",
                    "PeriodOfNominalDataTransmissions-0-6-0-0",
                    "LoraJoinEUI-0-0-0-0",
                    "TimeZone-0-0-0-0",
                    "PeriodOfNominalDataTransmissions-0-7-0-0",
                    "DeviceSpecificValue8-0-0-0-0",
        }),
        /**
         * Forty-eight keys: suffixes 0-1-0 through 0-1-15 (16 keys) and 0-2-0 through 0-2-31 (32
         * keys).
         */
        @ConfigurationFilters
        @TranslationKey("Frames")
        FRAMES(DEVICE,//
                true, //
                true, //
                new String[] {
                    "DeviceSpecificValue4-0-1-0-0",
                    "DeviceSpecificValue4-0-1-1-0",
                    "DeviceSpecificValue4-0-1-2-0",
                    "DeviceSpecificValue4-0-1-3-0",
                    "DeviceSpecificValue4-0-1-4-0",
                    "DeviceSpecificValue4-0-1-5-0",
                    "DeviceSpecificValue4-0-1-6-0",
                    "DeviceSpecificValue4-0-1-7-0",
                    "DeviceSpecificValue4-0-1-8-0",
                    "DeviceSpecificValue4-0-1-9-0",
                    "DeviceSpecificValue4-0-1-10-0",
                    "DeviceSpecificValue4-0-1-11-0",
                    "DeviceSpecificValue4-0-1-12-0",
                    "DeviceSpecificValue4-0-1-13-0",
                    "DeviceSpecificValue4-0-1-14-0",
                    "DeviceSpecificValue4-0-1-15-0",
                    "DeviceSpecificValue4-0-2-0-0",
                    "DeviceSpecificValue4-0-2-1-0",
                    "DeviceSpecificValue4-0-2-2-0",
                    "DeviceSpecificValue4-0-2-3-0",
                    "DeviceSpecificValue4-0-2-4-0",
                    "DeviceSpecificValue4-0-2-5-0",
                    "DeviceSpecificValue4-0-2-6-0",
                    "DeviceSpecificValue4-0-2-7-0",
                    "DeviceSpecificValue4-0-2-8-0",
                    "DeviceSpecificValue4-0-2-9-0",
                    "DeviceSpecificValue4-0-2-10-0",
                    "DeviceSpecificValue4-0-2-11-0",
                    "DeviceSpecificValue4-0-2-12-0",
                    "DeviceSpecificValue4-0-2-13-0",
                    "DeviceSpecificValue4-0-2-14-0",
                    "DeviceSpecificValue4-0-2-15-0",
                    "DeviceSpecificValue4-0-2-16-0",
                    "DeviceSpecificValue4-0-2-17-0",
                    "DeviceSpecificValue4-0-2-18-0",
                    "DeviceSpecificValue4-0-2-19-0",
                    "DeviceSpecificValue4-0-2-20-0",
                    "DeviceSpecificValue4-0-2-21-0",
                    "DeviceSpecificValue4-0-2-22-0",
                    "DeviceSpecificValue4-0-2-23-0",
                    "DeviceSpecificValue4-0-2-24-0",
                    "DeviceSpecificValue4-0-2-25-0",
                    "DeviceSpecificValue4-0-2-26-0",
                    "DeviceSpecificValue4-0-2-27-0",
                    "DeviceSpecificValue4-0-2-28-0",
                    "DeviceSpecificValue4-0-2-29-0",
                    "DeviceSpecificValue4-0-2-30-0",
                    "DeviceSpecificValue4-0-2-31-0",
        }),
    /**
     * Root declared with a lone null argument, which resolves to the two-argument constructor. It
     * ends up selected, enabled, Installer level and with no keys.
     */
    @ConfigurationFilters
    @TranslationKey("Metering")
    METERING(null),
        /**
         * The last constant, whose semicolon ends the constant list; it inherits Installer from
         * METERING.
         */
        @ConfigurationFilters
        @TranslationKey("General settings")
        GENERAL_SETTINGS(METERING,//
                true, //
                true, //
                new String[] {
                    "Date-0-0-1-0",
                    "IdentificationNumber-1-0-0-0",
                    "DeviceType-0-0-0-0"
        });
    //@formatter:on

    /**
     * Parent group, null if folder is not inside of any other group
     */
    private final SupercomW1ConfigurationFilter parent;

    /**
     * Access level which is needed to change the filter
     */
    private final AccessLevel accessLevel;

    /**
     * Shows the group filter as selected/unselected in the toolkit dialog
     */
    private final boolean selected;

    /**
     * Shows the group filter as enabled/disabled in toolkit dialog
     */
    private final boolean enabled;

    /**
     * Internal child list
     */
    private List<ConfigurationFilter> childList = new ArrayList<>();

    /**
     * Mbus keys to filter
     */
    private String[] keys;

    //@formatter:off
    private SupercomW1ConfigurationFilter(SupercomW1ConfigurationFilter parent,
                                          boolean selected,
                                          boolean enabled,
                                          String... key) {
        // A child reads its parent's access level, which is already set because the parent is
        // declared, and so constructed, earlier; a root falls back to Installer.
        this(parent, parent != null ? parent.getAccessLevel() : AccessLevel.Installer, selected, enabled, key);
    }
    //@formatter:on

    //@formatter:off
    private SupercomW1ConfigurationFilter(SupercomW1ConfigurationFilter parent,
                                          String... key) {
        // Chosen for DEVICE(null) and METERING(null), since no other constructor accepts a single
        // argument. The key array is then empty and both flags are true.
        this(parent, true, true, key);
    }
    //@formatter:on

    //@formatter:off
    private SupercomW1ConfigurationFilter(SupercomW1ConfigurationFilter parent,
                                          AccessLevel accessLevel,
                                          String... key) {
        this(parent, parent != null ? parent.getAccessLevel() : accessLevel, true, true, key);
    }
    //@formatter:on

    //@formatter:off
    private SupercomW1ConfigurationFilter(SupercomW1ConfigurationFilter parent,
                                          AccessLevel accessLevel,
                                          boolean selected,
                                          boolean enabled,
                                          String... key) {
    //@formatter:on
        this.parent = parent;
        this.accessLevel = accessLevel;
        this.selected = selected;
        this.enabled = enabled;
        // Enum constants are constructed in declaration order, so a parent must appear above its
        // children for this call to reach a built object. childList is already initialised by its
        // field initializer at this point.
        if (parent != null) {
            parent.addChild(this);
        }
        // Keeps the varargs array itself; a constant declared without keys gets an empty array,
        // not null.
        this.keys = key;
    }

    /**
     * Adds a child to the internal list
     */
    private void addChild(SupercomW1ConfigurationFilter child) {
        // Called only from the constructor, so each child list is complete once the enum class has
        // been initialised.
        childList.add(child);
    }

    /**
     * Returns the parent of this group
     */
    @Override
    public SupercomW1ConfigurationFilter getParent() {
        return parent;
    }

    /**
     * Returns all children of this group
     */
    @Override
    public List<ConfigurationFilter> getChildren() {
        // Returns the internal list itself, in the children's declaration order.
        return childList;
    }

    /**
     * Returns all filtered records inside this group
     */
    @Override
    public List<String> getRecordsToFilter() {
        // Arrays.asList gives a fixed-size view over the keys array; for groups such as DEVICE or
        // SET_DAY_VALUES it is empty.
        return Arrays.asList(keys);
    }

    /**
     * Returns the necessary access level
     */
    @Override
    public AccessLevel getAccessLevel() {
        return accessLevel;
    }

    /**
     * Returns true, if group is selected in toolkit dialog
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * Returns true if group should be enabled
     */
    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns the name
     */
    @Override
    public String getName() {
        // Returns the constant identifier, for example LORA_RADIO, not the TranslationKey text.
        return name();
    }
}
