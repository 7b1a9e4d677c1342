/*
 * A read task for the water meter that always requests one frame with a zero reset byte and
 * ignores any data selection.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.ParametrizedReadTask;
import com.prividex.tasks.api.TaskStatus;

import java.util.Date;

public class ReadSq1Task extends Superaqua1Task implements ParametrizedReadTask {

    public ReadSq1Task(Date lastAction, TaskStatus status) {
        this.status = status;
        setDateOfLastUpdate(lastAction);
    }

    /**
     * These shared static arrays are handed out directly by the getters below.
     */
    static final byte[] appReset = new byte[]{0x00};
    static final int[] frames = new int[]{1};

    @Override
    public byte[] getApplicationReset() {
        return appReset;
    }

    @Override
    public int[] getFrames() {
        return frames;
    }

    /**
     * The selection is fixed at 0, and setDataToRead discards its argument.
     */
    public int getDataToRead() {
        return 0;
    }

    public void setDataToRead(int dataToRead) {
    }

    @Override
    public String getAgent() {
        return "http://www.prividex.com/SonSuperaqua1-read";
    }

}
