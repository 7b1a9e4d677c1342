/*
 * Builds read tasks for the heat meter from either an agent identifier or a recognised known
 * device. Each create method checks its input, then goes through createTask, which attaches a
 * fresh device record holding the radio address. The class annotations register the agent, its UI
 * key and the device class. They also declare the QR-code and article-number patterns that
 * identify such meters, and rewrite rules that add a manufacturer field to URLs that lack one.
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
import com.prividex.tasks.supercal5.SUPERCAL_5;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ForAgent("http://www.prividex.com/SonSupercal5-read")
@ForAgentAndKey(@AgentInfo(agent = "http://www.prividex.com/SonSupercal5-read", key = "readSupercal5", defaultMfgId = "SON"))
@ForDevices({SUPERCAL_5.class})
@IdPatterns({
        // Device and box QR patterns capture an article that begins with SC5 plus one letter and a
        // dash, an exact eight-digit serial (the possessive {8}+ still means exactly eight), and a
        // digit checksum; box codes add a quantity. Article-only patterns split on the character
        // after the dash: R followed by 16 to 23 more, or any other character except W or R
        // followed by 17 to 24. Two patterns carry an empty agent string.
        @IdPattern(agent="http://www.prividex.com/SonSupercal5-read", 
			pattern = "^http://qr\\.tefm\\.ch/\\?rub=(SC5[A-Z]-[-A-Z0-9]*)&NS=([0-9]{8}+)&28=([0-9]*)$",
			infos = {InfoType.ARTICLE, InfoType.SERIAL_NUMBER, InfoType.CHECKSUM}, type = IdPatternType.DEVICE_QR_CODE),
	@IdPattern(agent="http://www.prividex.com/SonSupercal5-read", 
                   pattern = "^http://qr\\.tefm\\.ch/\\?rub=(SC5[A-Z]-[-A-Z0-9]*)&NS=([0-9]{8}+)&28=([0-9]*)&qty=([0-9]*)$",
                      infos = {InfoType.ARTICLE, InfoType.SERIAL_NUMBER, InfoType.CHECKSUM, InfoType.QUANTITY}, type = IdPatternType.BOX_QR_CODE),
	@IdPattern(agent="http://www.prividex.com/SonSupercal5-read", 
			pattern = "(SC5[A-Z]-R[-A-Z0-9]{16,23})$",
			infos = {InfoType.ARTICLE},
			type = IdPatternType.ARTICLE_NUMBER),
        @IdPattern(agent="http://www.prividex.com/SonSupercal5-read", 
                   pattern = "(SC5[A-Z]-[^WR][-A-Z0-9]{17,24})$",
                        infos = {InfoType.ARTICLE},
                           type = IdPatternType.ARTICLE_NUMBER),
        @IdPattern(agent="http://www.prividex.com/SonSupercal5-read",
              pattern = "^[6](SON)19([0-9]{8})$",
          infos = {InfoType.MANUFACTURER, InfoType.SERIAL_NUMBER}, type = IdPatternType.DEVICE_QR_CODE),
        @IdPattern(agent="http://www.prividex.com/SonSupercal5-read", 
                   pattern = "^http://qr\\.tefm\\.ch/\\?rub=(SC5[A-Z]-R[-A-Z0-9]*)&NS=([0-9]{8}+)&MF=([A-Z]{3})&28=([0-9]*)&AC=([A-F0-9]*)$",
                      infos = {InfoType.ARTICLE, InfoType.SERIAL_NUMBER, InfoType.MANUFACTURER, InfoType.CHECKSUM, InfoType.ACCESS_CODE}, type = IdPatternType.DEVICE_QR_CODE),
        @IdPattern(agent="http://www.prividex.com/SonSupercal5-read", 
                   pattern = "^http://qr\\.tefm\\.ch/\\?rub=(SC5[A-Z]-R[-A-Z0-9]*)&NS=([0-9]{8}+)&MF=([A-Z]{3})&28=([0-9]*)&qty=([0-9]*)&AC=([A-F0-9]*)$",
                      infos = {InfoType.ARTICLE, InfoType.SERIAL_NUMBER, InfoType.MANUFACTURER, InfoType.CHECKSUM, InfoType.QUANTITY, InfoType.ACCESS_CODE}, type = IdPatternType.BOX_QR_CODE),
        @IdPattern(agent="", 
                 pattern = "^http://qr.tefm.ch/cc25\\?NS=([0-9]*)&MF=([A-Z]{3})&AC=([A-F0-9]*)$",
                     infos = {InfoType.SERIAL_NUMBER, InfoType.MANUFACTURER, InfoType.ACCESS_CODE}, type = IdPatternType.DEVICE_QR_CODE),
        @IdPattern(agent="", 
                   pattern = "^http://qr\\.tefm\\.ch/\\?rub=(SC5X[-A-Z0-9]*)&NS=([0-9]{8}+)&MF=([A-Z]{3})&28=([0-9]*)&qty=([0-9]*)&AC=([A-F0-9]*)$",
                      infos = {InfoType.ARTICLE, InfoType.SERIAL_NUMBER, InfoType.MANUFACTURER, InfoType.CHECKSUM, InfoType.QUANTITY, InfoType.ACCESS_CODE}, type = IdPatternType.BOX_QR_CODE)                  
})
@RewritePatterns({
                // Each rule splices "&MF=SON" between the serial part and the remainder. For
                // example, "...&NS=12345678&28=5&AC=0F" becomes
                // "...&NS=12345678&MF=SON&28=5&AC=0F", which has the shape that the MF-bearing
                // patterns above expect.
                @RewritePattern(pattern = "^(http://qr\\.tefm\\.ch/\\?rub=SC5[A-Z]-[-A-Z0-9]*&NS=[0-9]{8}+)(&28=[0-9]*&AC=[A-F0-9]*)$",
                                replacement = "$1&MF=SON$2"),
                @RewritePattern(pattern = "^(http://qr\\.tefm\\.ch/\\?rub=SC5[A-Z]-[-A-Z0-9]*&NS=[0-9]{8}+)(&28=[0-9]*&qty=[0-9]*&AC=[A-F0-9]*)$",
                                replacement = "$1&MF=SON$2"),
                                
                @RewritePattern(pattern = "^(http://qr.tefm.ch/cc25\\?NS=[0-9]*)(&AC=[A-F0-9]*)$",
                                replacement = "$1&MF=SON$2"),
                @RewritePattern(pattern = "^(http://qr\\.tefm\\.ch/\\?rub=SC5X[-A-Z0-9]*&NS=[0-9]{8}+)(&28=[0-9]*&qty=[0-9]*&AC=[A-F0-9]*)$",
                        replacement = "$1&MF=SON$2")                                
              })
public class ReadSc5TaskFactory implements TaskFromAgentFactory, TaskFromDeviceFactory {

    private final static Logger LOG = LoggerFactory.getLogger(ReadSc5TaskFactory.class);

    // Used as the export key by ReadSc5ViewHelper and must match the key in @ForAgentAndKey.
    public final static String UI_KEY = "readSupercal5";

    public final static String AGENT = "http://www.prividex.com/SonSupercal5-read";

    // Only an exact match with AGENT produces a task, built with the given status and date; every
    // other agent, including null, yields null.
    @Override
    public DeviceTask create(String agent, String name, String informations, String hint, long radioAddress, TaskStatus status, Date date) {
        LOG.info("create {}, date {}", agent, date);
        if (AGENT.equals(agent)) {
            return createTask(radioAddress, status, date);
        }

        return null;
    }

    // The isAssignableFrom test on the runtime class accepts SUPERCAL_5 and any subclass. Such a
    // task starts as UNDONE and is dated now; any other device yields null, and a null device
    // throws NullPointerException.
    @Override
    public DeviceTask create(KnownDevice device, String name, String informations, String hint, long radioAddress) {
        LOG.info("create " + device);

        if (SUPERCAL_5.class.isAssignableFrom(device.getClass())) {
            return createTask(radioAddress, TaskStatus.UNDONE, new Date());
        }

        return null;

    }

    // Both public create paths end here, so every task starts with a new device record rather than
    // a shared one.
    private ReadSc5Task createTask(long radioAddress, TaskStatus status, Date lastAction) {
        ReadSc5Task dtask = new ReadSc5Task(lastAction, status);
        Supercal5Device dev = new Supercal5Device();

        // The manufacturer ID comes from the KnownManufacturer constant, and device type and
        // version are cleared to null, so only the radio address identifies the meter.
        dev.setManufacturerId(KnownManufacturer.Prividex.getMfgId());
        dev.setDeviceType(null);
        dev.setVersion(null);
        dev.setRadioAddress(radioAddress);

        dtask.setDevice(dev);

        return dtask;
    }
}
