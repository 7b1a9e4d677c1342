/*
 * A BaseMbusRecord that always carries raw VIB bytes. The constructors differ only in whether a
 * unit and a multiplicative correction factor are given.
 */
package com.prividex.tasks.devices.api;

import com.prividex.mbuscodec.decoding.BaseMbusRecord;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.MultiplicativeCorrectionFactor;

/**
 * A record to write that carries the raw VIB bytes of its unit, so the encoder writes the value
 * in the unit the device is set to.
 */
public class MbusRecordWithVib extends BaseMbusRecord {

    public MbusRecordWithVib(IMbusKey key, Object value, byte[] rawVib) {
        // The unit defaults to an empty string.
        this(key, value, "", rawVib);
    }

    public MbusRecordWithVib(IMbusKey key, Object value, String unit, byte[] rawVib) {
        super(key, value, unit, rawVib);
    }

    public MbusRecordWithVib(IMbusKey key, Object value, String unit, MultiplicativeCorrectionFactor multiplier, byte[] rawVib) {
        // The super overload that takes a correction factor has no VIB parameter, so the inherited
        // rawVib field is assigned after the call.
        super(key, value, unit, multiplier);
        this.rawVib = rawVib;
    }
}
