/*
 * A slot configurator for a module the device reports but that cannot be used. Its name is
 * "Invalid module" and its error is "INVALID", each translated when a translator is found. It
 * returns the caller's message as its configuration string, "-" for id and versions, and no IO
 * lines. The view comes from Sc5InvalidHwModuleCfgNodeFactory. setConfigUi copies the message into
 * an Sc5InvalidHwModuleCfgUI.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5;

import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.osgi.ioline.api.IoLine;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sc5InvalidConfigurator implements Sc5SlotConfigurator<Sc5HwModule> {

	protected static final Logger LOG = LoggerFactory.getLogger(Sc5InvalidConfigurator.class);

	private Sc5HwModule myInput;
	private Supercal731DataConnection myConn;
	private String myMessage;
    private TranslatorFactoryService myTranslatorFactory;
	private Translator translator;
	/**
	 * A single empty list shared by every instance and returned directly.
	 */
	private static List<IoLine> ioLines = new ArrayList<>(0);  
	private static final String DEFAULT_NAME = "Invalid module";
	@TranslationKey(DEFAULT_NAME)
	private static final String KEY_INVALID_MODULE = "key.invalidmodule";

	/**
	 * Shown as the error when no translator is available.
	 */
	private static final String DEFAULT_ERROR = "INVALID";
	@TranslationKey("INVALID")
	private static final String KEY_INVALID = "key.invalid";
	
	public Sc5InvalidConfigurator(Sc5HwModule input, Supercal731DataConnection conn, String illegalConfMessage,TranslatorFactoryService tfs) {
		myInput = input;
		myConn = conn;
		myMessage = illegalConfMessage;
		this.myTranslatorFactory = tfs;
		// tfs must not be null; a null factory throws NullPointerException here.
		translator = myTranslatorFactory.getTranslator(Sc5InvalidConfigurator.class);  
	}

	public FxNodeFactory<Sc5HwModule> getNodeFactory() {
		return new Sc5InvalidHwModuleCfgNodeFactory();
	}

	@Override
	public String getName() {
	        // A null translator gives DEFAULT_NAME; otherwise the translated text for
	        // KEY_INVALID_MODULE.
	        return translator == null?DEFAULT_NAME:translator.getString(KEY_INVALID_MODULE);
	}

	@Override
	public String getConfigurationString() {
		// Returns the constructor's message unchanged; it may be null if the caller passed null.
		return myMessage;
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
	        return translator == null?DEFAULT_ERROR:translator.getString(KEY_INVALID);
	}

	public void setConfigUi(Sc5InvalidHwModuleCfgUI sc5InvalidHwModuleCfgUI) {
		// The message moves into the view through this call; the view is not stored here.
		sc5InvalidHwModuleCfgUI.setMessage(myMessage);
	}
}
