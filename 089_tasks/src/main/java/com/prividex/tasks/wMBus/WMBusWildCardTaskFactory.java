package com.prividex.tasks.wMBus;

import com.prividex.tasks.api.BaseDeviceTask;
import com.prividex.tasks.api.KnownManufacturer;
import com.prividex.tasks.api.TaskFromAgentFactory;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.annotations.ForAgent;
import com.prividex.tasks.api.annotations.UiKey;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates a WMBusWildCardTask.
 */
@ForAgent(WMBusWildCardTaskFactory.AGENT)
public class WMBusWildCardTaskFactory implements TaskFromAgentFactory {
    private static final Logger LOG = LoggerFactory.getLogger(WMBusWildCardTaskFactory.class);

    // Set the UI key
    @UiKey
    public static final String UI_KEY = "readAnyWirelessMBus";

    /**
     * The agent url for this factory.
     */
    public static final String AGENT = "http://www.prividex.com/WirelessMBus-readAny";

    @Override
    public BaseDeviceTask create(String agent, String name, String infos, String hint, long radioaddress,TaskStatus status, Date date) {
        LOG.info("create called for agent {} and task name {}",agent, name);
        // For any other agent this returns null, so callers have to check the result.
        if (WMBusWildCardTaskFactory.AGENT.equals(agent)) {
            WMBusWildCardTask dtask = new WMBusWildCardTask();
            dtask.setStatus(status);
            // The manufacturer filter is always set to the fixed Prividex code, which means tasks
            // from this factory only match that manufacturer.
            dtask.setManufacturerId(KnownManufacturer.Prividex.getMfgId());
            // The radio address is always set here, which gives the task a search order of at
            // least 0xC0 whenever the address is non-negative.
            dtask.setRadioAddress(radioaddress);
            return dtask;
        } else {
            LOG.warn("Unsupported agent {}",agent);
            return null;
        }
    }

}
