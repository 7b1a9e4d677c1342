/*
 * Base for encoders, giving subclasses a shared instance of each codec and turning a numeric
 * password into text.
 */
package com.prividex.tasks.impl;

import com.prividex.mbuscodec.codec.CodecA;
import com.prividex.mbuscodec.codec.CodecB;
import com.prividex.mbuscodec.codec.CodecC;
import com.prividex.mbuscodec.codec.CodecD;
import com.prividex.mbuscodec.codec.CodecF;
import com.prividex.mbuscodec.codec.CodecG;
import com.prividex.mbuscodec.codec.CodecH;
import com.prividex.mbuscodec.codec.CodecHexString;
import com.prividex.mbuscodec.decoding.IMbusRecord;

public class BaseEncoderGeneric {

    protected final CodecA codecA = new CodecA();
    protected final CodecB codecB = new CodecB();
    protected final CodecC codecC = new CodecC();
    protected final CodecD codecD = new CodecD();
    protected final CodecF codecF = new CodecF();
    protected final CodecG codecG = new CodecG();
    protected final CodecH codecH = new CodecH();
    protected final CodecHexString codecHex = new CodecHexString();

    protected String getPasswordAsString(IMbusRecord record) {
        return getPasswordAsString(record.getValueAsLong());
    }

    protected String getPasswordAsString(Long value) {
        // Values up to 99999999 print in decimal; larger ones print in hex with the top two bits
        // cleared, so 100000000 becomes "5f5e100".
        return value > 99999999 ? Long.toHexString(value & 0x3fffffffffffffffL) : value.toString();
    }


}
