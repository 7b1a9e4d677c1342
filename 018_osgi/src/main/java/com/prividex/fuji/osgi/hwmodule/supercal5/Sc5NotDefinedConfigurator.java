/*
 * Fills a slot with neutral answers until its module is known. Name and versions are a dash, error
 * and configuration string are null, there are no I/O lines, and the node factory is the generic
 * module one. The constructor only stores its arguments and reads nothing from the connection.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5;

import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.i18n.translate.Translator;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.osgi.ioline.api.IoLine;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Placeholder {@link Sc5SlotConfigurator} for a slot whose module is not known yet (no connection
 * or no records); Sc5HwModule asks the factory again while it holds one.
 */
public class Sc5NotDefinedConfigurator implements Sc5SlotConfigurator<Sc5HwModule> {

	protected static final Logger LOG = LoggerFactory.getLogger(Sc5NotDefinedConfigurator.class);

	private Sc5HwModule myInput;
	private Supercal731DataConnection myConn;
	private Translator translator;
	/**
	 * One empty list returned by every instance.
	 */
	private static List<IoLine> ioLines = new ArrayList<>(0);

	public Sc5NotDefinedConfigurator(Sc5HwModule input, Supercal731DataConnection conn, Translator translator) {
		this.myInput = input;
		this.myConn = conn;
		this.translator = translator;
	}

	@Override
	public FxNodeFactory<Sc5HwModule> getNodeFactory() {
		// Builds a new generic factory on each call.
		return new Sc5HwModuleCfgNodeFactory();
	}

	@Override
	public String getName() {
		return "-";
	}

	@Override
	public String getConfigurationString() {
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
		return null;
	}
}
