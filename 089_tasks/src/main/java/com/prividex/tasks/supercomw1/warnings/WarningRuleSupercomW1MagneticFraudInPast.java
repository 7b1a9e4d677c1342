/*
 * Defines a warning rule that reports a past magnetic fraud condition. It hands a fixed threshold,
 * a comparison wording, a reading key and three translation keys to WarningRuleNumericComparison,
 * which does the evaluation. The class holds no state of its own: every value is a static
 * constant, and the no-argument constructor only forwards them. Unlike the one-bit rules beside
 * it, it compares a whole numeric reading rather than a single bit. It keeps the superclass's
 * severity because it does not override getRuleSeverity.
 */
package com.prividex.tasks.supercomw1.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.ReadW1RTask;
import com.prividex.tasks.sontexradio.ReadW2RTask;
import com.prividex.tasks.sontexradio.warnings.WarningRuleNumericComparison;
import com.prividex.tasks.supercomw1.SupercomW1;
import com.prividex.tasks.supercomw2.SupercomW2;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

/**
 * The icon stacks three SVG paths: the middle one is tagged with the MASK path type, and the other
 * two keep the default path type.
 */
@TaskAlert.SvgStackImage(svgPaths = {
	@TaskAlert.SvgImage(svgPath = "M 24.273438 0 C 22.126828 0 20.299944 0.69968667 18.794922 2.0976562 C 17.28987 3.4956258 16.537109 5.1916631 16.537109 7.1855469 L 16.537109 10.789062 L 2.7617188 10.789062 C 2.0052051 10.789062 1.3568298 11.03968 0.81445312 11.541016 C 0.27204701 12.042352 0 12.647007 0 13.355469 L 0 29.433594 C 0 30.13664 0.27204701 30.740097 0.81445312 31.244141 C 1.3568298 31.748211 2.0052051 32 2.7617188 32 L 23.724609 32 C 24.481123 32 25.131451 31.748211 25.673828 31.244141 C 26.216234 30.740097 26.488281 30.13664 26.488281 29.433594 L 26.488281 13.355469 C 26.488281 12.647007 26.216234 12.042352 25.673828 11.541016 C 25.131451 11.03968 24.481123 10.789062 23.724609 10.789062 L 18.755859 10.789062 L 18.755859 7.1855469 C 18.755859 5.7624965 19.293353 4.5527756 20.367188 3.5566406 C 21.441022 2.5605056 22.743311 2.0625 24.273438 2.0625 C 25.803564 2.0625 27.104684 2.5606533 28.175781 3.5585938 C 29.246849 4.5565337 29.78125 5.7661069 29.78125 7.1855469 L 32 7.1855469 C 32 5.1916631 31.248526 3.4956258 29.746094 2.0976562 C 28.243632 0.69968667 26.420018 0 24.273438 0 z M 2.7617188 12.849609 L 23.724609 12.849609 C 23.883093 12.849609 24.013346 12.8975 24.115234 12.992188 C 24.217123 13.086848 24.269531 13.208186 24.269531 13.355469 L 24.269531 29.433594 C 24.269531 29.580877 24.217123 29.702188 24.115234 29.796875 C 24.013346 29.891563 23.883093 29.9375 23.724609 29.9375 L 2.7617188 29.9375 C 2.6032351 29.9375 2.4729826 29.891563 2.3710938 29.796875 C 2.2692051 29.702188 2.21875 29.580877 2.21875 29.433594 L 2.21875 13.355469 C 2.21875 13.208186 2.2692051 13.086848 2.3710938 12.992188 C 2.4729826 12.8975 2.6032351 12.849609 2.7617188 12.849609 z M 13.5 16 C 11.014719 16 9 18.014719 9 20.5 L 9 25 L 11 25 L 11 20.5 C 11 19.119288 12.119288 18 13.5 18 C 14.880712 18 16 19.119288 16 20.5 L 16 25 L 18 25 L 18 20.5 C 18 18.014719 15.985281 16 13.5 16 z M 9 26 L 9 28 L 11 28 L 11 26 L 9 26 z M 16 26 L 16 28 L 18 28 L 18 26 L 16 26 z "),
	@TaskAlert.SvgImage(svgPath = "M 5,21 C 3.3843878,21 1.9029744,21.617638 0.75976562,22.763672 -0.38278447,23.909067 -1,25.391006 -1,27.003906 -1,28.61679 -0.38333422,30.097113 0.75976562,31.240234 1.903242,32.383688 3.3850994,33 5,33 6.6149005,33 8.0967687,32.3837 9.2402344,31.240234 10.383716,30.096753 11,28.614891 11,27 11,25.388827 10.382945,23.907056 9.2402344,22.761719 8.0966189,21.615475 6.6147583,21 5,21 Z", pathType = TaskAlert.PathType.MASK),
	@TaskAlert.SvgImage(svgPath = "M 5,22 C 3.621759,22 2.4443525,22.490732 1.4667969,23.470703 0.48926042,24.450674 0,25.628081 0,27.003906 0,28.379712 0.48926042,29.555648 1.4667969,30.533203 2.4443525,31.510739 3.621759,32 5,32 6.3782408,32 7.5556669,31.510739 8.5332031,30.533203 9.5107585,29.555648 10,28.378241 10,27 10,25.626251 9.5107585,24.448552 8.5332031,23.46875 7.5556669,22.488967 6.3782408,22 5,22 Z m -0.5742188,1.583984 h 1.0332032 v 3.294922 l 2.2109375,2.103516 -0.6933594,0.6875 -2.5507813,-2.441406 z") })
@Applies(devices = {SupercomW1.class, SupercomW2.class }, tasks = {ReadW1RTask.class, ReadW2RTask.class , WMBusDeviceTask.class})
@TaskAlert.PngImage(path="",width=32,height=32)
public final class WarningRuleSupercomW1MagneticFraudInPast extends WarningRuleNumericComparison {
	// Key of the reading the superclass compares, passed unchanged as the third constructor
	// argument.
	public static final String MY_MBUS_KEY_NAME = "DurationOfTariff-0-2-0-0";
	// Threshold for the comparison. Read against the compare text "is greater than", a value of 0
	// sits at the threshold and any value from 1 up lies beyond it.
	public static final int MY_VALUE = 0;
	// English default title. It is also the argument of the @TranslationKey on the next constant,
	// which pairs that key with this text.
	public static final String DEFAULT_STR = "Magnetic fraud in the past";
	@TranslationKey(DEFAULT_STR)
	public static final String KEY_MAGNETICFRAUD_INPAST_STR = "w1_magneticfraudinthtepast";
	// Wording of the comparison passed to the superclass. Unlike the other constants it is
	// protected rather than public, and because the class is final, only code in the same package
	// can read it.
	protected static final String MY_COMPARE_TEXT = "is greater than";
	
	public static final String DEFAULT_DESCRIPTION = "The Supercom W1/W2 has had a magnetic fraud condition in the past.";
	@TranslationKey(DEFAULT_DESCRIPTION)
	public static final String MAGNETICFRAUD_INPAST_DESCRIPTION = "w1_magneticfraudinpastdescription";

	public static final String DEFAULT_RESOLUTION = "Check the device for possible causes";
	@TranslationKey(DEFAULT_RESOLUTION)
	public static final String MAGNETICFRAUD_INPAST_RESOLUTION = "w1_magneticfraudinpastresolution";
	
	
	public WarningRuleSupercomW1MagneticFraudInPast() {
		// Argument order is value, compare text, reading key, then title, description and
		// resolution keys. The last five are all Strings, so swapping any two of them still
		// compiles but mislabels the warning.
		super(MY_VALUE, MY_COMPARE_TEXT, MY_MBUS_KEY_NAME, KEY_MAGNETICFRAUD_INPAST_STR, MAGNETICFRAUD_INPAST_DESCRIPTION, MAGNETICFRAUD_INPAST_RESOLUTION);
	}
}
