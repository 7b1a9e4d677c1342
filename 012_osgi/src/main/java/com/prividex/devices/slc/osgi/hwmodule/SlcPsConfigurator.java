/*
 * Configurator for a power-supply slot. The supply type given by the caller decides both the
 * displayed name, which is looked up through a translator by the enum value, and which UI
 * SlcPsCfgNodeFactory builds. It reads nothing from the connection. The id and both versions are a
 * fixed "-", and the configuration string and error are null.
 */
package com.prividex.devices.slc.osgi.hwmodule;

import com.prividex.devices.slc.osgi.mbusdata.SuperlinkCDataConnection;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.osgi.ioline.api.IoLine;
import com.prividex.tasks.supercal5.Supercal5PowerSupply;
import com.prividex.tasks.superlinkc.SuperlinkCPowerSupply;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SlcPsConfigurator implements SlcSlotConfigurator<SlcHwModule> {

	protected static final Logger LOG = LoggerFactory.getLogger(SlcPsConfigurator.class);
	
	private SlcHwModule myInput;

	private SuperlinkCDataConnection myConn;

	private SuperlinkCPowerSupply myPsType;

	private TranslatorFactoryService myTranslatorFactory;

	/**
	 * Static, so every instance returns the same empty list, and anything added to it would show
	 * up for every power-supply slot.
	 */
	private static List<IoLine> ioLines = new ArrayList<>(0);

	public SlcPsConfigurator(SlcHwModule input, SuperlinkCDataConnection conn, SuperlinkCPowerSupply psType, TranslatorFactoryService translatorFactory) {
		this.myInput = input;
		this.myConn = conn;
		this.myPsType = psType;
		this.myTranslatorFactory = translatorFactory;
	}

	public FxNodeFactory<SlcHwModule> getNodeFactory() {
		return new SlcPsCfgNodeFactory(myPsType);
	}

	@Override
	public String getName() {
		// Unlike SlcMetConfigurator.getName, there is no null check on the translator here, so
		// getTranslator must return one.
		return myTranslatorFactory.getTranslator(Supercal5PowerSupply.class).getString(myPsType);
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
