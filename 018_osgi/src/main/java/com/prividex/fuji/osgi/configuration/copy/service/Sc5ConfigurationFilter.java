/*
 * Builds a fixed tree of named configuration filters, where each constant lists the record keys it
 * covers and points to a parent constant or to none. Each constructor path ends in the full one,
 * which stores the parent, access level, selected flag, enabled flag and keys, and then adds the
 * new constant to its parent's child list. Enum constants are created in declaration order during
 * class initialisation, so a parent must be declared above its children. That order makes every
 * child list complete once the class is loaded. The roots are VALUES, DEVICE and METROLOGY; access
 * levels flow down from them, and the getters expose the stored state to the ConfigurationFilter
 * API.
 */
package com.prividex.fuji.osgi.configuration.copy.service;

import com.prividex.configuration.copy.api.ConfigurationFilter;
import com.prividex.configuration.copy.api.ConfigurationFilters;
import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.osgi.accesslevel.api.AccessLevelControl;
import com.prividex.tasks.supercal5.Supercal5EncoderConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The type argument of ConfigurationFilter is this enum itself, so getParent can return the
 * concrete type instead of the interface.
 */
@ConfigurationFilters
public enum Sc5ConfigurationFilter implements ITranslateableEnum, ConfigurationFilter<Sc5ConfigurationFilter>, Supercal5EncoderConstants {

    /**
     * Root with no keys: the (parent, selected, enabled) constructor with a null parent gives it
     * the Installer access level, and it starts with both flags false.
     */
    @ConfigurationFilters
    @TranslationKey("Values")
    VALUES(null, false, false),

    /**
     * Child of VALUES and inherits its Installer level. Each key is a record name followed by four
     * hyphen-separated numbers. The key strings must match the record keys exactly, because they
     * are passed on unchanged by getRecordsToFilter.
     */
    @ConfigurationFilters
    @TranslationKey("Current values")
    TOTALIZER_VALUES(VALUES, false, false,
            "Energy-0-0-0-0",
            "Volume-0-0-0-0",
            "Energy-0-1-0-0",
            "Volume-0-1-0-0",
            "Energy-0-2-0-0",
            "Volume-0-2-0-0",
            "Energy-1-0-0-0",
            "Energy-2-0-0-0",
            "Energy-3-0-0-0",
            "Energy-4-0-0-0",
            "Energy-5-0-0-0",
            "Energy-6-0-0-0",
            "Dimensionless-1-0-0-0",
            "Dimensionless-2-0-0-0",
            "Dimensionless-3-0-0-0",
            "Dimensionless-4-0-0-0",
            "Dimensionless-5-0-0-0",
            "Dimensionless-6-0-0-0",
            "Volume-1-0-0-0",
            "Volume-2-0-0-0",
            "Volume-3-0-0-0",
            "Volume-4-0-0-0",
            "Volume-5-0-0-0",
            "Volume-6-0-0-0"
    ),

    /**
     * Uses the same record names as TOTALIZER_VALUES, but with a nonzero third number in each key.
     * Both this constant and TOTALIZER_VALUES start unselected and disabled, like their VALUES
     * parent.
     */
    @ConfigurationFilters
    @TranslationKey("Set day values")
    SET_DAY_VALUES(VALUES, false, false,
            "Energy-0-0-1-0",
            "Volume-0-0-1-0",
            "Energy-0-1-1-0",
            "Volume-0-1-1-0",
            "Energy-0-2-1-0",
            "Volume-0-2-1-0",
            "Energy-0-0-2-0",
            "Volume-0-0-2-0",
            "Energy-0-1-2-0",
            "Volume-0-1-2-0",
            "Energy-0-2-2-0",
            "Volume-0-2-2-0",
            "Energy-1-0-1-0",
            "Energy-2-0-1-0",
            "Energy-3-0-1-0",
            "Energy-4-0-1-0",
            "Energy-5-0-1-0",
            "Energy-6-0-1-0",
            "Dimensionless-1-0-1-0",
            "Dimensionless-2-0-1-0",
            "Dimensionless-3-0-1-0",
            "Dimensionless-4-0-1-0",
            "Dimensionless-5-0-1-0",
            "Dimensionless-6-0-1-0",
            "Volume-1-0-1-0",
            "Volume-2-0-1-0",
            "Volume-3-0-1-0",
            "Volume-4-0-1-0",
            "Volume-5-0-1-0",
            "Volume-6-0-1-0",
            "Energy-1-0-2-0",
            "Energy-2-0-2-0",
            "Energy-3-0-2-0",
            "Energy-4-0-2-0",
            "Energy-5-0-2-0",
            "Energy-6-0-2-0",
            "Dimensionless-1-0-2-0",
            "Dimensionless-2-0-2-0",
            "Dimensionless-3-0-2-0",
            "Dimensionless-4-0-2-0",
            "Dimensionless-5-0-2-0",
            "Dimensionless-6-0-2-0",
            "Volume-1-0-2-0",
            "Volume-2-0-2-0",
            "Volume-3-0-2-0",
            "Volume-4-0-2-0",
            "Volume-5-0-2-0",
            "Volume-6-0-2-0"
    ),

    /**
     * The only argument is null, so the (parent, String...) constructor is chosen with no keys. It
     * sets both flags true and passes the null parent on, which gives it the Installer level.
     */
    @ConfigurationFilters
    @TranslationKey("Device")
    DEVICE(null),

    /**
     * The hideInDoc attribute repeats the last key in this list word for word; the annotation is a
     * separate string, so renaming that key does not change it. This is one of the DEVICE children
     * that starts both selected and enabled.
     */
    @ConfigurationFilters(hideInDoc="DeviceSpecificValue48-0-0-0-0")
    @TranslationKey("General settings")
    GENERAL_SETTINGS(DEVICE, true, true,
            "Date-0-0-1-0",
            "Date-0-0-2-0",
            "BaudRate-1-0-0-0",
            "DeviceSpecificValue48-0-0-0-0"
    ),

    /**
     * Starts unselected but enabled. Its selected value is read by the five constants declared
     * directly below it, so changing this false also changes their initial state.
     */
    @ConfigurationFilters
    @TranslationKey("Input / Output")
    INPUT_OUTPUT(DEVICE, false, true,
            "DeviceSpecificValue24-0-0-0-0",
            "DeviceSpecificValue24-0-0-1-0",
            "DeviceSpecificValue24-0-0-2-0",
            "DeviceSpecificValue24-0-0-3-0",
            "DeviceSpecificValue24-0-0-4-0",
            "DeviceSpecificValue24-0-0-5-0",
            "DeviceSpecificValue24-0-0-6-0",
            "DeviceSpecificValue24-0-0-7-0",
            "DeviceSpecificValue24-0-0-8-0",
            "DeviceSpecificValue24-0-0-9-0",
            "DeviceSpecificValue24-0-0-10-0",
            "DeviceSpecificValue24-0-0-11-0",
            "DeviceSpecificValue24-0-0-12-0",
            "DeviceSpecificValue24-0-0-13-0",
            "DeviceSpecificValue24-0-0-14-0",
            "DeviceSpecificValue24-0-0-15-0",
            "DeviceSpecificValue24-0-1-0-0",
            "DeviceSpecificValue24-0-1-1-0",
            "DeviceSpecificValue24-0-1-2-0",
            "DeviceSpecificValue24-0-1-3-0",
            "DeviceSpecificValue24-0-1-4-0",
            "DeviceSpecificValue24-0-1-5-0",
            "DeviceSpecificValue24-0-1-6-0",
            "DeviceSpecificValue24-0-1-7-0",
            "DeviceSpecificValue24-0-1-8-0",
            "DeviceSpecificValue24-0-1-9-0",
            "DeviceSpecificValue24-0-1-10-0",
            "DeviceSpecificValue24-0-1-11-0",
            "DeviceSpecificValue24-0-1-12-0",
            "DeviceSpecificValue24-0-1-13-0",
            "DeviceSpecificValue24-0-1-14-0",
            "DeviceSpecificValue24-0-1-15-0",
            "DeviceSpecificValue24-0-3-0-0",
            "DeviceSpecificValue24-0-3-1-0",
            "DeviceSpecificValue24-0-3-2-0",
            "DeviceSpecificValue24-0-3-3-0",
            "DeviceSpecificValue24-0-3-4-0",
            "DeviceSpecificValue24-0-3-5-0",
            "DeviceSpecificValue24-0-3-6-0",
            "DeviceSpecificValue24-0-3-7-0",
            "DeviceSpecificValue24-0-3-8-0",
            "DeviceSpecificValue24-0-3-9-0",
            "DeviceSpecificValue24-0-3-10-0",
            "DeviceSpecificValue24-0-3-11-0",
            "DeviceSpecificValue24-0-3-12-0",
            "DeviceSpecificValue24-0-3-13-0",
            "DeviceSpecificValue24-0-3-14-0",
            "DeviceSpecificValue24-0-3-15-0",
            "DeviceSpecificValue24-0-4-0-0",
            "DeviceSpecificValue24-0-4-1-0",
            "DeviceSpecificValue24-0-4-2-0",
            "DeviceSpecificValue24-0-4-3-0",
            "DeviceSpecificValue24-0-4-4-0",
            "DeviceSpecificValue24-0-4-5-0",
            "DeviceSpecificValue24-0-4-6-0",
            "DeviceSpecificValue24-0-4-7-0",
            "DeviceSpecificValue24-0-4-8-0",
            "DeviceSpecificValue24-0-4-9-0",
            "DeviceSpecificValue24-0-4-10-0",
            "DeviceSpecificValue24-0-4-11-0",
            "DeviceSpecificValue24-0-4-12-0",
            "DeviceSpecificValue24-0-4-13-0",
            "DeviceSpecificValue24-0-4-14-0",
            "DeviceSpecificValue24-0-4-15-0",
            "DeviceSpecificValue24-0-2-0-0",
            "DeviceSpecificValue24-0-5-0-0",
            "DeviceType-1-0-0-0",
            "DeviceSpecificValue0-1-0-0-0",
            "Dimensionless_PerInputPulseOnChannel0-1-0-0-0",
            "Volume_PerInputPulseOnChannel0-1-0-0-0",
            "Energy_PerInputPulseOnChannel0-1-0-0-0",
            "InputType-1-0-0-0",
            "DeviceSpecificValue36-1-0-0-0",
            "DeviceType-2-0-0-0",
            "DeviceSpecificValue0-2-0-0-0",
            "Dimensionless_PerInputPulseOnChannel0-2-0-0-0",
            "Volume_PerInputPulseOnChannel0-2-0-0-0",
            "Energy_PerInputPulseOnChannel0-2-0-0-0",
            "InputType-2-0-0-0",
            "DeviceSpecificValue36-2-0-0-0",
            "OutputType-1-0-0-0",
            "TotalizationOutputSource-1-0-0-0",
            "DeviceSpecificValue6-1-0-0-0",
            "OutputType-2-0-0-0",
            "TotalizationOutputSource-2-0-0-0",
            "DeviceSpecificValue6-2-0-0-0",
            "DeviceSpecificValue39-0-0-0-0"
    ),

    /**
     * INPUT_OUTPUT.isSelected() is evaluated while this constant is being built, and INPUT_OUTPUT
     * already exists by then because it is declared above, so this reads false. No keys are
     * passed, so getRecordsToFilter returns an empty list for this node.
     */
    @ConfigurationFilters
    @TranslationKey("Tariff 1+2 criteria")
    TARIFF_1_2_CRITERIA(INPUT_OUTPUT, INPUT_OUTPUT.isSelected(), false),

    /**
     * Same numbered record names as INPUT_OUTPUT's per-channel entries, here with second numbers 3
     * and 4. It starts disabled (false) and copies its selected flag from INPUT_OUTPUT.
     */
    @ConfigurationFilters
    @TranslationKey("IN3+IN4")
    INPUT_3_4(INPUT_OUTPUT, INPUT_OUTPUT.isSelected(), false,
            "DeviceType-3-0-0-0",
            "DeviceSpecificValue0-3-0-0-0",
            "Dimensionless_PerInputPulseOnChannel0-3-0-0-0",
            "Volume_PerInputPulseOnChannel0-3-0-0-0",
            "Energy_PerInputPulseOnChannel0-3-0-0-0",
            "InputType-3-0-0-0",
            "DeviceSpecificValue36-3-0-0-0",
            "DeviceType-4-0-0-0",
            "DeviceSpecificValue0-4-0-0-0",
            "Dimensionless_PerInputPulseOnChannel0-4-0-0-0",
            "Volume_PerInputPulseOnChannel0-4-0-0-0",
            "Energy_PerInputPulseOnChannel0-4-0-0-0",
            "InputType-4-0-0-0",
            "DeviceSpecificValue36-4-0-0-0"
    ),

    /**
     * Mirrors INPUT_3_4 key for key, with the second number changed to 5 and 6.
     */
    @ConfigurationFilters
    @TranslationKey("IN5+IN6")
    INPUT_5_6(INPUT_OUTPUT, INPUT_OUTPUT.isSelected(), false,
            "DeviceType-5-0-0-0",
            "DeviceSpecificValue0-5-0-0-0",
            "Dimensionless_PerInputPulseOnChannel0-5-0-0-0",
            "Volume_PerInputPulseOnChannel0-5-0-0-0",
            "Energy_PerInputPulseOnChannel0-5-0-0-0",
            "InputType-5-0-0-0",
            "DeviceSpecificValue36-5-0-0-0",
            "DeviceType-6-0-0-0",
            "DeviceSpecificValue0-6-0-0-0",
            "Dimensionless_PerInputPulseOnChannel0-6-0-0-0",
            "Volume_PerInputPulseOnChannel0-6-0-0-0",
            "Energy_PerInputPulseOnChannel0-6-0-0-0",
            "InputType-6-0-0-0",
            "DeviceSpecificValue36-6-0-0-0"
    ),

    /**
     * Three record names per pair, matching the pattern of INPUT_OUTPUT's entries with second
     * numbers 1 and 2, here using 3 and 4. It starts disabled and copies its selected flag from
     * INPUT_OUTPUT.
     */
    @ConfigurationFilters
    @TranslationKey("OUT3+OUT4")
    OUTPUT_3_4(INPUT_OUTPUT, INPUT_OUTPUT.isSelected(), false,
            "OutputType-3-0-0-0",
            "TotalizationOutputSource-3-0-0-0",
            "DeviceSpecificValue6-3-0-0-0",
            "OutputType-4-0-0-0",
            "TotalizationOutputSource-4-0-0-0",
            "DeviceSpecificValue6-4-0-0-0"
    ),

    /**
     * Mirrors OUTPUT_3_4 with second numbers 5 and 6.
     */
    @ConfigurationFilters
    @TranslationKey("OUT5+OUT6")
    OUTPUT_5_6(INPUT_OUTPUT, INPUT_OUTPUT.isSelected(), false,
            "OutputType-5-0-0-0",
            "TotalizationOutputSource-5-0-0-0",
            "DeviceSpecificValue6-5-0-0-0",
            "OutputType-6-0-0-0",
            "TotalizationOutputSource-6-0-0-0",
            "DeviceSpecificValue6-6-0-0-0"
    ),

    /**
     * Only a parent and keys are given, so the (parent, String...) constructor sets selected and
     * enabled to true and takes DEVICE's Installer level.
     */
    @ConfigurationFilters
    @TranslationKey("Radio")
    RADIO(DEVICE,
            "EncryptionEnabled-6-0-0-0",
            "EncryptionEnabled-7-0-0-0",
            "RadioCommunicationMode-7-0-0-0",
            "DataContainerForManufacturerProtocol-6-0-0-0",
            "PeriodOfNominalDataTransmissions-7-0-0-0"),

    /**
     * Built the same way as RADIO, with both flags true. Keys are listed in display order rather
     * than sorted, and getRecordsToFilter keeps that order.
     */
    @ConfigurationFilters
    @TranslationKey("Device display")
    DISPLAY(DEVICE,
            "SpecialSupplierInformation-0-0-0-0",
            "SpecialSupplierInformation-0-0-1-0",
            "DeviceSpecificValue32-0-0-0-0",
            "DeviceSpecificValue44-0-0-0-0",
            "DeviceSpecificValue33-0-0-0-0",
            "DeviceSpecificValue34-0-0-0-0",
            "DeviceSpecificValue38-0-0-0-0",
            "DeviceSpecificValue38-0-0-1-0",
            "DeviceSpecificValue38-0-0-2-0",
            "DeviceSpecificValue38-0-0-3-0",
            "DeviceSpecificValue38-0-0-4-0",
            "DeviceSpecificValue38-0-0-5-0",
            "DeviceSpecificValue38-0-0-6-0",
            "DeviceSpecificValue38-0-0-7-0",
            "DeviceSpecificValue38-0-0-8-0",
            "DeviceSpecificValue38-0-0-9-0",
            "DeviceSpecificValue38-0-0-10-0",
            "DeviceSpecificValue38-0-0-11-0",
            "DeviceSpecificValue38-0-0-12-0",
            "DeviceSpecificValue38-0-0-13-0",
            "DeviceSpecificValue38-0-0-14-0",
            "DeviceSpecificValue38-0-0-15-0",
            "HiddenTotalizers-0-0-0-0"),

    /**
     * The second numbers of the keys are not in ascending order (1, 2, 6, 3, 5, 4).
     * getRecordsToFilter returns them in exactly this order.
     */
    @ConfigurationFilters
    @TranslationKey("Interface and frames")
    INTERFACE_FRAMES(DEVICE,
            "DeviceSpecificValue14-1-0-0-0",
            "DeviceSpecificValue14-2-0-0-0",
            "DeviceSpecificValue14-6-0-0-0",
            "DeviceSpecificValue14-3-0-0-0",
            "DeviceSpecificValue14-5-0-0-0",
            "DeviceSpecificValue14-4-0-0-0"),

    /**
     * Four blocks of keys whose third number runs from 0 to 31, with the second number taking the
     * values 1 to 4. All of them belong to this one node, so selecting it covers every entry at
     * once.
     */
    @ConfigurationFilters
    @TranslationKey("Custom frames")
    CUSTOM_FRAMES(DEVICE,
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
            "DeviceSpecificValue4-0-1-16-0",
            "DeviceSpecificValue4-0-1-17-0",
            "DeviceSpecificValue4-0-1-18-0",
            "DeviceSpecificValue4-0-1-19-0",
            "DeviceSpecificValue4-0-1-20-0",
            "DeviceSpecificValue4-0-1-21-0",
            "DeviceSpecificValue4-0-1-22-0",
            "DeviceSpecificValue4-0-1-23-0",
            "DeviceSpecificValue4-0-1-24-0",
            "DeviceSpecificValue4-0-1-25-0",
            "DeviceSpecificValue4-0-1-26-0",
            "DeviceSpecificValue4-0-1-27-0",
            "DeviceSpecificValue4-0-1-28-0",
            "DeviceSpecificValue4-0-1-29-0",
            "DeviceSpecificValue4-0-1-30-0",
            "DeviceSpecificValue4-0-1-31-0",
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
            "DeviceSpecificValue4-0-3-0-0",
            "DeviceSpecificValue4-0-3-1-0",
            "DeviceSpecificValue4-0-3-2-0",
            "DeviceSpecificValue4-0-3-3-0",
            "DeviceSpecificValue4-0-3-4-0",
            "DeviceSpecificValue4-0-3-5-0",
            "DeviceSpecificValue4-0-3-6-0",
            "DeviceSpecificValue4-0-3-7-0",
            "DeviceSpecificValue4-0-3-8-0",
            "DeviceSpecificValue4-0-3-9-0",
            "DeviceSpecificValue4-0-3-10-0",
            "DeviceSpecificValue4-0-3-11-0",
            "DeviceSpecificValue4-0-3-12-0",
            "DeviceSpecificValue4-0-3-13-0",
            "DeviceSpecificValue4-0-3-14-0",
            "DeviceSpecificValue4-0-3-15-0",
            "DeviceSpecificValue4-0-3-16-0",
            "DeviceSpecificValue4-0-3-17-0",
            "DeviceSpecificValue4-0-3-18-0",
            "DeviceSpecificValue4-0-3-19-0",
            "DeviceSpecificValue4-0-3-20-0",
            "DeviceSpecificValue4-0-3-21-0",
            "DeviceSpecificValue4-0-3-22-0",
            "DeviceSpecificValue4-0-3-23-0",
            "DeviceSpecificValue4-0-3-24-0",
            "DeviceSpecificValue4-0-3-25-0",
            "DeviceSpecificValue4-0-3-26-0",
            "DeviceSpecificValue4-0-3-27-0",
            "DeviceSpecificValue4-0-3-28-0",
            "DeviceSpecificValue4-0-3-29-0",
            "DeviceSpecificValue4-0-3-30-0",
            "DeviceSpecificValue4-0-3-31-0",
            "DeviceSpecificValue4-0-4-0-0",
            "DeviceSpecificValue4-0-4-1-0",
            "DeviceSpecificValue4-0-4-2-0",
            "DeviceSpecificValue4-0-4-3-0",
            "DeviceSpecificValue4-0-4-4-0",
            "DeviceSpecificValue4-0-4-5-0",
            "DeviceSpecificValue4-0-4-6-0",
            "DeviceSpecificValue4-0-4-7-0",
            "DeviceSpecificValue4-0-4-8-0",
            "DeviceSpecificValue4-0-4-9-0",
            "DeviceSpecificValue4-0-4-10-0",
            "DeviceSpecificValue4-0-4-11-0",
            "DeviceSpecificValue4-0-4-12-0",
            "DeviceSpecificValue4-0-4-13-0",
            "DeviceSpecificValue4-0-4-14-0",
            "DeviceSpecificValue4-0-4-15-0",
            "DeviceSpecificValue4-0-4-16-0",
            "DeviceSpecificValue4-0-4-17-0",
            "DeviceSpecificValue4-0-4-18-0",
            "DeviceSpecificValue4-0-4-19-0",
            "DeviceSpecificValue4-0-4-20-0",
            "DeviceSpecificValue4-0-4-21-0",
            "DeviceSpecificValue4-0-4-22-0",
            "DeviceSpecificValue4-0-4-23-0",
            "DeviceSpecificValue4-0-4-24-0",
            "DeviceSpecificValue4-0-4-25-0",
            "DeviceSpecificValue4-0-4-26-0",
            "DeviceSpecificValue4-0-4-27-0",
            "DeviceSpecificValue4-0-4-28-0",
            "DeviceSpecificValue4-0-4-29-0",
            "DeviceSpecificValue4-0-4-30-0",
            "DeviceSpecificValue4-0-4-31-0"
    ),

    /**
     * Grouping node with no keys of its own; SLOT1 and SLOT2 attach to it. It is itself a child of
     * DEVICE, which makes a three-level branch.
     */
    @ConfigurationFilters
    @TranslationKey("Modules")
    MODULES(DEVICE),

    /**
     * Starts unselected but enabled, and inherits the Installer level from MODULES and, through
     * it, from DEVICE.
     */
    @ConfigurationFilters
    @TranslationKey("Slot 1")
    SLOT1(MODULES, false, true,
            "BaudRate-3-0-0-0",
            "DeviceSpecificValue17-3-0-0-0",
            "InterfaceType-3-0-0-0",
            "DeviceSpecificValue19-3-0-0-0"),

    /**
     * Same four record names as SLOT1, with first number 5 in place of 3.
     */
    @ConfigurationFilters
    @TranslationKey("Slot 2")
    SLOT2(MODULES, false, true,
            "BaudRate-5-0-0-0",
            "DeviceSpecificValue17-5-0-0-0",
            "InterfaceType-5-0-0-0",
            "DeviceSpecificValue19-5-0-0-0"),

    /**
     * Takes DEVICE as parent with keys only, so both flags are true. The trailing comma-free
     * closing parenthesis ends the vararg list, with the last key being the lone
     * DeviceSpecificValue23 entry.
     */
    @ConfigurationFilters
    @TranslationKey("History")
    HISTORY_CONFIG(DEVICE,
            "DeviceSpecificValue16-0-47-0-0",
            "DeviceSpecificValue16-0-48-0-0",
            "DeviceSpecificValue16-0-49-0-0",
            "DeviceSpecificValue16-0-50-0-0",
            "DeviceSpecificValue16-0-51-0-0",
            "DeviceSpecificValue16-0-52-0-0",
            "DeviceSpecificValue16-0-53-0-0",
            "DeviceSpecificValue23-0-0-0-0"
            ),

    /**
     * The only use of the (parent, AccessLevel, String...) constructor. With a null parent it
     * keeps the given Verifier level rather than defaulting to Installer, and both flags are true.
     */
    @ConfigurationFilters
    @TranslationKey("Metrology")
    METROLOGY(null, AccessLevelControl.AccessLevel.Verifier),

    /**
     * Uses the (parent, selected, enabled) constructor, which copies METROLOGY's Verifier level.
     * As a result, all three metrology children require Verifier rather than Installer.
     */
    @ConfigurationFilters
    @TranslationKey("Metrology display")
    MET_GENERAL_SETTINGS(METROLOGY, false, true ,
            "TemperatureLimit-0-0-0-2",
            "TemperatureLimit-0-0-0-1",
            "DeviceSpecificValue0-0-0-0-0",
            "DeviceSpecificValue1-0-0-0-0",
            "DeviceSpecificValue35-0-0-0-0",
            "DeviceSpecificValue35-0-0-1-0"
            ),
    /**
     * Keys come in groups: one DeviceSpecificValue5 entry followed by six Coefficient entries, for
     * second numbers 63, 62 and 61 in that order.
     */
    @ConfigurationFilters
    @TranslationKey("Fluid")
    MET_FLUID(METROLOGY, false, true ,
            "SpecialFluidType-0-0-0-0",
            "SpecialFluidConcentration-0-0-0-0",
            "DeviceSpecificValue2-0-0-0-0",
            "DeviceSpecificValue5-0-63-0-0",
            "Coefficient-0-63-0-0",
            "Coefficient-0-63-1-0",
            "Coefficient-0-63-2-0",
            "Coefficient-0-63-3-0",
            "Coefficient-0-63-4-0",
            "Coefficient-0-63-5-0",
            "DeviceSpecificValue5-0-62-0-0",
            "Coefficient-0-62-0-0",
            "Coefficient-0-62-1-0",
            "Coefficient-0-62-2-0",
            "Coefficient-0-62-3-0",
            "Coefficient-0-62-4-0",
            "Coefficient-0-62-5-0",
            "DeviceSpecificValue5-0-61-0-0",
            "Coefficient-0-61-0-0",
            "Coefficient-0-61-1-0",
            "Coefficient-0-61-2-0",
            "Coefficient-0-61-3-0",
            "Coefficient-0-61-4-0",
            "Coefficient-0-61-5-0",
            "DeviceSpecificTemperature0-0-0-0-2",
            "DeviceSpecificTemperature0-0-0-0-1"
            ),
    /**
     * The Coefficient keys with second number 60 list the even third numbers 0 to 30 first, then
     * the odd ones 1 to 31. getRecordsToFilter returns them in this interleaved order.
     */
    @ConfigurationFilters
    @TranslationKey("Flowmeter")
    MET_FLOWMETER(METROLOGY, false, true ,
            "MinPulsesToStartMeasure-0-0-0-0",
            "DeviceSpecificDuration0-0-0-0-2",
            "DeviceSpecificDuration0-0-0-0-1",
            "DeviceSpecificDuration0-0-0-1-2",
            "VolumeFlow_LowerLimitOf-0-0-0-0",
            "VolumeFlow_UpperLimitOf-0-0-0-0",
            "FlowmeterPosition-0-0-0-0",
            "DeviceSpecificValue12-0-0-0-0",
            "Volume_PerInputPulseOnChannel0-0-0-0-0",
            "DeviceSpecificValue7-0-0-0-0",
            "VolumeFlow-0-54-0-2",
            "VolumeFlow-0-54-0-0",
            "VolumeFlow-0-54-0-1",
            "DeviceSpecificValue8-0-0-0-0",
            "Pressure-0-54-0-1",
            "Pressure-0-54-0-0",
            "DeviceSpecificTemperature1-0-0-0-2",
            "DeviceSpecificTemperature1-0-0-0-1",
            "DeviceSpecificValue9-0-0-0-0",
            "FlowCompensationMethod-0-0-0-0",
            "DeviceSpecificValue13-0-0-0-0",
            "FlowTemperature-0-60-0-0",
            "Coefficient-0-60-0-0",
            "Coefficient-0-60-2-0",
            "Coefficient-0-60-4-0",
            "Coefficient-0-60-6-0",
            "Coefficient-0-60-8-0",
            "Coefficient-0-60-10-0",
            "Coefficient-0-60-12-0",
            "Coefficient-0-60-14-0",
            "Coefficient-0-60-16-0",
            "Coefficient-0-60-18-0",
            "Coefficient-0-60-20-0",
            "Coefficient-0-60-22-0",
            "Coefficient-0-60-24-0",
            "Coefficient-0-60-26-0",
            "Coefficient-0-60-28-0",
            "Coefficient-0-60-30-0",
            "Coefficient-0-60-1-0",
            "Coefficient-0-60-3-0",
            "Coefficient-0-60-5-0",
            "Coefficient-0-60-7-0",
            "Coefficient-0-60-9-0",
            "Coefficient-0-60-11-0",
            "Coefficient-0-60-13-0",
            "Coefficient-0-60-15-0",
            "Coefficient-0-60-17-0",
            "Coefficient-0-60-19-0",
            "Coefficient-0-60-21-0",
            "Coefficient-0-60-23-0",
            "Coefficient-0-60-25-0",
            "Coefficient-0-60-27-0",
            "Coefficient-0-60-29-0",
            "Coefficient-0-60-31-0"
            )

    ;

    /**
     * Null only for the three root constants. It is set once and never changes, so the tree shape
     * is fixed at class load.
     */
    private final Sc5ConfigurationFilter parent;
    /**
     * Either inherited from the parent or, for a root, Installer or the level given explicitly. No
     * constructor path lets a child take a different level from its parent.
     */
    private final AccessLevelControl.AccessLevel accessLevel;
    private final boolean selected;
    private final boolean enabled;
    /**
     * Filled only through addChild during the construction of later constants, in their
     * declaration order. For example, DEVICE ends up with GENERAL_SETTINGS, INPUT_OUTPUT, RADIO,
     * DISPLAY, INTERFACE_FRAMES, CUSTOM_FRAMES, MODULES and HISTORY_CONFIG, in that order.
     */
    private List<ConfigurationFilter> childList = new ArrayList<>();
    /**
     * Holds the vararg array as passed in. A constant declared with no keys gets a zero-length
     * array, not null.
     */
    private String[] keys;

    /**
     * Chooses the access level, then delegates. A child takes its parent's level, and a root falls
     * back to Installer. The parent must already be constructed, which holds whenever it is
     * declared earlier.
     */
    Sc5ConfigurationFilter(Sc5ConfigurationFilter parent, boolean selected, boolean enabled, String ... key) {
        this(parent,
            parent != null ? parent.getAccessLevel() : AccessLevelControl.AccessLevel.Installer,
            selected, enabled, key);
    }

    /**
     * Defaults both flags to true and goes through the constructor above, so the access-level rule
     * is the same: the parent's level or Installer.
     */
    Sc5ConfigurationFilter(Sc5ConfigurationFilter parent, String... key) {
        this(parent, true, true, key);
    }

    /**
     * The given accessLevel is used only when parent is null. With a parent, the parent's level
     * wins and the argument is ignored.
     */
    Sc5ConfigurationFilter(Sc5ConfigurationFilter parent, AccessLevelControl.AccessLevel accessLevel, String... key) {
        this(parent, parent != null ? parent.getAccessLevel() : accessLevel, true, true, key);
    }

    /**
     * The one constructor that assigns fields; the other constructors all end here through
     * this(...). The childList initialiser runs before this body, so a constant's own list exists
     * before any later child tries to add to it.
     */
    Sc5ConfigurationFilter(Sc5ConfigurationFilter parent, AccessLevelControl.AccessLevel accessLevel,
                           boolean selected, boolean enabled, String ... key) {
        this.parent = parent;
        this.accessLevel = accessLevel;
        this.selected = selected;
        this.enabled = enabled;
        // Registration happens in the child's constructor, so a parent learns of its children only
        // as they are built. This is why a parent's list is complete only after the whole enum has
        // initialised.
        if (parent != null){
            parent.addChild(this);
        }
        this.keys = key;
    }

    /**
     * Private so that the child lists change only during enum construction.
     */
    private void addChild(Sc5ConfigurationFilter child){
        this.childList.add(child);
    }

    /**
     * Returns null for VALUES, DEVICE and METROLOGY, which is how callers can tell a root node.
     */
    @Override
    public Sc5ConfigurationFilter getParent() {
        return parent;
    }

    /**
     * Returns the internal list itself rather than a copy, so a caller sees the same instance on
     * every call. The list is empty for leaf constants such as RADIO or SLOT1.
     */
    public List<ConfigurationFilter> getChildren() {
        return childList;
    }

    /**
     * Arrays.asList wraps the stored array in a fixed-size list, so add and remove throw
     * UnsupportedOperationException. For a node with no keys, such as MODULES, the list is empty.
     */
    public List<String> getRecordsToFilter() {
        return Arrays.asList(this.keys);
    }

    /**
     * Comes from the root of the constant's branch: Installer under VALUES and DEVICE, Verifier
     * under METROLOGY.
     */
    public AccessLevelControl.AccessLevel getAccessLevel() {
        return accessLevel;
    }

    /**
     * Fixed at construction. For example, INPUT_3_4 returns false because it copied INPUT_OUTPUT's
     * false value when it was built.
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Fixed at construction. Among the INPUT_OUTPUT branch, only INPUT_OUTPUT itself returns true.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns the constant identifier, such as SET_DAY_VALUES, not the TranslationKey text such as
     * Set day values.
     */
    public String getName() {
        return this.name();
    }

}
