/*
 * Applies a display format and digit count to a QuantifiedDouble, then sets its value again so the
 * new format takes effect. The totalizer variant uses three decimals and nine digits by default.
 */
package com.prividex.fxcomponents.utils;

import com.prividex.fxcomponents.QuantifiedDouble;

public class QuantifiedFieldUtils {
    
    public static void defaultFormat(QuantifiedDouble f, String format, int digits){
        f.setNumDigits(digits);
        defaultFormat(f, format);
    }
    
    public static void defaultFormat(QuantifiedDouble f, String format){
        f.setFormat(format);
        resetNumber(f);
    } 
    
    public static void totalizerFormat(QuantifiedDouble f){
        totalizerFormat(f,9);
    }
    
    public static void totalizerFormat(QuantifiedDouble f,int digits){
        defaultFormat(f, "0.000", digits);
    }
        
    /**
     * Setting a different value first makes the final set a real change; a null value would fail
     * at doubleValue.
     */
    public static void resetNumber(QuantifiedDouble f){
        Number val = f.getValue();
        f.setValue(1 + val.doubleValue());
        f.setValue(val);        
    }
}
