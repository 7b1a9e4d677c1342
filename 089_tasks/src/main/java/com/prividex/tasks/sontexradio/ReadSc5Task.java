/*
 * Defines a read task for heat meters that lets the caller pick how much data a read covers. The
 * nested enum ties each choice to the application-reset byte and maximum frame count that the task
 * reports through getApplicationReset and getFrames. The selection lives in one field that
 * defaults to current values. Both setters route through setDataToReadParam, which maps a null or
 * unknown choice back to that default. The class annotation describes the records offered for
 * manual entry and their units and input limits.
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
 * Manual entry is limited to the HEAT device type. Each energy or volume record accepts a decimal
 * in steps of 0.001 up to 99999999, in one of the listed units. The access number is filled
 * automatically, starting from -1.
 */
@ManualEntry(
        deviceTypes = EN13757_DeviceType.HEAT, deviceTypeKey = MetadataRecord.HEADER_DEVICE_TYPE,
        radioAddressKey = MetadataRecord.HEADER_IDENTIFICATION_NUMBER,
        records = {
        @MbusRecordDesc(accessKey = MetadataRecord.ENERGY_CURRENT_531, uiKey = "heat", unit = {ManualEntryUnit.KWH, ManualEntryUnit.MWH, ManualEntryUnit.MJ, ManualEntryUnit.GJ, ManualEntryUnit.BTU}, control = @UiControl(type = UiType.DOUBLE, stepValue = "0.001", maxValue = "99999999")),
        @MbusRecordDesc(accessKey = MetadataRecord.VOLUME_CURRENT_531, uiKey = "key.volume", unit = {ManualEntryUnit.M3, ManualEntryUnit.USGALLON}, control = @UiControl(type = UiType.DOUBLE, stepValue = "0.001", maxValue = "99999999")),
        @MbusRecordDesc(accessKey = MetadataRecord.ENERGY_TARIFF1_531, uiKey = "energytariff1", unit = {ManualEntryUnit.KWH, ManualEntryUnit.MWH, ManualEntryUnit.MJ, ManualEntryUnit.GJ, ManualEntryUnit.BTU}, control = @UiControl(type = UiType.DOUBLE, stepValue = "0.001", maxValue = "99999999")),
        @MbusRecordDesc(accessKey = MetadataRecord.VOLUME_TARIFF1_531, uiKey = "volumetariff1", unit = {ManualEntryUnit.M3, ManualEntryUnit.USGALLON}, control = @UiControl(type = UiType.DOUBLE, stepValue = "0.001", maxValue = "99999999")),
        @MbusRecordDesc(accessKey = MetadataRecord.ENERGY_TARIFF2_531, uiKey = "energytariff2", unit = {ManualEntryUnit.KWH, ManualEntryUnit.MWH, ManualEntryUnit.MJ, ManualEntryUnit.GJ, ManualEntryUnit.BTU}, control = @UiControl(type = UiType.DOUBLE, stepValue = "0.001", maxValue = "99999999")),
        @MbusRecordDesc(accessKey = MetadataRecord.VOLUME_TARIFF2_531, uiKey = "volumetariff2", unit = {ManualEntryUnit.M3, ManualEntryUnit.USGALLON}, control = @UiControl(type = UiType.DOUBLE, stepValue = "0.001", maxValue = "99999999")),
        @MbusRecordDesc(accessKey = MetadataRecord.VOLUME_COUNTER1_531, uiKey = "key.counter1", unit = {ManualEntryUnit.M3, ManualEntryUnit.EMPTY}, control = @UiControl(type = UiType.DOUBLE, stepValue = "0.001", maxValue = "99999999")),
        @MbusRecordDesc(accessKey = MetadataRecord.VOLUME_COUNTER2_531, uiKey = "key.counter2", unit = {ManualEntryUnit.M3, ManualEntryUnit.EMPTY}, control = @UiControl(type = UiType.DOUBLE, stepValue = "0.001", maxValue = "99999999")),
    @MbusRecordDesc(accessKey = MetadataRecord.HEADER_ACCESS_NUMBER, uiKey = "", unit = ManualEntryUnit.EMPTY, control = @UiControl(type = UiType.AUTO, initialValue = "-1"))

    }
)
public class ReadSc5Task extends Supercal5Task implements ParametrizedReadTask {

    // Each constant carries its integer code, a one-byte application reset and a one-element frame
    // limit: codes 0, 1 and 2 all reset with 0x20 but allow 1, 2 and 4 frames, while code 3
    // (USER_DATA) resets with 0x10 and allows 6.
    public static enum Supercal5DataToRead implements IntegerValueEnum {
        @TranslationKey("Current values")
        CURRENT_VALUES(0x0000, new byte[]{0x20}, new int[]{1}),
        @TranslationKey("Current + set day values")
        AND_SETDAY_VALUES(0x0001, new byte[]{0x20}, new int[]{2}),
        @TranslationKey("Current + set day + IN3-IN6 values")
        AND_IN_VALUES(0x0002, new byte[]{0x20}, new int[]{4}),
        @TranslationKey("User data")
        USER_DATA(0x0003, new byte[]{0x10}, new int[]{6});
        private int value;
        private byte[] applicationReset;
        private int[] maximumFrames;
        /**
         * Reverse lookup from integer code to constant. It is filled in the static block, which
         * Java runs after all enum constants exist, so values() is complete there.
         */
        private static Map<Integer, Supercal5DataToRead> map = new HashMap<>();

        static {
            for (Supercal5DataToRead e : Supercal5DataToRead.values()) {
				map.put(e.getIntegerValue(), e);
            }
        }

        private Supercal5DataToRead(int value, byte[] appReset, int[] maxFrames) {
            this.value = value;
            this.applicationReset = appReset;
            this.maximumFrames = maxFrames;
        }
        
        /**
         * Hands out the array held by the constant itself, so every task with the same selection
         * shares it.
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
         * Returns null for codes with no constant, e.g. 7; setDataToRead relies on the setter to
         * turn that null into the default.
         */
        public static Supercal5DataToRead fromIntValue(int dataToRead) {
			return map.get(dataToRead);
        }
    }

    
    // Sets only the last-update date; status is left as whatever the superclass holds.
    public ReadSc5Task(Date lastAction) {
        setDateOfLastUpdate(lastAction);
    }

    public ReadSc5Task(Date lastAction, TaskStatus status) {
        this.status = status;
        setDateOfLastUpdate(lastAction);
    }
    
    // A single zero byte is returned when no selection is held; otherwise the selection's byte is
    // returned, e.g. USER_DATA gives 0x10.
    @Override
    public byte[] getApplicationReset() {
        if (dataToRead==null) {
            return new byte[]{0x00};
        }
        return dataToRead.getApplicationReset();
    }

    // A single zero entry is returned when no selection is held; otherwise the selection's limit
    // is returned, e.g. AND_IN_VALUES gives {4}.
    @Override
    public int[] getFrames() {
        if (dataToRead==null) {
            return new int[]{0};
        }
        return dataToRead.getMaximumFrames();
    }
    
    // The field starts at CURRENT_VALUES, which makes code 0, reset 0x20 and 1 frame the behaviour
    // of an unconfigured task.
    private Supercal5DataToRead dataToRead = Supercal5DataToRead.CURRENT_VALUES;


    @Override
    public String getAgent() {
        return "http://www.prividex.com/SonSupercal5-read";
    }

    // This is an optional, non-template task parameter in section 180, shown as radio buttons. A
    // null argument is replaced by CURRENT_VALUES, which keeps the field non-null for
    // getDataToRead.
    @TaskParam(value = "dataToRead", section = 180, template = false, optional = true)
    public void setDataToReadParam(@UiControl(type = UiType.ENUM_RB) Supercal5DataToRead dataToRead) {
        if (dataToRead == null) {
            this.dataToRead = Supercal5DataToRead.CURRENT_VALUES;
        } else {
            this.dataToRead = dataToRead;
        }
    }

    public Supercal5DataToRead getDataToReadParam() {
        return dataToRead;
    }

    // Unboxes the selection's code, e.g. AND_SETDAY_VALUES gives 1; it depends on the field never
    // being null.
    public int getDataToRead() {
        return dataToRead.getIntegerValue();
    }

   
    
    // Unknown codes fall back to the default through fromIntValue and the null check: 9 maps to
    // null, which is then stored as CURRENT_VALUES.
    public void setDataToRead(int dataToRead) {
        setDataToReadParam(Supercal5DataToRead.fromIntValue(dataToRead));
    }
    
}
