/*
 * Creates read tasks for SQ1 devices and declares, through its annotations, the agent and UI key
 * it answers to, the device class it serves and the regular expressions that pull identifiers out
 * of scanned codes. Both create methods end in createTask. The first does so when the caller names
 * this class's AGENT, the second when it passes a device of the SQ1 type, and any other input
 * yields null. Each task returned carries a new Superaqua1Device built from the given radio
 * address.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.DeviceTask;
import com.prividex.tasks.api.KnownManufacturer;
import com.prividex.tasks.api.TaskFromAgentFactory;
import com.prividex.tasks.api.TaskFromDeviceFactory;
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

/**
 * Factory for creating Superaqua1 read tasks.
 */
@ForAgent(ReadSq1TaskFactory.AGENT)
@ForAgentAndKey(@AgentInfo(key = ReadSq1TaskFactory.UI_KEY, agent = ReadSq1TaskFactory.AGENT, defaultMfgId = "SON"))
@ForDevices(SQ1.class)
@IdPatterns({
			// Each pattern lists its infos in the same order and number as its capture groups. In
			// the box pattern the four groups give the article, the serial number, the value after
			// 28 as checksum and the quantity, while AC and ACS_MD5 are matched but not captured.
			// The short device code 9SON2112345678 gives manufacturer SON and serial 12345678.
			@IdPattern(agent = ReadSq1TaskFactory.AGENT, infos = {InfoType.SERIAL_NUMBER, InfoType.ACCESS_CODE},
					type = IdPatternType.DEVICE_QR_CODE,
					pattern = "^http://qr.tefm.ch/cc2[0-3]\\?NS=([0-9]*)&AC=([A-F0-9]*)$"
			),
		
			@IdPattern(agent = ReadSq1TaskFactory.AGENT, infos = {InfoType.SERIAL_NUMBER, InfoType.MANUFACTURER, InfoType.ACCESS_CODE},
					type = IdPatternType.DEVICE_QR_CODE,
					pattern = "^http://qr.tefm.ch/cc2[0-3]\\?NS=([0-9]*)&MF=([A-Z]{3})&AC=([A-F0-9]*)$"
			),
		
			@IdPattern(agent = ReadSq1TaskFactory.AGENT, infos = {InfoType.ARTICLE, InfoType.SERIAL_NUMBER, InfoType.CHECKSUM, InfoType.QUANTITY},
					type = IdPatternType.BOX_QR_CODE,
					pattern = "^http://qr.tefm.ch/\\?rub=(SQ1[-A-Z0-9]*)&NS=([0-9]*)&AC=[0-9]*&28=([0-9]*)&qty=([0-9]*)&ACS_MD5=[-A-Z0-9]*$"
			),
			
			@IdPattern(agent = ReadSq1TaskFactory.AGENT, infos = {InfoType.MANUFACTURER, InfoType.SERIAL_NUMBER},
					type = IdPatternType.DEVICE_QR_CODE,
					pattern = "^[8-9](SON)21([0-9]{8})"
			),
			
			@IdPattern(agent = ReadSq1TaskFactory.AGENT, infos = {InfoType.ARTICLE, InfoType.SERIAL_NUMBER, InfoType.MANUFACTURER, InfoType.ACCESS_CODE},
					type = IdPatternType.DEVICE_QR_CODE,
					pattern = "^http://qr.tefm.ch/\\?rub=(SQ1[-A-Z0-9]*)&NS=([0-9]*)&28=[0-9]*&MF=([A-Z]{3})&AC=([0-F]{4})$"
			)
})
@RewritePatterns({
	// Each rewrite inserts a fixed MF=SON between the earlier parameters and AC. The first turns a
	// label URL that lacks MF into the shape the fifth IdPattern expects. The second does the same
	// for the short cc20 to cc23 form, giving the second pattern's shape, so a tail of
	// NS=123&AC=AB becomes NS=123&MF=SON&AC=AB.
	@RewritePattern(pattern="^(http://qr.tefm.ch/\\?rub=SQ1[-A-Z0-9]*&NS=[0-9]*&28=[0-9]*)(&AC=[0-F]{4})$", replacement="$1&MF=SON$2"),
	@RewritePattern(pattern="^(http://qr.tefm.ch/cc2[0-3]\\?NS=[0-9]*)(&AC=[A-F0-9]*)$", replacement="$1&MF=SON$2")
})
public class ReadSq1TaskFactory implements TaskFromAgentFactory, TaskFromDeviceFactory {

    private static final Logger LOG = LoggerFactory
	    .getLogger(ReadSq1TaskFactory.class);

    // The view helper reuses UI_KEY as its CSV export tag, and AGENT is the only agent string the
    // first create accepts.
    public static final String UI_KEY = "readSuperaqua1";
    public static final String AGENT = "http://www.prividex.com/SonSuperaqua1-read";

    /**
     * @see com.prividex.tasks.api.TaskFromAgentFactory#create(java.lang.String,
     *      java.lang.String, java.lang.String, java.lang.String, long,
     *      com.prividex.tasks.api.TaskStatus, java.util.Date)
     */
    @Override
    public DeviceTask create(String agent, // NOSONAR
	    String name, String informations, String hint, // NOSONAR
	    long radioAddress, // NOSONAR
	    TaskStatus status, Date date) {// NOSONAR
	LOG.info("create {}, date {}", agent, date);

	// Exact, case-sensitive match; a null or different agent falls through to null.
	if (AGENT.equals(agent)) {

	    return createTask(radioAddress, status, date);
	}
	return null;
    }

    /**
     * @see com.prividex.tasks.api.TaskFromDeviceFactory#create(com.prividex.tasks.api.warnings.KnownDevice,
     *      java.lang.String, java.lang.String, java.lang.String, long)
     */
    @Override
    public DeviceTask create(KnownDevice device, String name, String informations,
	    String hint, long radioAddress) { // NOSONAR

	LOG.info("create " + device);

	// Accepts SQ1 and any subtype. The device must not be null, since getClass() would throw.
	// Tasks made from a device always start UNDONE and are stamped with the current time.
	if (SQ1.class.isAssignableFrom(device.getClass())) {
	    return createTask(radioAddress, TaskStatus.UNDONE, new Date());
	}

	return null;
    }

    // Builds the task around a fresh device holding only the radio address and the Prividex
    // manufacturer id. Type and version stay null until the device reports them.
    private ReadSq1Task createTask(long radioAddress, TaskStatus status,
	    Date lastAction) {

	ReadSq1Task dtask = new ReadSq1Task(lastAction, status);

	Superaqua1Device dev = new Superaqua1Device(radioAddress);
	dev.setManufacturerId(KnownManufacturer.Prividex.getMfgId());
	dev.setDeviceType(null);
	dev.setVersion(null);
	dtask.setDevice(dev);
	return dtask;
    }

}
