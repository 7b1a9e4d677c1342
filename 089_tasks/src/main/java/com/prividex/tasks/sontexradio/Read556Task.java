/*
 * Reads a heat cost allocator in a single fixed mode: no parameter changes the application-reset
 * array {0x00} or the frames array {0x02} handed to Prividex556Task. The manual-entry annotation
 * asks for one integer totalizer reading from 0 to 999999 in steps of 1, plus an automatic
 * access-number field starting at -1.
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
 * A task to read a Prividex 556 heat cost allocator.
 */
@ManualEntry(
        deviceTypes = {EN13757_DeviceType.HCA},
        deviceTypeKey = MetadataRecord.HEADER_DEVICE_TYPE,
        radioAddressKey = MetadataRecord.IDENTIFICATION_HCA,
        records = {
            @MbusRecordDesc(
                    accessKey = MetadataRecord.TOTALIZER_556,
                    uiKey = "key.units",
                    unit = {ManualEntryUnit.EMPTY},
                    control = @UiControl(type = UiType.INTEGER, stepValue = "1", maxValue = "999999")
            ),
            @MbusRecordDesc(
                    accessKey = MetadataRecord.HEADER_ACCESS_NUMBER,
                    uiKey = "",
                    unit = {ManualEntryUnit.EMPTY},
                    control = @UiControl(type = UiType.AUTO, initialValue = "-1")
            )
        }
)
public class Read556Task extends Prividex556Task implements ParametrizedReadTask {

    /**
     * Creates a task.
     *
     * @param date See {@link ParametrizedReadTask}.
     * @param status See {@link ParametrizedReadTask}.
     */
    public Read556Task(Date date, TaskStatus status) {
        // status is assigned on the inherited field directly, and the date goes through the
        // inherited setter.
        this.status = status;
        this.setDateOfLastUpdate(date);
    }

    /**
     * See {@link com.prividex.tasks.api.DeviceTask#getAgent}.
     */
    @Override
    public String getAgent() {
        // Must equal Read556TaskFactory.AGENT, which the factory compares against when creating
        // tasks by agent.
        return "http://www.prividex.com/Son556-read";
    }
    // These static arrays are returned as they are, so every instance hands the same two arrays to
    // the parent.
    static final byte[] appReset = new byte[]{0x00};
    static final int[] frames = new int[]{0x02};

    /**
     * See {@link Prividex556Task}.
     */
    @Override
    public byte[] getApplicationReset() {
        return appReset;
    }

    /**
     * See {@link Prividex556Task}.
     */
    @Override
    public int[] getFrames() {
        return frames;
    }

    /**
     * See {@link ParametrizedReadTask}. Only one possibility for 556.
     */
    public int getDataToRead() {
        // Always reports mode 1, and the setter below ignores its argument, so no code can change
        // the mode.
        return 1;
    }

    /**
     * See {@link ParametrizedReadTask}. Only one possibility for 556.
     */
    public void setDataToRead(int dataToRead) {
    }
}
