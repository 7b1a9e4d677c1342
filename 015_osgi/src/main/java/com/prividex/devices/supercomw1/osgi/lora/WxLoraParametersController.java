/*
 * Controller behind the W2 LoRaWAN parameter editor, extending the platform parameters controller
 * with device limits and a decoded status view. It bounds the transmission-interval fields for
 * spreading factors SF7 to SF12 to the W1 transmission-interval range and the rejoin field to the
 * LoRaWAN rejoin range, then hands the UI to the base class. For the status panel it decodes the
 * inherited loraStatus value into data rate, TX power, uplink-acknowledged and joined text, once
 * at setup and again on every change, and makes those fields read-only. It reports that no
 * platform version is available.
 */
package com.prividex.devices.supercomw1.osgi.lora;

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
import com.prividex.tasks.supercomw1.W1LoRaConstants;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("rawtypes")
public class WxLoraParametersController extends LoraPlatformParametersController<LoraParameters, LoraTransmissionIntervals, LoraKeys, LoraEui, LoraStatus>
implements LoraParametersUIController<LoraParameters, LoraTransmissionIntervals, LoraKeys, LoraEui, LoraStatus> {

    /** The Constant MIN. */
    @SuppressWarnings("boxing")
    private static final Number MIN = W1LoRaConstants.TRANSMISSION_INTERVAL_MIN;
    
    /** The Constant MAX. */
    @SuppressWarnings("boxing")
    private static final Number MAX = W1LoRaConstants.TRANSMISSION_INTERVAL_MAX;

    /** The Constant MAX_REJOIN. */
    @SuppressWarnings("boxing")
    private static final Number MAX_REJOIN = LoRaWanConstants.REJOIN_INTERVAL_MAX;
    
    /** The Constant MIN_REJOIN. */
    @SuppressWarnings("boxing")
    private static final Number MIN_REJOIN = LoRaWanConstants.REJOIN_INTERVAL_MIN;

    
	private static final Logger LOG = LoggerFactory.getLogger(WxLoraParametersController.class);


    public WxLoraParametersController(BufferedMBusDataConnection myConnection, SuperProgLicense myLicense, TranslatorFactoryService translatorFactory,
	    FxUnitService unitService, DatasetService<?> datasetService) {
	super(myConnection, myLicense, translatorFactory, unitService, (DatasetService) datasetService);

    }

    public int getDatarateBit() {
	return 64;
    }
    
    @Override
    public void setLoraTransmissionIntervalsUI(LoraTransmissionIntervals transmissionIUI) {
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
	
	// Builds the range hint from the same bounds; if MIN were 5 and MAX 60 the label would read
	// "(5-60)".
	transmissionIUI.setMinMaxInterval("(" + MIN + "-" + MAX + ")");
	// Limits are applied first, so the base class receives an already bounded UI.
	super.setLoraTransmissionIntervalsUI(transmissionIUI);
    }
    
    @Override
    public void setLoraStatusUI(LoraStatus statusUI) {
	if (statusUI != null) {
	    // With no status read yet, the panel shows the decoding of zero rather than empty fields.
	    if( loraStatus.getValue() != null) {
		updateLoraStatusUi(statusUI, loraStatus.getValue().shortValue());
	    } else  {
		updateLoraStatusUi(statusUI, (short) 0x0000);
	    }
	    // Every later change to loraStatus decodes the new value into this same panel.
	    loraStatus.addListener(new ChangeListener<Number>() {

		@Override
		public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
		    updateLoraStatusUi(statusUI, newValue.shortValue());                    
        	}
            });

            // These fields only display decoded device status, so editing is turned off.
            statusUI.getJoinStatus().setEditable(false);
            statusUI.getLastDataRateStatus().setEditable(false);
            statusUI.getLastTxPowerStatus().setEditable(false);
            statusUI.getUplinkStatus().setEditable(false);
            statusUI.getLoraWanPlatofrmState().setEditable(false);

        }
    }
    /**
     * Splits one status word with the Status helpers into data rate, TX power, acknowledged and
     * joined flags; the acked and joined text is looked up through the
     * LoraParametersControllerImpl translator, so the key.acked and key.joined keys must resolve
     * in that bundle.
     */
    public void updateLoraStatusUi(LoraStatus statusUi, short newValue) {
	    
	Status.Datarate dr = Status.getDatarate(newValue);
	statusUi.getLastDataRateStatus().setValue(getUiString(dr) );

	Status.TxPower txP = Status.getTxPower(newValue);
	statusUi.getLastTxPowerStatus().setValue(getUiString(txP));
	
	// The platform-state field is hidden on every update, so it stays hidden for W2 whatever the
	// status value.
	statusUi.getLoraWanPlatofrmState().setVisible(false);
	statusUi.getUplinkStatus().setValue(Status.isAcked(newValue) ? translatorFactory.getTranslator(LoraParametersControllerImpl.class).getString("key.acked") : translatorFactory.getTranslator(LoraParametersControllerImpl.class).getString("key.not_acked"));
	statusUi.getJoinStatus().setValue(Status.isJoined(newValue) ? translatorFactory.getTranslator(LoraParametersControllerImpl.class).getString("key.joined") : translatorFactory.getTranslator(LoraParametersControllerImpl.class).getString("key.not_joined"));    
	    };

	    /**
	     * W2 reports no platform version to the shared LoRa UI.
	     */
	    @Override
	    public boolean hasPlatfomVersion() {
		return false;
	    }


	}
