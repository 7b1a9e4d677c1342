/*
 * Creates Write7x9Task instances, either from an agent string or from a known device, each bound
 * to a new device object for the given radio address. The annotations register the factory for
 * that agent, its UI key and the device type. A request that matches neither returns null.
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
import com.prividex.tasks.supercal7x9.Supercal7x9Device;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ForAgent(Write7x9TaskFactory.AGENT)
@ForAgentAndKey(@AgentInfo(agent = Write7x9TaskFactory.AGENT, key = Write7x9TaskFactory.UI_KEY, defaultMfgId = "SON"))
@ForDevices(KnownPrividexDevice.SUPERCAL_7x9.class)
public class Write7x9TaskFactory implements TaskFromAgentFactory {

  private static final Logger LOG = LoggerFactory.getLogger(Write7x9TaskFactory.class);
  public static final String UI_KEY = "write7x9";
  public static final String AGENT = "http://www.prividex.com/Son7x9-param";

  @Override
  public DeviceTask create(String agent, String name, String informations, String hint,
      long radioAddress, TaskStatus status, Date date) {
    LOG.info("create " + agent);
    if (AGENT.equals(agent)) {
      return createTask(radioAddress, status, date);
    }

    return null;
  }

  public DeviceTask create(KnownDevice device, String name, String informations, String hint,
      long radioAddress) {
    LOG.info("create " + device);
    // The runtime class check also accepts subclasses; name, informations and hint are ignored,
    // and the task starts UNDONE with the current time.
    if (KnownPrividexDevice.SUPERCAL_7x9.class.isAssignableFrom(device.getClass())) {
      return createTask(radioAddress, TaskStatus.UNDONE, new Date());
    }

    return null;
  }

  private Write7x9Task createTask(long radioAddress, TaskStatus status, Date lastAction) {
    Write7x9Task dtask = new Write7x9Task(lastAction, status);
    // The radio address is given to the constructor and then set again through the setter.
    Supercal7x9Device dev = new Supercal7x9Device(radioAddress);
    dev.setRadioAddress(radioAddress);
    dtask.setDevice(dev);
    return dtask;
  }
}
