package com.prividex.mbuscodec.codec;

import com.prividex.mbuscodec.CodecException;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.mbusutils.MbusDate;

import java.util.Calendar;

/**
 * Codec to translate days encoded in little-endian, from raw byte stream to ISO date format.
 *    
 */
public final class CodecG implements Codec<MbusDate> {

    /**
     * Method to decode days into a readable String in ISO format.
     * 
     * @param data coded values
     * @return ISO-8601 date
     */
    @Override
    public MbusDate decode(byte[] data) {
        // Bit layout: day in bits 0 to 4, year low in 5 to 7, month in 8 to 11, year high in 12 to
        // 15.
        if (data.length != 2) {
            throw new CodecException("Dates must be coded on 16 bits ! Raw: "
                    + ByteUtils.toHexString(data, ' '));
        }
        
        // Time fields are zeroed so that only the date carries meaning.
        final Calendar cal = Calendar.getInstance();
        
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        int day = ByteUtils.getBits(0, 5, data);
        cal.set(Calendar.DAY_OF_MONTH, day);
        
        int month = ByteUtils.getBits(8, 4, data);
        // An encoded month of 0 becomes -1, which a lenient Calendar rolls back to December of the
        // previous year.
        cal.set(Calendar.MONTH, month - 1);
       
        byte year1 = ByteUtils.getBits(5, 3, data);
        byte year2 = ByteUtils.getBits(12, 4, data);
        byte year = (byte) (year2 << 3 | year1);
        // Years 81 to 126 mean the 1900s; 0 to 80 and 127 are offset from 2000, e.g. year 25 gives
        // 2025.
        cal.set(Calendar.YEAR, year + (year > 80 && year != 127 ? 1900 : 2000));
        
        return new MbusDate(cal.getTime());
    }

    /**
     * Method to code data received in a ISO-8601 format into a byte stream.
     * 
     * @param repr  ISO-8601 date string representation of data
     * @param size  resulting binary data size in bytes
     * @return coded number.
     */
    @Override
    public byte[] code(MbusDate repr, int size) {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(repr);
       
        // The size argument is ignored; the output is always 2 bytes.
        byte[] result = new byte[2];
        
        // Day
        byte day = (byte) cal.get(Calendar.DAY_OF_MONTH);
        ByteUtils.putByte(day, result, 0);
        
        // Month
        byte month = (byte) cal.get(Calendar.MONTH);
        ByteUtils.putByte((byte) (month + 1), result, 1);
        
        // Year
        int year = cal.get(Calendar.YEAR);
        byte year1 = (byte) ((year % 100) & 0b00000111);
        byte year2 = (byte) (((year % 100) & 0b01111000) >>> 3);
        // The year bits go into the top bits of the day and month bytes.
        ByteUtils.putByte((byte) (year1 << 5), result, 0);
        ByteUtils.putByte((byte) (year2 << 4), result, 1);
        
        return result; 
    }
}
