/*
 * Defines the tree of filters a user can pick from when copying W2L configuration, with one enum
 * constant per node. Each constant names its parent, whether it starts selected and enabled, and
 * the record keys it covers. Building a constant registers it in its parent's child list, so the
 * tree exists as soon as the enum is loaded and children appear in declaration order. Access level
 * is inherited from the parent, and roots get the Installer level.
 */
package com.prividex.devices.w2l.osgi.configuration.copy;

import com.prividex.configuration.copy.api.ConfigurationFilter;
import com.prividex.configuration.copy.api.ConfigurationFilters;
import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.osgi.accesslevel.api.AccessLevelControl;
import com.prividex.tasks.w2l.SupercomW2LEncoderConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@ConfigurationFilters
public enum SupercomW2LConfigurationFilter
		implements ITranslateableEnum, ConfigurationFilter<SupercomW2LConfigurationFilter>, SupercomW2LEncoderConstants {
	@ConfigurationFilters
	@TranslationKey("Values")
	VALUES(null, false, true),
	@ConfigurationFilters
	@TranslationKey("Current values")
	TOTALIZER_VALUES(VALUES, false, true, "Volume-0-0-0-0"),
	@ConfigurationFilters
	@TranslationKey("Device")
	DEVICE(null),
	@ConfigurationFilters
	@TranslationKey("LoRa Radio")
	RADIO(DEVICE, true, true,
			"PeriodOfNominalDataTransmissions-0-0-0-0", "PeriodOfNominalDataTransmissions-0-1-0-0",
					"PeriodOfNominalDataTransmissions-0-2-0-0", "PeriodOfNominalDataTransmissions-0-3-0-0",
					"PeriodOfNominalDataTransmissions-0-4-0-0", "PeriodOfNominalDataTransmissions-0-5-0-0",
					"LoraJoinEUI-0-0-0-0", "DeviceSpecificValue8-0-0-0-0", "PeriodOfNominalDataTransmissions-0-6-0-0", "TimeZone-0-0-0-0"),

	@ConfigurationFilters
	@TranslationKey("Frames")
	FRAMES(DEVICE, true, true, "DeviceSpecificValue4-0-1-0-0", "DeviceSpecificValue4-0-1-1-0",
			"DeviceSpecificValue4-0-1-2-0", "DeviceSpecificValue4-0-1-3-0", "DeviceSpecificValue4-0-1-4-0",
			"DeviceSpecificValue4-0-1-5-0", "DeviceSpecificValue4-0-1-6-0", "DeviceSpecificValue4-0-1-7-0",
			"DeviceSpecificValue4-0-1-8-0", "DeviceSpecificValue4-0-1-9-0", "DeviceSpecificValue4-0-1-10-0",
			"DeviceSpecificValue4-0-1-11-0", "DeviceSpecificValue4-0-1-12-0", "DeviceSpecificValue4-0-1-13-0",
			"DeviceSpecificValue4-0-1-14-0", "DeviceSpecificValue4-0-1-15-0",

			"DeviceSpecificValue4-0-2-0-0", "DeviceSpecificValue4-0-2-1-0", "DeviceSpecificValue4-0-2-2-0",
			"DeviceSpecificValue4-0-2-3-0", "DeviceSpecificValue4-0-2-4-0", "DeviceSpecificValue4-0-2-5-0",
			"DeviceSpecificValue4-0-2-6-0", "DeviceSpecificValue4-0-2-7-0", "DeviceSpecificValue4-0-2-8-0",
			"DeviceSpecificValue4-0-2-9-0", "DeviceSpecificValue4-0-2-10-0", "DeviceSpecificValue4-0-2-11-0",
			"DeviceSpecificValue4-0-2-12-0", "DeviceSpecificValue4-0-2-13-0", "DeviceSpecificValue4-0-2-14-0",
			"DeviceSpecificValue4-0-2-15-0", "DeviceSpecificValue4-0-2-16-0", "DeviceSpecificValue4-0-2-17-0",
			"DeviceSpecificValue4-0-2-18-0", "DeviceSpecificValue4-0-2-19-0", "DeviceSpecificValue4-0-2-20-0",
			"DeviceSpecificValue4-0-2-21-0", "DeviceSpecificValue4-0-2-22-0", "DeviceSpecificValue4-0-2-23-0",
			"DeviceSpecificValue4-0-2-24-0", "DeviceSpecificValue4-0-2-25-0", "DeviceSpecificValue4-0-2-26-0",
			"DeviceSpecificValue4-0-2-27-0", "DeviceSpecificValue4-0-2-28-0", "DeviceSpecificValue4-0-2-29-0",
			"DeviceSpecificValue4-0-2-30-0", "DeviceSpecificValue4-0-2-31-0")

	,
	@ConfigurationFilters
	@TranslationKey("Metering")
	METERING(null),
	@ConfigurationFilters
	@TranslationKey("General settings")
	GENERAL_SETTINGS(METERING, true, true, "Date-0-0-1-0", "DeviceType", "IdentificationNumber-1-0-0-0"),
	@ConfigurationFilters
	@TranslationKey("Warnings")
	WARNINGS(METERING, true, true, "VolumeFlow_LeakageOf_LowerLimitOf-0-0-0-0",
			"Volume_LeakageOf_DurationOfLastLowerLimitExceededOf-0-0-0-0",
			"DeviceSpecificDuration0-0-0-0-0", "Volume_AccumulationOfAbsIfNegative-0-0-0-0")

	;

	/**
	 * Null for the three roots VALUES, DEVICE and METERING.
	 */
	private final SupercomW2LConfigurationFilter parent;
	private final AccessLevelControl.AccessLevel accessLevel;
	private final boolean selected;
	private final boolean enabled;

	/**
	 * Filled by addChild while the constants are built; getChildren hands out this same mutable
	 * list.
	 */
	private List<ConfigurationFilter> childList = new ArrayList<>();
	/**
	 * The varargs array as passed, empty for constants given no keys.
	 */
	private String[] keys;

	private SupercomW2LConfigurationFilter(SupercomW2LConfigurationFilter parent, boolean selected, boolean enabled,
			String... key) {
		// A child copies its parent's level, which is already set because a parent must be
		// declared above its children; for example, RADIO gets DEVICE's Installer level.
		this(parent, (parent != null) ? parent.getAccessLevel() : AccessLevelControl.AccessLevel.Installer, selected, enabled, key);

	}

	private SupercomW2LConfigurationFilter(SupercomW2LConfigurationFilter parent, String... key) {
		this(parent, true, true, key);
	}

	private SupercomW2LConfigurationFilter(SupercomW2LConfigurationFilter parent, AccessLevelControl.AccessLevel accessLevel,
			String... key) {
		// An explicit level only applies to a root; a child still takes its parent's level, and
		// the argument is dropped.
		this(parent, (parent != null) ? parent.getAccessLevel() : accessLevel, true, true, key);
	}

	private SupercomW2LConfigurationFilter(SupercomW2LConfigurationFilter parent, AccessLevelControl.AccessLevel accessLevel,
			boolean selected, boolean enabled, String... key) {
		this.parent = parent;
		this.accessLevel = accessLevel;
		this.selected = selected;
		this.enabled = enabled;
		// Registration happens during enum initialization, so child lists are complete once any
		// constant is accessed.
		if (parent != null)
			parent.addChild(this);
		keys = key;
	}

	private void addChild(SupercomW2LConfigurationFilter child) {
		this.childList.add(child);

	}

	@Override
	public SupercomW2LConfigurationFilter getParent() {
		return this.parent;
	}

	@Override
	public List<ConfigurationFilter> getChildren() {
		return childList;
	}

	@Override
	public List<String> getRecordsToFilter() {
		// Wraps the keys array in a fixed-size list, so callers cannot add or remove entries.
		return Arrays.asList(keys);
	}

	@Override
	public AccessLevelControl.AccessLevel getAccessLevel() {
		return accessLevel;
	}

	@Override
	public boolean isSelected() {
		return this.selected;
	}

	@Override
	public boolean isEnabled() {
		return this.enabled;
	}

	@Override
	public String getName() {
		// Returns the constant name, such as RADIO, not the translation key.
		return name();
	}

}
