/*
 * Keeps the settings of a Modbus slot module in sync between the data connection's records and an
 * editing UI. The constructor builds record keys for the slot, reads any records that already
 * exist into properties, then binds those properties to the connection. The configuration string
 * is the single source of the settings: whenever it changes, updateProperties parses it into a
 * Supercal5ModuleModBus and spreads its fields into the integer properties. Once setConfigUi has
 * run, an edit to any of those fields goes back through the parsed module. That module returns a
 * new configuration string, which is written to moduleConfigString and parsed again in turn.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5.modbus;

import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5HwModule;
import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5SlotConfigurator;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fxcomponents.QuantifiedIntegerProperty;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.osgi.ioline.api.IoLine;
import com.prividex.tasks.supercal5.Supercal5Module;
import com.prividex.tasks.supercal5.Supercal5ModuleModBus;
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

public class Sc5ModbusModuleConfigurator implements Sc5SlotConfigurator<Sc5HwModule>
{

	private final String CONFIGURATION_REC_NAME = "DeviceSpecificValue19";
	/**
	 * Chosen in the constructor from the slot, so the three keys below address only this slot's
	 * records; for example SLOT1 gives DeviceSpecificValue19-3-0-0-0, and any other slot gives the
	 * -5-0-0-0 form.
	 */
	private final String CONFIGURATION_SUFFIX;
	private final String CONFIGURATION_KEY;
	private final String MODULE_ERROR_REC_NAME = "DeviceSpecificValue17";
	private final String ERROR_KEY;
	private final String MODULE_TYPE_REC_NAME = "InterfaceType";
	private final String MODULE_FW_REC_NAME = "OtherSoftwareVersion";
	private final String FW_VERSION_KEY;


	protected static final Logger LOG = LoggerFactory.getLogger(Sc5ModbusModuleConfigurator.class);
	private Supercal731DataConnection myConn;
	/**
	 * Static, so every instance returns this same list from getIoLines.
	 */
	private static List<IoLine> ioLines = new ArrayList<IoLine>(0);
	private TranslatorFactoryService translatorFactory;


	// module specific properties
	private StringProperty moduleConfigString = new SimpleStringProperty();
	private StringProperty moduleFwVersionString = new SimpleStringProperty();
	/**
	 * Raw error bits from this slot's error record; getError tests them against a mask.
	 */
	private IntegerProperty moduleError = new SimpleIntegerProperty();
	/**
	 * Parsed fields of the configuration string; all start at 0 and stay there until a
	 * configuration record or string arrives, and after setConfigUi they are also bound both ways
	 * to the UI fields.
	 */
	private QuantifiedIntegerProperty type = new QuantifiedIntegerProperty(0);
	private QuantifiedIntegerProperty macAddress = new QuantifiedIntegerProperty(0);
	private QuantifiedIntegerProperty baud = new QuantifiedIntegerProperty(0);
	private QuantifiedIntegerProperty parity = new QuantifiedIntegerProperty(0);
	private QuantifiedIntegerProperty stopBits = new QuantifiedIntegerProperty(0);
	private QuantifiedIntegerProperty protocolVersion = new QuantifiedIntegerProperty(0);
	private QuantifiedIntegerProperty resetCounter = new QuantifiedIntegerProperty(0);

	/**
	 * Parsed form of the latest configuration string; replaced on each updateProperties call and
	 * null until the first one, which is why the edit listeners check it.
	 */
	private Supercal5ModuleModBus modBusModule;

	public Sc5ModbusModuleConfigurator(Sc5HwModule input, Supercal731DataConnection conn, TranslatorFactoryService translatorFactory)
	{
		myConn = conn;
		this.translatorFactory = translatorFactory;

		if (Supercal5Slot.SLOT1.equals(input.getSlot()))
		{
			CONFIGURATION_SUFFIX = "-3-0-0-0";
		}
		else
		{
			CONFIGURATION_SUFFIX = "-5-0-0-0";
		}

		CONFIGURATION_KEY = CONFIGURATION_REC_NAME + CONFIGURATION_SUFFIX;
		ERROR_KEY = MODULE_ERROR_REC_NAME + CONFIGURATION_SUFFIX;
		FW_VERSION_KEY = MODULE_FW_REC_NAME + CONFIGURATION_SUFFIX;

		// Order matters: the records are read first, and only then are the properties bound and
		// the configuration listener added.
		setInitialValues();
		bindProperties();
	}


	@Override
	public String getName()
	{
		// The label comes from the translator for Supercal5Module, with the MODBUS entry as the
		// key.
		return translatorFactory.getTranslator(Supercal5Module.class).getString(Supercal5Module.MODBUS);
	}

	@Override
	public String getConfigurationString()
	{
		return null;
	}

	public FxNodeFactory<Sc5HwModule> getNodeFactory()
	{
		return new Sc5ModbusCfgNodeFactory(translatorFactory);
	}

	@Override
	public String getError()
	{
		// Only the bits in the mask count: an error value of 2 gives 2 & 0x0f06 = 2, so ERROR; a
		// value of 1 gives 0, so OK.
		return (moduleError.get() & 0x0f06) > 0 ? "ERROR" : "OK";
	}

	@Override
	public String getFwVersion()
	{
		String val = moduleFwVersionString.get();
		// A null or empty version, as before any firmware record has been seen, is shown as a
		// dash.
		return val != null && val.length() > 0 ? val : "-";
	}

	private void bindProperties()
	{
		LOG.info("Bind properties");
		try
		{
			// Each property is passed with a one-key list that names the record for this slot.
			myConn.bindProperty(moduleConfigString, this, Arrays.asList(CONFIGURATION_KEY));
			myConn.bindProperty(moduleFwVersionString, this, Arrays.asList(FW_VERSION_KEY));
			myConn.bindProperty(moduleError, this, Arrays.asList(ERROR_KEY));

		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}

		// Any later change of the configuration string, whether from the binding above or from
		// updateConfig, is parsed again so the field properties follow it.
		moduleConfigString.addListener(new ChangeListener<String>()
		{

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue)
			{
				updateProperties(newValue);
			}
		});
	}

	/**
	 * investigate all records and initialize all properties if record is available. record can be empty for module that
	 * is only attached to other module and does not and will never have its own values in conn.
	 */
	private void setInitialValues()
	{
		LOG.info("Set initial values");
		IMbusRecord idRec;

		// A missing record leaves the matching property untouched; for the configuration record
		// this also leaves modBusModule null.
		idRec = myConn.getRecord(CONFIGURATION_KEY);

		if (idRec != null)
		{
			LOG.info("Set config to " + idRec.getValueAsString());
			moduleConfigString.set(idRec.getValueAsString());

			// Called directly because the change listener on moduleConfigString is not registered
			// yet at this point.
			updateProperties(idRec.getValueAsString());
		}

		idRec = myConn.getRecord(FW_VERSION_KEY);
		if (idRec != null)
		{
			LOG.info("Set version to " + idRec.getValueAsString());
			moduleFwVersionString.set(idRec.getValueAsString());
		}

		idRec = myConn.getRecord(ERROR_KEY);
		if (idRec != null)
		{
			LOG.info("Set error to " + idRec.getValueAsInteger());
			// Read as an integer, unlike the two string records, because getError masks it
			// bitwise.
			moduleError.set(idRec.getValueAsInteger());
		}

	}

	/**
	 * pull the component form the given property string.
	 * 
	 * @param value
	 */
	private void updateProperties(String value)
	{
		// A new module object is built on every call, so later edits start from the latest
		// configuration string and not from an earlier parse.
		modBusModule = new Supercal5ModuleModBus(value);

		LOG.info("Set type to " + modBusModule.getType());
		type.set(modBusModule.getType());

		LOG.info("Set macAddress to " + modBusModule.getMacAddress());
		macAddress.set(modBusModule.getMacAddress());

		LOG.info("Set baud to " + modBusModule.getBaudRate());
		baud.set(modBusModule.getBaudRate());

		LOG.info("Set parity to " + modBusModule.getParity());
		parity.set(modBusModule.getParity());

		LOG.info("Set stopBits to " + modBusModule.getStopBits());
		stopBits.set(modBusModule.getStopBits());

		LOG.info("Set protocolVersion to " + modBusModule.getProtocolVersion());
		protocolVersion.set(modBusModule.getProtocolVersion());

		LOG.info("Set resetCounter to " + modBusModule.getResetCounter());
		resetCounter.set(modBusModule.getResetCounter());

	}

	public void setConfigUi(Sc5StxModbusModuleCfgUI sc5StxDaModuleCfgUI)
	{
		LOG.info("Set ui to " + sc5StxDaModuleCfgUI);

		// Current values are copied into the UI fields before the two sides are bound.
		sc5StxDaModuleCfgUI.getBaud().setValue(baud.getValue());
		sc5StxDaModuleCfgUI.getParity().setValue(parity.getValue());
		sc5StxDaModuleCfgUI.getStopBits().setValue(stopBits.getValue());
		sc5StxDaModuleCfgUI.getType().setValue(type.getValue());
		sc5StxDaModuleCfgUI.getMacAddress().setValue(macAddress.getValue());
		sc5StxDaModuleCfgUI.getProtocolVersion().setValue(protocolVersion.getValue());
		sc5StxDaModuleCfgUI.getResetCounter().setValue(resetCounter.getValue());
		// bind the applied to the UI
		sc5StxDaModuleCfgUI.getBaud().bindBidirectional(baud);
		sc5StxDaModuleCfgUI.getParity().bindBidirectional(parity);
		sc5StxDaModuleCfgUI.getStopBits().bindBidirectional(stopBits);
		sc5StxDaModuleCfgUI.getType().bindBidirectional(type);
		sc5StxDaModuleCfgUI.getMacAddress().bindBidirectional(macAddress);
		sc5StxDaModuleCfgUI.getProtocolVersion().bindBidirectional(protocolVersion);
		sc5StxDaModuleCfgUI.getResetCounter().bindBidirectional(resetCounter);

		// set listener to all properties that should trigger config change
		type.addListener(new ChangeListener<Number>()
		{
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
			{
				// modBusModule is null until a configuration record or string has arrived; until
				// then there is nothing to edit and each listener ignores the change.
				if (modBusModule == null) return;
				// The setter returns a configuration string, and updateConfig stores it, so the
				// edit reaches moduleConfigString and is parsed again by its listener.
				String config = modBusModule.setType(newValue);
				updateConfig(config);
			}
		});
		macAddress.addListener(new ChangeListener<Number>()
		{
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
			{
				if (modBusModule == null) return;
				String config = modBusModule.setMacAddress(newValue);
				updateConfig(config);
			}
		});
		baud.addListener(new ChangeListener<Number>()
		{
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
			{
				if (modBusModule == null) return;
				String config = modBusModule.setBaudRate(newValue);
				updateConfig(config);
			}
		});
		parity.addListener(new ChangeListener<Number>()
		{
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
			{
				if (modBusModule == null) return;
				String config = modBusModule.setParity(newValue);
				updateConfig(config);
			}
		});
		stopBits.addListener(new ChangeListener<Number>()
		{
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
			{
				if (modBusModule == null) return;
				String config = modBusModule.setStopBits(newValue);
				updateConfig(config);
			}
		});

		protocolVersion.addListener(new ChangeListener<Number>()
		{
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
			{
				if (modBusModule == null) return;
				String config = modBusModule.setProtocolVersion(newValue);
				updateConfig(config);
			}
		});
		resetCounter.addListener(new ChangeListener<Number>()
		{
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue)
			{
				if (modBusModule == null) return;
				String config = modBusModule.setResetCounter(newValue);
				updateConfig(config);
			}
		});

	}

	private void updateConfig(String config)
	{
		LOG.info("Set config to " + config);
		// Setting the string fires the listener from bindProperties, which rebuilds modBusModule
		// and refreshes every field property from the new string.
		moduleConfigString.setValue(config);
	}


	@Override
	public List<IoLine> getIoLines()
	{
		// Returns the shared static list; nothing in this class adds to it, so it stays empty.
		return ioLines;
	}



}
