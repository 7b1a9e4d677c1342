/*
 * Defines the tree of HCA configuration groups that can be chosen for copying, each naming the
 * record keys it covers. Each constant adds itself to its parent's child list while it is being
 * constructed. Those lists are therefore filled in declaration order as the enum initialises, and
 * a parent must be declared before its children. Access level is inherited from the parent, and
 * root groups get Installer.
 */
package com.prividex.devices.hca.osgi.configurationcopy;

import com.prividex.configuration.copy.api.ConfigurationFilter;
import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.osgi.accesslevel.api.AccessLevelControl;
import com.prividex.tasks.hca.HCAEncoderConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum HCAConfigurationFilter implements ITranslateableEnum,
		ConfigurationFilter<HCAConfigurationFilter>, HCAEncoderConstants {

	@TranslationKey("Data")
	DATA(null),

	@TranslationKey("Configuration")
	CONFIGURATION(null),

	@TranslationKey("General settings")
	GENERAL_SETTINGS(CONFIGURATION, true, true, "Date-0-0-1-0",
			"TimeZone-0-0-0-0"),

	@TranslationKey("Counters")
	CONF_COUNTERS(CONFIGURATION, true, true, "StateOfParameterActivation-0-0-0-0", "IdentificationNumber-0-0-0-0", "DeviceType-0-0-0-0"),

	@TranslationKey("Radio")
	RADIO(CONFIGURATION, true, true, "DeviceSpecificValue8-0-0-0-0", "PeriodOfNominalDataTransmissions-0-1-0-0",
			"PeriodOfNominalDataTransmissions-0-2-0-0", "PeriodOfNominalDataTransmissions-0-3-0-0",
			"PeriodOfNominalDataTransmissions-0-4-0-0", "PeriodOfNominalDataTransmissions-0-5-0-0",
			"PeriodOfNominalDataTransmissions-0-6-0-0", "LoraJoinEUI-0-0-0-0", "PeriodOfNominalDataTransmissions-0-7-0-0"),

	@TranslationKey("Frames")
	FRAMES(CONFIGURATION, true, true, new String[0]),

	/**
	 * This shares the "Counters" label with CONF_COUNTERS but has a different parent, and getName
	 * tells the two apart.
	 */
	@TranslationKey("Counters")
	FRAMES_COUNTERS(FRAMES, true, true, "DeviceSpecificValue4-0-1-0-0","DeviceSpecificValue4-0-1-1-0",
			"DeviceSpecificValue4-0-1-2-0",	"DeviceSpecificValue4-0-1-3-0",
			"DeviceSpecificValue4-0-1-4-0",	"DeviceSpecificValue4-0-1-5-0",
			"DeviceSpecificValue4-0-1-6-0",	"DeviceSpecificValue4-0-1-7-0",
			"DeviceSpecificValue4-0-1-8-0",	"DeviceSpecificValue4-0-1-9-0",
			"DeviceSpecificValue4-0-1-10-0", "DeviceSpecificValue4-0-1-11-0",
			"DeviceSpecificValue4-0-1-12-0", "DeviceSpecificValue4-0-1-13-0",
			"DeviceSpecificValue4-0-1-14-0", "DeviceSpecificValue4-0-1-15-0",
			"DeviceSpecificValue4-0-2-0-0","DeviceSpecificValue4-0-2-1-0",
			"DeviceSpecificValue4-0-2-2-0",	"DeviceSpecificValue4-0-2-3-0",
			"DeviceSpecificValue4-0-2-4-0",	"DeviceSpecificValue4-0-2-5-0",
			"DeviceSpecificValue4-0-2-6-0",	"DeviceSpecificValue4-0-2-7-0",
			"DeviceSpecificValue4-0-2-8-0",	"DeviceSpecificValue4-0-2-9-0",
			"DeviceSpecificValue4-0-2-10-0","DeviceSpecificValue4-0-2-11-0",
			"DeviceSpecificValue4-0-2-12-0","DeviceSpecificValue4-0-2-13-0",
			"DeviceSpecificValue4-0-2-14-0","DeviceSpecificValue4-0-2-15-0");

	private final HCAConfigurationFilter parent;
	private final AccessLevelControl.AccessLevel accessLevel;
	private final boolean selected;
	private final boolean enabled;
	/**
	 * Mutable and returned directly by getChildren; it is filled only by the constructors of later
	 * constants.
	 */
	private List<ConfigurationFilter> childList = new ArrayList<>();
	private String[] keys;

	HCAConfigurationFilter(HCAConfigurationFilter parent, boolean selected, boolean enabled, String... key) {
		// Access level is taken from the parent when there is one, otherwise Installer; for
		// example, RADIO gets CONFIGURATION's level, which is Installer.
		this(parent, parent != null ? parent.getAccessLevel() : AccessLevelControl.AccessLevel.Installer, selected, enabled, key);
	}

	HCAConfigurationFilter(HCAConfigurationFilter parent, String... key) {
		this(parent, true, true, key);
	}

	HCAConfigurationFilter(HCAConfigurationFilter parent, AccessLevelControl.AccessLevel accessLevel, String... key) {
		// The explicit accessLevel only takes effect for a root filter, because a child always
		// takes its parent's level.
		this(parent, parent != null ? parent.getAccessLevel() : accessLevel, true, true, key);
	}

	HCAConfigurationFilter(HCAConfigurationFilter parent, AccessLevelControl.AccessLevel accessLevel, boolean selected, boolean enabled,
			String... key) {
		this.parent = parent;
		this.accessLevel = accessLevel;
		this.selected = selected;
		this.enabled = enabled;
		// The parent is already constructed here, because an enum constant cannot name a later
		// constant in its arguments.
		if (parent != null)
			parent.addChild(this);

		this.keys = key;
	}

	private void addChild(HCAConfigurationFilter child) {
		childList.add(child);
	}

	@Override
	public HCAConfigurationFilter getParent() {
		return this.parent;
	}

	@Override
	public List<ConfigurationFilter> getChildren() {
		return this.childList;
	}

	@Override
	public List<String> getRecordsToFilter() {
		// Fixed-size view backed by keys; for DATA, CONFIGURATION and FRAMES it is empty.
		return Arrays.asList(keys);
	}

	@Override
	public AccessLevelControl.AccessLevel getAccessLevel() {
		return accessLevel;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public String getName() {
		// Returns the constant name, such as "FRAMES_COUNTERS", not the translated label.
		return name();
	}

}
