/*
 * Creates WriteSq1Task instances for its agent string or for a device of the SQ1 class, each with
 * a new device object at the given radio address, and returns null otherwise. Its annotations also
 * list the QR code patterns that identify these devices, plus rewrite rules that add a missing
 * manufacturer field to some codes.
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
import com.prividex.tasks.api.annotations.RewritePattern;
import com.prividex.tasks.api.annotations.RewritePatterns;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.sq1.SQ1;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ForAgent(WriteSq1TaskFactory.AGENT)
@ForAgentAndKey(@AgentInfo(agent = WriteSq1TaskFactory.AGENT, key = WriteSq1TaskFactory.UI_KEY, defaultMfgId = "SON"))
@ForDevices(SQ1.class)
@IdPatterns(
    {
      // Each pattern maps its capture groups in order to the listed infos. The first two read
      // serial number and hex access code from cc20 to cc23 codes, and the second also reads a
      // three-letter manufacturer. The third is a box code capturing article, serial, the value
      // after 28= and quantity, while AC and ACS_MD5 are matched but dropped. The fourth reads SON
      // and an eight-digit serial after a leading 8 or 9 and 21, anchored only at the start. The
      // fifth adds article and manufacturer to serial and a four-character access code.
      @IdPattern(
          pattern = "^http://qr.tefm.ch/cc2[0-3]\\?NS=([0-9]*)&AC=([A-F0-9]*)$",
          infos = { InfoType.SERIAL_NUMBER, InfoType.ACCESS_CODE }, agent = WriteSq1TaskFactory.AGENT, type = IdPatternType.DEVICE_QR_CODE),
      @IdPattern(
          pattern = "^http://qr.tefm.ch/cc2[0-3]\\?NS=([0-9]*)&MF=([A-Z]{3})&AC=([A-F0-9]*)$",
          infos = { InfoType.SERIAL_NUMBER, InfoType.MANUFACTURER, InfoType.ACCESS_CODE }, agent = WriteSq1TaskFactory.AGENT, type = IdPatternType.DEVICE_QR_CODE),
      @IdPattern(
          pattern = "^http://qr.tefm.ch/\\?rub=(SQ1[-A-Z0-9]*)&NS=([0-9]*)&AC=[0-9]*&28=([0-9]*)&qty=([0-9]*)&ACS_MD5=[-A-Z0-9]*$",
          infos = { InfoType.ARTICLE, InfoType.SERIAL_NUMBER, InfoType.CHECKSUM, InfoType.QUANTITY }, agent = WriteSq1TaskFactory.AGENT, type = IdPatternType.BOX_QR_CODE),
      @IdPattern(
          pattern = "^[8-9](SON)21([0-9]{8})",
          infos = { InfoType.MANUFACTURER, InfoType.SERIAL_NUMBER }, agent = WriteSq1TaskFactory.AGENT, type = IdPatternType.DEVICE_QR_CODE),
      @IdPattern(
          pattern = "^http://qr.tefm.ch/\\?rub=(SQ1[-A-Z0-9]*)&NS=([0-9]*)&28=[0-9]*&MF=([A-Z]{3})&AC=([0-F]{4})$",
          infos = { InfoType.ARTICLE, InfoType.SERIAL_NUMBER, InfoType.MANUFACTURER, InfoType.ACCESS_CODE }, agent = WriteSq1TaskFactory.AGENT, type = IdPatternType.DEVICE_QR_CODE) })
@RewritePatterns(
    {
      // Both rules insert &MF=SON just before the access code when no manufacturer is present, so
      // a code ending in NS=123&AC=AB becomes NS=123&MF=SON&AC=AB, the form matched by the
      // manufacturer-bearing patterns above.
      @RewritePattern(
          pattern = "^(http://qr.tefm.ch/\\?rub=SQ1[-A-Z0-9]*&NS=[0-9]*&28=[0-9]*)(&AC=[0-F]{4})$",
          replacement = "$1&MF=SON$2"),
      @RewritePattern(
          pattern = "^(http://qr.tefm.ch/cc2[0-3]\\?NS=[0-9]*)(&AC=[A-F0-9]*)$",
          replacement = "$1&MF=SON$2") })
public class WriteSq1TaskFactory implements TaskFromAgentFactory {

  private static final Logger LOG = LoggerFactory.getLogger(WriteSq1TaskFactory.class);
  public static final String UI_KEY = "writeSuperaqua1";
  public static final String AGENT = "http://www.prividex.com/SonSuperaqua1-param";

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
    // Accepts the SQ1 class and its subclasses, ignores the text arguments, and starts the task
    // UNDONE, dated now.
    if (SQ1.class.isAssignableFrom(device.getClass())) {
      return createTask(radioAddress, TaskStatus.UNDONE, new Date());
    }

    return null;
  }

  private WriteSq1Task createTask(long radioAddress, TaskStatus status, Date lastAction) {
    WriteSq1Task dtask = new WriteSq1Task(lastAction, status);
    Superaqua1Device dev = new Superaqua1Device(radioAddress);
    dtask.setDevice(dev);
    return dtask;
  }
}
