/*
 * Binds the W2L device's LoRaWAN settings, transmission intervals and status to the shared LoRa
 * views. A single parameters word, loraParameters, from the base controller carries the OTAA and
 * ADR flags, the RTC sync and the confirm mode. Each checkbox and the confirm-mode choice box
 * writes its part back into that word, and a listener on the word pushes every part back to the
 * controls, so UI and value stay in step both ways. The status word is decoded into read-only
 * join, uplink, data-rate and TX-power texts, and the getters at the end name the M-Bus keys the
 * base controller uses for each value.
 */
package com.prividex.devices.w2l.osgi.lora;

import com.prividex.devices.w2l.osgi.mbusdata.SupercomW1LDataConnection;
import com.prividex.fuji.osgi.datasetservice.api.DatasetService;
import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fxcomponents.lora.LoraParametersUIController;
import com.prividex.fxcomponents.lora.eui.LoraEui;
import com.prividex.fxcomponents.lora.parameters.keys.LoraKeys;
import com.prividex.fxcomponents.lora.status.LoraStatus;
import com.prividex.fxcomponents.lora.transmissionintervals.LoraTransmissionIntervals;
import com.prividex.fxcomponents.utils.EnumUtils;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.prog000.device.lora.LoraParametersControllerImpl;
import com.prividex.superprog.license.SuperProgLicense;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.lora.api.LoRaWanConfirmMode;
import com.prividex.tasks.lora.api.LoRaWanConstants;
import com.prividex.tasks.lora.api.LoRaWanParameters;
import com.prividex.tasks.lora.api.Status;
import com.sun.javafx.collections.ImmutableObservableList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SupercomW2LLoraParametersController extends
		LoraParametersControllerImpl<SupercomW2LModuleParameters, LoraTransmissionIntervals, LoraKeys, LoraEui, LoraStatus>
		implements
		LoraParametersUIController<SupercomW2LModuleParameters, LoraTransmissionIntervals, LoraKeys, LoraEui, LoraStatus> {

	/**
	 * Flag masks inside the parameters word: OTAA is bit 5 (value 32) and ADR is bit 6 (value 64).
	 */
	private static final int OTAA_BIT = 1 << 5;
	private static final int ADR_BIT = 1 << 6;
	/**
	 * Allowed range for every spreading-factor transmission interval; the same numbers form the
	 * "(30-540)" hint text.
	 */
	private static final Number MIN = 30;
	private static final Number MAX = 540;
	private static final Number MAX_REJOIN = LoRaWanConstants.REJOIN_INTERVAL_MAX;
	private static final Number MIN_REJOIN = LoRaWanConstants.REJOIN_INTERVAL_MIN;

	private static final Logger LOG = LoggerFactory.getLogger(SupercomW2LLoraParametersController.class);

	public SupercomW2LLoraParametersController(final BufferedMBusDataConnection myConnection,
			final SuperProgLicense myLicense,
			TranslatorFactoryService translatorFactory,
			final FxUnitService unitService, DatasetService<?> datasetService) {
		// The wildcard dataset service is cast to the raw type to match the base constructor.
		super(myConnection, myLicense, unitService, translatorFactory, (DatasetService) datasetService);
	}

	@Override
	public void setLoraParametersUI(SupercomW2LModuleParameters paramUI) {
		// A null view is ignored, which leaves the parameters word without any control wiring.
		if(paramUI != null) {
			paramUI.getCbAutomaticRTC().selectedProperty().addListener(new ChangeListener<Boolean>() {
	
				@Override
				public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
					// RTC sync goes through the LoRaWanRTCSync helper rather than a fixed mask:
					// checked hands it 1 and unchecked 0, together with the current word.
					short target = loraParameters.getValue().shortValue();				
					loraParameters.set(LoRaWanParameters.LoRaWanRTCSync.setValue(target, newValue ? (short) 1 : (short) 0).shortValue());
				}
				
			});
			paramUI.getCbOtaa().selectedProperty().addListener(new ChangeListener<Boolean>() {
	
				@Override
				public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
					// Sets or clears only the OTAA bit; for example, a word of 5 becomes 37 when
					// checked, and 37 & ~32 gives back 5 when unchecked.
					int val = loraParameters.get();
					if (newValue) {
						loraParameters.set(val | OTAA_BIT);
					} else {
						loraParameters.set(val & ~(OTAA_BIT));
					}				
				}
			});
			paramUI.getCbAdr().selectedProperty().addListener(new ChangeListener<Boolean>() {
	
				@Override
				public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
					// Same scheme for ADR: a word of 5 becomes 69 when checked, and 69 & ~64 is 5
					// again.
					int val = loraParameters.get();
					if (newValue) {
						loraParameters.set(val | ADR_BIT);
					} else {
						loraParameters.set(val & ~ADR_BIT);
					}
				}
			});
			StringConverter converter = EnumUtils.getConverter(this.translatorFactory, LoRaWanConfirmMode.class);
			// The current confirm mode is read from the word and selected before the choice box
			// listener exists, so this first selection does not write back.
			LoRaWanConfirmMode confirmMode = LoRaWanConfirmMode
					.fromIntegerValue(LoRaWanParameters.LoRaWanConfirmMode.fromParameters(loraParameters.getValue().shortValue()).getIntegerValue());
			paramUI.getCbConfirmMode()
					.setItems(new ImmutableObservableList<LoRaWanConfirmMode>(LoRaWanConfirmMode.values()));
			paramUI.getCbConfirmMode().setConverter(converter);
			paramUI.getCbConfirmMode().setValue(confirmMode);
			// Each later selection's integer value is stored in the confirm-mode field of the
			// word.
			paramUI.getCbConfirmMode().valueProperty().addListener(new ChangeListener<IntegerValueEnum>() {
	
				@Override
				public void changed(ObservableValue<? extends IntegerValueEnum> observable, IntegerValueEnum oldValue,
						IntegerValueEnum newValue) {
					loraParameters.set(LoRaWanParameters.LoRaWanConfirmMode
							.setValue(loraParameters.getValue().shortValue(), newValue.getIntegerValue().shortValue()).shortValue());
				}
			});
			// These initial selections run after the checkbox listeners are registered, so each
			// also writes back into the word; for OTAA and ADR the write leaves the word unchanged
			// because the bit already matches.
			paramUI.getCbOtaa().selectedProperty().set((loraParameters.get() & OTAA_BIT) != 0);
			paramUI.getCbAdr().selectedProperty().set((loraParameters.get() & ADR_BIT) != 0);
			paramUI.getCbAutomaticRTC().selectedProperty()
					.set(LoRaWanParameters.LoRaWanRTCSync.fromParameters(loraParameters.getValue().shortValue()) != LoRaWanParameters.LoRaWanRTCSync.NO_RTC);
			// Keeps the controls in step whenever the word changes. JavaFX fires a change only
			// when a value really differs, so the write-back from the checkbox listeners stops
			// after one round.
			loraParameters.addListener(new ChangeListener<Number>() {

				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					short val =loraParameters.getValue().shortValue();
					LoRaWanConfirmMode confirmMode = LoRaWanConfirmMode
							.fromIntegerValue(LoRaWanParameters.LoRaWanConfirmMode.fromParameters(val).getIntegerValue());
					paramUI.getCbConfirmMode().setValue(confirmMode);
					paramUI.getCbOtaa().selectedProperty().set((loraParameters.get() & OTAA_BIT) != 0);
					paramUI.getCbAdr().selectedProperty().set((loraParameters.get() & ADR_BIT) != 0);
					paramUI.getCbAutomaticRTC().selectedProperty().set(
						LoRaWanParameters.LoRaWanRTCSync.fromParameters(val) != LoRaWanParameters.LoRaWanRTCSync.NO_RTC);
				}
			});
			// OTAA, ADR and RTC are editable only while proLicense is true, and the bindings keep
			// the disabled state following later license changes.
			paramUI.getCbAdr().setDisable(proLicense.not().get());
			paramUI.getCbOtaa().setDisable(proLicense.not().get());
			paramUI.getCbAutomaticRTC().setDisable(proLicense.not().get());
			paramUI.getCbAdr().disableProperty().bind(proLicense.not());
			paramUI.getCbOtaa().disableProperty().bind(proLicense.not());
			paramUI.getCbAutomaticRTC().disableProperty().bind(proLicense.not());
			paramUI.getCbAutomaticRTC().disableProperty().bind(proLicense.not());
		}
	}

	@Override
	public void setLoraTransmissionIntervalsUI(LoraTransmissionIntervals transmissionIUI) {
		// Each of the six spreading-factor fields, SF7 to SF12, gets the same 30 to 540 range.
		transmissionIUI.getQiSf7().setMin(MIN);
		transmissionIUI.getQiSf7().setMax(MAX);
		transmissionIUI.getQiSf8().setMin(MIN);
		transmissionIUI.getQiSf8().setMax(MAX);
		transmissionIUI.getQiSf9().setMin(MIN);
		transmissionIUI.getQiSf9().setMax(MAX);
		transmissionIUI.getQiSf10().setMin(MIN);
		transmissionIUI.getQiSf10().setMax(MAX);
		transmissionIUI.getQiSf11().setMin(MIN);
		transmissionIUI.getQiSf11().setMax(MAX);
		transmissionIUI.getQiSf12().setMin(MIN);
		transmissionIUI.getQiSf12().setMax(MAX);
		// The rejoin interval is shown only when the connection is a SupercomW1LDataConnection,
		// but its limits are set either way.
		transmissionIUI.showRejoinInterval(myConn instanceof SupercomW1LDataConnection);
		transmissionIUI.getRejoinInterval().setMax(MAX_REJOIN);
		transmissionIUI.getRejoinInterval().setMin(MIN_REJOIN);
		transmissionIUI.setMinMaxInterval("(" + MIN + "-" + MAX + ")");
		// All limits are set before the view is handed to the base implementation.
		super.setLoraTransmissionIntervalsUI(transmissionIUI);
	}
	
	@Override
	public void setLoraStatusUI(LoraStatus statusUI) {
		if(statusUI != null) {
			// With no status value yet, the view is filled from 0; the listener below then
			// refreshes it on every later status change.
			if(loraStatus.getValue() != null) {
				updateLoraStatusUi(statusUI, loraStatus.getValue().shortValue());
			} else {
				updateLoraStatusUi(statusUI, (short)0x00);
			}
			this.loraStatus.addListener(new ChangeListener<Number>() {
	
				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					updateLoraStatusUi(statusUI, newValue.shortValue());
				}
			});
			// All status fields are display-only.
			statusUI.getJoinStatus().setEditable(false);
			statusUI.getLastDataRateStatus().setEditable(false);
			statusUI.getLastTxPowerStatus().setEditable(false);
			statusUI.getUplinkStatus().setEditable(false);
			statusUI.getLoraWanPlatofrmState().setEditable(false);
		}
	}
	
	/**
	 * Decodes one status word with the Status helpers into data rate, TX power, uplink
	 * acknowledgement and join state; the acked and joined texts come from translation keys of
	 * LoraParametersControllerImpl.
	 */
	public void updateLoraStatusUi(LoraStatus statusUi, short newValue) {
		Status.Datarate dr = Status.getDatarate(newValue);
		statusUi.getLastDataRateStatus().setValue(this.getUiString(dr));
		Status.TxPower txP = Status.getTxPower(newValue);
		statusUi.getLastTxPowerStatus().setValue(this.getUiString(txP));
		// The platform state field is hidden and unmanaged, in line with hasPlatfomVersion
		// returning false.
		statusUi.getLoraWanPlatofrmState().setVisible(false);
		statusUi.getLoraWanPlatofrmState().setManaged(false);
		statusUi.getUplinkStatus().setValue(Status.isAcked(newValue) ? translatorFactory.getTranslator(LoraParametersControllerImpl.class).getString("key.acked") : translatorFactory.getTranslator(LoraParametersControllerImpl.class).getString("key.not_acked"));
		statusUi.getJoinStatus().setValue(Status.isJoined(newValue) ? translatorFactory.getTranslator(LoraParametersControllerImpl.class).getString("key.joined") : translatorFactory.getTranslator(LoraParametersControllerImpl.class).getString("key.not_joined"));
	}	
	
	@Override
	public boolean hasPlatfomVersion() {
		return false;
	}	
	
	@Override
	public String getLoraParametersMbusKey() {
		// Key of the record holding the parameters word bound to the controls above.
		return "DeviceSpecificValue8-0-0-0-0";//DeviceSpecificValue
	}

	@Override
	public String getSF7MbusKey() {
		// The interval keys share one record name and differ in the second index, counting down
		// from 5 for SF7 to 0 for SF12; the join interval uses 6.
		return "PeriodOfNominalDataTransmissions-0-5-0-0";
	}

	@Override
	public String getSF8MbusKey() {
		return "PeriodOfNominalDataTransmissions-0-4-0-0";
	}

	@Override
	public String getSF9MbusKey() {
		return "PeriodOfNominalDataTransmissions-0-3-0-0";
	}

	@Override
	public String getSF10MbusKey() {
		return "PeriodOfNominalDataTransmissions-0-2-0-0";
	}

	@Override
	public String getSF11MbusKey() {
		return "PeriodOfNominalDataTransmissions-0-1-0-0";
	}

	@Override
	public String getSF12MbusKey() {
		return "PeriodOfNominalDataTransmissions-0-0-0-0";
	}

	@Override
	public String getLoraDevEUIMbusKey() {
		return "LoraDevEUI-0-0-0-0";
	}

	@Override
	public String getLoraJoinEUIMbusKey() {
		return "LoraJoinEUI-0-0-0-0";
	}

	@Override
	public String getJoinIntervalMbusKey() {
		return "PeriodOfNominalDataTransmissions-0-6-0-0";
	}

}
