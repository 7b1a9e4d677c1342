/*
 * Pairs a feature with its value, converted once from the licence text when the object is built.
 */
package com.prividex.license;

/**
 * A feature with the value a license gives it. The text is read as the feature's value type, so
 * a Boolean feature holds Boolean.TRUE only for the text "true" (any case).
 */
public class SonProductFeature {

	private final SonFeature feature;
	private final Object value;

	public SonProductFeature(SonFeature feature, String value) {
		this.feature = feature;
		// Null text stays null even for a Boolean feature, so getValue can return null. Otherwise
		// " TRUE " is trimmed and gives Boolean.TRUE, while "yes" gives Boolean.FALSE.
		if (value != null && Boolean.class.equals(feature.getValueType())) {
			this.value = Boolean.valueOf(value.trim());
		} else {
			this.value = value;
		}
	}

	public SonFeature getFeature() {
		return feature;
	}

	/**
	 * @return a String or a Boolean, see {@link SonFeature#getValueType()}; null when the license
	 *         gives no value.
	 */
	public Object getValue() {
		return value;
	}
}
