/*
 * Lists 29 objects, coded 0 to 28, each with a display key, and maps codes back to constants. The
 * static block runs only after every constant has been constructed, so each typeId is already set
 * when the block fills the map. getValue widens the same code for MbusEnum, and getId gives the
 * constant's name.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum Supercal5ModuleBacNetCovuObjects implements IntegerValueEnum, MbusEnum, ITranslateableEnum {

	@TranslationKey("AI-0 Energy")
	AI_0_Energy(0), 
	@TranslationKey("AI-1 Volume")
	AI_1_Volume(1), 
	@TranslationKey("AI-2 Energy T1")
	AI_2_Energy_T1(2), 
	@TranslationKey("AI-3 Volume T1 ")
	AI_3_Volume_T1(3), 
	@TranslationKey("AI-4 Energy T2")
	AI_4_Energy_T2(4), 
	@TranslationKey("AI-5 Volume T2")
	AI_5_Volume_T2(5), 
	@TranslationKey("AI-6 IN1")
	AI_6_Auxiliary_A1(6), 
	@TranslationKey("AI-7 IN2")
	AI_7_Auxiliary_A2(7), 
	@TranslationKey("AI-8 High temperature")
	AI_8_High_temperature(8), 
	@TranslationKey("AI-9 Low temperature")
	AI_9_Low_temperature(9), 
	@TranslationKey("AI-10 Power")
	AI_10_Power(10), 
	@TranslationKey("AI-11 Flow")
	AI_11_Flow(11), 
	@TranslationKey("AI-12 Runnings hours")
	AI_12_Runnings_hours(12), 
	@TranslationKey("AI-13 Energy at set day 1")
	AI_13_Energy_stored_ST1(13), 
	@TranslationKey("AI-14 Volume at set day 1")
	AI_14_Volume_stored_ST1(14), 
	@TranslationKey("AI-15 Energy T1 at set day 1")
	AI_15_Energy_T1_stored_ST1(15), 
	@TranslationKey("AI-16 Volume T1 at set day 1")
	AI_16_Volume_T1_stored_ST1(16), 
	@TranslationKey("AI-17 Energy T2 at set day 1")
	AI_17_Energy_T2_stored_ST1(17), 
	@TranslationKey("AI-18 Volume T2 at set day 1")
	AI_18_Volume_T2_stored_ST1(18), 
	@TranslationKey("AI-19 IN1 at set day 1")
	AI_19_Auxiliary_A1_stored_ST1(19), 
	@TranslationKey("AI-20 IN2 at set day 1")
	AI_20_Auxiliary_A2_stored_ST1(20), 
	@TranslationKey("AI-21 Energy at set day 2")
	AI_21_Energy_stored_ST2(21), 
	@TranslationKey("AI-22 Volume at set day 2")
	AI_22_Volume_stored_ST2(22), 
	@TranslationKey("AI-23 Energy T1 at set day 2")
	AI_23_Energy_T1_stored_ST2(23), 
	@TranslationKey("AI-24 Volume T1 at set day 2")
	AI_24_Volume_T1_stored_ST2(24), 
	@TranslationKey("AI-25 Energy T2 at set day 2")
	AI_25_Energy_T2_stored_ST2(25), 
	@TranslationKey("AI-26 Volume T2 at set day 2")
	AI_26_Volume_T2_stored_ST2(26), 
	@TranslationKey("AI-27 IN1 at set day 2")
	AI_27_Auxiliary_A1_stored_ST2(27), 
	@TranslationKey("AI-28 IN2 at set day 2")
	AI_28_Auxiliary_A2_stored_ST2(28);

    private static Map<Integer, Supercal5ModuleBacNetCovuObjects> id2type = new HashMap<>();
	
	static {
        for (Supercal5ModuleBacNetCovuObjects model : Supercal5ModuleBacNetCovuObjects.values()) {
            // The lookup keys on typeId rather than ordinal(). The two agree now because the codes
            // follow declaration order, but reordering the constants would leave each code
            // unchanged.
            id2type.put(model.getIntegerValue(), model);
		}  
    }

    public static Supercal5ModuleBacNetCovuObjects fromIntegerValue(Integer i) {
        // Any code outside 0..28, and null, give null.
        return id2type.get(i);
    }
	
    private int typeId;
	
	/**
	 * Stores the fixed code. The constructor cannot add to id2type itself, because enum
	 * constructors may not read non-constant static fields.
	 */
	Supercal5ModuleBacNetCovuObjects(int val) {
		typeId = val;
    }

    public String getId() {
        // Gives the Java name, such as AI_6_Auxiliary_A1, which differs from the display key "AI-6
        // IN1".
        return this.name();
    }

    @Override
    public Integer getIntegerValue() {
        return typeId;
    }

    @Override
    public long getValue() {
        // Returns the same code as getIntegerValue, widened to long; for example,
        // AI_28_Auxiliary_A2_stored_ST2 gives 28.
        return getIntegerValue();
    }
    
}
