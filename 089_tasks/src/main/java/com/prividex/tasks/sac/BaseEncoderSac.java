/*
 * Holds one shared instance of each codec for subclasses and turns a password number into the text
 * that codecA encodes.
 */
package com.prividex.tasks.sac;

import com.prividex.mbuscodec.codec.CodecA;
import com.prividex.mbuscodec.codec.CodecB;
import com.prividex.mbuscodec.codec.CodecC;
import com.prividex.mbuscodec.codec.CodecD;
import com.prividex.mbuscodec.codec.CodecF;
import com.prividex.mbuscodec.codec.CodecG;
import com.prividex.mbuscodec.codec.CodecH;
import com.prividex.mbuscodec.codec.CodecHexString;
import com.prividex.mbuscodec.decoding.IMbusRecord;

public class BaseEncoderSac {

    protected final CodecA codecA = new CodecA();
    protected final CodecB codecB = new CodecB();
    protected final CodecC codecC = new CodecC();
    protected final CodecD codecD = new CodecD();
    protected final CodecF codecF = new CodecF();
    protected final CodecG codecG = new CodecG();
    protected final CodecH codecH = new CodecH();
    protected final CodecHexString codecHex = new CodecHexString();

    /**
     * Reads the record's value as a long and passes it to the Long overload.
     */
    protected String getPasswordAsString(IMbusRecord tmp) {
        return getPasswordAsString(tmp.getValueAsLong());
    }

    protected String getPasswordAsString(Long tmp) {
        // Values up to 99999999 stay decimal and larger ones become hex of their low 62 bits; for
        // example, 12345678 gives "12345678" and 100000000 gives "5f5e100".
        return tmp > 99999999 ? Long.toHexString(tmp & 0x3FFFFFFFFFFFFFFFL) : tmp.toString();
    }
}
