/*
 * Groups display units by kind of pulse factor (mass, volume or energy per pulse), with each
 * constant holding all values of one display unit enum. It then narrows a set of candidate values
 * to those whose supplied quantity is among that kind's units.
 */
package com.prividex.tasks.supercomp;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.Supplier;
import com.prividex.units.conversion.PhysicalQuantity;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public enum SupercomPPulseFactorUnitType implements ITranslateableEnum {


    @TranslationKey(value = "mass/pulse")
    SC5_PF_TYPE_MASS_PER_PULSE(SupercomPIOMassPulseFactorDisplayUnit.values()),

    @TranslationKey(value = "volume/pulse")
    SC5_PF_TYPE_VOLUME_PER_PULSE(SupercomPIOVolumePulseFactorDisplayUnit.values()),

    @TranslationKey(value = "energy/pulse")
    SC5_PF_TYPE_ENERGY_PER_PULSE(SupercomPIOEnergyPulseFactorDisplayUnit.values());

    private PhysicalQuantity[] myDisplayUnits;

    SupercomPPulseFactorUnitType(PhysicalQuantity[] units) {
        this.myDisplayUnits = units;
    }

    public PhysicalQuantity[] getPulseFactorDisplayUnits() {
            return myDisplayUnits;
    }


    /**
     * Keeps each candidate whose get() equals one of this type's display units, in input order, so
     * a candidate matching two units is added twice; null or empty input is returned unchanged.
     */
    public <T extends Supplier<PhysicalQuantity>> T[] getCompatibleUnits(T[] values){

        List<T> ret = new ArrayList<>();
        if (values == null || values.length == 0){
            return values;
        }

        for (T p : values){
            for (PhysicalQuantity u : myDisplayUnits){
                if (u.equals(p.get())){
                    ret.add(p);
                }
            }
        }


        // The empty array built from the first element's runtime class sets the component type of
        // the result, so the returned array is of that class rather than Object.
        return ret.toArray((T[]) Array.newInstance(values[0].getClass(), 0));

    }

}
