/*
 * Manual-entry read task for water devices, built on Supercom281Task. The ManualEntry annotation
 * declares the values to collect, and the class supplies fixed reset bytes, a frame list and an
 * agent string. The data-to-read accessor pair holds no state: the getter always returns 0 and the
 * setter discards its argument.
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
 * Volume is entered in cubic metres as a double in steps of 0.001, up to 999999.999. The
 * access-number record uses an AUTO control with an empty uiKey and an initial value of -1.
 */
@ManualEntry(deviceTypes = {EN13757_DeviceType.WATER}, deviceTypeKey = MetadataRecord.HEADER_DEVICE_TYPE, radioAddressKey = MetadataRecord.IDENTIFICATION_58x, records = {
    @MbusRecordDesc(accessKey = MetadataRecord.TOTALIZER_58x,
            uiKey = "key.volume",
            unit = ManualEntryUnit.M3,
            control = @UiControl(type = UiType.DOUBLE, stepValue = "0.001", maxValue = "999999.999")),
    @MbusRecordDesc(accessKey = MetadataRecord.HEADER_ACCESS_NUMBER,
            uiKey = "",
            unit = ManualEntryUnit.EMPTY,
            control = @UiControl(type = UiType.AUTO, initialValue = "-1"))
})
public class Read281Task extends Supercom281Task implements ParametrizedReadTask {

    // Writes the inherited status field directly and stamps both the last-update and
    // last-status-change dates with the same lastAction value.
    public Read281Task(Date lastAction, TaskStatus status) {
        this.status = status;
        setDateOfLastUpdate(lastAction);
        setDateOfLastStatusChange(lastAction);
    }


    @Override
    public String getAgent() {
        return "http://www.prividex.com/Son281-read";
    }

    static final byte[] appReset = new byte[]{0x00};
    // The Parametrize tasks return {0}, while this frame list holds 0x01; both arrays are shared
    // statics returned without copying.
    static final int[] frames = new int[]{0x01};


    @Override
    public byte[] getApplicationReset() {
        return appReset;
    }

    @Override
    public int[] getFrames() {
        return frames;
    }

    public int getDataToRead() {
        return 0;
    }

    public void setDataToRead(int dataToRead) {
        //intentionally left blank
    }
}
