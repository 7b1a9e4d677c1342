/*
 * Gives every electronic-error rule the same UI, description and resolution translation keys. Each
 * device subclass supplies only its own mask and record key name, which go on to
 * WarningRuleAnyBitSet.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;

/**
 * Electronic error: fires when any bit of the device's electronic error mask is set.
 */
public abstract class WarningRuleBaseElectronic extends WarningRuleAnyBitSet {

	@TranslationKey("Electronic Error")
	public static final String ELECTRONIC_STR_KEY = "electronicerror";
	@TranslationKey("The device electronics has error condition.")
	public static final String ELECTRONIC_DESCRIPTION = "electronicerrordescription";
	@TranslationKey("Please check the device and eventually replace it if necessary.")
	public static final String ELECTRONIC_RESOLUTION = "electronicerrorresolution";

	protected WarningRuleBaseElectronic(final int mask, final String mbusKeyName) {
		// The int mask widens to long here, so a negative int would sign-extend and also set the
		// upper 32 bits of the mask.
		super(mask, mbusKeyName, ELECTRONIC_STR_KEY, ELECTRONIC_DESCRIPTION, ELECTRONIC_RESOLUTION);
	}
}
