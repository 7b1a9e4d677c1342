/*
 * A slot configurator for a slot with no module fitted. It reports "Not installed" as its name,
 * translated when a translator is given, and "-" for id, hardware version, firmware version and
 * error. It has no configuration string and no IO lines. Its view comes from
 * Sc5HwModuleCfgNodeFactory.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5;

import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.osgi.ioline.api.IoLine;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sc5EmptyConfigurator implements Sc5SlotConfigurator<Sc5HwModule> {

    protected static final Logger LOG = LoggerFactory.getLogger(Sc5EmptyConfigurator.class);

    /**
     * This text serves both as the annotation text for KEY_NOT_INSTALLED and as the name when no
     * translator was passed in.
     */
    private static final String DEFAULT_NAME = "Not installed";
	@TranslationKey(DEFAULT_NAME)
	private static final String KEY_NOT_INSTALLED = "key.notinstalled";

    private Sc5HwModule myInput;
    private Supercal731DataConnection myConn;
    private Translator translator;
	/**
	 * A single empty list shared by every instance and handed to callers directly.
	 */
	private static List<IoLine> ioLines = new ArrayList<>(0);  

    public Sc5EmptyConfigurator(Sc5HwModule input, Supercal731DataConnection conn, Translator translator) {
        myInput = input;
        myConn = conn;
        this.translator = translator;
    }

    /**
     * A new factory is returned on each call; it always builds an Sc5EmptyHwModuleCfgUI.
     */
    public FxNodeFactory<Sc5HwModule> getNodeFactory() {
        return new Sc5HwModuleCfgNodeFactory();
    }

    @Override
    public String getName() {
        return translator == null?DEFAULT_NAME:translator.getString(KEY_NOT_INSTALLED);
    }

    @Override
    public String getConfigurationString() {
        // The result is null, not an empty string. Sc5HwModule.getConfiguration passes it
        // unchanged to the "configuration" column.
        return null;
    }

    public String getId(){
        return "-";
    }

    public String getHwVersion(){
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
		return "-";
	}
}
