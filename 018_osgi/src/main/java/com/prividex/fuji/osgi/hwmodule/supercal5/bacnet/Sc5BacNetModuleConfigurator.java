/*
 * Keeps a BACnet slot module's settings in step with the meter data connection. The connection
 * binds the configuration text to one record, and the text is parsed into one property per field.
 * Once a view is attached, an edit to any field goes through the parsed module and comes back as a
 * new configuration text. The record keys depend on the slot, and the constructor must set them
 * before it reads the initial records and binds the properties, in that order. The firmware
 * version and an error word are bound the same way and reported through getFwVersion and getError.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5.bacnet;

import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5HwModule;
import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5SlotConfigurator;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fxcomponents.QuantifiedIntegerProperty;
import com.prividex.fxcomponents.QuantifiedLongProperty;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.osgi.ioline.api.IoLine;
import com.prividex.tasks.supercal5.Supercal5Module;
import com.prividex.tasks.supercal5.Supercal5ModuleBacNet;
import com.prividex.tasks.supercal5.Supercal5Slot;
import com.prividex.units.conversion.DurationUnit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sc5BacNetModuleConfigurator implements Sc5SlotConfigurator<Sc5HwModule> {

	protected static final Logger LOG = LoggerFactory
			.getLogger(Sc5BacNetModuleConfigurator.class);

	/**
	 * The slot picks the key suffix: SLOT1 gives "-3-0-0-0", so CONFIGURATION_KEY becomes
	 * "DeviceSpecificValue19-3-0-0-0", and any other slot gives "-5-0-0-0". The three keys are
	 * final and are set once in the constructor.
	 */
	private final String CONFIGURATION_SUFFIX;
	private final String CONFIGURATION_KEY;
	private final String ERROR_KEY;
	private final String FW_VERSION_KEY;

	private Supercal731DataConnection myConn;
	private FxUnitService unitService;

	/**
	 * A single empty list shared by every instance; getIoLines returns it, so this module reports
	 * no I/O lines.
	 */
	private static List<IoLine> ioLines = new ArrayList<>(0);

	/**
	 * Holds the parsed form of the latest configuration string; the field listeners call its
	 * setters. It is null until a configuration record or string has arrived.
	 */
	private Supercal5ModuleBacNet bacNetModule;
	/**
	 * The central value: the connection binds it to CONFIGURATION_KEY, its listener parses it into
	 * the field properties below, and updateConfig writes each edited configuration back into it.
	 */
	private StringProperty moduleConfigString = new SimpleStringProperty();
	private StringProperty moduleFwVersionString = new SimpleStringProperty();
	/**
	 * The raw error word read from ERROR_KEY; getError tests it against a bit mask.
	 */
	private IntegerProperty moduleError = new SimpleIntegerProperty();
	/**
	 * One property per configuration field, each starting at 0 until a configuration is parsed;
	 * setConfigUi binds each one to the matching view control.
	 */
	private QuantifiedIntegerProperty type = new QuantifiedIntegerProperty(0);
	private QuantifiedIntegerProperty macAddress = new QuantifiedIntegerProperty(
			0);
	private QuantifiedIntegerProperty baud = new QuantifiedIntegerProperty(0);
	private QuantifiedIntegerProperty parity = new QuantifiedIntegerProperty(0);
	private QuantifiedIntegerProperty stopBits = new QuantifiedIntegerProperty(
			0);
	private QuantifiedIntegerProperty protocolVersion = new QuantifiedIntegerProperty(
			0);
	private QuantifiedIntegerProperty resetCounter = new QuantifiedIntegerProperty(
			0);
	private QuantifiedIntegerProperty vendorId = new QuantifiedIntegerProperty(
			0);
	private QuantifiedIntegerProperty deviceId = new QuantifiedIntegerProperty(
			0);
	private QuantifiedLongProperty covuObjList = new QuantifiedLongProperty(0L);
	private QuantifiedIntegerProperty covuHeartBeat = new QuantifiedIntegerProperty(
			0);
	private QuantifiedIntegerProperty mstpActions = new QuantifiedIntegerProperty(
			0);
	private QuantifiedIntegerProperty maxMaster = new QuantifiedIntegerProperty(
			0);
	private StringProperty vendorName = new SimpleStringProperty("");

	private TranslatorFactoryService translatorFactoryService;

	public Sc5BacNetModuleConfigurator(Sc5HwModule input,
			Supercal731DataConnection conn,
			TranslatorFactoryService translatorFactory,
			FxUnitService unitService) {
		this.myConn = conn;
		this.translatorFactoryService = translatorFactory;
		this.unitService = unitService;

		// The keys must be assigned here, before setInitialValues and bindProperties, because both
		// look up records by them.
		if (Supercal5Slot.SLOT1.equals(input.getSlot())) {
			CONFIGURATION_SUFFIX = "-3-0-0-0";
		} else {
			CONFIGURATION_SUFFIX = "-5-0-0-0";
		}
		CONFIGURATION_KEY = "DeviceSpecificValue19" + CONFIGURATION_SUFFIX;
		ERROR_KEY = "DeviceSpecificValue17" + CONFIGURATION_SUFFIX;
		FW_VERSION_KEY = "OtherSoftwareVersion" + CONFIGURATION_SUFFIX;

		// Initial values are read before the listener on the configuration text exists, which is
		// why setInitialValues calls updateProperties itself.
		setInitialValues();
		bindProperties();

	}

	@Override
	public String getName() {
		return translatorFactoryService.getTranslator(Supercal5Module.class)
				.getString(Supercal5Module.BACKNET);
	}

	@Override
	public String getConfigurationString() {
		// Always returns null; the configuration text is held in moduleConfigString.
		return null;
	}

	public FxNodeFactory<Sc5HwModule> getNodeFactory() {
		// Each call returns a new factory that shares this configurator's translator service.
		return new Sc5BacNetCfgNodeFactory(translatorFactoryService);
	}

	@Override
	public String getError() {
		// Only the bits in mask 0x0F06 count: an error word of 0x0002 masks to 0x0002, which is
		// above 0, so the result is "ERROR", while 0x0001 or 0x1000 masks to 0, so the result is
		// "OK". Because the mask is positive, a negative word still gives a masked value of zero
		// or more.
		return (moduleError.get() & 0x0F06) > 0 ? "ERROR" : "OK";
	}

	@Override
	public String getFwVersion() {
		String val = moduleFwVersionString.get();
		// A null or empty version, as before any record has arrived, is shown as "-".
		return val != null && val.length() > 0 ? val : "-";
	}

	private void bindProperties() {
		LOG.info("Bind properties");
		// Each bindProperty call links a property to one record key on the connection. If one call
		// throws IllegalAccessException, the stack trace is printed and the remaining calls in the
		// try block are skipped, but the listener below is still added.
		try {
			myConn.bindProperty(moduleConfigString, this,
					Arrays.asList(new String[] { CONFIGURATION_KEY }));
			myConn.bindProperty(moduleFwVersionString, this,
					Arrays.asList(new String[] { FW_VERSION_KEY }));
			myConn.bindProperty(moduleError, this,
					Arrays.asList(new String[] { ERROR_KEY }));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// This is the only listener that turns a new configuration text into field values. It is
		// added after setInitialValues, so the initial load is not handled here.
		moduleConfigString.addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable,
					String oldValue, String newValue) {
				updateProperties(newValue);
			}
		});
	}

	private void setInitialValues() {
		LOG.info("Set initial values");
		// A record missing on the connection (null) leaves its property at the default: no
		// configuration, a null version, error 0.
		IMbusRecord idRec = myConn.getRecord(CONFIGURATION_KEY);
		if (idRec != null) {
			LOG.info("Set config to " + idRec.getValueAsString());
			moduleConfigString.set(idRec.getValueAsString());
			// The listener on moduleConfigString is not registered yet at this point, so the
			// fields must be filled by this direct call.
			updateProperties(idRec.getValueAsString());
		}

		idRec = myConn.getRecord(FW_VERSION_KEY);
		if (idRec != null) {
			LOG.info("Set version to " + idRec.getValueAsString());
			moduleFwVersionString.set(idRec.getValueAsString());
		}

		idRec = myConn.getRecord(ERROR_KEY);
		if (idRec != null) {
			LOG.info("Set error to " + idRec.getValueAsInteger());
			moduleError.set(idRec.getValueAsInteger());
		}

	}

	private void updateProperties(String value) {
		// Every call parses a fresh module and replaces the previous one, so any setter the field
		// listeners call afterwards works on the latest text. Once setConfigUi has registered
		// those listeners, each set below that fires a change also runs that field's listener
		// against this new module.
		bacNetModule = new Supercal5ModuleBacNet(value);

		LOG.info("Set type to " + bacNetModule.getType());
		type.set(bacNetModule.getType());
		LOG.info("Set macAddress to " + bacNetModule.getMacAddress());
		macAddress.set(bacNetModule.getMacAddress());
		LOG.info("Set baud to " + bacNetModule.getBaudRate());
		baud.set(bacNetModule.getBaudRate());
		LOG.info("Set parity to " + bacNetModule.getParity());
		parity.set(bacNetModule.getParity());
		LOG.info("Set stopBits to " + bacNetModule.getStopBits());
		stopBits.set(bacNetModule.getStopBits());
		LOG.info("Set protocolVersion to " + bacNetModule.getProtocolVersion());
		protocolVersion.set(bacNetModule.getProtocolVersion());
		LOG.info("Set resetCounter to " + bacNetModule.getResetCounter());
		resetCounter.set(bacNetModule.getResetCounter());
		LOG.info("Set vendorId to " + bacNetModule.getVendorId());
		vendorId.set(bacNetModule.getVendorId());
		LOG.info("Set vendorName to " + bacNetModule.getVendorName());
		vendorName.set(bacNetModule.getVendorName());
		LOG.info("Set deviceId to " + bacNetModule.getDeviceId());
		deviceId.set(bacNetModule.getDeviceId());
		LOG.info("Set covuObjList to " + bacNetModule.getCovuObjList());
		// The object list value is read with longValue before it is stored in the long
		// property, so all its bits are kept.
		covuObjList.set(bacNetModule.getCovuObjList().longValue());
		LOG.info("Set covuHeartBeat to " + bacNetModule.getCovuHeartBeat());
		covuHeartBeat.set(bacNetModule.getCovuHeartBeat());
		LOG.info("Set mstpActions to " + bacNetModule.getMstpActions());
		mstpActions.set(bacNetModule.getMstpActions());
		LOG.info("Set maxMaster to " + bacNetModule.getMaxMaster());
		maxMaster.set(bacNetModule.getMaxMaster());

	}

	public void setConfigUi(Sc5StxBacNetModuleCfgUI sc5StxDaModuleCfgUI) {

		LOG.info("Set ui to " + sc5StxDaModuleCfgUI);

		// Init data
		sc5StxDaModuleCfgUI.getBaud().setValue(baud.getValue());
		sc5StxDaModuleCfgUI.getParity().setValue(parity.getValue());
		sc5StxDaModuleCfgUI.getStopBits().setValue(stopBits.getValue());
		sc5StxDaModuleCfgUI.getType().setValue(type.getValue());
		sc5StxDaModuleCfgUI.getMacAddress().setValue(macAddress.getValue());
		sc5StxDaModuleCfgUI.getProtocolVersion().setValue(
				protocolVersion.getValue());
		sc5StxDaModuleCfgUI.getResetCounter().setValue(resetCounter.getValue());
		sc5StxDaModuleCfgUI.getVendorId().setValue(vendorId.getValue());
		sc5StxDaModuleCfgUI.getVendorName().setValue(vendorName.getValue());
		sc5StxDaModuleCfgUI.getdeviceId().setValue(deviceId.getValue());
		// For the heartbeat, the unit service is supplied and the unit properties are linked
		// before the unit is fixed to seconds and the value is copied.
		sc5StxDaModuleCfgUI.getCovuHeartBeat().setUnitService(unitService);
		sc5StxDaModuleCfgUI.getCovuHeartBeat().getUnitProperty()
				.bindBidirectional(covuHeartBeat.getUnitProperty());
		sc5StxDaModuleCfgUI.getCovuHeartBeat().setUnit(
				DurationUnit.SECONDS.getUnit());
		sc5StxDaModuleCfgUI.getCovuHeartBeat().setValue(
				covuHeartBeat.getValue());

		sc5StxDaModuleCfgUI.getMaxMaster().setValue(maxMaster.getValue());
		sc5StxDaModuleCfgUI.getCovuList().setValue(covuObjList.getValue());

		sc5StxDaModuleCfgUI.getBaud().bindBidirectional(baud);
		sc5StxDaModuleCfgUI.getParity().bindBidirectional(parity);
		sc5StxDaModuleCfgUI.getStopBits().bindBidirectional(stopBits);
		sc5StxDaModuleCfgUI.getType().bindBidirectional(type);
		sc5StxDaModuleCfgUI.getMacAddress().bindBidirectional(macAddress);
		sc5StxDaModuleCfgUI.getProtocolVersion().bindBidirectional(
				protocolVersion);
		sc5StxDaModuleCfgUI.getResetCounter().bindBidirectional(resetCounter);
		sc5StxDaModuleCfgUI.getVendorId().bindBidirectional(vendorId);
		sc5StxDaModuleCfgUI.getVendorName().bindBidirectional(vendorName);
		sc5StxDaModuleCfgUI.getdeviceId().bindBidirectional(deviceId);
		sc5StxDaModuleCfgUI.getCovuHeartBeat()
				.bindBidirectional(covuHeartBeat);
		sc5StxDaModuleCfgUI.getMaxMaster().bindBidirectional(maxMaster);
		sc5StxDaModuleCfgUI.getCovuList().bindBidirectional(covuObjList);

		// The field listeners are registered only after the initial copy and the bindings, so this
		// setup does not write configuration texts. Before setConfigUi runs, field changes produce
		// no configuration text at all.
		type.addListener(new ChangeListener<Number>() {
					@Override
					public void changed(
							ObservableValue<? extends Number> observable,
							Number oldValue, Number newValue) {
						// Each listener applies one changed field to the parsed module and
						// publishes the full resulting configuration string. Without a
						// configuration read (bacNetModule null) there is nothing to edit, so
						// a change is ignored.
						if (bacNetModule == null) return;
						String config = bacNetModule.setType(newValue);
						updateConfig(config);
					}
				});

		macAddress.addListener(new ChangeListener<Number>() {
					@Override
					public void changed(
							ObservableValue<? extends Number> observable,
							Number oldValue, Number newValue) {
						if (bacNetModule == null) return;
						String config = bacNetModule.setMacAddress(newValue);
						updateConfig(config);
					}
				});

		baud.addListener(new ChangeListener<Number>() {
					@Override
					public void changed(
							ObservableValue<? extends Number> observable,
							Number oldValue, Number newValue) {
						if (bacNetModule == null) return;
						String config = bacNetModule.setBaudRate(newValue);
						updateConfig(config);
					}
				});

		parity.addListener(new ChangeListener<Number>() {
					@Override
					public void changed(
							ObservableValue<? extends Number> observable,
							Number oldValue, Number newValue) {
						if (bacNetModule == null) return;
						String config = bacNetModule.setParity(newValue);
						updateConfig(config);
					}
				});

		stopBits.addListener(new ChangeListener<Number>() {
					@Override
					public void changed(
							ObservableValue<? extends Number> observable,
							Number oldValue, Number newValue) {
						if (bacNetModule == null) return;
						String config = bacNetModule.setStopBits(newValue);
						updateConfig(config);
					}
				});

		protocolVersion.addListener(new ChangeListener<Number>() {
					@Override
					public void changed(
							ObservableValue<? extends Number> observable,
							Number oldValue, Number newValue) {
						if (bacNetModule == null) return;
						String config = bacNetModule
								.setProtocolVersion(newValue);
						updateConfig(config);
					}
				});

		resetCounter.addListener(new ChangeListener<Number>() {
					@Override
					public void changed(
							ObservableValue<? extends Number> observable,
							Number oldValue, Number newValue) {
						if (bacNetModule == null) return;
						String config = bacNetModule.setResetCounter(newValue);
						updateConfig(config);
					}
				});

		vendorId.addListener(new ChangeListener<Number>() {
					@Override
					public void changed(
							ObservableValue<? extends Number> observable,
							Number oldValue, Number newValue) {
						if (bacNetModule == null) return;
						String config = bacNetModule.setVendorId(newValue);
						updateConfig(config);
					}
				});

		// Follows the same pattern as the numeric fields, but for the vendor name text.
		vendorName.addListener(new ChangeListener<String>() {
					@Override
					public void changed(
							ObservableValue<? extends String> observable,
							String oldValue, String newValue) {
						if (bacNetModule == null) return;
						String config = bacNetModule.setVendorName(newValue);
						updateConfig(config);
					}
				});

		deviceId.addListener(new ChangeListener<Number>() {
					@Override
					public void changed(
							ObservableValue<? extends Number> observable,
							Number oldValue, Number newValue) {
						if (bacNetModule == null) return;
						String config = bacNetModule.setDeviceId(newValue);
						updateConfig(config);
					}
				});

		covuHeartBeat.addListener(new ChangeListener<Number>() {
					@Override
					public void changed(
							ObservableValue<? extends Number> observable,
							Number oldValue, Number newValue) {
						if (bacNetModule == null) return;
						String config = bacNetModule
								.setCovuHeartBeat(newValue);
						updateConfig(config);
					}
				});

		// The object list arrives as a Number from the long property and is passed as it is to the
		// module setter.
		covuObjList.addListener(new ChangeListener<Number>() {
					@Override
					public void changed(
							ObservableValue<? extends Number> observable,
							Number oldValue, Number newValue) {
						if (bacNetModule == null) return;
						String config = bacNetModule.setCovuObjList(newValue);
						updateConfig(config);
					}
				});

		maxMaster.addListener(new ChangeListener<Number>() {
					@Override
					public void changed(
							ObservableValue<? extends Number> observable,
							Number oldValue, Number newValue) {
						if (bacNetModule == null) return;
						String config = bacNetModule.setMaxMaster(newValue);
						updateConfig(config);
					}
				});

	}

	/**
	 * Setting the configuration text fires the listener from bindProperties, which parses it again
	 * through updateProperties. A JavaFX change listener fires only when the new text differs from
	 * the current one, so an unchanged text stops here.
	 */
	private void updateConfig(String config) {
		LOG.info("Set config to " + config);
		moduleConfigString.setValue(config);
	}

	@Override
	public List<IoLine> getIoLines() {
		// Returns the shared static empty list.
		return ioLines;
	}

}
