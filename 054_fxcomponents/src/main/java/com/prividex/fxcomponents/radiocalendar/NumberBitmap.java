/*
 * Binds a number and a list of boolean properties in both directions. The constructor first writes
 * each boolean's current state into its bit. It then listens on every non-null boolean to set or
 * clear that bit. Last, it listens on the number and pushes the changed bits back to the booleans.
 * A round trip ends on its own, because writing a boolean its current value fires no change event.
 */
package com.prividex.fxcomponents.radiocalendar;

import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * Keeps a numeric property in sync with a list of boolean properties, one bit per list index.
 * Null entries in the list are bits without a matching boolean.
 */
public class NumberBitmap {
    
    /**
     * Holds the numeric side of the sync.
     */
    private final Property<Number> numberProperty;
    private final List<BooleanProperty> propList;
    
    public NumberBitmap( Property<Number> numProperty,  List<BooleanProperty> boolValues) {
        
        // Both arguments are required. The list is kept by reference, and listeners look up
        // positions in it at event time, so editing the list later changes which boolean drives
        // which bit.
        if( numProperty == null || boolValues == null) throw new IllegalArgumentException();
        
        propList = boolValues;
        numberProperty = numProperty;
        
        // Only bits below the list size are pushed back to booleans; higher bits in the number are
        // left untouched.
        final int maxBit = propList.size();
        
        for(BooleanProperty p : propList) {
            if( p != null) {
                        
                // indexOf returns the first position holding this property, so a property listed
                // twice only drives its first bit.
                int index = propList.indexOf(p);

                // This initial sync runs before the number listener exists, so these writes do not
                // echo back into the booleans. Bits at null positions keep whatever value the
                // number already held.
                if( p.get()) {
                    numberProperty.setValue( ((Number)numberProperty.getValue()).longValue() | (1 << index));
                }
                else {
                    numberProperty.setValue( ((Number)numberProperty.getValue()).longValue() & ~(1 << index));            
                }

                p.addListener(new ChangeListener<Boolean>() {

                    @Override
                    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                        int index = propList.indexOf(observable);

                        if( index >= 0) {
                            if( newValue) {
                               numberProperty.setValue( ((Number)numberProperty.getValue()).longValue() | (1 << index));
                            }
                            else {
                               numberProperty.setValue( ((Number)numberProperty.getValue()).longValue() & ~(1 << index));            
                            }
                        }
                    }
                    
                });        
            }
        }
        
        // XOR isolates the flipped bits. For example, old 5 and new 6 give changed 3, so bit 0's
        // boolean becomes false and bit 1's becomes true. Null positions are skipped.
        this.numberProperty.addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
               
               long changed = oldValue.longValue() ^ newValue.longValue();
               
               for(int ix = 0; ix < maxBit; ++ix) {
                   
                   if( (changed & (1 << ix)) > 0) {
                       BooleanProperty p = propList.get(ix);
                       if( p != null)
                           p.set( (newValue.longValue() & (1 << ix)) > 0);
                   }
                   
               }
            }
            
        });
    }
    
    public Property<Number> getValueProperty() {
        return this.numberProperty;
    }
    
}
