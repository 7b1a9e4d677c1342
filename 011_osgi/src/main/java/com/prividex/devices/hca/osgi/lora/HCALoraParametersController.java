/*
 * Sets up the LoRaWAN parameter screen for HCA devices on top of a shared platform controller. It
 * gives each spreading-factor transmission-interval field its bounds and range label. It binds the
 * device and join EUI fields both ways to the controller's properties and writes each EUI change
 * into the matching connection record. It also renders a packed status number into the status
 * fields and re-renders it whenever it changes. The EUI and status setters ignore a null UI, and
 * only the interval setter also calls the base implementation.
 */
package com.prividex.devices.hca.osgi.lora;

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
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.prog000.device.lora.LoraParametersControllerImpl;
import com.prividex.prog000.device.lora.LoraPlatformParametersController;
import com.prividex.superprog.license.SuperProgLicense;
import com.prividex.tasks.hca.HCALoRaConstants;
import com.prividex.tasks.lora.api.LoRaWanConstants;
import com.prividex.tasks.lora.api.Status;

import javafx.beans.property.Property;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HCALoraParametersController extends LoraPlatformParametersController<LoraParameters, LoraTransmissionIntervals, LoraKeys, LoraEui, LoraStatus> implements LoraParametersUIController<LoraParameters, LoraTransmissionIntervals, LoraKeys, LoraEui, LoraStatus> {

	/**
	 * These are the bounds for SF7 and SF8; the slower spreading factors add fixed offsets to MIN.
	 */
	private static final Number MIN = HCALoRaConstants.TRANSMISSION_INTERVAL_MIN;
	private static final Number MAX = HCALoRaConstants.TRANSMISSION_INTERVAL_MAX;
	private static final Number MAX_REJOIN = LoRaWanConstants.REJOIN_INTERVAL_MAX;
	private static final Number MIN_REJOIN = LoRaWanConstants.REJOIN_INTERVAL_MIN;
	private static final Logger LOG = LoggerFactory.getLogger(HCALoraParametersController.class);
	


	

	public HCALoraParametersController(BufferedMBusDataConnection myConnection, SuperProgLicense myLicense,
			TranslatorFactoryService translatorFactory, FxUnitService unitService, DatasetService<?> datasetService) {
		// The raw cast drops the wildcard so the service can be passed to the base constructor;
		// the cast is unchecked.
		super(myConnection, myLicense, translatorFactory, unitService, (DatasetService) datasetService);
	}
	
	@Override
	public void setLoraTransmissionIntervalsUI(LoraTransmissionIntervals transmissionIUI) {
		
		transmissionIUI.getQiSf7().setMin(MIN);
		transmissionIUI.getQiSf7().setMax(MAX);
		
		transmissionIUI.getQiSf8().setMin(MIN);
		transmissionIUI.getQiSf8().setMax(MAX);
		
		// Higher spreading factors get larger minimums: MIN+30 for SF9 and SF10, MIN+90 for SF11
		// and MIN+210 for SF12. If MIN were 10, SF12 would accept values from 220 up to MAX.
		transmissionIUI.getQiSf9().setMin(MIN.intValue() + 30);
		transmissionIUI.getQiSf9().setMax(MAX);
		
		transmissionIUI.getQiSf10().setMin(MIN.intValue() + 30);
		transmissionIUI.getQiSf10().setMax(MAX);
		
		transmissionIUI.getQiSf11().setMin(MIN.intValue() + 90);
		transmissionIUI.getQiSf11().setMax(MAX);
		
		transmissionIUI.getQiSf12().setMin(MIN.intValue() + 210);
		transmissionIUI.getQiSf12().setMax(MAX);

		transmissionIUI.getRejoinInterval().setMin(MIN_REJOIN);
		transmissionIUI.getRejoinInterval().setMax(MAX_REJOIN);
		// The labels are built from the same offsets as the setMin calls above, so change both
		// together. This first label prints MIN and MAX as they are, while the others use
		// MIN.intValue.
		transmissionIUI.setMinMaxInterval("(" + MIN + "-" + MAX + " min)"); 
		final Integer SF910Min = MIN.intValue() + 30; 
		
		final Integer SF11Min = MIN.intValue() + 90; 
		final Integer SF12Min = MIN.intValue() + 210; 
		transmissionIUI.setMinMaxSF910Interval("(" + SF910Min + "-" + MAX + " min)"); 
		transmissionIUI.setMinMaxSF11Interval("(" + SF11Min + "-" + MAX + " min)"); 
		transmissionIUI.setMinMaxSF12Interval("(" + SF12Min + "-" + MAX + " min)"); 
		
		// The base implementation runs only after all bounds and labels are set.
		super.setLoraTransmissionIntervalsUI(transmissionIUI);

		
	}
	
	@Override
	public void setLoraEuiUI(LoraEui euiUI) {
		
		if (euiUI != null) {
			LOG.info("Setting Lora Device EUI to " + this.qtLoraDeviceEui.getValue());
			// Binding copies the controller property into the UI before the listener is added, so
			// that first copy does not rewrite the connection record. Later changes on either side
			// fire the listener.
			euiUI.getLoraDevEUI().valueProperty().bindBidirectional((Property) this.qtLoraDeviceEui);
			euiUI.getLoraDevEUI().valueProperty().addListener( new ChangeListener<Number>() {
				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					// The record is looked up again on every change, using the key for the device
					// EUI.
					IMbusRecord connRecord = myConn.getConnectionRecord(getLoraDevEUIMbusKey());
					updateConnRecord(connRecord,newValue);
				}
			});
			
			LOG.info("Setting Lora Join EUI to " + this.qtLoraJoinEui.getValue());
			euiUI.getLoraJoinEUI().valueProperty().bindBidirectional((Property) this.qtLoraJoinEui);
			euiUI.getLoraJoinEUI().valueProperty().addListener( new ChangeListener<Number>() {
				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					
					IMbusRecord connRecord = myConn.getConnectionRecord(getLoraJoinEUIMbusKey());
					updateConnRecord(connRecord,newValue);
				}
			});
			
			// Device EUI editing follows the Prividex licence and Join EUI editing follows the pro
			// licence; the bindings keep them in step afterwards.
			euiUI.getLoraDevEUI().setEditable(prividexLicense.get());
			euiUI.getLoraJoinEUI().setEditable(proLicense.get());
			// Once the property is bound, calling setEditable on these fields throws, so change
			// editability through the licence properties.
			euiUI.getLoraDevEUI().editableProperty().bind(prividexLicense);
			euiUI.getLoraJoinEUI().editableProperty().bind(proLicense);
			
			
		
		}
		
	}
	
	@Override
	public void setLoraStatusUI(LoraStatus statusUI) {
		
		if(statusUI != null) {
			
			// A missing status is shown as 0 until the first value arrives.
			if(loraStatus.getValue() != null) {
				updateLoraStatusUi(statusUI, loraStatus.getValue().shortValue());
			
			} else {
				
				updateLoraStatusUi(statusUI, Short.valueOf("0"));
			}
			
			
			// Keeps the status fields current. The listener is never removed, so it stays attached
			// to loraStatus.
			loraStatus.addListener( new ChangeListener<Number>() {
				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					
					updateLoraStatusUi(statusUI, newValue.shortValue());
					
					
				}
			});
			
			// The status fields are read-only and only reflect the decoded status.
			statusUI.getJoinStatus().setEditable(false);
			statusUI.getLastDataRateStatus().setEditable(false);
			statusUI.getLastTxPowerStatus().setEditable(false);
			statusUI.getLoraWanPlatofrmState().setEditable(false);
			statusUI.getUplinkStatus().setEditable(false);

		
		}
	}

	public void updateLoraStatusUi(LoraStatus statusUi,final short newValue) {
		// One short carries everything shown: Status decodes the data rate, transmit power,
		// platform state, acknowledgement flag and join flag from it.
		final Status.Datarate dr = Status.getDatarate(newValue);
		
		statusUi.getLastDataRateStatus().setValue(getUiString(dr));
		
		final Status.TxPower txP = Status.getTxPower(newValue);
		
		statusUi.getLastTxPowerStatus().setValue(getUiString(txP));
		
		final Status.State st = Status.getPlatformState(newValue);
		statusUi.getLoraWanPlatofrmState().setValue(getUiString(st));
		
		// The acked and joined labels come from the LoraParametersControllerImpl translations,
		// fetched anew for each string.
		statusUi.getUplinkStatus().setValue(Status.isAcked(newValue) ? 
				translatorFactory.getTranslator(LoraParametersControllerImpl.class).getString("key.acked") :
					translatorFactory.getTranslator(LoraParametersControllerImpl.class).getString("key.not_acked") 
				);
		
		statusUi.getJoinStatus().setValue(Status.isJoined(newValue) ?
				translatorFactory.getTranslator(LoraParametersControllerImpl.class).getString("key.joined") :
					translatorFactory.getTranslator(LoraParametersControllerImpl.class).getString("key.not_joined")
				);
		
		// Data rate and transmit power are hidden while the device is not joined.
		statusUi.getLastTxPowerStatus().setVisible(Status.isJoined(newValue));
		statusUi.getLastDataRateStatus().setVisible(Status.isJoined(newValue));
		
	}
	
	@Override
	public boolean hasPlatfomVersion() {
		return true;
	}
	
}
