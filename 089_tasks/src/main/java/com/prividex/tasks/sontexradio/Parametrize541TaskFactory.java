/*
 * Turns a request into a parametrization task for a KnownPrividexDevice.SUPERCOM_541 device, or
 * returns null when the request is for something else. One create method matches an agent string
 * against AGENT and keeps the caller's status. The other matches a KnownDevice by class and always
 * starts the task as UNDONE. Both log first, ignore name, informations, hint and date, and
 * delegate to createTask, which pairs a new Parametrize541Task with a new Supercom541Device
 * holding only the manufacturer id and radio address.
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

@ForAgent(Parametrize541TaskFactory.AGENT)
@ForAgentAndKey(@AgentInfo(agent = Parametrize541TaskFactory.AGENT, key = Parametrize541TaskFactory.UI_KEY, defaultMfgId = "SON"))
@ForDevices(KnownPrividexDevice.SUPERCOM_541.class)
@IdPatterns({
    // The serial must be exactly eight digits after a single space, so "541AB 12345678" yields
    // ARTICLE "541AB" and SERIAL_NUMBER "12345678". The next pattern reads "ESON1012345678" as
    // MANUFACTURER "SON" and SERIAL_NUMBER "12345678".
    @IdPattern(pattern = "^(541[A-Z0-9]*) ([0-9]{8}+)$", 
            infos = {InfoType.ARTICLE, InfoType.SERIAL_NUMBER}, 
            agent = Parametrize541TaskFactory.AGENT, type = IdPatternType.DEVICE_QR_CODE),
    @IdPattern(pattern = "^E(SON)10([0-9]{8})", 
            infos = {InfoType.MANUFACTURER, InfoType.SERIAL_NUMBER}, 
            agent = Parametrize541TaskFactory.AGENT, type = IdPatternType.DEVICE_QR_CODE)
})
public class Parametrize541TaskFactory implements TaskFactory{

    private static final Logger LOG = LoggerFactory.getLogger(Parametrize541TaskFactory.class);
        
     public static final String UI_KEY = "write541";
         // The class annotations, the equals check in create and Parametrize541Task.getAgent all
         // use this value, so changing it changes all three together.
         public static final String AGENT = "http://www.prividex.com/Son541-param";
    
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
         // Accepts the marker class or any subclass of it; a null device passes the log line but
         // then throws NullPointerException here.
         if(KnownPrividexDevice.SUPERCOM_541.class.isAssignableFrom(device.getClass())){
            return createTask(radioAddress, TaskStatus.UNDONE);
        }
        return null;  
    }

    private DeviceTask createTask(long radioAddress, TaskStatus status) {
        Parametrize541Task dtask = new Parametrize541Task();
        Supercom541Device dev = new Supercom541Device();
        dtask.setStatus(status);
        dev.setManufacturerId(KnownManufacturer.Prividex.getMfgId());
        dev.setDeviceType(null);
        dev.setVersion(null);
        dev.setRadioAddress(radioAddress);
        dtask.setDevice(dev);
        return dtask;
    }
    
}
