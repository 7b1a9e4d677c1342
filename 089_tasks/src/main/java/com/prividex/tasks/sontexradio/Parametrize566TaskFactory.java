/*
 * Turns a request into a parametrization task for a KnownPrividexDevice.PRIVIDEX_566 device, or
 * returns null when it does not match. The agent-string create method requires an exact match with
 * AGENT and passes the caller's status through. The KnownDevice variant checks the device class
 * and fixes the status at UNDONE. Either way the call is logged first, name, informations, hint
 * and date are not used, and createTask builds a Parametrize566Task carrying a fresh
 * Prividex566Device with only manufacturer id and radio address set.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.DeviceTask;
import com.prividex.tasks.api.KnownManufacturer;
import com.prividex.tasks.api.TaskFactory;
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

@ForAgent(Parametrize566TaskFactory.AGENT)
@ForAgentAndKey(@AgentInfo(agent = Parametrize566TaskFactory.AGENT, key = Parametrize566TaskFactory.UI_KEY, defaultMfgId = "SON"))
@ForDevices(KnownPrividexDevice.PRIVIDEX_566.class)
@IdPatterns({
    // Box label: four groups map in order to ARTICLE (which must start 0566), SERIAL_NUMBER,
    // CHECKSUM and QUANTITY, taken from the rub, NS, 28 and qty query values. The device pattern
    // below reads "4SON1112345678" as MANUFACTURER "SON" and SERIAL_NUMBER "12345678".
    @IdPattern(pattern = "^http://qr.tefm.ch/\\?rub=(0566[A-Z0-9]*)&NS=([0-9]*)&28=([0-9]*)&qty=([0-9]*)$", 
            infos = {InfoType.ARTICLE, InfoType.SERIAL_NUMBER, InfoType.CHECKSUM, InfoType.QUANTITY}, 
            agent = Parametrize566TaskFactory.AGENT, type = IdPatternType.BOX_QR_CODE),
    @IdPattern(pattern = "^4(SON)11([0-9]{8})", 
            infos = {InfoType.MANUFACTURER, InfoType.SERIAL_NUMBER}, 
            agent = Parametrize566TaskFactory.AGENT, type = IdPatternType.DEVICE_QR_CODE)
})
public class Parametrize566TaskFactory implements TaskFactory{

    private static final Logger LOG = LoggerFactory.getLogger(Parametrize566TaskFactory.class);
    
    
    public static final String UI_KEY = "write566";
        public static final String AGENT = "http://www.prividex.com/Son566-param";
    
    @Override
    public DeviceTask create(String agent, String name, String informations, String hint, long radioAddress, TaskStatus status, Date date) {
        LOG.info("create " + agent);
        if(AGENT.equals(agent)){
            return createTask(radioAddress, status);
        }
        return null;
    }

    public DeviceTask create(KnownDevice device, String name, String informations, String hint, long radioAddress) {
        LOG.info("create " + device);
        if(KnownPrividexDevice.PRIVIDEX_566.class.isAssignableFrom(device.getClass())){
            return createTask(radioAddress, TaskStatus.UNDONE);
        }
        return null;
    }
    
    // Device type and version stay null, so only the manufacturer id from KnownManufacturer and
    // the given radio address identify the device.
    private DeviceTask createTask(long radioAddress, TaskStatus status) {
        Parametrize566Task dtask = new Parametrize566Task();
        Prividex566Device dev = new Prividex566Device();
        dtask.setStatus(status);
        dev.setManufacturerId(KnownManufacturer.Prividex.getMfgId());
        dev.setDeviceType(null);
        dev.setVersion(null);
        dev.setRadioAddress(radioAddress);
        dtask.setDevice(dev);
        return dtask;
    }
    
}
