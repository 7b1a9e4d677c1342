/*
 * Builds a series of date records that continue from a base date record. For each of
 * repetitionCount steps, the calendar is moved by amount units (backwards when inverse is set) and
 * a key is derived from the base key. The date is then encoded and decoded again through
 * PlainBody, so the records come out in the decoder's usual form. The half-month helpers take one
 * whole-month step for each pair of half-months and handle a single leftover half-month
 * separately, keeping end-of-month dates at the end of the month.
 */
package com.prividex.mbuscodec.decoding.body.data.compactprofile;

import com.prividex.mbuscodec.CodecException;
import com.prividex.mbuscodec.decoding.Decodable;
import com.prividex.mbuscodec.decoding.DimensonlessMbusRecord;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.decoding.PhysicalQuantityMbusRecord;
import com.prividex.mbuscodec.decoding.body.PlainBody;
import com.prividex.mbuscodec.decoding.body.data.compactprofile.utils.SpacingUnit;
import com.prividex.mbuscodec.encoding.CodecFEncoder;
import com.prividex.mbuscodec.encoding.CodecGEncoder;
import com.prividex.mbuscodec.encoding.RecordEncoder;
import com.prividex.mbusutils.MbusDate;
import com.prividex.mbusutils.MbusDateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/**
 * Generates dates based on given base date, spacing unit and spacing amount.
 */
public final class DatesGenerator implements Decodable<Collection<IMbusRecord>> {

    /**
     * STORAGE numbers generated records by raising the storage number; FUNCTION keeps the storage
     * and raises the function field in steps of 100.
     */
    public enum KeyType {
        STORAGE, FUNCTION
    }

    private final IMbusRecord baseDate;
    private final int repetitionCount;
    private final int amount;
    private final SpacingUnit unit;
    private final DatesGenerator.KeyType keyType;
    private final boolean inverse;

    public DatesGenerator(IMbusRecord baseDate, int repetitionCount, int amount,
            SpacingUnit unit) {
        this(baseDate, repetitionCount, amount, unit, KeyType.STORAGE, false);
    }

    public DatesGenerator(IMbusRecord baseDate, int repetitionCount, int amount,
            SpacingUnit unit, DatesGenerator.KeyType keyType, boolean inverse) {
        this.baseDate = baseDate;
        this.repetitionCount = repetitionCount;
        this.amount = amount;
        this.unit = unit;
        this.keyType = keyType;
        this.inverse = inverse;
    }

    @Override
    public Collection<IMbusRecord> yieldResult(byte[] source) {
        List<IMbusRecord> result = new ArrayList<IMbusRecord>();

        final Calendar cal = Calendar.getInstance();
        final CodecGEncoder codecGencoder = new CodecGEncoder(new byte[] { 108 });
        final CodecFEncoder codecFencoder = new CodecFEncoder(new byte[] { 109 });

        // The encoder is chosen by the key name "DateAndTime", while the record type below is
        // chosen by the name "Date".
        final boolean isDateAndTime = baseDate.getKey().getName()
                .equals("DateAndTime");
        final RecordEncoder encoder = isDateAndTime ? codecFencoder
                : codecGencoder;

        cal.setTime(isDateAndTime ? baseDate.getValueAsDateTime() : baseDate
                .getValueAsDate());
        // Day and end-of-month state are taken once from the base date, so later month steps can
        // return to the original day after passing a shorter month.
        final int dayOfMonth = cal.get(Calendar.DATE);
        final boolean isEndOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH) == dayOfMonth;

        // Steps accumulate on one calendar: with amount 2 and unit DAY, i = 1, 2, 3 give base plus
        // 2, 4 and 6 days.
        for (int i = 1; i <= repetitionCount; i++) {

            addTimeToCalendar(cal, unit, inverse ? -amount : amount, dayOfMonth,
                    isEndOfMonth);

            MbusKey newKey = null;
            // For base storage 1 and function 0, step 3 gets storage 1 with function 300 under
            // FUNCTION, or storage 4 with function 0 under STORAGE.
            if (KeyType.FUNCTION.equals(keyType)) {
                newKey = new MbusKey(baseDate.getKey().getName(), baseDate
                        .getKey().getSubunit(), baseDate.getKey().getTariff(),
                        baseDate.getKey().getStorage(), 100 * i
                                + baseDate.getKey().getFunction());
            } else {
                newKey = new MbusKey(baseDate.getKey().getName(),
                        baseDate.getKey().getSubunit(), baseDate.getKey()
                                .getTariff(), baseDate.getKey().getStorage() + i,
                        baseDate.getKey().getFunction());
            }

            MbusRecord rec = new MbusRecord(
                    newKey,
                    baseDate.getKey().getName().equals("Date") ? new MbusDate(cal
                            .getTime()) : new MbusDateTime(cal.getTime()));
            // Each decoded record is re-keyed with newKey; dimensionless records keep their
            // physical quantity, and others keep only their string value.
            for (IMbusRecord r : new PlainBody().yieldResult(encoder
                    .encode(rec)).getDecoded()) {
                if (r instanceof DimensonlessMbusRecord) {
                    result.add(new DimensonlessMbusRecord(
                            (PhysicalQuantityMbusRecord) r, newKey, r
                                    .getValueAsString()));
                } else {
                    result.add(new MbusRecord(newKey, r.getValueAsString()));
                }
            }
        }
        return result;
    }

    /**
     * Any unit other than the five handled here throws CodecException.
     */
    private static void addTimeToCalendar(Calendar cal, SpacingUnit unit,
            int amount, int dayOfMonth, boolean isEndOfMonth) {
        switch (unit) {
        case HALF_MONTH:
            addHalfMonthsToCalendar(cal, amount, dayOfMonth, isEndOfMonth);
            break;
        case DAY:
            cal.add(Calendar.DATE, amount);
            break;
        case HOUR:
            cal.add(Calendar.HOUR_OF_DAY, amount);
            break;
        case MINUTE:
            cal.add(Calendar.MINUTE, amount);
            break;
        case SECOND:
            cal.add(Calendar.SECOND, amount);
            break;
        default:
            throw new CodecException("Unit " + unit + " is not supported !");
        }
    }

    /**
     * Amount 5 gives two whole-month steps and then one added half-month; amount -3 gives one
     * month back and then one subtracted half-month.
     */
    private static void addHalfMonthsToCalendar(Calendar cal, int amount,
            int dayOfMonth, boolean isEndOfMonth) {
        int i = Math.abs(amount);
        int mul = amount < 0 ? -1 : 1;
        while (i >= 2) {
            // An end-of-month base snaps to the last day: 31 Jan gives 28 or 29 Feb, then 31 Mar.
            if (isEndOfMonth) {
                cal.add(Calendar.MONTH, 1 * mul);
                cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            } else {
                cal.add(Calendar.MONTH, 1 * mul);
                // When the original day does not fit, Calendar's clamped day is kept and the day
                // is restored later: 30 Jan, 28 Feb, 30 Mar.
                if (dayOfMonth <= cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    cal.set(Calendar.DATE, dayOfMonth);
                }
            }
            i -= 2;
        }
        if (i > 0) {
            if (mul > 0) {
                addHalfMonthToCalendar(cal);
            } else {
                substractHalfMonthFromCalendar(cal);
            }
        }
    }

    /**
     * A day after the 15th moves to the 1st of the next month; otherwise 15 days are added. So 10
     * Mar gives 25 Mar, and 20 Dec gives 1 Jan of the next year through the wrap below.
     */
    private static void addHalfMonthToCalendar(Calendar cal) {
        int newDay = cal.get(Calendar.DATE);
        int newMonth = cal.get(Calendar.MONTH);
        int newYear = cal.get(Calendar.YEAR);
        if (newDay > 15) {
            newMonth++;
            newDay = 1;
        } else {
            newDay += 15;
        }
        if (newMonth > cal.getActualMaximum(Calendar.MONTH)) {
            newYear++;
            newMonth = 0;
        }
        cal.set(Calendar.DATE, newDay);
        cal.set(Calendar.MONTH, newMonth);
        cal.set(Calendar.YEAR, newYear);
    }

    /**
     * A day after the 15th falls back to the 15th. Otherwise the date goes to the last day of the
     * previous month, wrapping from January to December of the previous year: 10 Mar gives the
     * last day of Feb, and 5 Jan gives 31 Dec.
     */
    private static void substractHalfMonthFromCalendar(Calendar cal) {
        int newDay = cal.get(Calendar.DATE);
        int newMonth = cal.get(Calendar.MONTH);
        int newYear = cal.get(Calendar.YEAR);
        if (newDay > 15) {
            newDay = 15;
            cal.set(Calendar.DATE, newDay);
        } else {
            if (newMonth > 0) {
                newMonth--;
            } else {
                newYear--;
                cal.set(Calendar.YEAR, newYear);
                newMonth = cal.getActualMaximum(Calendar.MONTH);
            }
            // The day is at most 15 here, so changing the month cannot roll the date into the
            // following month before the day is set to that month's maximum.
            cal.set(Calendar.MONTH, newMonth);
            newDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            cal.set(Calendar.DATE, newDay);
        }
    }
}
