/*
 * Describes a read job for a heat meter whose one optional parameter picks among four read modes,
 * each carrying an application-reset byte array and a frames array. The overridden
 * getApplicationReset and getFrames hand the selected mode's arrays to Supercom539Task, so what
 * the parent receives depends on the chosen mode. Integer codes reach a mode through a static
 * lookup map, and a null or unknown code falls back to CURRENT_VALUES. The class annotation
 * declares the manual-entry form: heat and cooling energy in four units, volume, two counters, and
 * an automatic access-number field starting at -1.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.api.ParametrizedReadTask;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.annotations.TaskParam;
import com.prividex.tasks.api.annotations.manualentry.ManualEntry;
import com.prividex.tasks.api.annotations.manualentry.ManualEntryUnit;
import com.prividex.tasks.api.annotations.manualentry.MbusRecordDesc;
import com.prividex.tasks.api.annotations.manualentry.UiControl;
import com.prividex.tasks.api.annotations.manualentry.UiType;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A read task for SuperCal 539 heat meters.
 *
 * This task has one parameter <code>dataToRead</code> that offers four kinds of
 * data that can be read out.
 */
@ManualEntry(
        deviceTypes = {EN13757_DeviceType.HEAT},
        deviceTypeKey = MetadataRecord.HEADER_DEVICE_TYPE,
        radioAddressKey = MetadataRecord.HEADER_IDENTIFICATION_NUMBER,
        records = {
            @MbusRecordDesc(
                    accessKey = MetadataRecord.ENERGY_CURRENT_539,
                    uiKey = "heat",
                    unit = {ManualEntryUnit.KWH, ManualEntryUnit.MWH, ManualEntryUnit.MJ, ManualEntryUnit.GJ},
                    control = @UiControl(type = UiType.DOUBLE, stepValue = "0.001", maxValue = "999999999")
            ),
            @MbusRecordDesc(
                    accessKey = MetadataRecord.VOLUME_CURRENT_539,
                    uiKey = "key.volume",
                    unit = {ManualEntryUnit.M3},
                    control = @UiControl(type = UiType.DOUBLE, stepValue = "0.001", maxValue = "999999999")
            ),
            @MbusRecordDesc(
                    accessKey = MetadataRecord.ENERGY_COOLING_539,
                    uiKey = "cooling",
                    unit = {ManualEntryUnit.KWH, ManualEntryUnit.MWH, ManualEntryUnit.MJ, ManualEntryUnit.GJ},
                    control = @UiControl(type = UiType.DOUBLE, stepValue = "0.001", maxValue = "999999.999")
            ),
            @MbusRecordDesc(
                    accessKey = MetadataRecord.VOLUME_COUNTER1_539,
                    uiKey = "key.counter1",
                    unit = {ManualEntryUnit.M3, ManualEntryUnit.EMPTY},
                    control = @UiControl(type = UiType.DOUBLE, stepValue = "0.001", maxValue = "999999999")
            ),
            @MbusRecordDesc(
                    accessKey = MetadataRecord.VOLUME_COUNTER2_539,
                    uiKey = "key.counter2",
                    unit = {ManualEntryUnit.M3, ManualEntryUnit.EMPTY},
                    control = @UiControl(type = UiType.DOUBLE, stepValue = "0.001", maxValue = "999999999")
            ),
            @MbusRecordDesc(
                    accessKey = MetadataRecord.HEADER_ACCESS_NUMBER,
                    uiKey = "",
                    unit = {ManualEntryUnit.EMPTY},
                    control = @UiControl(type = UiType.AUTO, initialValue = "-1")
            )
        }
)
public class Read539Task extends Supercom539Task implements ParametrizedReadTask {

    /**
     * dataToRead parameter enum.
     */
    public static enum Supercal539DataToRead implements IntegerValueEnum {

        /**
         * Current values.
         */
        @TranslationKey("Current values")
        CURRENT_VALUES(1, new byte[]{0x00}, new int[]{0x01}),
        /**
         * Current values + monthly energy values.
         */
        @TranslationKey("+ monthly energy")
        AND_MONTHLY_ENERGY(2, new byte[]{0x00}, new int[]{0x02}),
        /**
         * Current values + monthly volume values.
         */
        @TranslationKey("+ monthly volume")
        AND_MONTHLY_VOLUME(3, new byte[]{0x00}, new int[]{0x03}),
        /**
         * All values.
         */
        @TranslationKey("All values")
        ALL_VALUES(0, new byte[]{0x00}, new int[]{0x05});

        /**
         * Maps each integer code to its constant and is filled once by the static block below; the
         * codes are 1, 2, 3 and 0, so no entry overwrites another.
         */
        private static Map<Integer, Supercal539DataToRead> map = new HashMap<Integer, Supercal539DataToRead>();

        static {
            // The enum constants exist before this static block runs, so values() already returns
            // all four here.
            for (Supercal539DataToRead e : Supercal539DataToRead.values()) {
                map.put(e.getIntegerValue(), e);
            }
        }

        /**
         * This is the code exposed through getIntegerValue, not the ordinal: ALL_VALUES is
         * declared last but has code 0.
         */
        private int value;
        /**
         * All four modes hold {0x00} here and differ only in maximumFrames.
         */
        private byte[] applicationReset;
        private int[] maximumFrames;

        private Supercal539DataToRead(final int value, byte[] appReset,
                int[] maxFrames) {
            this.value = value;
            this.applicationReset = appReset;
            this.maximumFrames = maxFrames;
        }

        /**
         * Returns the stored array itself, which is {0x01}, {0x02}, {0x03} or {0x05} for the four
         * constants in declaration order.
         */
        public int[] getMaximumFrames() {
            return maximumFrames;
        }

        public byte[] getApplicationReset() {
            return applicationReset;
        }

        @Override
        public Integer getIntegerValue() {
            return value;
        }

        /**
         * Finds the enum value corresponding to an integer.
         *
         * @param dataToRead An integer value.
         * @return The enum item corresponding to <code>dataToRead</code> or
         * <code>null</code> if no corresponding enum item was found.
         */
        public static Supercal539DataToRead fromIntValue(int dataToRead) {
            // map.get autoboxes the int, so any code outside 0 to 3, such as 4 or -1, yields null,
            // which setDataToReadParam turns into CURRENT_VALUES.
            return map.get(dataToRead);
        }
    }

    // Starts at CURRENT_VALUES, so a task whose parameter is never set reads in mode 1, and the
    // setter never stores null.
    private Supercal539DataToRead dataToRead = Supercal539DataToRead.CURRENT_VALUES;

    /**
     * Creates a task.
     *
     * @param date See {@link ParametrizedReadTask}.
     * @param status See {@link ParametrizedReadTask}.
     */
    public Read539Task(Date date, TaskStatus status) {
        // status is set directly on the inherited field, while the date goes through the inherited
        // setter.
        this.status = status;
        this.setDateOfLastUpdate(date);
    }

    /**
     * See {@link com.prividex.tasks.api.DeviceTask#getAgent}.
     */
    @Override
    public String getAgent() {
        // Must stay equal to Read539TaskFactory.AGENT, because the factory's agent-based create
        // only accepts that exact string.
        return "http://www.prividex.com/Son539-read";
    }

    /**
     * Sets which data to read; <code>null</code> selects CURRENT_VALUES.
     */
    @TaskParam(value = "dataToRead", section = 180, template = false, optional = true)
    public void setDataToReadParam(@UiControl(type = UiType.ENUM_RB) Supercal539DataToRead dataToRead) {
        // Null, which fromIntValue returns for unknown codes, resets the field to the default
        // instead of being stored.
        if (dataToRead == null) {
            this.dataToRead = Supercal539DataToRead.CURRENT_VALUES;
        } else {
            this.dataToRead = dataToRead;
        }
    }

    /**
     * See {@link Supercom539Task}.
     */
    @Override
    public byte[] getApplicationReset() {
        // The {0x00} fallback applies only to a null field, which the shown setter never produces,
        // so the selected mode's array is what normally comes back.
        return (dataToRead == null) ? new byte[]{0x00} : dataToRead.getApplicationReset();
    }

    /**
     * See {@link Supercom539Task}.
     */
    @Override
    public int[] getFrames() {
        // With AND_MONTHLY_VOLUME selected this returns {0x03}, and with ALL_VALUES it returns
        // {0x05}.
        return (dataToRead == null) ? new int[]{0x00} : dataToRead.getMaximumFrames();
    }

    /**
     * Gives which data to read.
     */
    public Supercal539DataToRead getDataToReadParam() {
        return dataToRead;
    }

    /**
     * Gives the integer code indicating which data to read.
     *
     * @return An integer.
     */
    public int getDataToRead() {
        // Unboxes the mode's Integer code, so ALL_VALUES gives 0.
        return dataToRead.getIntegerValue();
    }

    /**
     * Sets the integer code indicating which data to read.
     *
     * @param dataToRead An integer.
     */
    public void setDataToRead(int dataToRead) {
        // Goes through the enum-typed setter so unknown codes get the same fallback:
        // setDataToRead(2) selects AND_MONTHLY_ENERGY, and setDataToRead(7) selects
        // CURRENT_VALUES.
        this.setDataToReadParam(Supercal539DataToRead.fromIntValue(dataToRead));
    }
}
