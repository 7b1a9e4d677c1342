/*
 * Represents a slot that cannot be configured. It returns "-" for the id and version fields, a
 * shared empty I/O line list, and the message given at construction as its configuration string.
 * Name and error text come from the translator, or from the English defaults when no translator is
 * present. The node factory builds the invalid-module view, and setConfigUi passes the stored
 * message into it.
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

/**
 * A configurator class used for a slot that is not supported.
 */
public class Sc5UnsupportedSlotConfigurator implements Sc5SlotConfigurator<Sc5HwModule> {

	protected static final Logger LOG = LoggerFactory.getLogger(Sc5InvalidConfigurator.class);

	private Sc5HwModule myInput;
	private Supercal731DataConnection myConn;
	private String myMessage;
	private TranslatorFactoryService myTranslatorFactory;
	private Translator translator;

	/**
	 * A single empty list shared by every instance and returned by getIoLines.
	 */
	private static List<IoLine> ioLines = new ArrayList<>(0);
	
	private static final String DEFAULT_NAME = "LoRa module";

	/**
	 * The annotation pairs each translation key with its default text.
	 */
	@TranslationKey(DEFAULT_NAME)
	private static final String KEY_NAME = "key.loramodule2";
	
	private static final String DEFAULT_ERROR = "UNSUPP SLOT";

	@TranslationKey(DEFAULT_ERROR)
	private static final String KEY_UNSUPPORTED = "key.unsupported";

	
	public Sc5UnsupportedSlotConfigurator(Sc5HwModule input, Supercal731DataConnection conn, String illegalConfMessage, TranslatorFactoryService tfs) {
		myInput = input;
		myConn = conn;
		myMessage = illegalConfMessage;
		myTranslatorFactory = tfs;
		translator = myTranslatorFactory.getTranslator(Sc5InvalidConfigurator.class);
	}

	public FxNodeFactory<Sc5HwModule> getNodeFactory() {
		return new Sc5InvalidHwModuleCfgNodeFactory();
	}

	@Override
	public String getName() {
		// With no translator the fixed default name is used instead of a lookup.
		return (translator == null) ? DEFAULT_NAME : translator.getString(KEY_UNSUPPORTED);
	}
	
	@Override
	public String getConfigurationString() {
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
		return (translator == null) ? DEFAULT_ERROR : translator.getString(KEY_UNSUPPORTED);
	}


	/**
	 * Called with the invalid-module UI so that it displays the message given to the constructor.
	 */
	public void setConfigUi(Sc5InvalidHwModuleCfgUI sc5InvalidHwModuleCfgUI) {
		sc5InvalidHwModuleCfgUI.setMessage(myMessage);
	}


	
}
