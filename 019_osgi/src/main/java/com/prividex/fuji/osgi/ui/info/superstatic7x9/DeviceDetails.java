/*
 * Builds a JavaFX pane showing a meter's readings: identity and versions, temperatures, flow, date
 * and time, heating and cooling energy, volume, power and two counter channels. Each display field
 * carries one or more M-Bus record keys. The constructor loads the translated FXML layout, sets
 * the pulse factor fields to three decimals, hands the pane to the data connection and installs a
 * converter that shows the flowmeter model by name.
 */
package com.prividex.fuji.osgi.ui.info.superstatic7x9;

import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecords;
import com.prividex.fuji.osgi.mbusdata.supercal7x9.Superstatic7x9DataConnection;
import com.prividex.fxcomponents.QuantifiedDouble;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.QuantifiedText;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.supercal7x9.Supercal7x9FlowMeterModel;

import javafx.fxml.FXML;
import javafx.scene.control.TextFormatter;
import javafx.scene.layout.AnchorPane;
import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/fuji/osgi/ui/info/superstatic7x9/views/DeviceDetails.fxml")
public class DeviceDetails extends AnchorPane {
	// Logging utility.
	protected static final Logger LOG = LoggerFactory.getLogger(Superstatic7x9DetailsService.class);

	@BoundMBusRecord("FabricationNumber-0-0-0-0")
	@FXML
	private QuantifiedInteger fabricationNumber;
	@BoundMBusRecord("FlowmeterModel-0-0-0-0")
	@FXML
	private QuantifiedText flowmeterModel;
	@BoundMBusRecord("HardwareVersion-0-0-0-0")
	@FXML
	private QuantifiedText hwVersion;
	@BoundMBusRecord("OtherSoftwareVersion-0-0-0-0")
	@FXML
	private QuantifiedText fwVersion;
	@BoundMBusRecord("FlowTemperature-0-0-0-0")
	@FXML
	private QuantifiedDouble temperatureHigh;
	@BoundMBusRecord("ReturnTemperature-0-0-0-0")
	@FXML
	private QuantifiedDouble temperatureLow;
	@BoundMBusRecord("VolumeFlow-0-0-0-0")
	@FXML
	private QuantifiedText flow;
	@BoundMBusRecord("DateAndTime-0-0-0-0")
	@FXML
	private QuantifiedText dateTime;
	@BoundMBusRecord("Energy-0-0-0-0")
	@FXML
	private QuantifiedDouble energyHeating;
	/**
	 * Same record name as energyHeating; only the second number of the key differs, and that alone
	 * separates the two energy fields.
	 */
	@BoundMBusRecord("Energy-0-1-0-0")
	@FXML
	private QuantifiedDouble energyCooling;
	@BoundMBusRecord("Volume-0-0-0-0")
	@FXML
	private QuantifiedDouble volume;

	@BoundMBusRecord("Power-0-0-0-0")
	@FXML
	private QuantifiedText power;

	@BoundMBusRecord("IdentificationNumber-1-0-0-0")
	@FXML
	private QuantifiedInteger cntOneId;
	@BoundMBusRecord("AuxiliaryInputUnit-1-0-0-0")
	@FXML
	private QuantifiedText cntOneUnit;
	@BoundMBusRecords({ @BoundMBusRecord("Volume_PerInputPulseOnChannel0-1-0-0-0"),
			@BoundMBusRecord("Dimensionless_PerInputPulseOnChannel0-1-0-0-0") })
	@FXML
	private QuantifiedDouble cntOnePulseFactor;
	@BoundMBusRecords({ @BoundMBusRecord("Volume-1-0-0-0"), @BoundMBusRecord("Dimensionless-1-0-0-0") })
	@FXML
	private QuantifiedDouble cntOneTotalizer;

	/**
	 * Channel two mirrors channel one field for field; each of its keys differs from the channel
	 * one key only in the first number, 2 instead of 1.
	 */
	@BoundMBusRecord("IdentificationNumber-2-0-0-0")
	@FXML
	private QuantifiedInteger cntTwoId;
	@BoundMBusRecord("AuxiliaryInputUnit-2-0-0-0")
	@FXML
	private QuantifiedText cntTwoUnit;
	@BoundMBusRecords({ @BoundMBusRecord("Volume_PerInputPulseOnChannel0-2-0-0-0"),
			@BoundMBusRecord("Dimensionless_PerInputPulseOnChannel0-2-0-0-0") })
	@FXML
	private QuantifiedDouble cntTwoPulseFactor;
	@BoundMBusRecords({ @BoundMBusRecord("Volume-2-0-0-0"), @BoundMBusRecord("Dimensionless-2-0-0-0") })
	@FXML
	private QuantifiedDouble cntTwoTotalizer;

	private Superstatic7x9DataConnection myConn;

	/**
	 * Field initialisers run before the constructor body, so the translator lookup at the top of
	 * the constructor can already use this.
	 */
	TranslatorFactoryService translatorFactory = FxUtils.getTranslatorService(this);

	public DeviceDetails(Superstatic7x9DataConnection dataConn) {
		// Get the translator.
		Translator t = translatorFactory.getTranslator(DeviceDetails.class);
		// Load the FXML file with the given translator.
		FxUtils.loadFxml(this, t.getCurrentBundle());
		// Pulse factors go down to 0.001 m3/p, below the field's default two decimals.
		cntOnePulseFactor.setFormat("0.000");
		cntTwoPulseFactor.setFormat("0.000");
		// Register the UI to the comm.
		myConn = dataConn;
		// register receives the finished pane, whose fields carry the record keys declared above.
		myConn.register(this);

		/*
		 * Set the proper converter for the flowmeter model.
		 */
		flowmeterModel.setTextFormatter(new TextFormatter<Supercal7x9FlowMeterModel>(new StringConverter<Supercal7x9FlowMeterModel>() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see javafx.util.StringConverter#toString(java.lang.Object)
			 */
			@Override
			public String toString(Supercal7x9FlowMeterModel object) {
				// Called whenever the field renders a model; a null model shows as an empty string
				// instead of calling getName on null.
				LOG.info("StringConverter.toString(" + object + ")");
				if (object != null)
					return object.getName();
				return "";
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see javafx.util.StringConverter#fromString(java.lang.String)
			 */
			@Override
			public Supercal7x9FlowMeterModel fromString(String string) {
				// Turns text back into a model by its integer code through Integer.parseInt and
				// fromInteger; an empty string, a model name such as the one toString shows, or
				// any exception from the lookup all yield null.
				LOG.info("StringConverter.fromString(\"" + string + "\")");
				Supercal7x9FlowMeterModel m = null;
				try {
					m = Supercal7x9FlowMeterModel.fromInteger(Integer.parseInt(string));
				} catch (Exception e) {
				}
				return m;
			}
		}));
	}
}
