/*
 * Lists the record ids of the slave frames: eighty value records of length 1, plus a continuation
 * marker at 0xFFFE and a terminator at 0xFFFF of length 0. Most constants are built with id -1 and
 * get their real id from a static block that numbers them in declaration order, so the ids depend
 * on that order. The same pass fills a map that resolves ids back to constants. The interface
 * methods report length, encryption flags and whether an id is special or hidden.
 */
package com.prividex.tasks.supercomp;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.devices.api.MbusRecordId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum SupercomPSlaveMbusRecordId implements IntegerValueEnum, MbusRecordId<SupercomPSlaveMbusRecordId> {

    /**
     * VALUE_01 carries an explicit id 1, which seeds the numbering: each later constant built
     * without an id gets the previous id plus one, so VALUE_02 is 2 and VALUE_80 is 80.
     */
    @TranslationKey("Value 01") VALUE_01(1, 1),
    @TranslationKey("Value 02") VALUE_02(1),
    @TranslationKey("Value 03") VALUE_03(1),
    @TranslationKey("Value 04") VALUE_04(1),
    @TranslationKey("Value 05") VALUE_05(1),

    @TranslationKey("Value 06")VALUE_06(1),
    @TranslationKey("Value 07")VALUE_07(1),
    @TranslationKey("Value 08")VALUE_08(1),
    @TranslationKey("Value 09")VALUE_09(1),
    @TranslationKey("Value 10") VALUE_10(1),

    @TranslationKey("Value 11") VALUE_11(1),
    @TranslationKey("Value 12") VALUE_12(1),
    @TranslationKey("Value 13") VALUE_13(1),
    @TranslationKey("Value 14") VALUE_14(1),
    @TranslationKey("Value 15") VALUE_15(1),

    @TranslationKey("Value 16") VALUE_16(1),
    @TranslationKey("Value 17") VALUE_17(1),
    @TranslationKey("Value 18") VALUE_18(1),
    @TranslationKey("Value 19") VALUE_19(1),
    @TranslationKey("Value 20") VALUE_20(1),

    @TranslationKey("Value 21") VALUE_21(1),
    @TranslationKey("Value 22") VALUE_22(1),
    @TranslationKey("Value 23") VALUE_23(1),
    @TranslationKey("Value 24") VALUE_24(1),
    @TranslationKey("Value 25") VALUE_25(1),

    @TranslationKey("Value 26") VALUE_26(1),
    @TranslationKey("Value 27") VALUE_27(1),
    @TranslationKey("Value 28") VALUE_28(1),
    @TranslationKey("Value 29") VALUE_29(1),
    @TranslationKey("Value 30") VALUE_30(1),

    @TranslationKey("Value 31") VALUE_31(1),
    @TranslationKey("Value 32") VALUE_32(1),
    @TranslationKey("Value 33") VALUE_33(1),
    @TranslationKey("Value 34") VALUE_34(1),
    @TranslationKey("Value 35") VALUE_35(1),

    @TranslationKey("Value 36") VALUE_36(1),
    @TranslationKey("Value 37") VALUE_37(1),
    @TranslationKey("Value 38") VALUE_38(1),
    @TranslationKey("Value 39") VALUE_39(1),
    @TranslationKey("Value 40") VALUE_40(1),

    @TranslationKey("Value 41") VALUE_41(1),
    @TranslationKey("Value 42") VALUE_42(1),
    @TranslationKey("Value 43") VALUE_43(1),
    @TranslationKey("Value 44") VALUE_44(1),
    @TranslationKey("Value 45") VALUE_45(1),

    @TranslationKey("Value 46") VALUE_46(1),
    @TranslationKey("Value 47") VALUE_47(1),
    @TranslationKey("Value 48") VALUE_48(1),
    @TranslationKey("Value 49") VALUE_49(1),
    @TranslationKey("Value 50") VALUE_50(1),

    @TranslationKey("Value 51") VALUE_51(1),
    @TranslationKey("Value 52") VALUE_52(1),
    @TranslationKey("Value 53") VALUE_53(1),
    @TranslationKey("Value 54") VALUE_54(1),
    @TranslationKey("Value 55") VALUE_55(1),

    @TranslationKey("Value 56") VALUE_56(1),
    @TranslationKey("Value 57") VALUE_57(1),
    @TranslationKey("Value 58") VALUE_58(1),
    @TranslationKey("Value 59") VALUE_59(1),
    @TranslationKey("Value 60") VALUE_60(1),

    @TranslationKey("Value 61") VALUE_61(1),
    @TranslationKey("Value 62") VALUE_62(1),
    @TranslationKey("Value 63") VALUE_63(1),
    @TranslationKey("Value 64") VALUE_64(1),
    @TranslationKey("Value 65") VALUE_65(1),

    @TranslationKey("Value 66") VALUE_66(1),
    @TranslationKey("Value 67") VALUE_67(1),
    @TranslationKey("Value 68") VALUE_68(1),
    @TranslationKey("Value 69") VALUE_69(1),
    @TranslationKey("Value 70") VALUE_70(1),

    @TranslationKey("Value 71") VALUE_71(1),
    @TranslationKey("Value 72") VALUE_72(1),
    @TranslationKey("Value 73") VALUE_73(1),
    @TranslationKey("Value 74") VALUE_74(1),
    @TranslationKey("Value 75") VALUE_75(1),

    @TranslationKey("Value 76") VALUE_76(1),
    @TranslationKey("Value 77") VALUE_77(1),
    @TranslationKey("Value 78") VALUE_78(1),
    @TranslationKey("Value 79") VALUE_79(1),
    @TranslationKey("Value 80") VALUE_80(1),

    /**
     * Its explicit id 0xFFFE moves the counter, so a constant placed after it without an id would
     * be numbered from 0xFFFF on.
     */
    @TranslationKey("More in next telegram") MORE_IN_NEXT_TELEGRAM(0xFFFE, 1),
    /**
     * The highest id, which fromIntegerValue uses as its upper bound; its lengthInFrame is 0.
     */
    RECORD_LIST_TERMINATOR(0xFFFF, 0);

    /**
     * Filled once by the static block below with the final ids; package visible, so code in this
     * package can read it directly.
     */
    static Map<Integer, SupercomPSlaveMbusRecordId> valueMap;
    /**
     * The counter's starting value matters only if the first constant has no explicit id; here
     * VALUE_01 is explicit, so the counter restarts from 1.
     */
    private static int startVal = 0;

    static{
        valueMap =  new HashMap<Integer, SupercomPSlaveMbusRecordId>(256);
       int nextVal = startVal;
        for (SupercomPSlaveMbusRecordId e : values()){
            // An id of -1 marks a constant that still needs a number, and it takes the counter
            // value; an explicit id instead moves the counter to itself so numbering continues
            // after it.
            if (e.getIntegerValue() == -1){
                e.recordId = nextVal;
            } else {
                nextVal = e.getIntegerValue();
            }
            // Advances for every constant, explicit or not: after VALUE_01 the counter is 2, and
            // after MORE_IN_NEXT_TELEGRAM it is 0x10000.
            nextVal++;
            // Reads the id after assignment, so each constant is keyed by its final number; a
            // repeated id would leave only the later constant in the map.
            valueMap.put(e.getIntegerValue(), e);
        }
    }

    /**
     * Not final because the static block writes it after construction; it holds -1 until then for
     * constants built without an id.
     */
    private int recordId;
    private int recordLen;
    /**
     * Every constant here is built through a form without flags, so both encryption flags are
     * false for each.
     */
    private boolean encryptionStart;
    private boolean encryptionEnd;


    /**
     * Passes -1 so the id comes from the static block's numbering.
     */
    SupercomPSlaveMbusRecordId(int len){
        this(-1, len);
    }

    SupercomPSlaveMbusRecordId(int val, int len){
        this(val, len, false, false);
    }

    /**
     * Passes -1 like the length-only form, so the id is still assigned by the static block.
     */
    SupercomPSlaveMbusRecordId(final int len, final boolean start, final boolean end){
        this(-1, len, start, end);
    }

    SupercomPSlaveMbusRecordId(final int val, final int len, final boolean start, final boolean end){
        this.recordId = val;
        this.recordLen = len;
        this.encryptionStart = start;
        this.encryptionEnd = end;
    }




    /**
     * Rejects ids below 0 or above 0xFFFF before the lookup and returns null for in-range ids with
     * no constant, such as 0 or 81; the argument is unboxed for the range check, so it must not be
     * null.
     */
    public static SupercomPSlaveMbusRecordId fromIntegerValue(Integer val) {

        if (val < 0 || val > RECORD_LIST_TERMINATOR.getIntegerValue()){
            return null;
        }

        return valueMap.get(val);
    }

    /**
     * Only the terminator counts as special; the 0xFFFE marker does not.
     */
    public boolean isSpecialValue(){
        return equals(RECORD_LIST_TERMINATOR);
    }

    @Override
    public boolean isHidden() {
        // Both special ids are hidden, while the eighty value records are not.
        return equals(RECORD_LIST_TERMINATOR) ||
               equals(MORE_IN_NEXT_TELEGRAM);
    }

    @Override
    public Integer getIntegerValue() {
        return recordId;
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

    @Override
    public MbusRecordId<SupercomPSlaveMbusRecordId> fromInt(int value) {
        return fromIntegerValue(value);
    }

    /**
     * Returns null rather than a list, so callers must handle null.
     */
    @Override
    public List<MbusRecordId<SupercomPSlaveMbusRecordId>> getConnectedIds() {
        return null;
    }
}
