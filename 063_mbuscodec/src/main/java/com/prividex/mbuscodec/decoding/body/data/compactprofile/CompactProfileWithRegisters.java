/*
 * Decodes a compact profile block whose first byte is a spacing control and whose second is a
 * spacing value, turning the remaining bytes into consecutive value records via ValuesExtractor
 * and, when the spacing value is non-zero, a matching series of dates via DatesGenerator. If the
 * base date is not yet known, the instance adds itself to the DecodingContext pending list. After
 * the body is decoded, the static complete method lets each pending profile find its base date
 * among all records and append its dates there. yieldResult must run first, since tryComplete does
 * nothing before it.
 */
package com.prividex.mbuscodec.decoding.body.data.compactprofile;

import com.prividex.mbuscodec.decoding.Decodable;
import com.prividex.mbuscodec.decoding.DecodingContext;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.body.data.DataFactory;
import com.prividex.mbuscodec.decoding.body.data.compactprofile.utils.IncrementFinder;
import com.prividex.mbuscodec.decoding.body.data.compactprofile.utils.IncrementMode;
import com.prividex.mbuscodec.decoding.body.data.compactprofile.utils.UnitFinder;
import com.prividex.mbuscodec.decoding.body.drh.Drh;
import com.prividex.mbusutils.ByteUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Decodes a compact profile with registers into value records and, when time
 * spacing is used, the matching date records.
 */
public final class CompactProfileWithRegisters implements
        Decodable<Collection<IMbusRecord>> {

    private boolean useTimeSpacing;

    /**
     * Not final because tryComplete may fill it in from records decoded after this profile.
     */
    private IMbusRecord baseDate;
    private final IMbusRecord baseValue;
    private final Drh drh;

    private final DatesGenerator.KeyType keyType;

    private final boolean inverse;

    private boolean yieldResultsCalled = false;
    /**
     * Kept from yieldResult, along with values, so deferred date generation uses the same count,
     * amount and unit.
     */
    private UnitFinder unitFinder;
    private Collection<IMbusRecord> values;

    public CompactProfileWithRegisters(IMbusRecord baseDate,
            IMbusRecord baseValue, Drh drh) {
        this(baseDate, baseValue, drh, DatesGenerator.KeyType.STORAGE, false);
    }

    public CompactProfileWithRegisters(IMbusRecord baseDate,
            IMbusRecord baseValue, Drh drh, DatesGenerator.KeyType keyType,
            boolean inverse) {
        this.baseDate = baseDate;
        this.baseValue = baseValue;
        this.drh = drh;
        this.keyType = keyType;
        this.inverse = inverse;
    }

    @Override
    public Collection<IMbusRecord> yieldResult(byte[] source) {
        Collection<IMbusRecord> result = new ArrayList<IMbusRecord>();
        byte spacingControl = source[0];
        byte spacingValue = source[1];
        useTimeSpacing = spacingValue != 0;
        source = ByteUtils.extract(source, 2, source.length - 2);

        IncrementMode incrementMode = new IncrementFinder(spacingControl)
                .computeIncrement();

        // The increment modes add onto the base value, so only ABSOLUTE mode proceeds without a
        // numeric base; otherwise the result stays empty and nothing is registered as pending.
        if ((baseValue != null && !"NaN".equals(baseValue.getValueAsString()))
                || IncrementMode.ABSOLUTE.equals(incrementMode)) {

            values = new ValuesExtractor(
                    adaptDIB(drh.dib(), spacingControl),
                    adaptVIB(drh.vib()),
                    baseValue, incrementMode, keyType)
                    .yieldResult(source);
            unitFinder = new UnitFinder(spacingControl, spacingValue);

            result.addAll(values);

            // Dates are produced here only when the base date and the base value share a storage
            // number; otherwise they are left to tryComplete.
            if (useTimeSpacing && baseDate != null && baseValue != null
                    && baseDate.getKey().getStorage() == baseValue.getKey()
                            .getStorage()) {
                Collection<IMbusRecord> dates = null;
                dates = new DatesGenerator(baseDate, values.size(),
                        unitFinder.computeAmount(), unitFinder.computeUnit(),
                        keyType,
                        inverse).yieldResult(null);
                result.addAll(dates);
            }
            yieldResultsCalled = true;

            // Add to context
            if (!isComplete()) {
                DecodingContext.get().getPendingProfiles().add(this);
            }

        }
        return result;
    }

    /**
     * Keeps the high nibble of the first DIB byte and takes the low nibble, the data field that
     * ValuesExtractor branches on, from the spacing control: 0x4D with control 0x12 gives 0x42.
     */
    private static byte[] adaptDIB(byte[] dib, byte spacingControl) {
        byte[] result = ByteUtils.clone(dib);
        result[0] &= 0xf0;
        result[0] |= (spacingControl & 0x0f);
        return result;
    }

    /**
     * Drops the last VIB byte and clears bit 0x80 of the new last byte, so at least two bytes are
     * expected: {0x93, 0x7E} becomes {0x13}.
     */
    private static byte[] adaptVIB(byte[] vib) {
        byte[] result = ByteUtils.extract(vib, 0, vib.length - 1);
        result[result.length - 1] &= 0x7f;
        return result;
    }

    /**
     * A known base date counts here even if its storage did not match and no dates were made.
     */
    public boolean isComplete() {
        return yieldResultsCalled && (!useTimeSpacing || baseDate != null);
    }

    /**
     * Acts only on a profile that still waits for its base date, and appends any generated dates
     * to the caller's collection.
     */
    public boolean tryComplete(Collection<IMbusRecord> records) {
        if (yieldResultsCalled && useTimeSpacing && !isComplete()) {
            baseDate = DataFactory.findBaseDate(records, drh);
            if (baseDate != null && baseValue != null
                    && baseDate.getKey().getStorage() == baseValue.getKey()
                            .getStorage()) {
                Collection<IMbusRecord> dates = null;
                dates = new DatesGenerator(baseDate, values.size(),
                        unitFinder.computeAmount(), unitFinder.computeUnit(),
                        keyType,
                        inverse).yieldResult(null);
                records.addAll(dates);
            }
        }
        return isComplete();
    }

    /**
     * Each pending profile gets one try; the list is then cleared, so a profile still lacking a
     * base date is dropped.
     */
    public static void complete(Collection<IMbusRecord> records) {
        Iterator<CompactProfileWithRegisters> p = DecodingContext.get()
                .getPendingProfiles().iterator();
        while (p.hasNext()) {
            CompactProfileWithRegisters profile = p.next();
            profile.tryComplete(records);
        }
        DecodingContext.get().getPendingProfiles().clear();
    }

}
