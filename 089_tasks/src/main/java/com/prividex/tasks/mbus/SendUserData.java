/*
 * Command that hands one prepared frame to the connection's send method; any
 * ConnectionNotAvailableExecption from the connection passes straight to the caller.
 */
package com.prividex.tasks.mbus;

import com.prividex.tasks.api.MBusCommand;
import com.prividex.tasks.api.MBusConnection;
import com.prividex.tasks.api.exceptions.ConnectionNotAvailableExecption;

public class SendUserData implements MBusCommand {
    private byte[] frame;


    public SendUserData(byte[] frame) {
        this.frame = frame;
    }

    @Override
    public void execute(MBusConnection dl) throws ConnectionNotAvailableExecption {
        dl.send(frame);
    }

}
