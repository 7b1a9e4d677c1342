package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.ParametrizedReadTask;
import com.prividex.tasks.api.TaskStatus;

import java.util.Date;

/**
 * A read task for SuperCom 540 devices.
 */
public class Read540Task extends Supercom540Task implements ParametrizedReadTask {

    /**
     * Creates a task.
     *
     * @param date See {@link ParametrizedReadTask}.
     * @param status See {@link ParametrizedReadTask}.
     */
    public Read540Task(Date date, TaskStatus status) {
        this.status = status;
        this.setDateOfLastUpdate(date);
    }

    /**
     * See {@link com.prividex.tasks.api.DeviceTask#getAgent}.
     */
    public String getAgent() {
        // Must equal Read540TaskFactory.AGENT for agent-based matching.
        return "http://www.prividex.com/Son540-read";
    }
    /**
     * Shared static arrays returned to every caller, so writing into them affects all 540 tasks.
     */
    static final byte[] appReset = new byte[]{0x00};
    static final int[] frames = new int[]{0x04};

    /**
     * See {@link Supercom540Task}.
     */
    @Override
    public byte[] getApplicationReset() {
        return appReset;
    }

    /**
     * See {@link Supercom540Task}.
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
