package com.prividex.deviationcurves.api;

/**
 * Technical data of one flow meter type as stored in a deviation curve, with flow values in m3/h,
 * pressures in bar and temperature shifts in K.
 */
public interface IFlowMeterInfo
{
  /**
   * Qi indicates the characteristic value of a measuring range in <m3/h>
   */
  public float getQi ();
  /**
   * Qp indicates the pump operation in <m3/h>
   */
  public float getQp ();
  /**
   * Qs indicates saturation flow in <m3/h>
   */
  public float getQs ();
  /**
   * Accuracy class of the flow meter
   */
  public int getDeviceClass ();
  /**
   * PS means the accepted maximum line pressure during peak operating conditions. It depends on material
   * and construction of the flow meter and must only be exceeded in exceptional cases. If the nominal pressure PN
   * is in ‘bar’, PS is specified with 1.1 * PN <bar rel.>
   */
  public int getPS ();
  /**
   * Nominal pressure for temperatures between <= +50°C
   * The nominal pressure determines the permissible resistance of a pipe system. The permissible resistance of the
   * pipeline depends on temperature, pipe system forms and different operating conditions. If fluid temperatures are
   * above +50°C, the nominal pressure (PN) must not be exceeded. For information on the permissible pressure/
   * temperature relationship, please refer to relevant technical directives (e. g. DIN 2401, Part 1). The nominal pres-
   * sure of flow meters is rarely displayed due to the small measurement length.
   * @return PN <bar rel.>
   */
  public int getPN ();
  /**
   * The temperature shift of the lower Q in <K>. Setting the nominal flow or the minimum value QMin
   * on the temperature set limits the effect of the temperature shift. Please note, that reducing Rmax also reduces Q3.
   */
  public int getThetaQmin ();
  /**
   * The temperature shift of the higher Q in <K>.
   */
  public int getThetaQmax ();
  /**
   * The diameter, also called Nominal Diameter, indicates the amount of flowing water in Litres per minute at a velocity
   * of 1 m/s. The specification of the nominal diameter is standardized and independent of the type of construction, the
   * material and the manufacturer. The nominal diameter has only a small influence on the measuring precision of the
   * flow meter. It is only limited by the diameters of the measuring tubes that the precision of the flow meter can still
   * be guaranteed.
   */
  public int getDN ();
  /**
   * Serial number of the flow meter
   */
  public long getSerialNumber ();
  /**
   * Gives a name or type to the flow meter
   */
  public String getType ();
  /**
   * Gives a articles number to the flow meter
   */
  public String getArticle ();
  /**
   * Maximum frequency of the flow meter in <Hertz>
   */
  public int getMaximumFrequency ();
}
