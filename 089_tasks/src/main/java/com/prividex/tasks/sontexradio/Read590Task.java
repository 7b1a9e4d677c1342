/*
 * Defines the SUPERCOM_590 read task, which requests a fixed application reset {0} and one frame,
 * with no selectable read option.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.ParametrizedReadTask;
import com.prividex.tasks.api.TaskStatus;

import java.util.Date;

public class Read590Task extends Supercom590Task implements ParametrizedReadTask {

    public Read590Task(Date date, TaskStatus status) {
        this.status = status;
        setDateOfLastUpdate(date);
    }

    public String getAgent() {
        // Returns Read590TaskFactory.AGENT, which is Son590.
        return Read590TaskFactory.AGENT;
    }

    /**
     * Shared static arrays are returned without copying to every caller of every instance.
     */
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

    public void setDataToRead(int dataToRead) {
    }

}
