/*
 * Adapts WriteWxRTask to one device variant by supplying only the session class, the known device
 * and the agent string; the rest comes from WriteWxRTask.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.mbuscomm.session.PrividexW1R;
import com.prividex.mbuscomm.session.WriteSession;
import com.prividex.mbuscomm.transport.Transport;
import com.prividex.tasks.api.DeviceOptionsConsumer;
import com.prividex.tasks.api.ParametrizedWriteTask;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.supercomw1.SupercomW1;

import java.util.Date;

public class WriteW1RTask extends WriteWxRTask implements ParametrizedWriteTask,
    DeviceOptionsConsumer, PropertyChangeProvider {

  public WriteW1RTask(Date lastAction, TaskStatus status) {
    super(lastAction, status);
  }

  @Override
  public WriteSession getSession(Transport transport, byte[] identificationNumber) {
    return new PrividexW1R(transport, identificationNumber);
  }

  @Override
  public KnownDevice getKnownDevice() {
    return SupercomW1.instance;
  }

  @Override
  public String getAgent() {
    return "http://www.prividex.com/SonSupercomW1R-param";
  }

}
