/*
 * Creates WriteSacTask instances for its agent string or for a matching known device, each with a
 * new device object at the given radio address, and returns null otherwise. Besides the agent, UI
 * key and device type, the annotations register a box QR code pattern whose captures identify the
 * delivered devices.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.DeviceTask;
import com.prividex.tasks.api.TaskFromAgentFactory;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.annotations.AgentInfo;
import com.prividex.tasks.api.annotations.ForAgent;
import com.prividex.tasks.api.annotations.ForAgentAndKey;
import com.prividex.tasks.api.annotations.ForDevices;
import com.prividex.tasks.api.annotations.IdPattern;
import com.prividex.tasks.api.annotations.IdPatternType;
import com.prividex.tasks.api.annotations.IdPatterns;
import com.prividex.tasks.api.annotations.InfoType;
import com.prividex.tasks.api.warnings.KnownDevice;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ForAgent(WriteSacTaskFactory.AGENT)
@ForAgentAndKey(@AgentInfo(agent = WriteSacTaskFactory.AGENT, key = WriteSacTaskFactory.UI_KEY, defaultMfgId = "SON"))
@ForDevices(KnownPrividexDevice.SUPERCOM_SAC.class)
@IdPatterns(
    {
      // The five capture groups map in order to the listed infos: quantity digits, the literal
      // manufacturer SON, an article starting with SA2R, a serial number list of digits and
      // underscores, and a checksum of digits and capitals; the pattern is anchored at both ends.
      @IdPattern(
          pattern = "^https://exchange-platform\\.app/self/([0-9]*)/(SON)/(SA2R[0-9A-Za-z-]*)/([0-9_]*)/([0-9A-Z]*)$",
          infos = { InfoType.QUANTITY, InfoType.MANUFACTURER, InfoType.ARTICLE,
              InfoType.SERIAL_NUMBER_LIST, InfoType.CHECKSUM }, agent = WriteSacTaskFactory.AGENT, type = IdPatternType.BOX_QR_CODE), })
public class WriteSacTaskFactory implements TaskFromAgentFactory {

  private static final Logger LOG = LoggerFactory.getLogger(WriteSacTaskFactory.class);
  public static final String UI_KEY = "writeSac";
  public static final String AGENT = "http://www.prividex.com/SonSac-param";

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
    // Subclasses of the device class also match; the extra text arguments are unused, and the new
    // task is UNDONE and dated now.
    if (KnownPrividexDevice.SUPERCOM_SAC.class.isAssignableFrom(device.getClass())) {
      return createTask(radioAddress, TaskStatus.UNDONE, new Date());
    }

    return null;
  }

  private WriteSacTask createTask(long radioAddress, TaskStatus status, Date lastAction) {
    WriteSacTask dtask = new WriteSacTask(lastAction, status);
    SupercomSacDevice dev = new SupercomSacDevice(radioAddress);
    dtask.setDevice(dev);
    return dtask;
  }
}
