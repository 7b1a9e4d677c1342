/*
 * Contract for this device's unit enums: on top of the integer value, name, pulse factor type and
 * fixed-decimal behaviour it inherits, each unit supplies a record-name prefix and builds a record
 * that writes a value under a key.
 */
package com.prividex.tasks.supercomp;

import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.api.NamedEnum;
import com.prividex.tasks.api.PulseFactorProvider;
import com.prividex.units.conversion.FixedDecimalUnit;

public interface SupercomPUnitEnum extends IntegerValueEnum, NamedEnum,
        PulseFactorProvider<SupercomPPulseFactorUnitType>, FixedDecimalUnit {

    String getRecordNamePrefix();

    IMbusRecord getWriteRecord(IMbusKey key, double value);

}
