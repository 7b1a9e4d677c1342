/*
 * Read566Task is a read task for the 566 heat cost allocator that lets the user choose how much
 * data to read. The chosen Prividex566DataToRead constant supplies the parent task with its
 * application reset bytes through getApplicationReset and its frame counts through getFrames.
 * Callers can store and restore that choice as an integer through getDataToRead and setDataToRead.
 * An unknown integer falls back to CURRENT_VALUES.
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
 * Manual entry for a heat cost allocator takes an integer units count from 0 to 999999 in steps of
 * 1. The access number is filled automatically, starting at -1.
 */
@ManualEntry(
    deviceTypes = { EN13757_DeviceType.HCA },
    deviceTypeKey = MetadataRecord.HEADER_DEVICE_TYPE,
    radioAddressKey = MetadataRecord.IDENTIFICATION_HCA,
    records = {
        @MbusRecordDesc(
            accessKey = MetadataRecord.TOTALIZER_K2,
            uiKey = "key.units",
            unit = ManualEntryUnit.EMPTY,
            control = @UiControl(type = UiType.INTEGER, stepValue = "1", maxValue = "999999")
        ),
        @MbusRecordDesc(
            accessKey = MetadataRecord.HEADER_ACCESS_NUMBER,
            uiKey = "",
            unit = ManualEntryUnit.EMPTY,
            control = @UiControl(type = UiType.AUTO, initialValue = "-1"))
        }
)
public class Read566Task extends Prividex566Task implements ParametrizedReadTask {

    // Each constant holds its integer code, the application reset bytes and the frame counts.
    // CURRENT_VALUES and AND_SETDAY_VALUES both send 0x21 but ask for 1 and 2 frames.
    // AND_IN_VALUES sends 0x22 with 2 frames.
    public static enum Prividex566DataToRead implements IntegerValueEnum {
        @TranslationKey("Current values")
        CURRENT_VALUES(1, new byte[]{ 0x21 }, new int[]{ 1 } ),
        @TranslationKey(" + half monthly totalizer")
        AND_SETDAY_VALUES(2, new byte[]{ 0x21 }, new int[]{ 2 } ),
        @TranslationKey(" + average ambient temperatures")
        AND_IN_VALUES(3, new byte[]{ 0x22 }, new int[]{ 2 } );

        /**
         * The static block fills this map once, keyed by the codes 1, 2 and 3. The codes are
         * distinct, so no constant overwrites another.
         */
        private static Map<Integer,Prividex566DataToRead> map = new HashMap<>();
        static {
            for (Prividex566DataToRead e:Prividex566DataToRead.values()) {
                map.put(e.getIntegerValue(), e);
            }
        }

        private int value;
        private byte[] applicationReset;
        private int[] maximumFrames;
        
        private Prividex566DataToRead(int value, byte[] appReset, int[] maxFrames) {
            this.value = value;
            this.applicationReset = appReset;
            this.maximumFrames = maxFrames;
        }

        /**
         * This returns the constant's own array, not a copy, so a caller that changes it changes
         * it for every task using that constant.
         */
        public int[] getMaximumFrames() {
            return maximumFrames;
        }
        
        public byte[] getApplicationReset() {
            return applicationReset;
        }

        @Override
        public Integer getIntegerValue() {
            return this.value;
        }
        
        /**
         * Any code other than 1, 2 or 3 gives null. For example, 0 returns null.
         */
        public static Prividex566DataToRead fromIntValue(int dataToRead) {
            return map.get(dataToRead);
        }
        
    }

    // The field starts at CURRENT_VALUES so that getDataToRead has a value before any setter runs.
    private Prividex566DataToRead dataToRead = Prividex566DataToRead.CURRENT_VALUES;
    
    /**
     * Constructor with date and status
     * 
     * @param date
     * @param status
     */
    public Read566Task(Date date, TaskStatus status) {
        this.status = status;
        this.setDateOfLastUpdate(date);
    }
    
    @Override
    public String getAgent() {
        return Read566TaskFactory.AGENT;
    }

    @TaskParam(value = "dataToRead", section = 180, template = false, optional = true ) //$NON-NLS-1$
    public void setDataToReadParam(
            @UiControl(type= UiType.ENUM_RB) Prividex566DataToRead dataToRead) {
        // A null argument resets the field to CURRENT_VALUES, so this setter never leaves the
        // field null.
        if (dataToRead == null)
            this.dataToRead = Prividex566DataToRead.CURRENT_VALUES;
        else
            this.dataToRead = dataToRead;
    }
    
    public Prividex566DataToRead getDataToReadParam() { 
        return this.dataToRead;
    }
    
    /* Methods that extend the Prividex566Task */
    
    @Override
    public byte[] getApplicationReset() {
        // If the field is null this returns a single 0x00 byte; otherwise it returns the chosen
        // constant's reset bytes.
        return dataToRead == null? new byte[]{0x00}:dataToRead.getApplicationReset();
    }

    @Override
    public int[] getFrames() {
        return dataToRead == null? new int[]{0x00}:dataToRead.getMaximumFrames();
    }

    /* Methods needed for ParametrizedTask */
    
    public int getDataToRead() {
        // This needs a non-null field, which the initializer and setDataToReadParam keep in place.
        return dataToRead.getIntegerValue();
    }
    
    public void setDataToRead(int dataToRead) {
        // An unknown code maps to null and therefore to CURRENT_VALUES. For example,
        // setDataToRead(7) stores CURRENT_VALUES, and getDataToRead then returns 1.
        setDataToReadParam(Prividex566DataToRead.fromIntValue(dataToRead));
    }

}
