/*
 * Describes a state-output configuration with no settings. Its display name is the fixed text
 * "State", its configuration string is null, and getNodeFactory hands out an
 * Sc5EmptyOutputCfgNodeFactory, whose UI shows nothing to edit.
 */
package com.prividex.fuji.osgi.pla.supercal5;

import com.prividex.fuji.osgi.ioline.supercal5.Sc5IoLine;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.osgi.ioline.api.IoLine;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configurator for state outputs that has no settings.
 */
public class Sc5EmptyStateConfigurator implements Configurator<Sc5IoLine> {
	protected static final Logger LOG = LoggerFactory.getLogger(Sc5EmptyStateConfigurator.class);

	private Sc5PlaOutput myInput;
	private Supercal731DataConnection myConn;
	private static List<IoLine> ioLines = new ArrayList<>(0);

	public Sc5EmptyStateConfigurator(Sc5PlaOutput input, Supercal731DataConnection conn) {
		myInput = input;
		myConn = conn;
	}

	@Override
	public String getName() {
		return "State";
	}

	@Override
	public String getConfigurationString() {
		return null;
	}

	/**
	 * Returns a new factory on each call; the factory holds no state, so callers may keep or
	 * discard it freely.
	 */
	public FxNodeFactory<Sc5IoLine> getNodeFactory() {
		return new Sc5EmptyOutputCfgNodeFactory();
	}
}
