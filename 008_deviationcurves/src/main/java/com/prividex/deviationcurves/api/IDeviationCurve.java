package com.prividex.deviationcurves.api;

import java.util.Collection;

/**
 * Deviation curve of a flow meter.
 *
 */
public interface IDeviationCurve {

	/**
	 * Firmware Reference Temperature for calculation of the dynamic range <celsius>
	 * @return
	 */
	public abstract double getReferenceTemperature();

	/**
	 * Whether the temperature shifts of the flow meters are applied; written out as the
	 * use-temperature-compensation flag.
	 */
	public abstract boolean useTemperatureShift();

	/**
	 * Get all data to calculate an correction factor e.g. by means of interpolation.
	 * @return
	 */
	public abstract Collection<IFlowError> getFlowError();

	/**
	 * Get the name of this curve.
	 * @return
	 */
	public abstract String getName();

	/**
	 * Get the name to display this curve
	 * @return
	 */
	public abstract String getDisplayName();

	public abstract String getVersion();

	/**
	 * Packed value id*1000000 + version*1000 + revision; the three getters below unpack it.
	 */
	public abstract long getIdentification();

	public abstract int getIdNumber();

	/**
	 * Range 0 to 999 when read from the packed identification.
	 */
	public abstract int getVersionNumber();

	public abstract int getRevisionNumber();

	/**
	 * Get the default pulse factor of this deviation curve.
	 * @return
	 */
	public abstract double getPulseFactor();

	/**
	 * Get the default cut off flow of this deviation curve.
	 * @return
	 */
	public abstract double getFlowCutoff();

	/**
	 * Get the default saturation flow of this deviation curve.
	 * @return
	 */
	public abstract double getFlowSaturation();

	/**
	 * Get all flow meter identification this curve can be used with
	 * @return flow meter identifications (articles)
	 */
	public abstract Collection<String> getArticles();

	/**
	 * Get information about a specific flow meter
	 * @param article
	 * @return
	 */
	public abstract IFlowMeterInfo getFlowMeterInformation(String article);

}
