/*
 * Pairs each power display unit code, 0x00 to 0x02, with a PowerUnit constant. The toBaseUnit,
 * fromBaseUnit and getUnit methods pass straight through to that PowerUnit constant. A static map
 * gives the reverse lookup from code to constant, and getValue and getId expose the code and the
 * constant name.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.Power;
import com.prividex.units.conversion.PowerUnit;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Possible Supercal5PowerDisplayUnit settings: <br>
 * <b>0x00</b> • kW<br>
 * <b>0x01</b> • MW<br>
 * <b>0x02</b> • BTU/h<br>
 *
 */
public enum Supercal5PowerDisplayUnit implements IntegerValueEnum, MbusEnum, ITranslateableEnum, PhysicalQuantity<Power> {
    
    /**
     * kW
     */
    @TranslationKey("kW")
    KILOWATT (0x00, (PhysicalQuantity) PowerUnit.KILO_WATT),

    /**
     * MW
     */
    @TranslationKey("MW")
    MEGAWATT (0x01, (PhysicalQuantity) PowerUnit.MEGA_WATT),
    
    /**
     * btu/h
     */
    @TranslationKey("Btu/h")
    BTU_PER_HOUR (0x02, (PhysicalQuantity) PowerUnit.BTU_HOUR);
    
    private int typeId;

    /**
     * The constants pass PowerUnit values through a raw PhysicalQuantity cast. That unchecked cast
     * is what lets them match this PhysicalQuantity<Power> parameter.
     */
    private Supercal5PowerDisplayUnit(int val, PhysicalQuantity<Power> phy){
            typeId = val;
            this.phy = phy;
            
    }

    @Override
    public Integer getIntegerValue(){
            return typeId;
    }

    /**
     * Filled once from values(). A code outside 0x00 to 0x02 gives null from fromIntegerValue.
     */
    private static Map<Integer, Supercal5PowerDisplayUnit> id2type = new HashMap<Integer, Supercal5PowerDisplayUnit>();
    static{
            for(Supercal5PowerDisplayUnit model : Supercal5PowerDisplayUnit.values()){
                    id2type.put(model.getIntegerValue(), model);
            }
    }

    public static Supercal5PowerDisplayUnit fromIntegerValue(Integer i){
            return id2type.get(i);
    }

    public String getId(){
            return this.name();
    }
    @Override
    public long getValue() {
        return getIntegerValue();
    }
    
    /**
     * This is the delegate for all three conversion methods. It is final and is set only by the
     * constructor.
     */
    private final PhysicalQuantity<Power> phy;
    @Override
    public BigDecimal toBaseUnit(BigDecimal value) {
        // Converts a value in this display unit to the base unit used by the wrapped PowerUnit.
        // For example, MEGAWATT hands the conversion to PowerUnit.MEGA_WATT.
        return phy.toBaseUnit(value);
    }

    @Override
    public BigDecimal fromBaseUnit(BigDecimal value) {
        // This is the inverse of toBaseUnit and uses the same wrapped unit.
        return phy.fromBaseUnit(value);
    }

    @Override
    public String getUnit() {
        // Returns the wrapped unit's symbol rather than the TranslationKey text.
        return phy.getUnit();
    }
}
