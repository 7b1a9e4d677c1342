/*
 * Computes, in the constructor and again on every `setMaxTicks`, a nice range covering the data
 * span and a tick spacing from it. The axis bounds are then pushed outward to multiples of that
 * spacing. The getters only return these stored results.
 */
package com.prividex.fxcomponents.chart;

/**
 * Axis range and tick spacing rounded to "nice" numbers (1, 2, 5 or 10 times a power of ten) that
 * enclose the given data range, e.g. 3.2 to 97.1 gives 0 to 100 in steps of 10.
 */
public class NiceScale {

	/**
	 * Kept as double so the division in `calculate` is floating point.
	 */
	private static final double DEFAULT_MAX_TICKS = 10;

	private final double minPoint;
	private final double maxPoint;
	private double maxTicks = DEFAULT_MAX_TICKS;
	private double tickSpacing;
	private double range;
	private double niceMin;
	private double niceMax;

	public NiceScale(double min, double max) {
		this.minPoint = min;
		this.maxPoint = max;
		calculate();
	}

	private void calculate() {
		double span = maxPoint - minPoint;
		// A single value gets a range of its own size (or 1 for zero) so the axis still has ticks.
		if (span <= 0) {
			// For example 5 to 5 gives span 5, -4 to -4 span 4, and 0 to 0 span 1.
			span = (maxPoint != 0) ? Math.abs(maxPoint) : 1;
		}
		range = niceNum(span, false);
		// Ticks are fence posts, so there are `maxTicks - 1` gaps: a range of 100 with 10 ticks
		// gives 100 / 9 = 11.1, rounded to 10.
		tickSpacing = niceNum(range / (maxTicks - 1), true);
		// Floor and ceil move the bounds outward to multiples of the spacing: 3.2 / 10 floors to 0
		// and 97.1 / 10 ceils to 10, giving 0 and 100.
		niceMin = Math.floor(minPoint / tickSpacing) * tickSpacing;
		niceMax = Math.ceil(maxPoint / tickSpacing) * tickSpacing;
	}

	/**
	 * Nice number near the given range: rounded to the nearest one when round is set, otherwise
	 * the smallest one not below it.
	 */
	private static double niceNum(double range, boolean round) {
		double exponent = Math.floor(Math.log10(range));
		// Splits the value into a fraction in [1, 10) times a power of ten, e.g. 93.9 gives
		// exponent 1 and fraction 9.39.
		double fraction = range / Math.pow(10, exponent);
		double niceFraction;

		if (round) {
			// Rounding thresholds: 11.1 has fraction 1.11, which gives 1 and so 10; a fraction of
			// 5.56 gives 5.
			if (fraction < 1.5) {
				niceFraction = 1;
			} else if (fraction < 3) {
				niceFraction = 2;
			} else if (fraction < 7) {
				niceFraction = 5;
			} else {
				niceFraction = 10;
			}
		} else {
			// Rounding up never shrinks the span: fraction 9.39 gives 10, so 93.9 becomes 100.
			if (fraction <= 1) {
				niceFraction = 1;
			} else if (fraction <= 2) {
				niceFraction = 2;
			} else if (fraction <= 5) {
				niceFraction = 5;
			} else {
				niceFraction = 10;
			}
		}
		return niceFraction * Math.pow(10, exponent);
	}

	public void setMaxTicks(double maxTicks) {
		this.maxTicks = maxTicks;
		calculate();
	}

	public double getTickSpacing() {
		return tickSpacing;
	}

	public double getNiceMin() {
		return niceMin;
	}

	public double getNiceMax() {
		return niceMax;
	}
}
