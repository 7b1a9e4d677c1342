package com.prividex.mbuscodec.codec;

import com.prividex.mbuscodec.CodecException;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.mbusutils.MbusDateTime;

import java.util.Calendar;

/**
 * Codec to translate days encoded in little-endian, from raw byte stream to ISO DateTime format.
 *    
 */
public final class CodecF implements Codec<MbusDateTime> {

    /**
     * Method to decode a data into a readable MbusDateTime (ISO) format.
     * 
     * @param data coded values
     * @return ISO MbusDateTime
     */
    @Override
    public MbusDateTime decode(byte[] data) {
        // Bit layout: minute in bits 0 to 5, hour in 8 to 12, hundred-year in 13 and 14, day in 16
        // to 20, year low in 21 to 23, month in 24 to 27, year high in 28 to 31.
        if (data.length != 4) {
            throw new CodecException("Datetimes must be coded on 32 bits ! Raw: "
                    + ByteUtils.toHexString(data, ' '));
        }
        // Starts from the current time and zone, so every field not set below keeps its current
        // value.
        final Calendar cal = Calendar.getInstance();
        //Seconds is not coded. So we set to 0
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        
        int minute = ByteUtils.getBits(0, 6, data);
        cal.set(Calendar.MINUTE, minute);
        
        int hour = ByteUtils.getBits(8, 5, data);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        
        int day = ByteUtils.getBits(16, 5, data);
        cal.set(Calendar.DAY_OF_MONTH, day);
        
        int month = ByteUtils.getBits(24, 4, data);

        // A zero month has no date, so a fixed sentinel is returned instead.
        if (month == 0) {
            // No month coded: return a fixed placeholder date
            return new MbusDateTime("2199-12-31T23:59:59Z");
        }

        // Calendar months start at 0, while the encoded month starts at 1.
        cal.set(Calendar.MONTH, month - 1);
       
        // The 7-bit year combines high bits 28 to 31 with low bits 21 to 23, e.g. year2 = 3 and
        // year1 = 1 gives 25.
        byte year1 = ByteUtils.getBits(21, 3, data);
        byte year2 = ByteUtils.getBits(28, 4, data);
        byte year = (byte) (year2 << 3 | year1);
        
        byte hundredYear = ByteUtils.getBits(13, 2, data);
        // With no hundred-year bits, years 0 to 80 mean 2000 to 2080 and larger ones mean the
        // 1900s; otherwise 1900 + 100 * hundredYear is used.
        if (hundredYear == 0 && year <= 80) {
            // Starting from year 2000
            cal.set(Calendar.YEAR, year + 2000);
        } else {
            // Starting from year 1900
           cal.set(Calendar.YEAR, year + 1900 + 100 * hundredYear);
        }
        return new MbusDateTime(cal.getTime());
    }

    /**
     * Method to code data received in a ISO MbusDateTime string format into a byte stream.
     * 
     * @param repr  ISO MbusDateTime string representation of data
     * @param size  resulting binary data size in bytes
     * @return coded number.
     */
    @Override
    public byte[] code(MbusDateTime repr, int size) {
        // The size argument is ignored; the output is always 4 bytes.
        final Calendar cal = Calendar.getInstance();
        cal.setTime(repr);
        
        byte[] result = new byte[4];
  
        // Minute
        byte minute = (byte) cal.get(Calendar.MINUTE);
        ByteUtils.putByte(minute, result, 0);
        // Clears bit 7 after the minute has been written.
        ByteUtils.putBit(7, false, result);
        
        // Hour
        byte hour = (byte) cal.get(Calendar.HOUR_OF_DAY);
        ByteUtils.putByte(hour, result, 1);
        // Clears bit 15 after the hour has been written.
        ByteUtils.putBit(15, false, result);
        
        // Day
        byte day = (byte) cal.get(Calendar.DAY_OF_MONTH);
        ByteUtils.putByte(day, result, 2);
        
        // Month
        byte month = (byte) cal.get(Calendar.MONTH);
        // Converts the 0-based Calendar month back to the encoded 1 to 12 range.
        ByteUtils.putByte((byte) (month + 1), result, 3);
        
        // Year
        int year = cal.get(Calendar.YEAR);
        // Only year % 100 is stored, split 3 + 4 bits, e.g. 2025 gives 25, so year1 = 1 and year2
        // = 3.
        byte year1 = (byte) ((year % 100) & 0b00000111);
        byte year2 = (byte) (((year % 100) & 0b01111000) >>> 3);
        // The year bits land in the upper bits of bytes 2 and 3, above the day and month written
        // earlier.
        ByteUtils.putByte((byte) (year1 << 5), result, 2);
        ByteUtils.putByte((byte) (year2 << 4), result, 3);
        
        return result; 
    }
}
