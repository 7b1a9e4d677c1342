/*
 * Keeps one Supercal5 D/A slot module's settings in step between a raw configuration string and
 * eight channel properties: range, source, min and max for channels 0 and 1. The constructor
 * derives slot-specific record keys, seeds values from records already on the connection, then
 * binds three properties to the connection. Each change to the configuration string is parsed by
 * updateProperties into a Supercal5ModuleDa and fanned out to the channel properties. Once
 * setConfigUi has attached a UI, edits to those properties go back through the same
 * Supercal5ModuleDa to produce a new configuration string. The error word and the firmware text
 * come from the other two bound properties.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5.da;

import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5HwModule;
import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5SlotConfigurator;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fxcomponents.QuantifiedDoubleProperty;
import com.prividex.fxcomponents.QuantifiedIntegerProperty;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.osgi.ioline.api.IoLine;
import com.prividex.tasks.supercal5.Supercal5ModuleDa;
import com.prividex.tasks.supercal5.Supercal5Slot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sc5DAConfigurator implements Sc5SlotConfigurator<Sc5HwModule> {

	/**
	 * This is the slot-dependent tail of every record key. SLOT1 selects "-3-0-0-0" and any other
	 * slot selects "-5-0-0-0", so for SLOT1 the configuration key becomes
	 * "DeviceSpecificValue19-3-0-0-0".
	 */
	private final String CONFIGURATION_SUFFIX;

	private final String CONFIGURATION_KEY;
	private final String ERROR_KEY;
	private final String FW_VERSION_KEY;

	protected static final Logger LOG = LoggerFactory.getLogger(Sc5DAConfigurator.class);

	private Supercal731DataConnection myConn;

	/**
	 * The list is static, so every instance returns the same empty list from getIoLines.
	 */
	private static List<IoLine> ioLines = new ArrayList<>(0);

	/**
	 * Holds the raw configuration string. The listener added in bindProperties reparses it into
	 * the channel properties on every change.
	 */
	private StringProperty moduleConfigString=new SimpleStringProperty();
	private StringProperty moduleFwVersionString=new SimpleStringProperty();
	/**
	 * Holds the error word read from the connection; getError tests it against a bit mask.
	 */
	private IntegerProperty moduleError=new SimpleIntegerProperty();

	private QuantifiedIntegerProperty ch0Range=new QuantifiedIntegerProperty(0);
	private QuantifiedIntegerProperty ch1Range=new QuantifiedIntegerProperty(0);

	private QuantifiedIntegerProperty ch0Source=new QuantifiedIntegerProperty(0);
	private QuantifiedIntegerProperty ch1Source=new QuantifiedIntegerProperty(0);

	private QuantifiedDoubleProperty ch0Min=new QuantifiedDoubleProperty(0D);
	private QuantifiedDoubleProperty ch0Max=new QuantifiedDoubleProperty(0D);

	private QuantifiedDoubleProperty ch1Min=new QuantifiedDoubleProperty(0D);
	private QuantifiedDoubleProperty ch1Max=new QuantifiedDoubleProperty(0D);

	/**
	 * Parsed form of the current configuration string, replaced on each updateProperties call. It
	 * stays null until a configuration record or change arrives, and the channel listeners in
	 * setConfigUi do nothing while it is null.
	 */
	private Supercal5ModuleDa daModule;

	private TranslatorFactoryService mytranslatorFactory;

	public Sc5DAConfigurator(Sc5HwModule input, Supercal731DataConnection conn, TranslatorFactoryService translatorFactory) {
		myConn=conn;
		mytranslatorFactory=translatorFactory;

		if (Supercal5Slot.SLOT1.equals(input.getSlot())) {
			CONFIGURATION_SUFFIX="-3-0-0-0";
		} else {
			CONFIGURATION_SUFFIX="-5-0-0-0";
		}

		CONFIGURATION_KEY="DeviceSpecificValue19"+CONFIGURATION_SUFFIX;
		ERROR_KEY="DeviceSpecificValue17"+CONFIGURATION_SUFFIX;
		FW_VERSION_KEY="OtherSoftwareVersion"+CONFIGURATION_SUFFIX;

		// Initial values are loaded before bindProperties registers the configuration listener.
		// The direct updateProperties call inside setInitialValues therefore parses the starting
		// configuration once, not twice.
		setInitialValues();

		bindProperties();
	}

	@Override
	public String getName() {
		return "D/A";
	}

	@Override
	public String getConfigurationString() {
		return null;
	}

	public FxNodeFactory<Sc5HwModule> getNodeFactory() {
		return new Sc5DACfgNodeFactory(mytranslatorFactory);
	}

	@Override
	public String getError() {
		// Only the bits in mask 0x0f06 count. An error word of 0x0002 masks to 2 and reports
		// "ERROR", while 0x0001 or 0x1000 masks to 0 and reports "OK".
		return ((moduleError.get()& 0x0f06) >0) ? "ERROR" : "OK";
	}
	@Override
	public String getFwVersion() {
		String val=moduleFwVersionString.get();
		// A null or empty version string is shown as "-".
		return (val !=null && val.length()>0) ? val : "-";
	}

	private void bindProperties() {
		LOG.info("Bind properties");
		// A failed binding is only printed, and any bindings after it in this block are skipped.
		// The configuration listener below is still added.
		try {
			myConn.bindProperty(moduleConfigString, this, Arrays.asList(CONFIGURATION_KEY));
			myConn.bindProperty(moduleFwVersionString, this, Arrays.asList(FW_VERSION_KEY));			
			myConn.bindProperty(moduleError, this, Arrays.asList(ERROR_KEY));

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Each new configuration string, whoever sets it, rebuilds daModule and the channel
		// properties.
		moduleConfigString.addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				updateProperties(newValue);
			}
		});
	}

	private void setInitialValues() {
		IMbusRecord idRec;
		LOG.info("Set initial values");
		// Each record is optional: when getRecord returns null for a key, the matching property
		// keeps its default.
		idRec=myConn.getRecord(CONFIGURATION_KEY);
		if (idRec !=null) {
			LOG.info("Set config to " + idRec.getValueAsString());
			moduleConfigString.set(idRec.getValueAsString());
			updateProperties(idRec.getValueAsString());
		}
		idRec=myConn.getRecord(FW_VERSION_KEY);
		if (idRec !=null) {
			LOG.info("Set version to " + idRec.getValueAsString());
			moduleFwVersionString.set(idRec.getValueAsString());			
		}	
		idRec=myConn.getRecord(ERROR_KEY);
		if (idRec !=null) {
			LOG.info("Set error to " + idRec.getValueAsInteger());
			moduleError.set(idRec.getValueAsInteger());			
		}			
	}

	/**
	 * Attaches a UI to this configurator's channel properties; the UI's initialize calls this once
	 * its FXML fields are ready. Edits only take effect after a configuration has been read,
	 * because the listeners below ignore changes while daModule is null.
	 */
	public void setConfigUi(Sc5StxDaModuleCfgUI sc5StxDaModuleCfgUI) {
		LOG.info("Set ui to " + sc5StxDaModuleCfgUI);
		// Initial values
		sc5StxDaModuleCfgUI.getCh0Min().setValue(ch0Min.getValue());
		sc5StxDaModuleCfgUI.getCh0Max().setValue(ch0Max.getValue());
		sc5StxDaModuleCfgUI.getCh0Range().setValue(ch0Range.getValue());
		sc5StxDaModuleCfgUI.getCh0Source().setValue(ch0Source.getValue());
		sc5StxDaModuleCfgUI.getCh1Min().setValue(ch1Min.getValue());
		sc5StxDaModuleCfgUI.getCh1Max().setValue(ch1Max.getValue());
		sc5StxDaModuleCfgUI.getCh1Range().setValue(ch1Range.getValue());
		sc5StxDaModuleCfgUI.getCh1Source().setValue(ch1Source.getValue());

		// Bind FX components to configurator properties
		sc5StxDaModuleCfgUI.getCh0Min().bindBidirectional(ch0Min);
		sc5StxDaModuleCfgUI.getCh0Max().bindBidirectional(ch0Max);
		sc5StxDaModuleCfgUI.getCh0Range().bindBidirectional(ch0Range);
		sc5StxDaModuleCfgUI.getCh0Source().bindBidirectional(ch0Source);
		sc5StxDaModuleCfgUI.getCh1Min().bindBidirectional(ch1Min);
		sc5StxDaModuleCfgUI.getCh1Max().bindBidirectional(ch1Max);
		sc5StxDaModuleCfgUI.getCh1Range().bindBidirectional(ch1Range);
		sc5StxDaModuleCfgUI.getCh1Source().bindBidirectional(ch1Source);

		// Bind configurator properties to configuration data model. Without a configuration read
		// (daModule null) there is nothing to edit, so a change is ignored.
		ch0Range.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				if (daModule == null) return;
				// daModule turns the new value into a configuration string. Storing that string
				// through updateConfig fires the moduleConfigString listener, which parses it back
				// into a new daModule.
				String config=daModule.setCH0Range(newValue);
				updateConfig(config);
			}
		});

		ch0Source.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				if (daModule == null) return;
				String config=daModule.setCH0Source(newValue);
				updateConfig(config);
			}
		});

		ch0Min.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				if (daModule == null) return;
				String config=daModule.setCH0Min(newValue);
				updateConfig(config);
			}
		});

		ch0Max.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				if (daModule == null) return;
				String config=daModule.setCH0Max(newValue);
				updateConfig(config);
			}
		});

		ch1Range.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				if (daModule == null) return;
				String config=daModule.setCH1Range(newValue);
				updateConfig(config);
			}
		});

		ch1Source.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				if (daModule == null) return;
				String config=daModule.setCH1Source(newValue);
				updateConfig(config);
			}
		});

		ch1Min.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				if (daModule == null) return;
				String config=daModule.setCH1Min(newValue);
				updateConfig(config);
			}
		});

		ch1Max.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				if (daModule == null) return;
				String config=daModule.setCH1Max(newValue);
				updateConfig(config);
			}
		});
	}

	/**
	 * daModule is replaced before any property is touched. Setting a property whose value changes
	 * fires its listener, which reads daModule, so the freshly parsed module must already be in
	 * place.
	 */
	private void updateProperties(String value) {
		daModule=new Supercal5ModuleDa(value);

		LOG.info("Set ch0Range to " + daModule.getCH0Range());
		ch0Range.set(daModule.getCH0Range());

		LOG.info("Set ch0Source to " + daModule.getCH0Source());
		ch0Source.set(daModule.getCH0Source());

		LOG.info("Set ch1Range to " + daModule.getCH1Range());
		ch1Range.set(daModule.getCH1Range());

		LOG.info("Set ch1Source to " + daModule.getCH1Source());
		ch1Source.set(daModule.getCH1Source());


		LOG.info("Set ch0Min to " + daModule.getCH0Min());
		// Min and max values pass through floatValue before they are stored in the double
		// properties.
		ch0Min.set(daModule.getCH0Min().floatValue());

		LOG.info("Set ch0Max to " + daModule.getCH0Max());
		ch0Max.set(daModule.getCH0Max().floatValue());

		LOG.info("Set ch1Min to " + daModule.getCH1Min());
		ch1Min.set(daModule.getCH1Min().floatValue());

		LOG.info("Set ch1Max to " + daModule.getCH1Max());
		ch1Max.set(daModule.getCH1Max().floatValue());

	}

	/**
	 * Setting the string fires the moduleConfigString listener, so the channel properties are
	 * recomputed from the new string.
	 */
	private void updateConfig(String config) {
		LOG.info("Set config to " + config);
		moduleConfigString.setValue(config);
	}

	@Override
	public List<IoLine> getIoLines() {
		return ioLines;
	}
}
