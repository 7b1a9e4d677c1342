package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.ParametrizedReadTask;
import com.prividex.tasks.api.TaskStatus;

import java.util.Date;

/**
 * A read task for SuperCom 541 devices.
 */
public class Read541Task extends Supercom541Task implements ParametrizedReadTask {

    /**
     * Creates a task.
     *
     * @param date See {@link ParametrizedReadTask}.
     * @param status See {@link ParametrizedReadTask}.
     */
    public Read541Task(Date date, TaskStatus status) {
        this.status = status;
        this.setDateOfLastUpdate(date);
    }

    /**
     * See {@link com.prividex.tasks.api.DeviceTask#getAgent}.
     */
    public String getAgent() {
        // Must equal Read541TaskFactory.AGENT for agent-based matching.
        return "http://www.prividex.com/Son541-read";
    }
    /**
     * Shared static arrays returned to every caller, so writing into them affects all 541 tasks.
     */
    static final byte[] appReset = new byte[]{0x00};
    static final int[] frames = new int[]{0x3};

    /**
     * See {@link Supercom541Task}.
     */
    @Override
    public byte[] getApplicationReset() {
        return appReset;
    }

    /**
     * See {@link Supercom541Task}.
     */
    @Override
    public int[] getFrames() {
        return frames;
    }

    /**
     * See {@link ParametrizedReadTask}. Only 1 possibility!
     */
    public int getDataToRead() {
        // Always 0 because this device has a single read option.
        return 0;
    }

    /**
     * See {@link ParametrizedReadTask}. Only 1 possibility!
     */
    public void setDataToRead(int dataToRead) {
    }
}
