/*
 * Enumerates the data records the device exchanges, each with its length in the frame, a category
 * (general, first counter or second counter) and encryption start and end flags. Most constants
 * take no explicit id. The static block numbers them in declaration order, continuing from the
 * previous constant's id, and indexes all constants by id. fromIntegerValue and fromInt use that
 * index to turn a received id back into a constant. Two marker ids near the top of the 16-bit
 * range flag a continued telegram and the end of the record list.
 */
package com.prividex.tasks.supercomp;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.devices.api.MbusRecordId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum SupercomPMbusRecordId implements IntegerValueEnum, MbusRecordId<SupercomPMbusRecordId> {
    @TranslationKey(value = "Current date & time")
    REAL_TIME_CLOCK(0x0001, 6),
    @TranslationKey(value = "Set day")
    SET_DAY(5),
    @TranslationKey(value = "Detailled errors")
    DETAILED_ERRORS(5),
    @TranslationKey(value = "Device use duration")
    DEVICE_USE_DURATION(7),
    @TranslationKey(value = "Identification number of counter 1")
    ID_1(7, SupercomPMbusRecordId.SupercomPMbusRecordIdType.COUNTER1),
    @TranslationKey(value = "Medium of counter 1")
    DEVICE_TYPE_1(5, SupercomPMbusRecordId.SupercomPMbusRecordIdType.COUNTER1),
    @TranslationKey(value = "Totalizer counter 1")
    TOTALIZER_1(7, SupercomPMbusRecordId.SupercomPMbusRecordIdType.COUNTER1),
    @TranslationKey(value = "Totalizer counter 1 at set day")
    TOTALIZER_1_AT_SET_DAY(7, SupercomPMbusRecordId.SupercomPMbusRecordIdType.COUNTER1),
    @TranslationKey(value = "Totalizer counter 1 history")
    TOTALIZER_1_HISTORY(75, SupercomPMbusRecordId.SupercomPMbusRecordIdType.COUNTER1),
    @TranslationKey(value = "Fraud duration  of counter 1")
    FRAUD_DURATION_TOTALIZER_1(6, SupercomPMbusRecordId.SupercomPMbusRecordIdType.COUNTER1),
    @TranslationKey(value = "Date of last fraude on counter 1")
    FRAUD_DATE_TOTALIZER_1(5, SupercomPMbusRecordId.SupercomPMbusRecordIdType.COUNTER1),
    @TranslationKey(value = "Pulse factor of counter 1")
    TOTALIZER_1_PULSE_FACTOR(8, SupercomPMbusRecordId.SupercomPMbusRecordIdType.COUNTER1),
    @TranslationKey(value = "Totalizer remainder of counter 1")
    TOTALIZER_1_REMAINDER(7, SupercomPMbusRecordId.SupercomPMbusRecordIdType.COUNTER1),
    @TranslationKey(value = "Fabrication number")
    FAB_NUMBER(6),
    @TranslationKey(value = "Software version")
    SW_VERSION(7),
    @TranslationKey(value = "Device reset counter")
    DEVICE_RESET_COUNTER(4),
    @TranslationKey(value = "Parameters Flags")
    PARAMETER_FLAGS(7),
    @TranslationKey(value = "Reversal totalizer of counter 1")
    REV_TOTALIZER_1(7, SupercomPMbusRecordId.SupercomPMbusRecordIdType.COUNTER1),
    @TranslationKey(value = "Reversal totalizer of counter 1 at set day")
    REV_TOTALIZER_1_AT_SET_DAY(7, SupercomPMbusRecordId.SupercomPMbusRecordIdType.COUNTER1),
    @TranslationKey(value = "Reversal totalizer of counter 1 history")
    REV_TOTALIZER_1_HISTORY(75, SupercomPMbusRecordId.SupercomPMbusRecordIdType.COUNTER1),
    @TranslationKey(value = "Reversal totalizer remainder of counter 1")
    REV_TOTALIZER_1_REMAINDER(8, SupercomPMbusRecordId.SupercomPMbusRecordIdType.COUNTER1),
    @TranslationKey(value = "Identification number of counter 2")
    ID_2(8, SupercomPMbusRecordId.SupercomPMbusRecordIdType.COUNTER2),
    @TranslationKey(value = "Medium of counter 2")
    DEVICE_TYPE_2(6, SupercomPMbusRecordId.SupercomPMbusRecordIdType.COUNTER2),
    @TranslationKey(value = "Totalizer counter 2")
    TOTALIZER_2(8, SupercomPMbusRecordId.SupercomPMbusRecordIdType.COUNTER2),
    @TranslationKey(value = "Totalizer counter 2 at set day")
    TOTALIZER_2_AT_SET_DAY(8, SupercomPMbusRecordId.SupercomPMbusRecordIdType.COUNTER2),
    @TranslationKey(value = "Totalizer counter 2 history")
    TOTALIZER_2_HISTORY(78, SupercomPMbusRecordId.SupercomPMbusRecordIdType.COUNTER2),
    @TranslationKey(value = "Fraud duration  of counter 2")
    FRAUD_DURATION_TOTALIZER_2(7, SupercomPMbusRecordId.SupercomPMbusRecordIdType.COUNTER2),
    @TranslationKey(value = "Date of last fraude on counter 2")
    FRAUD_DATE_TOTALIZER_2(6, SupercomPMbusRecordId.SupercomPMbusRecordIdType.COUNTER2),
    @TranslationKey(value = "Pulse factor of counter 2")
    TOTALIZER_2_PULSE_FACTOR(9, SupercomPMbusRecordId.SupercomPMbusRecordIdType.COUNTER2),
    @TranslationKey(value = "Totalizer remainder of counter 2")
    TOTALIZER_2_REMAINDER(8, SupercomPMbusRecordId.SupercomPMbusRecordIdType.COUNTER2),
    @TranslationKey(value = "Reversal totalizer of counter 2")
    REV_TOTALIZER_2(8, SupercomPMbusRecordId.SupercomPMbusRecordIdType.COUNTER2),
    @TranslationKey(value = "Reversal totalizer of counter 2 at set day")
    REV_TOTALIZER_2_AT_SET_DAY(8, SupercomPMbusRecordId.SupercomPMbusRecordIdType.COUNTER2),
    @TranslationKey(value = "Reversal totalizer of counter 2 history")
    REV_TOTALIZER_2_HISTORY(78, SupercomPMbusRecordId.SupercomPMbusRecordIdType.COUNTER2),
    @TranslationKey(value = "Reversal totalizer remainder of counter 2")
    REV_TOTALIZER_2_REMAINDER(8, SupercomPMbusRecordId.SupercomPMbusRecordIdType.COUNTER2),

    /**
     * Explicit ids reset the sequence, so the implicit numbering cannot run into these two
     * markers. The terminator also sets the upper bound checked in fromIntegerValue.
     */
    @TranslationKey(value = "More in next telegram")
    MORE_IN_NEXT_TELEGRAM(0xFFFE, 1),
    RECORD_LIST_TERMINATOR(0xFFFF, 0);

    /**
     * Created with room for 256 entries and filled only by the static block, once every id is
     * final.
     */
    static Map<Integer, SupercomPMbusRecordId> valueMap;
    /**
     * Declared before the static block, so it already holds 0 when read there. It only matters if
     * a constant without an explicit id is placed first.
     */
    private static int startVal = 0;
    /**
     * Not final because the static block overwrites the -1 placeholder with the assigned id.
     */
    private int recordId;
    private final int recordLen;
    private final boolean encryptionStart;
    private final boolean encryptionEnd;
    private final SupercomPMbusRecordIdType recordType;

    static {
        valueMap = new HashMap<Integer, SupercomPMbusRecordId>(256);

        // constants without an explicit id get the id following the previous constant
        int nextVal = startVal;
        for (SupercomPMbusRecordId e : SupercomPMbusRecordId.values()) {
            // -1 is the placeholder set by the constructors that take no id.
            if (e.getIntegerValue() == -1) {
                e.recordId = nextVal;

            } else {
                nextVal = e.getIntegerValue();
            }

            // Runs on both branches, so the next implicit constant follows whichever id was last
            // seen.
            nextVal++;
            // Stores each constant after its id is settled, so implicit constants are keyed by
            // their assigned value and not by -1.
            valueMap.put(e.getIntegerValue(), e);

        }
    }

    /**
     * Gives the constant a placeholder id and the GENERAL category, with both encryption flags
     * false.
     */
    SupercomPMbusRecordId(int len) {
        this(-1, len);
    }

    /**
     * GENERAL is the default for the constructors that take no category.
     */
    public static enum SupercomPMbusRecordIdType {
        GENERAL, COUNTER1, COUNTER2;
    }

    SupercomPMbusRecordId(int len, SupercomPMbusRecordIdType type) {
        this(-1, len, type);
    }

    SupercomPMbusRecordId(int val, int len) {
        this(val, len, false, false, SupercomPMbusRecordIdType.GENERAL);
    }

    SupercomPMbusRecordId(int val, int len, SupercomPMbusRecordIdType type) {
        this(val, len, false, false, type);
    }

    SupercomPMbusRecordId(int len, boolean start, boolean end) {
        this(-1, len, start, end, SupercomPMbusRecordIdType.GENERAL);
    }

    /**
     * Every other constructor ends here, so this is the one place that stores the fields.
     */
    SupercomPMbusRecordId(int val, int len, boolean start, boolean end, SupercomPMbusRecordIdType type) {
        recordId = val;
        recordLen = len;
        encryptionStart = start;
        encryptionEnd = end;
        recordType = type;
    }

    /**
     * Values below 0 or above 0xFFFF return null without a lookup, and an in-range id with no
     * constant also yields null. A null argument throws NullPointerException when it is unboxed
     * for the comparison.
     */
    public static SupercomPMbusRecordId fromIntegerValue(final Integer val) {
        if (val < 0 || val > RECORD_LIST_TERMINATOR.getIntegerValue()) {
            return null;
        }
        return valueMap.get(val);
    }

    /**
     * True only for the terminator, whereas isHidden also covers MORE_IN_NEXT_TELEGRAM.
     */
    public boolean isSpecialValue() { 
        return equals(RECORD_LIST_TERMINATOR);
    }

    @Override
    public Integer getIntegerValue() {
        return recordId;
    }

    public SupercomPMbusRecordIdType getRecordType() {
        return recordType;
    }
    
    /**
     * The two marker records report true here, and every other record reports false.
     */
    @Override
    public boolean isHidden() {
        return equals(RECORD_LIST_TERMINATOR) || equals(MORE_IN_NEXT_TELEGRAM);
    }

    @Override
    public int lengthInFrame() {
        return recordLen;
    }

    @Override
    public boolean isEncryptionStart() {
        return encryptionStart;
    }

    @Override
    public boolean isEncryptionEnd() {
        return encryptionEnd;
    }

    /**
     * Delegates to the static lookup, so unknown or out-of-range values also give null here.
     */
    @Override
    public MbusRecordId<SupercomPMbusRecordId> fromInt(int value) {
        return fromIntegerValue(value);
    }

    /**
     * Always returns null rather than an empty list, so callers must check for null before
     * iterating.
     */
    @Override
    public List<MbusRecordId<SupercomPMbusRecordId>> getConnectedIds() {
        return null;
    }
}
