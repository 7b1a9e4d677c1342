/*
 * A configurator for a terminal block that returns fixed name, ID and version strings. It keeps
 * the module and connection it is given and returns them nowhere. All instances share one static
 * I/O line list, which starts empty.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5;

import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.osgi.ioline.api.IoLine;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sc5MioConfigurator implements Sc5SlotConfigurator<Sc5HwModule> {

	// --- Constants -------------------------------------------------------
	
	protected final static Logger LOG = LoggerFactory.getLogger(Sc5MioConfigurator.class);
	
	// --- Fields ----------------------------------------------------------


	private Sc5HwModule myInput;
	private Supercal731DataConnection myConn;

	/**
	 * Static, so every instance returns this same list; it holds no lines unless a caller of
	 * getIoLines adds some.
	 */
	private static List<IoLine> ioLines = new ArrayList<IoLine>(0);
	
	// --- Constructors ----------------------------------------------------

	public Sc5MioConfigurator(Sc5HwModule input, Supercal731DataConnection conn) {
		this.myInput = input;
		this.myConn = conn;
	}
	
	// --- Methods ---------------------------------------------------------

	@Override
	public String getName() {
		return "Terminal block";
	}
	
	@Override
	public String getConfigurationString() {
		return null;
	}

	
	public FxNodeFactory<Sc5HwModule> getNodeFactory() {
		// Returns a new generic hardware module node factory on each call.
		return new Sc5HwModuleCfgNodeFactory();
	}
	
	public String getId() {
		return "998877";
	}

	public String getHwVersion() {
		return "4.5.6";
	}
	
	@Override
	public String getFwVersion() {
		return "1.2.3";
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
