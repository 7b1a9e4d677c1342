/*
 * JavaFX object property holding one IMbusRecord so it can be bound and observed; the no-argument
 * constructor leaves it null.
 */
package com.prividex.fuji.osgi.mbusdata.api;

import com.prividex.mbuscodec.decoding.IMbusRecord;

import javafx.beans.property.SimpleObjectProperty;

/**
 * Wrapper IMbusRecord for Property (databinding)
 *
 */
public class IMbusRecordProperty extends SimpleObjectProperty<IMbusRecord> {

    public IMbusRecordProperty(){

    }
    public IMbusRecordProperty(IMbusRecord rec){
        super(rec);
    }
}
