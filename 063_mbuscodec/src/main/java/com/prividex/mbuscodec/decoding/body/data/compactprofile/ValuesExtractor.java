/*
 * Cuts a data block into slots of the length given by the DRH built from dib and vib, and decodes
 * each slot into a record with a derived key. Depending on the increment mode, it then turns the
 * slot values into running totals on top of the base value or passes them through unchanged. The
 * decoding branch is picked by increment mode, by the low nibble of the first DIB byte and by key
 * type. The last branch instead rebuilds a plain data block with fresh storage numbers and lets
 * PlainBody decode it.
 */
package com.prividex.mbuscodec.decoding.body.data.compactprofile;

import com.prividex.mbuscodec.CodecException;
import com.prividex.mbuscodec.codec.CodecA;
import com.prividex.mbuscodec.codec.CodecB;
import com.prividex.mbuscodec.codec.CodecC;
import com.prividex.mbuscodec.decoding.Decodable;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.decoding.body.PlainBody;
import com.prividex.mbuscodec.decoding.body.data.compactprofile.utils.IncrementMode;
import com.prividex.mbuscodec.decoding.body.data.compactprofile.utils.Storage;
import com.prividex.mbuscodec.decoding.body.drh.Drh;
import com.prividex.mbusutils.ByteUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Extracts the values of a compact profile and applies the increment mode to
 * them.
 */
public final class ValuesExtractor implements
        Decodable<Collection<IMbusRecord>> {

    private final byte[] dib;
    private final byte[] vib;
    private final IMbusRecord value;
    private final IncrementMode incrementMode;
    private final CodecC codecC = new CodecC();
    private final CodecB codecB = new CodecB();
    private final CodecA codecA = new CodecA();
    private DatesGenerator.KeyType keyType;

    /**
     * 
     * @param dib
     *            DIB bytes.
     * @param vib
     *            VIB bytes.
     * @param value
     *            Base value the extracted values refer to.
     */
    public ValuesExtractor(byte[] dib, byte[] vib, IMbusRecord value,
            IncrementMode incrementMode) {
        this(dib, vib, value, incrementMode, DatesGenerator.KeyType.STORAGE);
    }

    public ValuesExtractor(byte[] dib, byte[] vib, IMbusRecord value,
            IncrementMode incrementMode, DatesGenerator.KeyType keyType) {
        this.dib = dib;
        this.vib = vib;
        this.value = value;
        this.incrementMode = incrementMode;
        this.keyType = keyType;
    }

    /**
     * 
     * @param source
     *            Raw format of data block.
     */
    @Override
    public Collection<IMbusRecord> yieldResult(final byte[] source) {
        // The DRH supplies slot length, multiplier, unit and default storage for every branch.
        final Drh drh = new Drh(ByteUtils.concat(dib, vib));

        Collection<IMbusRecord> values = null;
        //
        // Increment / decrement
        //
        if ((IncrementMode.INCREMENT.equals(incrementMode) || IncrementMode.DECREMENT
                .equals(incrementMode))
                && ((dib[0] & 0xF) == 0x01 || (dib[0] & 0xF) == 0x02
                        || (dib[0] & 0xF) == 0x03 || (dib[0] & 0xF) == 0x04
                        || (dib[0] & 0xF) == 0x06 || (dib[0] & 0xF) == 0x07)) {
            // Slot count is source.length divided by dataLength, rounded down, so bytes that do
            // not fill a slot are ignored: 10 bytes with length 4 give 2 slots.
            values = new ArrayList<IMbusRecord>(source.length / drh.dataLength());
            for (int i = 1; i <= source.length / drh.dataLength(); i++) {
                final IMbusKey refKey = value.getKey();
                IMbusKey key = null;
                // Keys use the same rule as DatesGenerator (function 100 * i plus the base
                // function, or storage plus i), so slot i matches the i-th generated date.
                if (DatesGenerator.KeyType.FUNCTION.equals(keyType)) {
                    key = new MbusKey(refKey.getName(), refKey.getSubunit(),
                            refKey.getTariff(), refKey.getStorage(), 100 * i
                                    + refKey.getFunction());
                } else {
                    key = new MbusKey(refKey.getName(), refKey.getSubunit(),
                            refKey.getTariff(), refKey.getStorage() + i,
                            refKey.getFunction());
                }
                long val = codecC.decode(ByteUtils.extract(source,
                        (i - 1) * drh.dataLength(), drh.dataLength()));
                // Each raw slot value is scaled by the DRH multiplier before any accumulation.
                values.add(new MbusRecord(key, Double.valueOf(val
                        * drh.multiplier()),
                        drh.unit(),
                        codecC));
            }
            //
            // Signed difference
            //
        } else if (IncrementMode.SIGNED_DIFFERENCE.equals(incrementMode)
                && ((dib[0] & 0xF) == 0x01 || (dib[0] & 0xF) == 0x02
                        || (dib[0] & 0xF) == 0x03 || (dib[0] & 0xF) == 0x04
                        || (dib[0] & 0xF) == 0x06 || (dib[0] & 0xF) == 0x07)) {
            // The same data field codes under SIGNED_DIFFERENCE are decoded with CodecB instead.
            values = new ArrayList<IMbusRecord>(source.length / drh.dataLength());
            for (int i = 1; i <= source.length / drh.dataLength(); i++) {
                final IMbusKey refKey = value.getKey();
                IMbusKey key = null;
                if (DatesGenerator.KeyType.FUNCTION.equals(keyType)) {
                    key = new MbusKey(refKey.getName(), refKey.getSubunit(),
                            refKey.getTariff(), refKey.getStorage(), 100 * i
                                    + refKey.getFunction());
                } else {
                    key = new MbusKey(refKey.getName(), refKey.getSubunit(),
                            refKey.getTariff(), refKey.getStorage() + i,
                            refKey.getFunction());
                }
                long val = codecB.decode(ByteUtils.extract(source,
                        (i - 1) * drh.dataLength(), drh.dataLength()));
                values.add(new MbusRecord(key, Double.valueOf(val
                        * drh.multiplier()),
                        drh.unit(),
                        codecB));
            }
            //
            // Signed difference
            //
        } else if (IncrementMode.SIGNED_DIFFERENCE.equals(incrementMode)) {
            // Other data field codes under SIGNED_DIFFERENCE are read through CodecA and parsed as
            // a long; the first slot that fails to parse ends the list, and later slots are
            // dropped.
            values = new ArrayList<IMbusRecord>(source.length / drh.dataLength());
            for (int i = 1; i <= source.length / drh.dataLength(); i++) {
                final IMbusKey refKey = value.getKey();
                IMbusKey key = null;
                if (DatesGenerator.KeyType.FUNCTION.equals(keyType)) {
                    key = new MbusKey(refKey.getName(), refKey.getSubunit(),
                            refKey.getTariff(), refKey.getStorage(), 100 * i
                                    + refKey.getFunction());
                } else {
                    key = new MbusKey(refKey.getName(), refKey.getSubunit(),
                            refKey.getTariff(), refKey.getStorage() + i,
                            refKey.getFunction());
                }
                long val = 0L;
                try {
                    val = Long.parseLong(codecA.decode(ByteUtils.extract(source,
                            (i - 1) * drh.dataLength(), drh.dataLength())));
                    values.add(new MbusRecord(key, Double.valueOf(val
                            * drh.multiplier()),
                            drh.unit(),
                            codecA));
                } catch (NumberFormatException e) {
                    // Stop at the first value that is not a number
                    break;
                }
            }
            //
            // Function keys
            //
        } else if (DatesGenerator.KeyType.FUNCTION.equals(keyType)) {
            // Reached with function keys for ABSOLUTE mode, or for INCREMENT or DECREMENT with
            // data field codes outside 1 to 4, 6 and 7.
            values = new ArrayList<IMbusRecord>(source.length / drh.dataLength());
            for (int i = 1; i <= source.length / drh.dataLength(); i++) {
                final IMbusKey refKey = value.getKey();
                final IMbusKey key = new MbusKey(refKey.getName(),
                        refKey.getSubunit(), refKey.getTariff(),
                        refKey.getStorage(), 100 * i + refKey.getFunction());
                long val = 0L;
                try {
                    final int dataType = dib[0] & 0xF;
                    final byte[] raw = ByteUtils.extract(source,
                            (i - 1) * drh.dataLength(), drh.dataLength());
                    // Reinterprets the bits decoded by CodecB as a float, then skips the generic
                    // path.
                    if (dataType == 0x05) {
                        // 32-bit real
                        values.add(new MbusRecord(key, Double.valueOf(Float
                                .intBitsToFloat(codecB.decode(raw).intValue())
                                * drh.multiplier()),
                                drh.unit()));
                        continue;
                    }
                    // Codes 9 to 0x0C and 0x0E are parsed from CodecA text; a non-numeric slot
                    // stops the loop through the catch below.
                    if (dataType == 0x09 || dataType == 0x0A
                            || dataType == 0x0B || dataType == 0x0C
                            || dataType == 0x0E) {
                        // BCD
                        val = Long.parseLong(codecA.decode(raw));
                        values.add(new MbusRecord(key, Double.valueOf(val
                                * drh.multiplier()),
                                drh.unit(),
                                codecA));
                        continue;
                    }
                    val = codecB.decode(raw);
                    // Lowest 24-bit value marks a missing value
                    if (-8388608L == val) {
                        // Such a slot yields NaN, with no multiplier applied.
                        values.add(new MbusRecord(key, Float.valueOf(Float.NaN),
                                drh.unit(),
                                codecB));
                    } else {
                        values.add(new MbusRecord(key, Double.valueOf(val
                                * drh.multiplier()),
                                drh.unit(),
                                codecB));
                    }
                } catch (NumberFormatException e) {
                    break;
                }
            }
            //
            // New storages
            //
        } else {
            // Reached without function keys for ABSOLUTE mode, or for INCREMENT or DECREMENT with
            // other codes. Each slot is rewritten as a full record (a DIB carrying its own storage
            // number, then the VIB, then the slot bytes) so that the generic decoder handles every
            // data type.
            byte[] result = new byte[0];

            Storage storage = new Storage();

            // Without a base value, the first slot keeps the DRH's own storage; with one,
            // numbering starts one above it: storage 5 gives 5, 6, 7 or 6, 7, 8.
            long baseStorage = value == null ? drh.storage() : value.getKey()
                    .getStorage();

            for (int i = 1; i <= source.length / drh.dataLength(); i++) {
                final byte[] finalDib = storage.withNewStorage(dib, baseStorage
                        + (i - (value == null ? 1 : 0)));
                final byte[] finalData = ByteUtils.extract(source, (i - 1)
                        * drh.dataLength(),
                        drh.dataLength());

                result = ByteUtils.concat(new byte[][] { result, finalDib, vib,
                        finalData });
            }
            values = new PlainBody().yieldResult(result).getDecoded();
        }

        // Every mode but ABSOLUTE needs a base value, since currentValue starts as null.
        Collection<IMbusRecord> ret = new ArrayList<IMbusRecord>(values.size());
        BigDecimal currentValue = null;
        if (value != null) {
            // BigDecimal.valueOf uses the double's decimal string form, so a base of 100.1 stays
            // 100.1 rather than its binary expansion.
            currentValue = BigDecimal.valueOf(value.getValueAsDouble());
        }

        // Totals are rounded to 10 significant digits before being turned back into doubles.
        MathContext mc = new MathContext(10);
        for (IMbusRecord v : values) {
            switch (incrementMode) {
            // Running totals: a base of 100 with slots 5 and -3 gives 105 and then 102; DECREMENT
            // with slots 5 and 3 gives 95 and then 92.
            case SIGNED_DIFFERENCE:
            case INCREMENT:
                currentValue = currentValue
                        .add(BigDecimal.valueOf(v.getValueAsDouble()));
                ret.add(new MbusRecord(v.getKey(), Double.valueOf(currentValue
                        .round(mc).doubleValue()),
                        v.getUnit()));
                break;
            case DECREMENT:
                currentValue = currentValue.subtract(BigDecimal.valueOf(v
                        .getValueAsDouble()));
                ret.add(new MbusRecord(v.getKey(), Double.valueOf(currentValue
                        .round(mc).doubleValue()),
                        v.getUnit()));
                break;
            case ABSOLUTE:
                ret.add(v);
                break;
            default:
                throw new CodecException("Increment mode " + incrementMode
                        + " is not supported !");
            }
        }
        return ret;
    }

}
