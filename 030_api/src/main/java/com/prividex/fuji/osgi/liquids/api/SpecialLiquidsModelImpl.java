/*
 * OSGi component that keeps the selected liquid definition, its fluid type, the concentration, the
 * temperature limits and the coefficient properties consistent through JavaFX bindings. It asks
 * SpecialLiquidsService to write the model to the device whenever the selection or concentration
 * changes. activate first wires the bindings in setupBusinessConstraints, where an empty selection
 * is filled with the first WATER-prefixed definition, and only then adds the write listeners.
 * Definitions come from the injected storage service, sorted by name. While no definition or
 * concentration is present, each derived value is null or an empty coefficient set.
 */
package com.prividex.fuji.osgi.liquids.api;

import com.prividex.fuji.osgi.storage.api.ILiquidDefinition;
import com.prividex.fuji.osgi.storage.api.LiquidsStorageService;

import java.util.Comparator;
import java.util.Objects;
import java.util.function.BiFunction;

import javafx.beans.binding.Binding;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component(immediate = true, service = SpecialLiquidsModel.class)
public class SpecialLiquidsModelImpl implements SpecialLiquidsModel {

    /**
     * A definition whose name starts with this prefix is the default liquid.
     */
    public static final String WATER_PREFIX = "WATER";

    @Reference
    private LiquidsStorageService specialLiquidsStorage;

    @Reference
    private SpecialLiquidsService specialLiquidsService;

    private final LiquidPropertiesImpl specificHeat = new LiquidPropertiesImpl();

    private final LiquidPropertiesImpl density = new LiquidPropertiesImpl();

    private final LiquidPropertiesImpl inverseViscosity = new LiquidPropertiesImpl();

    private final ObjectProperty<ILiquidDefinition> liquidDefinition = new SimpleObjectProperty<>();

    private final ObjectProperty<Double> minTemperature = new SimpleObjectProperty<>();

    private final ObjectProperty<Double> maxTemperature = new SimpleObjectProperty<>();

    /**
     * Derived from the selected definition, and used to look the selection back up in the
     * definition list.
     */
    private final ObjectProperty<Integer> fluidType = new SimpleObjectProperty<>();

    /**
     * Starts at 0, and is reset to a definition's default mix whenever a non-null definition is
     * selected.
     */
    private final ObjectProperty<Integer> fluidConcentration = new SimpleObjectProperty<>(0);

    private final ObjectProperty<ILiquidDefinition> defaultLiquid = new SimpleObjectProperty<>();

    private ObjectBinding<ILiquidDefinition> liquidDefinitionChanges;

    /**
     * The bindings are set up before the write listeners exist, so filling in the initial default
     * selection does not write to the device. After that, selecting a definition whose default mix
     * differs from the current concentration resets the concentration first, which writes, and the
     * definition change then writes again. Each call passes the complete model.
     */
    @Activate
    public void activate() {
        setupBusinessConstraints();

        liquidDefinition.addListener((observable, oldLiquid, newLiquid) -> {
            if (!Objects.equals(oldLiquid, newLiquid)) {
                specialLiquidsService.writeDefinitionToDevice(this);
            }
        });

        fluidConcentration.addListener((observable, oldValue, newValue) -> {
            if (!Objects.equals(oldValue, newValue)) {
                specialLiquidsService.writeDefinitionToDevice(this);
            }
        });
    }

    @Override
    public LiquidProperties specificHeat() {
        return specificHeat;
    }

    @Override
    public LiquidProperties density() {
        return density;
    }

    @Override
    public LiquidProperties inverseViscosity() {
        return inverseViscosity;
    }

    @Override
    public ObjectProperty<ILiquidDefinition> liquidDefinition() {
        return liquidDefinition;
    }

    @Override
    public ReadOnlyObjectProperty<Double> minTemperature() {
        return minTemperature;
    }

    @Override
    public ReadOnlyObjectProperty<Double> maxTemperature() {
        return maxTemperature;
    }

    @Override
    public ObservableList<ILiquidDefinition> liquidDefinitions() {
        // Each call wraps the storage list in a new sorted view, so "first" in the lookups below
        // means first by name.
        return specialLiquidsStorage.getLiquidDefinitions().sorted(Comparator.comparing(ILiquidDefinition::getName));
    }

    @Override
    public ObjectProperty<Integer> fluidConcentration() {
        return fluidConcentration;
    }

    @Override
    public ReadOnlyObjectProperty<ILiquidDefinition> defaultLiquidProperty() {
        return defaultLiquid;
    }

    public void setupBusinessConstraints() {

        // Finds the first definition, by name, whose fluid type equals fluidType, or null if none
        // matches. It is recomputed when fluidType or the definition list changes.
        liquidDefinitionChanges = Bindings.createObjectBinding(() -> liquidDefinitions().stream()
                .filter(liquid -> Objects.equals(fluidType.get(), liquid.getFluidType()))
                .findFirst()
                .orElse(null), fluidType, liquidDefinitions());

        // A new lookup result becomes the selection. Together with the fluidType binding below,
        // this keeps the selected definition and fluidType following each other.
        liquidDefinitionChanges.addListener((observable, oldValue, newValue) -> {
            liquidDefinition.set(newValue);
        });

        // fluidType is null while nothing is selected.
        fluidType.bind(Bindings.createObjectBinding(() -> {
            return liquidDefinition.isNull().get() ? null : liquidDefinition.get().getFluidType();
        }, liquidDefinition));

        // Clearing the selection keeps the last concentration.
        liquidDefinition.addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                fluidConcentration.set(newValue.getDefaultMix());
            }
        });

        // The concentration is passed as a float; if either input is null, the limit is null.
        Binding<Double> minTemperatureBinding = Bindings.createObjectBinding(() -> {
            return liquidDefinition.isNull().or(fluidConcentration.isNull()).get() ? null : liquidDefinition.get().getMinimumTemperature(fluidConcentration.get().floatValue());
        }, liquidDefinition, fluidConcentration);

        minTemperature.bind(minTemperatureBinding);

        Binding<Double> maxTemperatureBinding = Bindings.createObjectBinding(() -> {
            return liquidDefinition.isNull().or(fluidConcentration.isNull()).get() ? null : liquidDefinition.get().getMaximumTemperature(fluidConcentration.get().floatValue());
        }, liquidDefinition, fluidConcentration);

        maxTemperature.bind(maxTemperatureBinding);

        // The default only fills an empty selection and never replaces a chosen definition.
        defaultLiquid.addListener((observable, oldValue, newValue) -> {
            if (liquidDefinition.isNull().get()) {
                liquidDefinition.set(newValue);
            }
        });

        // The first definition by name that starts with WATER, or null if there is none;
        // recomputed when the list changes.
        ObjectBinding<ILiquidDefinition> defaultLiquidBinding = Bindings.createObjectBinding(
                () -> liquidDefinitions().stream().filter(l -> l.getName().startsWith(WATER_PREFIX)).findFirst().orElse(null),
                liquidDefinitions());

        defaultLiquid.bind(defaultLiquidBinding);
        defaultLiquidBinding.invalidate();
        
        bindCoefficients(ILiquidDefinition::getSpecificHeat, specificHeat);
        bindCoefficients(ILiquidDefinition::getDensity, density);
        bindCoefficients(ILiquidDefinition::getInverseViscosity, inverseViscosity);
    }

    /**
     * Builds one coefficient array from the selected definition and concentration, then fans it
     * out to the degree and the six coefficient properties. With no definition or concentration
     * the array is empty, giving degree 0 and all six coefficients null. Example: {1.0, 2.0, 0.0}
     * gives a0 1.0, a1 2.0, a2 0.0, a3 to a5 null, and degree 2.
     */
    private void bindCoefficients(BiFunction<ILiquidDefinition, Integer, Double[]> coefficientComputeFunction, LiquidPropertiesImpl liquidProperties) {
        Binding<Double[]> coefficients = Bindings.createObjectBinding(() ->
                liquidDefinition.isNull().or(fluidConcentration.isNull()).get() ? new Double[0]
                        : coefficientComputeFunction.apply(liquidDefinition.get(), fluidConcentration.get()), liquidDefinition, fluidConcentration);

        Binding<Integer> polynomial = Bindings.createObjectBinding(() -> calculateDegree(coefficients.getValue()), coefficients);

        liquidProperties.polynomialDegree.bind(polynomial);
        liquidProperties.A0Coeff.bind(bindToArrayIndex(coefficients, 0));
        liquidProperties.A1Coeff.bind(bindToArrayIndex(coefficients, 1));
        liquidProperties.A2Coeff.bind(bindToArrayIndex(coefficients, 2));
        liquidProperties.A3Coeff.bind(bindToArrayIndex(coefficients, 3));
        liquidProperties.A4Coeff.bind(bindToArrayIndex(coefficients, 4));
        liquidProperties.A5Coeff.bind(bindToArrayIndex(coefficients, 5));
    }

    /**
     * Yields null when the array is too short, for example index 3 of a three-element array.
     */
    private Binding<Double> bindToArrayIndex(Binding<Double[]> doubleArray, int index) {
        return Bindings.createObjectBinding(() -> doubleArray.getValue().length < index + 1 ? null : doubleArray.getValue()[index], doubleArray);
    }

    /**
     * Scans from the end and returns the position one past the last non-zero entry. {1.0, 2.0,
     * 0.0} gives 2, while {0.0, 0.0} or an empty array gives 0, and a null array gives null.
     */
    private Integer calculateDegree(Double[] coefficients) {
        if (null == coefficients) {
            return null;
        } else {
            for (int ix = coefficients.length; ix > 0; ix--) {
                if (coefficients[ix - 1] != 0) {
                    return ix;
                }
            }
            return 0;
        }
    }

    /**
     * The accessors return writable properties, but the degree and the six coefficients are bound
     * in bindCoefficients, so they cannot be set directly.
     */
    public static class LiquidPropertiesImpl implements LiquidProperties {

        private final ObjectProperty<Integer> polynomialDegree = new SimpleObjectProperty<>();
        private final ObjectProperty<Integer> polynomial = new SimpleObjectProperty<>();
        private final ObjectProperty<Double> A0Coeff = new SimpleObjectProperty<>();
        private final ObjectProperty<Double> A1Coeff = new SimpleObjectProperty<>();
        private final ObjectProperty<Double> A2Coeff = new SimpleObjectProperty<>();
        private final ObjectProperty<Double> A3Coeff = new SimpleObjectProperty<>();
        private final ObjectProperty<Double> A4Coeff = new SimpleObjectProperty<>();
        private final ObjectProperty<Double> A5Coeff = new SimpleObjectProperty<>();

        @Override
        public ObjectProperty<Double> a5Coeff() {
            return A5Coeff;
        }

        @Override
        public ObjectProperty<Double> a4Coeff() {
            return A4Coeff;
        }

        @Override
        public ObjectProperty<Double> a3Coeff() {
            return A3Coeff;
        }

        @Override
        public ObjectProperty<Double> a2Coeff() {
            return A2Coeff;
        }

        @Override
        public ObjectProperty<Double> a1Coeff() {
            return A1Coeff;
        }

        @Override
        public ObjectProperty<Double> a0Coeff() {
            return A0Coeff;
        }

        @Override
        public ObjectProperty<Integer> polynomial() {
            return polynomial;
        }

        @Override
        public ObjectProperty<Integer> polynomialDegree() {
            return polynomialDegree;
        }
    }

}
