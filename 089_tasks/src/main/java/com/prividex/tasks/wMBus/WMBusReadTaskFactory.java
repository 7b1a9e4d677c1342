/*
 * Turns a request for the agent in AGENT into a read task. The class annotations declare which
 * agent and UI keys this factory serves, and which scanned codes lead to that agent: device QR
 * codes, box QR codes and bare article numbers. create is where the task is built. It acts only
 * when the agent string equals AGENT exactly, and then wraps a fresh device holding the given
 * radio address and a fixed manufacturer id in a task carrying the given status and date. Any
 * other agent gets a warning and a null result.
 */
package com.prividex.tasks.wMBus;

import com.prividex.tasks.api.DeviceTask;
import com.prividex.tasks.api.KnownManufacturer;
import com.prividex.tasks.api.TaskFromAgentFactory;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.annotations.AgentInfo;
import com.prividex.tasks.api.annotations.ForAgent;
import com.prividex.tasks.api.annotations.ForAgentAndKey;
import com.prividex.tasks.api.annotations.IdPattern;
import com.prividex.tasks.api.annotations.IdPatternType;
import com.prividex.tasks.api.annotations.IdPatterns;
import com.prividex.tasks.api.annotations.InfoType;
import com.prividex.tasks.api.annotations.UiKey;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory class to create one of the tasks from its agent name.
 *
 */
@ForAgent(WMBusReadTaskFactory.AGENT)
@ForAgentAndKey({
		// Both keys are declared against the same agent constant, so the factory is registered
		// under UI_KEY and under the second literal key alike.
		@AgentInfo(agent = WMBusReadTaskFactory.AGENT, key = WMBusReadTaskFactory.UI_KEY),
		@AgentInfo(agent = WMBusReadTaskFactory.AGENT, key = "readZriMicro") })
@IdPatterns({
		// Each pattern is a regular expression over a scanned string. infos names the kinds of
		// value its capture groups carry, and type tells whether the code marks one device, a box
		// of devices or only an article number. For example, "6SON1812345678" matches the pattern
		// with leading 6 and digits 18, capturing "SON" and the eight-digit serial "12345678". Box
		// patterns add a quantity or an underscore-separated serial list. The two
		// semicolon-separated label patterns name a different agent string, not AGENT.
		@IdPattern(pattern = "^http://qr\\.tefm\\.ch\\?rub=(0587[A-Z0-9]*)&NS=([0-9]{8}+)&28=([0-9]*)$", infos = {
				InfoType.ARTICLE, InfoType.SERIAL_NUMBER }, agent = WMBusReadTaskFactory.AGENT, type = IdPatternType.DEVICE_QR_CODE),
		@IdPattern(pattern = "^http://qr\\.tefm\\.ch\\?rub=(0587[A-Z0-9]*)&NS=([0-9]{8}+)&28=([0-9]*)&qty=([0-9]*)$", infos = {
				InfoType.ARTICLE, InfoType.SERIAL_NUMBER, InfoType.QUANTITY }, agent = WMBusReadTaskFactory.AGENT, type = IdPatternType.BOX_QR_CODE),
		@IdPattern(pattern = "^(0587[A-Z0-9]*)$", infos = InfoType.ARTICLE, agent = WMBusReadTaskFactory.AGENT, type = IdPatternType.ARTICLE_NUMBER),
		@IdPattern(pattern = "^[8|9|E](SON)15([0-9]{8})$", infos = {
				InfoType.MANUFACTURER, InfoType.SERIAL_NUMBER }, agent = WMBusReadTaskFactory.AGENT, type = IdPatternType.DEVICE_QR_CODE),
		@IdPattern(pattern = "^http://qr\\.tefm\\.ch/\\?rub=(07[348]9[A-Z0-9]{5}+W[A-Z0-9]*)&NS=([0-9]{8}+)&28=([0-9]*)$", infos = {
				InfoType.ARTICLE, InfoType.SERIAL_NUMBER }, agent = WMBusReadTaskFactory.AGENT, type = IdPatternType.DEVICE_QR_CODE),
		@IdPattern(pattern = "^[6](SON)18([0-9]{8})$", infos = {
				InfoType.MANUFACTURER, InfoType.SERIAL_NUMBER }, agent = WMBusReadTaskFactory.AGENT, type = IdPatternType.DEVICE_QR_CODE),
		@IdPattern(pattern = "^(07[348]9[A-Z0-9]{5}+W[A-Z0-9]*)$", infos = InfoType.ARTICLE, agent = WMBusReadTaskFactory.AGENT, type = IdPatternType.ARTICLE_NUMBER),
		@IdPattern(pattern = "^(SON);([0-9]{8}+);([0-9A-Fa-f]{4}+);(0[C-Dc-d]);(1[Aa]);([0-9]{4}+)$", infos = {
				InfoType.MANUFACTURER, InfoType.SERIAL_NUMBER,
				InfoType.CHECKSUM, InfoType.VERSION, InfoType.DEVICE_TYPE,
				InfoType.EXPIRY_DATE }, agent = "http://www.prividex.com/SonSac-read", type = IdPatternType.DEVICE_QR_CODE),
		@IdPattern(pattern = "^(EIE);([0-9]{8}+);([0-9A-Fa-f]{4}+);(0[C-Dc-d]);(1[Aa]);([0-9]{4}+)$", infos = {
				InfoType.MANUFACTURER, InfoType.SERIAL_NUMBER,
				InfoType.CHECKSUM, InfoType.VERSION, InfoType.DEVICE_TYPE,
				InfoType.EXPIRY_DATE }, agent = "http://www.prividex.com/SonSac-read", type = IdPatternType.DEVICE_QR_CODE),
		@IdPattern(pattern = "^https://exchange-platform\\.app/self/([0-9]*)/(SON)/(SA2O[0-9A-Za-z-]*)/([0-9_]*)/([0-9A-Z]*)$", infos = {
				InfoType.QUANTITY, InfoType.MANUFACTURER, InfoType.ARTICLE,
				InfoType.SERIAL_NUMBER_LIST, InfoType.CHECKSUM }, agent = WMBusReadTaskFactory.AGENT, type = IdPatternType.BOX_QR_CODE),
		@IdPattern(pattern = "^https://exchange-platform\\.app/self/([0-9]*)/(EIE)/(Ei6500-OMS[0-9A-Za-z-]*)/([0-9_]*)/([0-9A-Z]*)$", infos = {
				InfoType.QUANTITY, InfoType.MANUFACTURER, InfoType.ARTICLE,
				InfoType.SERIAL_NUMBER_LIST, InfoType.CHECKSUM }, agent = WMBusReadTaskFactory.AGENT, type = IdPatternType.BOX_QR_CODE),
		@IdPattern(pattern = "^https://exchange-platform\\.app/self/([0-9]*)/(EIE)/([0-9_]*)/([0-9A-Z]*)$", infos = {
				InfoType.QUANTITY, InfoType.MANUFACTURER,
				InfoType.SERIAL_NUMBER_LIST, InfoType.CHECKSUM }, agent = WMBusReadTaskFactory.AGENT, type = IdPatternType.BOX_QR_CODE),
		@IdPattern(pattern = "^http://qr\\.tefm\\.ch/\\?rub=(0868[A-Z0-9]*)&NS=([0-9]{8}+)&28=([0-9]*)&qty=([0-9]*)$", infos = {
				InfoType.ARTICLE, InfoType.SERIAL_NUMBER, InfoType.CHECKSUM,
				InfoType.QUANTITY }, agent = WMBusReadTaskFactory.AGENT, type = IdPatternType.BOX_QR_CODE),
		@IdPattern(pattern = "^(0868[A-Z0-9]*)$", infos = InfoType.ARTICLE, agent = WMBusReadTaskFactory.AGENT, type = IdPatternType.ARTICLE_NUMBER),
		@IdPattern(pattern = "^4(SON)16([0-9]{8})",

		infos = InfoType.SERIAL_NUMBER, agent = WMBusReadTaskFactory.AGENT, type = IdPatternType.DEVICE_QR_CODE),
		@IdPattern(pattern = "^http://qr.tefm.ch/cc2[0-3]\\?NS=([0-9]*)&AC=([A-F0-9]*)$", infos = {
				InfoType.SERIAL_NUMBER, InfoType.ACCESS_CODE }, agent = WMBusReadTaskFactory.AGENT, type = IdPatternType.DEVICE_QR_CODE),
		@IdPattern(pattern = "^http://qr.tefm.ch/cc2[0-3]\\?NS=([0-9]*)&MF=([A-Z]{3})&AC=([A-F0-9]*)$", infos = {
				InfoType.SERIAL_NUMBER, InfoType.MANUFACTURER,
				InfoType.ACCESS_CODE }, agent = WMBusReadTaskFactory.AGENT, type = IdPatternType.DEVICE_QR_CODE),
		@IdPattern(pattern = "^http://qr.tefm.ch/\\?rub=(SQ1[-A-Z0-9]*)&NS=([0-9]*)&AC=[0-9]*&28=([0-9]*)&qty=([0-9]*)&ACS_MD5=[-A-Z0-9]*$", infos = {
				InfoType.ARTICLE, InfoType.SERIAL_NUMBER, InfoType.CHECKSUM,
				InfoType.QUANTITY }, agent = WMBusReadTaskFactory.AGENT, type = IdPatternType.BOX_QR_CODE),
		@IdPattern(pattern = "^[8-9](SON)22([0-9]{8})", infos = {
				InfoType.MANUFACTURER, InfoType.SERIAL_NUMBER }, agent = WMBusReadTaskFactory.AGENT, type = IdPatternType.DEVICE_QR_CODE),
		@IdPattern(pattern = "^http://qr.tefm.ch/\\?rub=(SQ1[-A-Z0-9]*)&NS=([0-9]*)&28=[0-9]*&MF=([A-Z]{3})&AC=([0-F]{4})$", infos = {
				InfoType.ARTICLE, InfoType.SERIAL_NUMBER,
				InfoType.MANUFACTURER, InfoType.ACCESS_CODE }, agent = WMBusReadTaskFactory.AGENT, type = IdPatternType.DEVICE_QR_CODE),
		@IdPattern(pattern = "^http://qr\\.tefm\\.ch/\\?rub=(SC5[A-Z]-W[-A-Z0-9]*)&NS=([0-9]{8}+)&MF=([A-Z]{3})&28=([0-9]*)&AC=([A-F0-9]*)$", infos = {
				InfoType.ARTICLE, InfoType.SERIAL_NUMBER,
				InfoType.MANUFACTURER, InfoType.CHECKSUM, InfoType.ACCESS_CODE }, agent = WMBusReadTaskFactory.AGENT, type = IdPatternType.DEVICE_QR_CODE),
		@IdPattern(pattern = "^http://qr\\.tefm\\.ch/\\?rub=(SC5[A-Z]-W[-A-Z0-9]*)&NS=([0-9]{8}+)&MF=([A-Z]{3})&28=([0-9]*)&qty=([0-9]*)&AC=([A-F0-9]*)$", infos = {
				InfoType.ARTICLE, InfoType.SERIAL_NUMBER,
				InfoType.MANUFACTURER, InfoType.CHECKSUM, InfoType.QUANTITY,
				InfoType.ACCESS_CODE }, agent = WMBusReadTaskFactory.AGENT, type = IdPatternType.BOX_QR_CODE),
		@IdPattern(pattern = "^[6](SON)20([0-9]{8})$", infos = {
				InfoType.MANUFACTURER, InfoType.SERIAL_NUMBER }, agent = WMBusReadTaskFactory.AGENT, type = IdPatternType.DEVICE_QR_CODE),
		@IdPattern(pattern = "^http://qr.tefm.ch/\\?rub=(SMW1O[-A-Z0-9]*)&NS=([0-9]*)&AC=[0-9A-F]*&28=([0-9]*)&qty=([0-9]*)&ACS_MD5=[-A-Z0-9]*$", infos = {
				InfoType.ARTICLE, InfoType.SERIAL_NUMBER, InfoType.CHECKSUM,
				InfoType.QUANTITY }, agent = WMBusReadTaskFactory.AGENT, type = IdPatternType.BOX_QR_CODE),
		@IdPattern(pattern = "^http://qr.tefm.ch/\\?rub=(SMW1O[-A-Z0-9]*)&NS=([0-9]*)&28=[0-9]*&AC=([0-9A-F]{4})$", infos = {
				InfoType.ARTICLE, InfoType.SERIAL_NUMBER,
				InfoType.ACCESS_CODE }, agent = WMBusReadTaskFactory.AGENT, type = IdPatternType.DEVICE_QR_CODE),
		@IdPattern(pattern = "^http://qr.tefm.ch/\\?rub=(SMW1O[-A-Z0-9]*)&NS=([0-9]*)&28=[0-9]*&MF=([A-Z]{3})&AC=([0-9A-F]{4})$", infos = {
				InfoType.ARTICLE, InfoType.SERIAL_NUMBER,
				InfoType.MANUFACTURER, InfoType.ACCESS_CODE }, agent = WMBusReadTaskFactory.AGENT, type = IdPatternType.DEVICE_QR_CODE),
		@IdPattern(pattern = "^[E](SON)24([0-9]{8})", infos = {
				InfoType.MANUFACTURER, InfoType.SERIAL_NUMBER }, agent = WMBusReadTaskFactory.AGENT, type = IdPatternType.DEVICE_QR_CODE),
		@IdPattern(pattern = "(SMW1O[-A-Z0-9]{4,24})$",

		infos = InfoType.ARTICLE, agent = WMBusReadTaskFactory.AGENT, type = IdPatternType.ARTICLE_NUMBER),
		@IdPattern(pattern = "(SC5[A-Z]-W[-A-Z0-9]{16,23})$", infos = InfoType.ARTICLE, agent = WMBusReadTaskFactory.AGENT, type = IdPatternType.ARTICLE_NUMBER)

})
public class WMBusReadTaskFactory implements TaskFromAgentFactory {
	private static final Logger LOG = LoggerFactory
			.getLogger(WMBusReadTaskFactory.class);

	// Marked with UiKey and reused in ForAgentAndKey above, so changing the value changes the key
	// in both places at once.
	@UiKey
	public static final String UI_KEY = "readWirelessMBus";
	// Compared with equals in create and used as the agent of most patterns above. A caller must
	// pass this exact string, with no trimming or case folding, to get a task.
	public static final String AGENT = "http://www.prividex.com/WirelessMBus-read";

	// Holds no state; everything the factory needs sits in static constants and class annotations.
	public WMBusReadTaskFactory() {
	}

	// Builds a new task and a new device on each matching call, so two calls never share a device.
	// A null agent is treated like any other non-matching one: it gets a warning and a null result
	// rather than an exception.
	@Override
	public DeviceTask create(String agent, String name, String informations,
			String hint, long radioAddress, TaskStatus status, Date date) {

		// Logged at info level for every call, whether or not the agent matches.
		LOG.info("create called for agent {} and task name {}, task date is {}",
				agent, name, date);
		// Stays null unless the agent matches, and that null is what the method returns.
		DeviceTask res = null;
		// Calling equals on the constant keeps a null agent from throwing; it simply fails the
		// test.
		if (AGENT.equals(agent)) {
			// The task date goes in through the constructor, while the status is set afterwards.
			WMBusDeviceTask dtask = new WMBusDeviceTask(date);
			WMBusDevice dev = new WMBusDevice();
			dtask.setStatus(status);
			// The manufacturer is always set to Prividex, whatever the scanned code said. Codes from
			// other manufacturers still produce a Prividex device here.
			dev.setManufacturerId(KnownManufacturer.Prividex.getMfgId());
			// Device type and version are left null; nothing here derives them from the scan or
			// from the arguments.
			dev.setDeviceType(null);
			dev.setVersion(null);
			// The radio address is stored as given, with no range check, so 0 or a negative long
			// passes through unchanged.
			dev.setRadioAddress(radioAddress);

			// The device is attached before the task is returned, so callers receive a task whose
			// device is already set.
			dtask.setDevice(dev);
			res = dtask;
		} else {
			LOG.warn("Unsupported agent {}", agent);
		}

		return res;
	}

}
