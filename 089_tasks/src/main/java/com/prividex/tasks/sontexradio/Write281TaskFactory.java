/*
 * Builds a Write281Task, attached to a new Supercom281Device at the given radio address, either
 * from the agent URI or from a SUPERCOM_281 device. The annotations register it for that agent,
 * for the UI key "write281" with default manufacturer id "SON", and for the SUPERCOM_281 device
 * class.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.DeviceTask;
import com.prividex.tasks.api.TaskFromAgentFactory;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.annotations.AgentInfo;
import com.prividex.tasks.api.annotations.ForAgent;
import com.prividex.tasks.api.annotations.ForAgentAndKey;
import com.prividex.tasks.api.annotations.ForDevices;
import com.prividex.tasks.api.warnings.KnownDevice;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ForAgent(Write281TaskFactory.AGENT)
@ForAgentAndKey(@AgentInfo(agent = Write281TaskFactory.AGENT, key = Write281TaskFactory.UI_KEY, defaultMfgId = "SON"))
@ForDevices({KnownPrividexDevice.SUPERCOM_281.class})
public class Write281TaskFactory implements TaskFromAgentFactory {
  private static final Logger LOG = LoggerFactory.getLogger(Write281TaskFactory.class);
  public static final String UI_KEY = "write281";
  public static final String AGENT = "http://www.prividex.com/Son281-param";


  @Override
  public DeviceTask create(String agent, String name, String informations, String hint, long radioAddress,
      TaskStatus status, Date date) {
    LOG.info("create " + agent);
    // The agent must equal AGENT exactly; any other agent gives null, so the caller can try other
    // factories.
    if (AGENT.equals(agent)) {
      return createTask(radioAddress, status, date);
    }
    return null;
  }

  // The device-based route accepts the SUPERCOM_281 class or any subclass of it through
  // isAssignableFrom. It starts the task as UNDONE, stamped with the current time.
  public DeviceTask create(KnownDevice device, String name, String informations, String hint, long radioAddress) {
    LOG.info("create " + device);
    if (KnownPrividexDevice.SUPERCOM_281.class.isAssignableFrom(device.getClass())) {
      return createTask(radioAddress, TaskStatus.UNDONE, new Date());
    }
    return null;
  }

  // lastAction becomes the task's date of last update through the Write281Task constructor. The
  // radio address is set on the device after construction, before the device is attached.
  private Write281Task createTask(long radioAddress, TaskStatus status, Date lastAction) {
    Write281Task dtask = new Write281Task(lastAction, status);
    Supercom281Device dev = new Supercom281Device();
    dev.setRadioAddress(radioAddress);
    dtask.setDevice(dev);
    return dtask;
  }
}
