/*
 * Read580Task is a read task for the 580 water meter with a fixed configuration: one reset byte,
 * 0x00, and one frame. Unlike Read566Task it has no data-to-read choice. getDataToRead always
 * returns 0 and setDataToRead discards its argument. Manual entry takes a volume in cubic metres
 * with three decimals.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.tasks.api.ParametrizedReadTask;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.annotations.manualentry.ManualEntry;
import com.prividex.tasks.api.annotations.manualentry.ManualEntryUnit;
import com.prividex.tasks.api.annotations.manualentry.MbusRecordDesc;
import com.prividex.tasks.api.annotations.manualentry.UiControl;
import com.prividex.tasks.api.annotations.manualentry.UiType;

import java.util.Date;

@ManualEntry(
    deviceTypes = { EN13757_DeviceType.WATER }, 
    deviceTypeKey = MetadataRecord.HEADER_DEVICE_TYPE, 
    radioAddressKey = MetadataRecord.IDENTIFICATION_58x, 
    records = { 
        @MbusRecordDesc(
            accessKey = MetadataRecord.TOTALIZER_58x, 
            uiKey = "key.volume",
            unit = ManualEntryUnit.M3,
            control = @UiControl(type = UiType.DOUBLE, stepValue = "0.001", maxValue = "999999.999")),
        @MbusRecordDesc(
            accessKey = MetadataRecord.HEADER_ACCESS_NUMBER, 
            uiKey = "",
            unit = ManualEntryUnit.EMPTY,
            control = @UiControl(type = UiType.AUTO, initialValue = "-1"))
    }
)
public class Read580Task extends Supercom580Task implements ParametrizedReadTask {
    
    // Sets the inherited status and the date of last update.
    public Read580Task(Date date, TaskStatus status) {
        this.status = status;
        this.setDateOfLastUpdate(date);
    }
    
    @Override
    public String getAgent() {
        return Read580TaskFactory.AGENT;
    }

    
    // These static arrays are returned directly by getApplicationReset and getFrames, so every
    // instance hands out the same array objects.
    static final byte[] appReset = new byte[]{0x00};
    static final int[] frames = new int[]{ 1 };
    
    /* Methods that extend the Supercom580Task */
    
    @Override
    public byte[] getApplicationReset() {
        return Read580Task.appReset;
    }

    @Override
    public int[] getFrames() {
        return Read580Task.frames;
    }

    // Always returns 0, to match setDataToRead, which ignores its input.
    public int getDataToRead() {
        return 0;
        
    }

    public void setDataToRead(int dataToRead) {
        // do nothing
    }

    
}
