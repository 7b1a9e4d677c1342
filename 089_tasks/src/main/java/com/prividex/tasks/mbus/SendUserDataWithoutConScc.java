/*
 * Command that sends one frame through the two-argument send of EnhancedMBusConnection and passes
 * the conScc flag through unchanged.
 */
package com.prividex.tasks.mbus;

import com.prividex.tasks.api.EnhancedMBusConnection;
import com.prividex.tasks.api.MBusCommand;
import com.prividex.tasks.api.MBusConnection;
import com.prividex.tasks.api.exceptions.ConnectionNotAvailableExecption;

public class SendUserDataWithoutConScc implements MBusCommand {
    private byte[] frame;
    private boolean conScc;

    public SendUserDataWithoutConScc(byte[] frame, boolean conScc) {
        this.frame = frame;
        this.conScc = conScc;
    }

    /**
     * The connection is cast, so a connection that is not an EnhancedMBusConnection makes this
     * throw ClassCastException.
     */
    @Override
    public void execute(MBusConnection dl) throws ConnectionNotAvailableExecption {
        ((EnhancedMBusConnection) dl).send(frame, conScc);
    }

}
