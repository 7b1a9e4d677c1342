/*
 * Defines the SUPERCOM_583 read task. Its manual-entry annotation describes a water meter whose
 * values can be typed in. For a radio read, it asks for a fixed application reset of {0} and one
 * frame.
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

/**
 * Manual entry takes the radio address from IDENTIFICATION_58x and a volume in m3 with three
 * decimals, from 0.001 steps up to 999999.999. It also carries a hidden access number that starts
 * at -1.
 */
@ManualEntry(deviceTypeKey = MetadataRecord.HEADER_DEVICE_TYPE, deviceTypes = EN13757_DeviceType.WATER, radioAddressKey = MetadataRecord.IDENTIFICATION_58x, records = {
    @MbusRecordDesc(unit = ManualEntryUnit.M3, uiKey = "key.volume", accessKey = MetadataRecord.TOTALIZER_58x,
            control = @UiControl(type = UiType.DOUBLE, maxValue = "999999.999", stepValue = "0.001")),
    @MbusRecordDesc(unit = ManualEntryUnit.EMPTY, uiKey = "", accessKey = MetadataRecord.HEADER_ACCESS_NUMBER,
            control = @UiControl(type = UiType.AUTO, initialValue = "-1"))
})
public class Read583Task extends Supercom583Task implements ParametrizedReadTask {

    public Read583Task(Date date, TaskStatus status) {
        this.status = status;
        setDateOfLastUpdate(date);
    }

    @Override
    public String getAgent() {
        return Read583TaskFactory.AGENT;
    }

    // These static arrays are returned as they are, not copied, so every Read583Task hands out the
    // same two objects.
    static final byte[] appReset = new byte[]{0};
    static final int[] frames = new int[]{1};

    @Override
    public byte[] getApplicationReset() {
        return appReset;
    }

    @Override
    public int[] getFrames() {
        return frames;
    }

    //Is not used in this implementation.
    public int getDataToRead() {
        return 0;
    }

    // Discards the value, so getDataToRead stays 0.
    public void setDataToRead(int dataToRead) {
    }

}
