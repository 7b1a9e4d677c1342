/*
 * Adapts an MBusConnection to the socket-adapter interface: send passes the message and timeout to
 * sendAndReceive and returns the response PDU, and isOpen asks the connection.
 */
package com.prividex.tasks.mbss.impl.tasks;

import com.prividex.tasks.api.MBusConnection;
import com.prividex.tasks.api.ReceiveResult;
import com.prividex.tasks.api.exceptions.ConnectionNotAvailableExecption;
import com.prividex.tasks.mbss.api.IMbssSocketAdapter;
import com.prividex.tasks.mbss.api.IMbssSocketReceiver;
import com.prividex.tasks.mbss.api.MbssException;

public class MbssRemoteAdapter implements IMbssSocketAdapter {

    private MBusConnection connection;
    IMbssSocketReceiver receiver;
    
    public MbssRemoteAdapter(MBusConnection connection) {
        this.connection = connection;
    }

    @Override
    public byte[] send(byte[] msg, int timeout) throws MbssException {
        byte[] rsp = null;
        try {
            // A ConnectionNotAvailableExecption is rethrown as an anonymous MbssException
            // subclass, with the original exception as its cause.
            ReceiveResult result = connection.sendAndReceive(msg, timeout);
            rsp = result.getPdu();
        } catch (ConnectionNotAvailableExecption e) {
            throw (MbssException) new MbssException() {
            }.initCause(e);
        }
        return rsp;

    }

    @Override
    public void setReceiver(IMbssSocketReceiver receiver) {
        this.receiver = receiver;

    }

    @Override
    public boolean isOpen() {
        return this.connection.isOpen();
    }

    @Override
    public int getVersion() {
        
        // Returns a fixed value that does not depend on the connection.
        return 2;
    }

}
