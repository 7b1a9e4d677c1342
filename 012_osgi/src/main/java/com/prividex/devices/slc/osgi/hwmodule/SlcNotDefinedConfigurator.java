/*
 * Answers every configurator query with placeholder values. It returns "-" for the name, id and
 * both versions, and null for the configuration string and the error, and it builds its UI with
 * SlcHwModuleCfgNodeFactory. The input and connection are stored, but nothing is read from or
 * registered with the connection.
 */
package com.prividex.devices.slc.osgi.hwmodule;

import com.prividex.devices.slc.osgi.mbusdata.SuperlinkCDataConnection;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.osgi.ioline.api.IoLine;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fake {@link SlcSlotConfigurator}
 */
public class SlcNotDefinedConfigurator implements SlcSlotConfigurator<SlcHwModule> {

	protected static final Logger LOG = LoggerFactory.getLogger(SlcNotDefinedConfigurator.class);
	
	private SlcHwModule myInput;

	private SuperlinkCDataConnection myConn;
	/**
	 * The list is static and shared by all instances, so the same empty list is returned
	 * everywhere.
	 */
	private static List<IoLine> ioLines = new ArrayList<>(0);

	public SlcNotDefinedConfigurator(SlcHwModule input, SuperlinkCDataConnection conn) {
		this.myInput = input;
		this.myConn = conn;
	}

	@Override
	public FxNodeFactory<SlcHwModule> getNodeFactory() {
		return new SlcHwModuleCfgNodeFactory();
	}

	@Override
	public String getName(){
		return "-";
	}
	
	@Override
	public String getConfigurationString() {
		return null;
	}

	public String getId(){
		return "-";
	}

	public String getHwVersion(){
		return "-";
	}

	@Override
	public String getFwVersion(){
		return "-";
	}

	@Override
	public List<IoLine> getIoLines() {
		return ioLines;
	}

	@Override
	public String getError() {
		return null;
	}

}
