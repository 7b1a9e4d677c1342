/*
 * Drives the SQ1 LoRaWAN parameters panel, extending the shared platform controller with
 * SQ1-specific limits and status display. setLoraTransmissionIntervalsUI bounds each
 * spreading-factor interval field and the rejoin field, then defers to the parent. setLoraStatusUI
 * renders the current loraStatus value and subscribes to its changes. updateLoraStatusUi decodes
 * one status word into data rate, transmit power, uplink acknowledgement and join state.
 * SQ1LoRaParameters creates this controller and attaches it to its LoRa parameters UI.
 */
package com.prividex.devices.sq1.osgi.lora;

import com.prividex.fuji.osgi.datasetservice.api.DatasetService;
import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fxcomponents.lora.LoraParametersUIController;
import com.prividex.fxcomponents.lora.eui.LoraEui;
import com.prividex.fxcomponents.lora.parameters.LoraParameters;
import com.prividex.fxcomponents.lora.parameters.keys.LoraKeys;
import com.prividex.fxcomponents.lora.status.LoraStatus;
import com.prividex.fxcomponents.lora.transmissionintervals.LoraTransmissionIntervals;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.prog000.device.lora.LoraParametersControllerImpl;
import com.prividex.prog000.device.lora.LoraPlatformParametersController;
import com.prividex.superprog.license.SuperProgLicense;
import com.prividex.tasks.lora.api.LoRaWanConstants;
import com.prividex.tasks.lora.api.Status;
import com.prividex.tasks.sq1.SQ1LoRaConstants;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SQ1LoraParametersController extends LoraPlatformParametersController <LoraParameters, LoraTransmissionIntervals, LoraKeys, LoraEui, LoraStatus> implements LoraParametersUIController<LoraParameters, LoraTransmissionIntervals, LoraKeys, LoraEui, LoraStatus> {

	/**
	 * Transmission-interval bounds come from the SQ1 constants, while the rejoin bounds come from
	 * the generic LoRaWAN constants.
	 */
	private static final Number MIN = SQ1LoRaConstants.TRANSMISSION_INTERVAL_MIN;
	private static final Number MAX = SQ1LoRaConstants.TRANSMISSION_INTERVAL_MAX;
	private static final Number MAX_REJOIN =  LoRaWanConstants.REJOIN_INTERVAL_MAX;
	private static final Number MIN_REJOIN =  LoRaWanConstants.REJOIN_INTERVAL_MIN;
	
	//**************************************************************************************

	private static final Logger LOG = LoggerFactory.getLogger(SQ1LoraParametersController.class);

	//**************************************************************************************
	public SQ1LoraParametersController(BufferedMBusDataConnection myConnection,
									 SuperProgLicense myLicense, 
									 TranslatorFactoryService translatorFactory,
									 FxUnitService unitService, 
									 DatasetService<?> datasetService) 
	{
		super(myConnection,myLicense,translatorFactory,unitService,datasetService);
	}
	
	//**************************************************************************************
	// ***** LoRaWan
		public int getDatarateBit() {
			return 64;
		}

	//Configuration frame
	//**************************************
	@Override
	public void setLoraTransmissionIntervalsUI(LoraTransmissionIntervals transmissionIUI) {
		// The same MIN and MAX apply to all six spreading factors, SF7 through SF12.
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
	
		
		transmissionIUI.getRejoinInterval().setMin(MIN_REJOIN);
		transmissionIUI.getRejoinInterval().setMax(MAX_REJOIN);
		
		// Builds the hint text from the bounds, so bounds of 1 and 5 would read "(1-5)".
		transmissionIUI.setMinMaxInterval("("+MIN + "-" + MAX+")");
		// The bounds are set before the parent runs, so they are already in place for whatever the
		// parent does with these fields.
		super.setLoraTransmissionIntervalsUI(transmissionIUI);
	}
	
	//**************************************
	@Override
	public void setLoraStatusUI(LoraStatus statusUI) {
		// A null status view is ignored entirely, and no listener is registered for it.
		if (statusUI != null)
		{
			// Shows the current value at once, treating a status that is still empty as 0 so every
			// field gets a value.
			if (loraStatus.getValue()!=null) {
				updateLoraStatusUi(statusUI, loraStatus.getValue().shortValue());
			}
			else {
				updateLoraStatusUi(statusUI, (short) 0);
			}
			
			// Keeps the view in step with later status changes; shortValue keeps only the low 16
			// bits, so 70000 would be rendered as 4464.
			loraStatus.addListener(new ChangeListener<Number>() {
				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					updateLoraStatusUi(statusUI, newValue.shortValue());	
				}
			});
			
			// These fields only display device status, so the user cannot edit them.
			statusUI.getJoinStatus().setEditable(false);
			statusUI.getLastDataRateStatus().setEditable(false);
			statusUI.getLastTxPowerStatus().setEditable(false);
			statusUI.getUplinkStatus().setEditable(false);
			statusUI.getLoraWanPlatofrmState().setEditable(false);
		}
	}
	//**************************************
	public void updateLoraStatusUi(LoraStatus statusUi, short newValue) {
		
			//data rate
			Status.Datarate dr = Status.getDatarate(newValue);
			// Data rate and transmit power are both decoded from the same status word and shown
			// through getUiString.
			statusUi.getLastDataRateStatus().setValue(getUiString(dr));
		
			//Tx power
			Status.TxPower txP = Status.getTxPower(newValue);
			// The platform-state field is hidden next, and the acknowledgement and join flags are
			// shown with the shared LoRa controller's translations, fetched again on every update.
			statusUi.getLastTxPowerStatus().setValue(getUiString(txP));
			
			//lora wan status hidden 
			statusUi.getLoraWanPlatofrmState().setVisible(false);
			
			//UpLinkStatus
			statusUi.getUplinkStatus().setValue(Status.isAcked(newValue) ? translatorFactory.getTranslator(LoraParametersControllerImpl.class).getString("key.acked"): translatorFactory.getTranslator(LoraParametersControllerImpl.class).getString("key.not_acked"));
			
			//JoinStatus
			statusUi.getJoinStatus().setValue(Status.isJoined(newValue) ? translatorFactory.getTranslator(LoraParametersControllerImpl.class).getString("key.joined"): translatorFactory.getTranslator(LoraParametersControllerImpl.class).getString("key.not_joined"));
		
	}

	/**
	 * Reports that SQ1 has no platform version.
	 */
	@Override
	public boolean hasPlatfomVersion() {
		return false;
	}
	
}
