/*
 * Converts volumes with DataConverter over Number: to() turns cubic meters into US gallons and
 * from() turns gallons back, each via BigDecimal and UnitConverter, with null passed through as
 * null.
 */
package com.prividex.fxcomponents.utils.converter;

import com.prividex.units.conversion.UnitConverter;
import com.prividex.units.conversion.Volumes;

import java.math.BigDecimal;

public class GallonCubicMeterConverter extends DataConverter<Number, Number> {

    private static final Volumes m3 = Volumes.CUBIC_METER;
    private static final Volumes galUS = Volumes.US_GALLON;
    
    
    public GallonCubicMeterConverter() {
        super(GallonCubicMeterConverter::toGallons, GallonCubicMeterConverter::toCubicMeters);
    }
    
    private static Number toGallons(Number cubicMeters){
        if (cubicMeters == null){
            return null;
        }
        // Parsing toString() keeps the printed decimal digits, so 0.1 stays 0.1 rather than its
        // binary double expansion; a NaN or infinite Double makes this constructor throw
        // NumberFormatException.
        BigDecimal input = new BigDecimal(cubicMeters.toString());
        BigDecimal gallons = UnitConverter.convert(input, m3, galUS);
        
        // The result is narrowed back to double.
        return gallons.doubleValue(); 
    }
    
    private static Number toCubicMeters(Number gallonsUS){
        if (gallonsUS == null){
            return null;
        }
        BigDecimal input = new BigDecimal(gallonsUS.toString());
        BigDecimal cubicMeters = UnitConverter.convert(input, galUS, m3);
        
        return cubicMeters.doubleValue();
    }
}
