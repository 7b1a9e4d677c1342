/*
 * Abstract base that fixes the title, description and resolution translation keys for fraud
 * warnings. Subclasses supply only the bit, value and key name for the six-argument
 * WarningRuleOneBitComparison constructor.
 */
package com.prividex.tasks.sontexradio.warnings;

import com.prividex.i18n.annotations.TranslationKey;

/**
 * Base for warnings devices can generate, when the device has detected a fraud.
 */
public abstract class WarningRuleFraudBase extends WarningRuleOneBitComparison {
  public static final String DEFAULT_STR = "Fraud";

  /**
   * The annotation refers to DEFAULT_STR instead of repeating the literal, so the text and the key
   * cannot drift apart. The description and resolution pairs below work the same way.
   */
  @TranslationKey(DEFAULT_STR)
  public static final String FRAUD_WARNING_STR = "fraud";

  public static final String DEFAULT_DESCRIPTION = "Device has detected fraud/manipulation.";

  @TranslationKey(DEFAULT_DESCRIPTION)
  public static final String FRAUD_DESCRIPTION = "frauddescription";

  public static final String DEFAULT_RESOLUTION = "Check the device for possible reasons.";

  @TranslationKey(DEFAULT_RESOLUTION)
  public static final String FRAUD_RESOLUTION = "fraudresolution";

  /**
   * Every subclass passes through here, so all of them share the three fraud keys above.
   */
  public WarningRuleFraudBase(int bit, long value, String mbusKeyName) {
    super(bit, value, mbusKeyName, FRAUD_WARNING_STR, FRAUD_DESCRIPTION, FRAUD_RESOLUTION);
  }
}
