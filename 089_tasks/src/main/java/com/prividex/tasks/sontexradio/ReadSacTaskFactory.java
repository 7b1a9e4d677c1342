/*
 * Builds SUPERCOM_SAC read tasks, either from an exact agent string with the caller's status and
 * date, or from a KnownDevice of the registered class as UNDONE at the current time. Both paths
 * reach createTask, which returns a ReadSacTask holding a new SupercomSacDevice. Unlike the
 * sibling factories, it implements only the agent and device factory interfaces. Its patterns
 * recognise a semicolon-separated device code and a slash-separated box code.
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
import com.prividex.tasks.api.warnings.KnownDevice;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The box code pattern captures quantity, manufacturer SON, an article starting with SA2R, a
 * serial list of digits and underscores, and an uppercase alphanumeric checksum, in that order.
 */
@ForAgent(ReadSacTaskFactory.AGENT)
@ForAgentAndKey(@AgentInfo(agent = ReadSacTaskFactory.AGENT, key = ReadSacTaskFactory.UI_KEY, defaultMfgId = "SON"))
@ForDevices({KnownPrividexDevice.SUPERCOM_SAC.class})
@IdPatterns({
        // Fields are separated by semicolons: SON, exactly eight serial digits, four hex checksum
        // digits, version 0C or 0D, device type 1A, and four digits reported as EXPIRY_DATE.
        // Example: "SON;12345678;ab12;0d;1a;1234" matches, and the capture groups map in order to
        // the six infos entries.
        @IdPattern(pattern = "^"
                        + "(SON);"
                        + "([0-9]{8}+);"        //serial
                        + "([0-9A-Fa-f]{4}+);"     //check
                        + "(0[C-Dc-d]);"           //version
                        + "(1[Aa]);"               //devicetype
                        + "([0-9]{4}+)"                //Year month
                        + "$",
                agent = ReadSacTaskFactory.AGENT,
                type = IdPatternType.DEVICE_QR_CODE,
                infos = {
                        InfoType.MANUFACTURER,
                        InfoType.SERIAL_NUMBER,
                        InfoType.CHECKSUM,
                        InfoType.VERSION,
                        InfoType.DEVICE_TYPE,
                        InfoType.EXPIRY_DATE
                }),
        //Box QR code
        @IdPattern(pattern = "^https://exchange-platform\\.app/self/"
                        + "([0-9]*)/"                  //qty
                        + "(SON)/"
                        + "(SA2R[0-9A-Za-z-]*)/"       //article
                        + "([0-9_]*)/"                 //serials
                        + "([0-9A-Z]*)$",              //checksum
                agent = ReadSacTaskFactory.AGENT,
                type = IdPatternType.BOX_QR_CODE,
                infos = {
                        InfoType.QUANTITY,
                        InfoType.MANUFACTURER,
                        InfoType.ARTICLE,
                        InfoType.SERIAL_NUMBER_LIST,
                        InfoType.CHECKSUM
                })
})
public class ReadSacTaskFactory implements TaskFromAgentFactory, TaskFromDeviceFactory {

    private static final Logger LOG = LoggerFactory.getLogger(ReadSacTaskFactory.class);


    public static final String UI_KEY = "readSac";
    public static final String AGENT = "http://www.prividex.com/SonSac-read";

    @Override
    public DeviceTask create(String agent, String name, String informations, String hint, long radioAddress, TaskStatus status, Date date) {
        // Placeholders defer building the message until info logging is enabled, unlike the
        // concatenation in the device path.
        LOG.info("create {}, date {}", agent, date);
        if (AGENT.equals(agent)) {
            return createTask(radioAddress, status, date);
        } else {
            return null;
        }
    }

    @Override
    public DeviceTask create(KnownDevice device, String name, String informations, String hint, long radioAddress) {
        LOG.info("create " + device);
        // Subclasses of the marker class match too, and a null device throws NullPointerException
        // from getClass().
        if (KnownPrividexDevice.SUPERCOM_SAC.class.isAssignableFrom(device.getClass())) {
            return createTask(radioAddress, TaskStatus.UNDONE, new Date());
        } else {
            return null;
        }
    }

    private ReadSacTask createTask(long radioAddress, TaskStatus status, Date lastAction) {
        ReadSacTask dtask = new ReadSacTask(lastAction, status);
        // The radio address goes into the device constructor rather than a setter, and type and
        // version are then cleared to null.
        SupercomSacDevice dev = new SupercomSacDevice(radioAddress); //set hardware
        dev.setManufacturerId(KnownManufacturer.Prividex.getMfgId());
        dev.setDeviceType(null);
        dev.setVersion(null);
        dtask.setDevice(dev);
        return dtask;
    }
}
