/*
 * Connects JavaFX editing widgets for a LoRa module to state inherited from the base controller: a
 * packed parameter word, a status word, six per-spreading-factor interval properties and a rejoin
 * interval. Checkboxes and a combo box each map to one bit or bit field of loraParameters, in both
 * directions: widget changes rewrite the word, and a listener on the word pushes its decoded bits
 * back into every widget. The status method turns two bits of loraStatus into translated text. The
 * interval method seeds each field from its property and binds the two. Each field change is also
 * written to the M-Bus connection record found by that field's key string, and most controls
 * become editable only while proLicense is true.
 */
package com.prividex.devices.supercomp.osgi.lora;

import com.prividex.fuji.osgi.datasetservice.api.DatasetService;
import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fxcomponents.QuantifiedNumberField;
import com.prividex.fxcomponents.QuantifiedProperty;
import com.prividex.fxcomponents.lora.LoraParametersUIController;
import com.prividex.fxcomponents.lora.eui.LoraEui;
import com.prividex.fxcomponents.lora.parameters.keys.LoraKeys;
import com.prividex.fxcomponents.lora.transmissionintervals.LoraTransmissionIntervals;
import com.prividex.fxcomponents.utils.EnumUtils;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.prog000.device.lora.LoraParametersControllerImpl;
import com.prividex.superprog.license.SuperProgLicense;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.lora.api.LoRaWanConfirmMode;
import com.prividex.tasks.lora.api.LoRaWanParameters;
import com.sun.javafx.collections.ImmutableObservableList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fills the generic base controller with this module's concrete UI types; loraParameters,
 * loraStatus, sf7 to sf12, joinInterval, proLicense, myConn, translatorFactory, unitService and
 * datasetService are inherited fields used directly below.
 */
public class SupercomPLoraParametersController
		extends LoraParametersControllerImpl<SupercomPModuleParameters, LoraTransmissionIntervals, LoraKeys, LoraEui, SupercomPModuleStatus>
		implements LoraParametersUIController<SupercomPModuleParameters, LoraTransmissionIntervals, LoraKeys, LoraEui, SupercomPModuleStatus> {
	
	private static final Logger LOG = LoggerFactory.getLogger(SupercomPLoraParametersController.class);
	
	@TranslationKey("Enabled")
	protected static final String KEY_ENDABLED = "key.enabled";

	@TranslationKey("Not Enabled")
	protected static final String KEY_NOT_ENDABLED = "key.not_enabled";

	/**
	 * Lower and upper limits for the six spreading-factor fields only; the rejoin interval field
	 * gets no limits here, and the pair is also shown to the user as the text "(15-480)".
	 */
	private static final Number TRANSMISSION_INTERVAL_MIN = 15;
	private static final Number TRANSMISSION_INTERVAL_MAX = 480;

	
	/**
	 * The base constructor takes the unit service before the translator factory, so the argument
	 * order differs from this constructor's parameter list.
	 */
	public SupercomPLoraParametersController(BufferedMBusDataConnection myConnection, SuperProgLicense myLicense,
			TranslatorFactoryService translatorFactory, FxUnitService unitService, DatasetService<?> datasetService) {
		super(myConnection, myLicense, unitService, translatorFactory, datasetService);
	}


	@Override
	public void setLoraParametersUI(SupercomPModuleParameters paramUI) {
		// With a null UI nothing is wired, and loraParameters stays untouched.
		if (paramUI != null) {
			
			// Sets or clears the OTAA mask in the word, leaving all other bits alone; for example,
			// word 0x0040 becomes 0x0060 when checked, and unchecking then gives back 0x0040.
			paramUI.getCbOtaa().selectedProperty().addListener(new ChangeListener<Boolean>() {
				
				 @Override
				public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
					 int val = loraParameters.get();
					 
					if (newValue) {
						loraParameters.set(val | getOTAABit());
					} else {
						loraParameters.set(val & ~getOTAABit());
					}
				};
				
			});
			
			// Same pattern as OTAA with the ADR mask: checking turns 0x0020 into 0x0060, and
			// unchecking clears only 0x0040.
			paramUI.getCbAdr().selectedProperty().addListener(new ChangeListener<Boolean>() {
				
				 @Override
				public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
					 int val = loraParameters.get();
					 
					if (newValue) {
						loraParameters.set(val | getADRBit());
					} else {
						loraParameters.set(val & ~getADRBit());
					}
				};
				
			});
			
			// The RTC sync field is encoded by LoRaWanRTCSync, which writes 1 or 0 into it; the
			// word is narrowed to short first, so only its low 16 bits survive the write back.
			paramUI.getCbAutomaticRTC().selectedProperty().addListener(new ChangeListener<Boolean>() {

				@Override
				public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
					short target = loraParameters.getValue().shortValue();

					loraParameters
							.set(LoRaWanParameters.LoRaWanRTCSync.setValue(target, newValue ? (short) 1 : (short) 0)
									.shortValue());
				}

			});
			
			// Translates the enum constants for display in the confirm-mode combo box.
			final StringConverter converter = EnumUtils.getConverter(translatorFactory, LoRaWanConfirmMode.class);
			
			// Decodes the current confirm mode from the word before the combo listener exists, so
			// the setValue below only shows it and does not write the word back.
			LoRaWanConfirmMode confirmMode = LoRaWanConfirmMode
					.fromIntegerValue(LoRaWanParameters.LoRaWanConfirmMode.fromParameters(loraParameters.getValue().shortValue()).getIntegerValue());
			
			paramUI.getCbConfirmMode().setItems(new ImmutableObservableList<>(LoRaWanConfirmMode.values()));
			paramUI.getCbConfirmMode().setConverter(converter);
			paramUI.getCbConfirmMode().setValue(confirmMode);
			paramUI.getCbConfirmMode().valueProperty().addListener(new ChangeListener<IntegerValueEnum>() {

				@Override
				public void changed(ObservableValue<? extends IntegerValueEnum> observable, IntegerValueEnum oldValue, IntegerValueEnum newValue) {
					// Replaces only the confirm-mode field of the word with the chosen constant's
					// integer value, again through a short.
					loraParameters.set(LoRaWanParameters.LoRaWanConfirmMode.setValue(loraParameters.getValue().shortValue(), newValue.getIntegerValue().shortValue())
							.shortValue());
				}
				
			});
			
		
			
			// These initial states are set after the checkbox listeners are attached, so they fire
			// them; each listener rewrites its bit to the value it already has, leaving the word
			// as it was.
			paramUI.getCbOtaa().selectedProperty()
					.set((loraParameters.get()  & getOTAABit()) != 0);
			
			paramUI.getCbAdr().selectedProperty()
					.set((loraParameters.get() & getADRBit()) != 0);

			paramUI.getCbAutomaticRTC().selectedProperty().set(LoRaWanParameters.LoRaWanRTCSync.fromParameters(loraParameters.getValue().shortValue()) != LoRaWanParameters.LoRaWanRTCSync.NO_RTC);

			// Keeps every widget in step when the word is changed from elsewhere, such as a device
			// read. The widget listeners it triggers write back bits that already match, so the
			// word ends where it started.
			loraParameters.addListener(new ChangeListener<Number>() {

				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					short val = loraParameters.getValue().shortValue();
					
					LoRaWanConfirmMode confirmMode = LoRaWanConfirmMode.fromIntegerValue(LoRaWanParameters.LoRaWanConfirmMode.fromParameters(val).getIntegerValue());
					paramUI.getCbConfirmMode().setValue(confirmMode);
					
					
					paramUI.getCbOtaa().selectedProperty()
							.set((loraParameters.get() & getOTAABit()) != 0);
					paramUI.getCbAdr().selectedProperty()
							.set((loraParameters.get() & getADRBit()) != 0);
					paramUI.getCbAutomaticRTC().selectedProperty().set(LoRaWanParameters.LoRaWanRTCSync.fromParameters(val) != LoRaWanParameters.LoRaWanRTCSync.NO_RTC);
					
				}
				 
			 });
			
			// Checkboxes are disabled whenever the pro license is absent; the binding then keeps
			// tracking it. The confirm-mode combo box is not tied to the license.
			paramUI.getCbAdr().setDisable(proLicense.not().get());
			paramUI.getCbOtaa().setDisable(proLicense.not().get());
			paramUI.getCbAutomaticRTC().setDisable(proLicense.not().get());
			
			paramUI.getCbAdr().disableProperty().bind(proLicense.not());
			paramUI.getCbOtaa().disableProperty().bind(proLicense.not());		
			paramUI.getCbAutomaticRTC().disableProperty().bind(proLicense.not());
		}
	}

	@Override
	public void setLoraStatusUI(SupercomPModuleStatus statusUI) {
		if (statusUI != null){
			
			// Renders from 0 rather than the current loraStatus, so both fields show the
			// not-enabled and not-joined texts until loraStatus next changes.
			updateLoraStatusUi(statusUI, 0);


			// Each later status change re-renders both fields from the new value.
			loraStatus.addListener(new ChangeListener<Number>() {

				@Override
				public void changed(final ObservableValue<? extends Number> observable, final Number oldValue, final Number newValue) {
					updateLoraStatusUi(statusUI, newValue.intValue());
				}

			});
			
			// Both status fields are display-only.
			statusUI.getJoinStatus().setEditable(false);
			statusUI.getLoraWanPlatofrmState().setEditable(false);

		}
	}

	/**
	 * For each interval, the property value is pushed into the field and the field's resulting
	 * value copied back, so both agree before the bidirectional binding starts. A field listener
	 * then writes every change to the connection record for that interval's key. Limits and units
	 * are applied only after all bindings are in place.
	 */
	public void setLoraTransmissionIntervalsUI(LoraTransmissionIntervals transmissionIUI) {
		if (transmissionIUI != null) {
			
			transmissionIUI.getQiSf7().setValue(sf7.getValue());
			sf7.setValue(transmissionIUI.getQiSf7().getValue());
			LOG.info("Setting SF7 to " +sf7.getValue());
			
			transmissionIUI.getQiSf7().valueProperty().bindBidirectional(sf7);
			transmissionIUI.getQiSf7().addListener(new ChangeListener<Number>() {

				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					// The record is looked up again on each change instead of being cached at
					// binding time.
					final IMbusRecord connRecord = myConn.getConnectionRecord(getSF7MbusKey());
					updateConnRecord(connRecord, newValue);

				}
			});

			LOG.info("Setting SF8 to " +sf8.getValue());
			transmissionIUI.getQiSf8().setValue(sf8.getValue());
			sf8.setValue(transmissionIUI.getQiSf8().getValue());
			transmissionIUI.getQiSf8().valueProperty().bindBidirectional(sf8);
			transmissionIUI.getQiSf8().addListener(new ChangeListener<Number>() {

				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					final IMbusRecord connRecord = myConn.getConnectionRecord(getSF8MbusKey());
					updateConnRecord(connRecord, newValue);

				}
			});


			LOG.info("Setting SF9 to " +sf9.getValue());
			transmissionIUI.getQiSf9().setValue(sf9.getValue());
			sf9.setValue(transmissionIUI.getQiSf9().getValue());
			transmissionIUI.getQiSf9().valueProperty().bindBidirectional(sf9);
			transmissionIUI.getQiSf9().addListener(new ChangeListener<Number>() {

				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					final IMbusRecord connRecord = myConn.getConnectionRecord(getSF9MbusKey());
					updateConnRecord(connRecord, newValue);

				}
			});


			LOG.info("Setting SF10 to " +sf10.getValue());
			transmissionIUI.getQiSf10().setValue(sf10.getValue());
			sf10.setValue(transmissionIUI.getQiSf10().getValue());
			transmissionIUI.getQiSf10().valueProperty().bindBidirectional(sf10);
			transmissionIUI.getQiSf10().addListener(new ChangeListener<Number>() {

				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					final IMbusRecord connRecord = myConn.getConnectionRecord(getSF10MbusKey());
					updateConnRecord(connRecord, newValue);

				}
			});

			LOG.info("Setting SF11 to " +sf11.getValue());
			transmissionIUI.getQiSf11().setValue(sf11.getValue());
			sf11.setValue(transmissionIUI.getQiSf11().getValue());
			transmissionIUI.getQiSf11().valueProperty().bindBidirectional(sf11);
			transmissionIUI.getQiSf11().addListener(new ChangeListener<Number>() {

				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					final IMbusRecord connRecord = myConn.getConnectionRecord(getSF11MbusKey());
					updateConnRecord(connRecord, newValue);

				}
			});


			LOG.info("Setting SF12 to " +sf12.getValue());
			transmissionIUI.getQiSf12().setValue(sf12.getValue());
			sf12.setValue(transmissionIUI.getQiSf12().getValue());
			transmissionIUI.getQiSf12().valueProperty().bindBidirectional(sf12);
			transmissionIUI.getQiSf12().addListener(new ChangeListener<Number>() {

				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					final IMbusRecord connRecord = myConn.getConnectionRecord(getSF12MbusKey());
					updateConnRecord(connRecord, newValue);

				}
			});

			// The rejoin interval follows the same seed, bind and write pattern, with record key
			// index 6.
			LOG.info("Setting RI to " +joinInterval.getValue());
			transmissionIUI.getRejoinInterval().setValue(joinInterval.getValue());
			joinInterval.setValue(transmissionIUI.getRejoinInterval().getValue());
			transmissionIUI.getRejoinInterval().valueProperty().bindBidirectional(joinInterval);
			transmissionIUI.getRejoinInterval().addListener(new ChangeListener<Number>() {

				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					final IMbusRecord connRecord = myConn.getConnectionRecord(getJoinIntervalMbusKey());
					updateConnRecord(connRecord, newValue);

				}
			});

			// Applied after seeding, so the initial values pushed into the fields above were set
			// before any limits existed.
			transmissionIUI.getQiSf7().setMin(TRANSMISSION_INTERVAL_MIN);
			transmissionIUI.getQiSf7().setMax(TRANSMISSION_INTERVAL_MAX);

			transmissionIUI.getQiSf8().setMin(TRANSMISSION_INTERVAL_MIN);
			transmissionIUI.getQiSf8().setMax(TRANSMISSION_INTERVAL_MAX);

			transmissionIUI.getQiSf9().setMin(TRANSMISSION_INTERVAL_MIN);
			transmissionIUI.getQiSf9().setMax(TRANSMISSION_INTERVAL_MAX);

			transmissionIUI.getQiSf10().setMin(TRANSMISSION_INTERVAL_MIN);
			transmissionIUI.getQiSf10().setMax(TRANSMISSION_INTERVAL_MAX);

			transmissionIUI.getQiSf11().setMin(TRANSMISSION_INTERVAL_MIN);
			transmissionIUI.getQiSf11().setMax(TRANSMISSION_INTERVAL_MAX);

			transmissionIUI.getQiSf12().setMin(TRANSMISSION_INTERVAL_MIN);
			transmissionIUI.getQiSf12().setMax(TRANSMISSION_INTERVAL_MAX);

			transmissionIUI.setMinMaxInterval("(" + TRANSMISSION_INTERVAL_MIN + "-"+TRANSMISSION_INTERVAL_MAX + ")");
			
			// Empty-frame texts are copied once, while the two definition flags stay bound to the
			// dataset service.
			transmissionIUI.setEmptyLongFrameText(datasetService.getEmptyLongFrameText());
			transmissionIUI.setEmptyShortFrameText(datasetService.getEmptyShortFrameText());
			transmissionIUI.getHasEmptyLongFrameDeffiniton().bind(datasetService.hasEmptyLongFrame());
			transmissionIUI.getHasEmptyShortFrameDeffiniton().bind(datasetService.hasEmptyShortFrame());

			
			// Interval fields, including the rejoin interval, are editable only with a pro
			// license; the binding keeps them in step when the license changes.
			transmissionIUI.getQiSf12().setEditable(proLicense.get());
			transmissionIUI.getQiSf11().setEditable(proLicense.get());
			transmissionIUI.getQiSf10().setEditable(proLicense.get());
			transmissionIUI.getQiSf9().setEditable(proLicense.get());
			transmissionIUI.getQiSf8().setEditable(proLicense.get());
			transmissionIUI.getQiSf7().setEditable(proLicense.get());
			transmissionIUI.getRejoinInterval().setEditable(proLicense.get());

			transmissionIUI.getQiSf12().editableProperty().bind(proLicense);
			transmissionIUI.getQiSf11().editableProperty().bind(proLicense);
			transmissionIUI.getQiSf10().editableProperty().bind(proLicense);
			transmissionIUI.getQiSf9().editableProperty().bind(proLicense);
			transmissionIUI.getQiSf8().editableProperty().bind(proLicense);
			transmissionIUI.getQiSf7().editableProperty().bind(proLicense);
			transmissionIUI.getRejoinInterval().editableProperty().bind(proLicense);

			// Each field shows its value in the physical unit of the property it is bound to.
			bindPhysicalUnit(transmissionIUI.getQiSf12(), sf12);
			bindPhysicalUnit(transmissionIUI.getQiSf11(), sf11);
			bindPhysicalUnit(transmissionIUI.getQiSf10(), sf10);
			bindPhysicalUnit(transmissionIUI.getQiSf9(), sf9);
			bindPhysicalUnit(transmissionIUI.getQiSf8(), sf8);
			bindPhysicalUnit(transmissionIUI.getQiSf7(), sf7);
			bindPhysicalUnit(transmissionIUI.getRejoinInterval(), joinInterval);

		}
	}
	
	/**
	 * Gives the field the unit service and the property's current unit at once, then binds so
	 * later unit changes on the property reach the field.
	 */
	private void bindPhysicalUnit(QuantifiedNumberField field, QuantifiedProperty<?> prop) {
		field.setUnitService(unitService);
		field.setPhysicalUnit(prop.getPhysicalUnit());
		field.getPhysicalUnitProperty().bind(prop.getPhysicalUnitProperty());		 
	}

	/**
	 * Connection record key from which the base class fills loraStatus.
	 */
	@Override
	public String getLoraStatusMbusKey() {
		return "ErrorFlags-0-0-0-0";
	}

	

	/**
	 * Spreading factors map onto record indices in reverse order: SF7 uses index 5, SF8 index 4,
	 * down to SF12 at index 0.
	 */
	public String getSF7MbusKey() {
		return "PeriodOfNominalDataTransmissions-0-5-0-0";
	}

	public String getSF8MbusKey() {
		return "PeriodOfNominalDataTransmissions-0-4-0-0";
	}

	public String getSF9MbusKey() {
		return "PeriodOfNominalDataTransmissions-0-3-0-0";
	}

	public String getSF10MbusKey() {
		return "PeriodOfNominalDataTransmissions-0-2-0-0";
	}
	
	public String getSF11MbusKey() {
		return "PeriodOfNominalDataTransmissions-0-1-0-0";
	}
	
	public String getSF12MbusKey() {
		return "PeriodOfNominalDataTransmissions-0-0-0-0";
	}

	public String getJoinIntervalMbusKey() {
		return "PeriodOfNominalDataTransmissions-0-6-0-0";
	}

	/**
	 * Example: 0x3000 shows enabled and joined, 0x1000 enabled and not joined, 0x2000 not enabled
	 * and joined. The platform texts come from this class's keys, the join texts from keys under
	 * the base class's translator.
	 */
	public void updateLoraStatusUi(SupercomPModuleStatus statusUi, int newValue) {
		
		// status bit 0x1000: LoRaWAN platform enabled, bit 0x2000: network joined
		statusUi.getLoraWanPlatofrmState().setValue((newValue & 0x1000) > 0 ? translatorFactory.getTranslator(SupercomPLoraParametersController.class).getString(KEY_ENDABLED)
				: translatorFactory.getTranslator(SupercomPLoraParametersController.class).getString(KEY_NOT_ENDABLED));
	
		statusUi.getJoinStatus().setValue((newValue & 0x2000) > 0 ? translatorFactory.getTranslator(LoraParametersControllerImpl.class).getString("key.joined")
				: translatorFactory.getTranslator(LoraParametersControllerImpl.class).getString("key.not_joined"));


		
	}

	/**
	 * Mask used both to test the OTAA checkbox state and to set or clear it in loraParameters.
	 */
	public int getOTAABit() {
		return 0x0020;
	}

	/**
	 * Mask used both to test the ADR checkbox state and to set or clear it in loraParameters.
	 */
	public int getADRBit() {
		return 0x0040;
	}

	
}
