/*
 * Observable model of a selectable liquid. The chosen definition and its concentration are
 * writable. The temperature range and the polynomial coefficients of specific heat, density and
 * inverse viscosity are read-only values derived from them.
 */
package com.prividex.fuji.osgi.liquids.api;

import com.prividex.fuji.osgi.storage.api.ILiquidDefinition;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.collections.ObservableList;

public interface SpecialLiquidsModel {

    /**
     * Fluid specification
     * 
     * Calculated by {@link SpecialLiquidsModelImpl}
     */
    interface LiquidProperties {
        /** read only **/
        ReadOnlyObjectProperty<Integer> polynomialDegree();
        
        ReadOnlyObjectProperty<Integer> polynomial();
        ReadOnlyObjectProperty<Double> a0Coeff();
        ReadOnlyObjectProperty<Double> a1Coeff();
        ReadOnlyObjectProperty<Double> a2Coeff();
        ReadOnlyObjectProperty<Double> a3Coeff();
        ReadOnlyObjectProperty<Double> a4Coeff();
        ReadOnlyObjectProperty<Double> a5Coeff();
        
        /**
         * Snapshot of the six current coefficient values in order a0 to a5; an entry is null when
         * that coefficient is unset.
         */
        default Double[] coefficients() {
            return new Double[] {
                    a0Coeff().get(),
                    a1Coeff().get(),
                    a2Coeff().get(),
                    a3Coeff().get(),
                    a4Coeff().get(),
                    a5Coeff().get(),
            };
        }
    }
    
    LiquidProperties specificHeat();

    LiquidProperties density();

    LiquidProperties inverseViscosity();

    ObjectProperty<ILiquidDefinition> liquidDefinition();

    ReadOnlyObjectProperty<Double> minTemperature();

    ReadOnlyObjectProperty<Double> maxTemperature();

    /**
     * The implementation returns the stored definitions sorted by name.
     */
    ObservableList<ILiquidDefinition> liquidDefinitions();

    ObjectProperty<Integer> fluidConcentration();

    /**
     * Get the water liquid definition.
     */
    ReadOnlyObjectProperty<ILiquidDefinition> defaultLiquidProperty();
}
