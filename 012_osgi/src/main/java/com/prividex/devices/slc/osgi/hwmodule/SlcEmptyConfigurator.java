/*
 * A configurator for a slot that has nothing to report. Its name, ID, hardware and firmware
 * getters return "-", its configuration string and error are null, and its I/O line list is empty.
 * Its UI comes from SlcHwModuleCfgNodeFactory.
 */
package com.prividex.devices.slc.osgi.hwmodule;

import com.prividex.devices.slc.osgi.mbusdata.SuperlinkCDataConnection;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.osgi.ioline.api.IoLine;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SlcEmptyConfigurator implements SlcSlotConfigurator<SlcHwModule> {
    protected static final Logger LOG = LoggerFactory.getLogger(SlcEmptyConfigurator.class);
    private SlcHwModule myInput;
    private SuperlinkCDataConnection myConn;
    /**
     * A single static empty list is returned by every instance of this class.
     */
    private static List<IoLine> ioLines = new ArrayList<>(0);

    public SlcEmptyConfigurator(SlcHwModule input, SuperlinkCDataConnection conn) {
        this.myInput = input;
        this.myConn = conn;
    }

    @Override
    public FxNodeFactory<SlcHwModule> getNodeFactory() {
        // Each call returns a new factory, and that factory builds a SlcEmptyHwModuleCfgUI.
        return new SlcHwModuleCfgNodeFactory();
    }

    @Override
    public String getName() {
        return "-";
    }

    @Override
    public String getConfigurationString() {
        // Through SlcHwModule.getConfiguration, this null value is what the details table shows in
        // its "configuration" column.
        return null;
    }

    public String getId() {
        return "-";
    }

    public String getHwVersion() {
        return "-";
    }

    @Override
    public String getFwVersion() {
        return "-";
    }

    @Override
    public List<IoLine> getIoLines() {
        return ioLines;
    }

    @Override
    public String getError() {
        // A null error means the slot reports no error to SlcHwModule.getError.
        return null;
    }
}
