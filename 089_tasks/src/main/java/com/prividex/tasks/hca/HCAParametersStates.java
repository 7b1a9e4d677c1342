/*
 * Decodes one packed parameter state value into five fields, each held in its own bits by a mask
 * and shift pair: bit 0 remote sensor, bit 1 product scale, bits 2-3 operating mode, bits 4-5
 * measurement principle and bits 6-7 communication type. Each nested enum's fromIntegerValue takes
 * the whole value, masks and shifts out its field, and looks the result up in its id2type map,
 * which is filled from values() at class load. For example, 0xD6 (214) decodes to
 * REMOTE_SENSOR_NO, ENABLED, STORAGE_NOT_MOUNTED, ONE_SENSOR and LORA.
 */
package com.prividex.tasks.hca;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * The five masks are disjoint and together cover bits 0 to 7; a changed mask must stay disjoint
 * from the others, or two fields would decode the same bits.
 */
public class HCAParametersStates {

    public static final short OPERATING_MODE_SHIFT = 2;
    /**
     * 12 is binary 1100, so the mode sits in bits 2 and 3 and reads 0 to 3 after the shift.
     */
    public static final short OPERATING_MODE_MASK = 12;

    public static final short COMMUNICATION_TYPE_SHIFT = 6;
    /**
     * 192 is binary 1100 0000, the top two bits of the byte, giving 0 to 3 after the shift.
     */
    public static final short COMMUNICATION_TYPE_MASK = 192;

    public static final short REMOTE_SENSOR_STATE_MASK = 1;
    public static final short REMOTE_SENSOR_STATE_SHIFT = 0;

    public static final short PRODUCT_SCALE_MASK = 2;
    public static final short PRODUCT_SCALE_SHIFT = 1;

    /**
     * Equals 48, binary 0011 0000, so bits 4 and 5.
     */
    public static final short MEASUREMENT_PRINCIPLE_MASK = (1 << 5) + (1 << 4);
    public static final short MEASUREMENT_PRINCIPLE_SHIFT = 4;


    public enum HCARemoteSensor implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
        @TranslationKey("Yes")
        REMOTE_SENSOR_YES(1),
        @TranslationKey("No")
        REMOTE_SENSOR_NO(0)
        ;

        private int typeId;

        /**
         * Only the two-argument constructor sets this; every constant here uses the one-argument
         * form, so getCapacity returns 0.
         */
        private int capacity;

        private static Map<Integer, HCAParametersStates.HCARemoteSensor> id2type = new HashMap<Integer, HCAParametersStates.HCARemoteSensor>();

        static {
            for(HCAParametersStates.HCARemoteSensor model : values()) {
                id2type.put(model.getIntegerValue(), model);
            }
        }

        HCARemoteSensor(int val, int cap) {
            typeId = val;
            this.capacity = cap;
        }

        HCARemoteSensor(int val) {
            typeId = val;

        }


        @Override
        public Integer getIntegerValue() {
            return typeId;
        }


        public Integer getCapacity() {
            return capacity;
        }


        public static HCAParametersStates.HCARemoteSensor fromIntegerValue(Integer i) {

            // Keeps only bit 0, so any input maps to 1 (YES) or 0 (NO) and never gives null; for
            // 214, 214 & 1 = 0 gives REMOTE_SENSOR_NO. A null argument throws on unboxing.
            return id2type.get((i & HCAParametersStates.REMOTE_SENSOR_STATE_MASK) >> HCAParametersStates.REMOTE_SENSOR_STATE_SHIFT);
        }

        public String getId() {
            return name();
        }

        @Override
        public long getValue() {
            return getIntegerValue();
        }


    }

    public enum HCAOperatingMode implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
        @TranslationKey("Normal")
        NORMAL(0),
        @TranslationKey("Storage not mounted")
        STORAGE_NOT_MOUNTED(1),
        @TranslationKey("Storage mounted")
        STORAGE_MOUNTED(2),
        @TranslationKey("Installation")
        INSTALLATION(3)
        ;

        private int typeId;

        private int capacity;

        private static Map<Integer, HCAParametersStates.HCAOperatingMode> id2type = new HashMap<Integer, HCAParametersStates.HCAOperatingMode>();

        static {
            for(HCAParametersStates.HCAOperatingMode model : values()) {
                id2type.put(model.getIntegerValue(), model);
            }
        }

        HCAOperatingMode(int val, int cap) {
            typeId = val;
            this.capacity = cap;
        }

        HCAOperatingMode(int val) {
            typeId = val;

        }


        @Override
        public Integer getIntegerValue() {
            return typeId;
        }


        public Integer getCapacity() {
            return capacity;
        }


        public static HCAParametersStates.HCAOperatingMode fromIntegerValue(Integer i) {

            // Takes the whole state value, not a bare mode: for 214, (214 & 12) >> 2 = 1 gives
            // STORAGE_NOT_MOUNTED, while STORAGE_MOUNTED's own 2 gives (2 & 12) >> 2 = 0, which is
            // NORMAL. All four results from 0 to 3 are mapped.
            return id2type.get((i & HCAParametersStates.OPERATING_MODE_MASK) >> HCAParametersStates.OPERATING_MODE_SHIFT);
        }

        public String getId() {
            return name();
        }

        @Override
        public long getValue() {
            return getIntegerValue();
        }


    }

    public enum HCACommunicationType implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
        @TranslationKey("None")
        NONE(0),
        @TranslationKey("Radio prividex")
        RADIO_PRIVIDEX(1),
        @TranslationKey("wM-Bus")
        WMBUS(2),
        @TranslationKey("LoRa")
        LORA(3)
        ;

        private int typeId;

        private int capacity;

        private static Map<Integer, HCAParametersStates.HCACommunicationType> id2type = new HashMap<Integer, HCAParametersStates.HCACommunicationType>();

        static {
            for(HCAParametersStates.HCACommunicationType model : values()) {
                id2type.put(model.getIntegerValue(), model);
            }
        }

        HCACommunicationType(int val, int cap) {
            typeId = val;
            this.capacity = cap;
        }

        HCACommunicationType(int val) {
            typeId = val;

        }


        @Override
        public Integer getIntegerValue() {
            return typeId;
        }


        public Integer getCapacity() {
            return capacity;
        }


        public static HCAParametersStates.HCACommunicationType fromIntegerValue(Integer i) {

            // For 214, (214 & 192) >> 6 = 3 gives LORA; bits below 6 are ignored, and every result
            // from 0 to 3 has a constant.
            return id2type.get((i & HCAParametersStates.COMMUNICATION_TYPE_MASK) >> HCAParametersStates.COMMUNICATION_TYPE_SHIFT);
        }

        public String getId() {
            return name();
        }

        @Override
        public long getValue() {
            return getIntegerValue();
        }


    }

    public enum HCAProductScale implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
        @TranslationKey("Disabled")
        DISABLED(0),
        @TranslationKey("Enabled")
        ENABLED(1)
        ;

        private int typeId;

        private int capacity;

        private static Map<Integer, HCAParametersStates.HCAProductScale> id2type = new HashMap<Integer, HCAParametersStates.HCAProductScale>();

        static {
            for(HCAParametersStates.HCAProductScale model : values()) {
                id2type.put(model.getIntegerValue(), model);
            }
        }

        HCAProductScale(int val, int cap) {
            typeId = val;
            this.capacity = cap;
        }

        HCAProductScale(int val) {
            typeId = val;

        }


        @Override
        public Integer getIntegerValue() {
            return typeId;
        }


        public Integer getCapacity() {
            return capacity;
        }


        public static HCAParametersStates.HCAProductScale fromIntegerValue(Integer i) {

            // Reads bit 1 only: for 214, (214 & 2) >> 1 = 1 gives ENABLED.
            return id2type.get((i & HCAParametersStates.PRODUCT_SCALE_MASK) >> HCAParametersStates.PRODUCT_SCALE_SHIFT);
        }

        public String getId() {
            return name();
        }

        @Override
        public long getValue() {
            return getIntegerValue();
        }


    }

    public enum HCAMeasurementPrinciple implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
        @TranslationKey("Reserved for future use")
        RESERVED(0),
        @TranslationKey("One sensor with start sensor")
        ONE_SENSOR(1),
        @TranslationKey("Two sensor")
        TWO_SENSORS(2)
        ;

        private int typeId;

        private int capacity;

        private static Map<Integer, HCAParametersStates.HCAMeasurementPrinciple> id2type = new HashMap<Integer, HCAParametersStates.HCAMeasurementPrinciple>();

        static {
            for(HCAParametersStates.HCAMeasurementPrinciple model : values()) {
                id2type.put(model.getIntegerValue(), model);
            }
        }

        HCAMeasurementPrinciple(int val, int cap) {
            typeId = val;
            this.capacity = cap;
        }

        HCAMeasurementPrinciple(int val) {
            typeId = val;

        }


        @Override
        public Integer getIntegerValue() {
            return typeId;
        }


        public Integer getCapacity() {
            return capacity;
        }


        public static HCAParametersStates.HCAMeasurementPrinciple fromIntegerValue(Integer i) {

            // For 214, (214 & 48) >> 4 = 1 gives ONE_SENSOR; a value with both bits 4 and 5 set
            // shifts to 3, which has no constant, so null is returned.
            return id2type.get((i & HCAParametersStates.MEASUREMENT_PRINCIPLE_MASK) >> HCAParametersStates.MEASUREMENT_PRINCIPLE_SHIFT);
        }

        public String getId() {
            return name();
        }

        @Override
        public long getValue() {
            return getIntegerValue();
        }


    }


}
