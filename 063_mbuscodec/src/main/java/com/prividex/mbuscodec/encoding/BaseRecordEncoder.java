/*
 * Holds the VIB bytes and value length that every record encoder shares, and appends DIFE bytes
 * after a DIF that the caller has already written at index - 1.
 */
package com.prividex.mbuscodec.encoding;

import com.prividex.mbuscodec.decoding.IMbusRecord;

public abstract class BaseRecordEncoder implements RecordEncoder {

    protected final byte[] vibData;
    protected short valueLen;

    public BaseRecordEncoder(byte[] vibData, short len) {
        this.vibData = vibData;
        this.valueLen = len;
    }

    /**
     * Each DIFE takes 4 storage bits, 2 tariff bits and 1 subunit bit, and sets the extension bit
     * on the byte before it. For example, storage 0x22 leaves 0x11 after the DIF bit, which yields
     * two DIFEs, each with low nibble 1. The method returns the new write index and leaves it
     * unchanged when nothing remains.
     */
    protected int encodeDifAndDife(IMbusRecord tmp, byte[] difAndDife, int index){
        long storageRemaining = tmp.getKey().getStorage() >> 1; // lowest storage bit is already in the DIF
        int tariffRemaining = tmp.getKey().getTariff();
        int subUnitRemaining = tmp.getKey().getSubunit();
        while (storageRemaining > 0 || (tariffRemaining > 0 | subUnitRemaining > 0  )){
            difAndDife[index - 1] = (byte) (difAndDife[index - 1] | 0x80); // set extension bit
            difAndDife[index++] = (byte) ((storageRemaining & 0x0F) | (tariffRemaining & 0x03) << 4 | (subUnitRemaining & 0x01) << 6 );

            storageRemaining >>= 4;
            tariffRemaining >>= 2;
            subUnitRemaining >>= 1;
        }
        return index;
    }
}
