/*
 * Concrete write task for SupercomW2 devices. All parameter handling lives in WriteWxRTask, and
 * this class only supplies the W2 write session, the shared SupercomW2 device descriptor and the
 * W2 write agent id.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.mbuscomm.session.PrividexW2R;
import com.prividex.mbuscomm.session.WriteSession;
import com.prividex.mbuscomm.transport.Transport;
import com.prividex.tasks.api.DeviceOptionsConsumer;
import com.prividex.tasks.api.ParametrizedWriteTask;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.supercomw2.SupercomW2;

import java.util.Date;

public class WriteW2RTask
    extends WriteWxRTask
    implements ParametrizedWriteTask, DeviceOptionsConsumer, PropertyChangeProvider {

    public WriteW2RTask(Date lastAction, TaskStatus status) {
        super(lastAction, status);
    }

    @Override
    public WriteSession getSession(Transport transport, byte[] identificationNumber) {
        // A new session is built on each call from the given transport and the device
        // identification number.
        return new PrividexW2R(transport, identificationNumber);
    }

    @Override
    public KnownDevice getKnownDevice() {
        return SupercomW2.instance;
    }

    @Override
    public String getAgent() {
        return WriteW2RTaskFactory.AGENT;
    }
}
