/*
 * Read view of one special liquid definition. Name, codes and mix limits are plain values.
 * Temperature limits and property coefficients are computed for the concentration the caller asks
 * for. SpecialLiquidBean implements it from one row of the liquids file.
 */
package com.prividex.fuji.osgi.storage.api;

/**
 * One special liquid: its mix range and the temperature polynomials (coefficients A0 to A5) of its
 * properties, which depend on the concentration.
 */
public interface ILiquidDefinition {

    String getName();

    /**
     * Product code the device takes for the liquid.
     */
    Integer getProductNameSc5();

    Integer getFluidType();

    String getVolumeLabel();

    boolean getIsMixable();

    /**
     * Concentrations in percent.
     */
    Integer getMixLowerLimit();

    Integer getMixUpperLimit();

    Integer getDefaultMix();

    /**
     * Takes a float concentration, unlike the coefficient methods below, which take an Integer.
     */
    Double getMinimumTemperature(float concentration);

    Double getMaximumTemperature(float concentration);

    /**
     * Coefficients A0 to A5 at the concentration.
     */
    Double[] getSpecificHeat(Integer concentration);

    Double[] getDensity(Integer concentration);

    Double[] getInverseViscosity(Integer concentration);
}
