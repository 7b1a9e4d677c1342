/*
 * Provides, as an OSGi component, a metrology screen page for energy and volume units and totals,
 * for both heating and cooling. Activation loads the translated FXML layout, registers the pane
 * with the data connection and ties the cooling unit text to the heating unit choice through one
 * converter, so a single choice fills both. getName, getContent and getWeight then describe the
 * page to the metrology screen.
 */
package com.prividex.fuji.osgi.ui.info.superstatic7x9;

import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.mbusdata.supercal7x9.Superstatic7x9DataConnection;
import com.prividex.fxcomponents.QuantifiedDouble;
import com.prividex.fxcomponents.QuantifiedText;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.prog000.metrology.screen.MetrologyContent;
import com.prividex.tasks.supercal7x9.Supercal7x9EnergyUnit;
import com.prividex.tasks.supercal7x9.Supercal7x9VolumeUnit;

import javafx.beans.binding.Bindings;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.RadioButton;
import javafx.scene.layout.AnchorPane;
import javafx.util.StringConverter;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/fuji/osgi/ui/info/superstatic7x9/views/Superstatic7x9MetParameters.fxml")
@Component(immediate = true)
public class Superstatic7x9MetParameters extends AnchorPane implements MetrologyContent {
	// Logging utility.
	protected static final Logger LOG = LoggerFactory.getLogger(Superstatic7x9MetParameters.class);

	@BoundMBusRecord("EnergyUnit-0-0-0-0")
	@FXML
	private ChoiceBox<Supercal7x9EnergyUnit> energyUnitHeating;

	@BoundMBusRecord("Energy-0-0-0-0")
	@FXML
	private QuantifiedDouble energyTotHeating;
	/**
	 * Has no record key, unlike its bound neighbours; the same holds for the cooling checkbox and
	 * the pipe and mode radio buttons.
	 */
	@FXML
	private CheckBox replaceStoredValuesHeating;

	// Energy unit cooling is only informative, the unit is set at the same time
	// as the heating unit
	@FXML
	private QuantifiedText energyUnitCooling;
	@BoundMBusRecord("Energy-0-1-0-0")
	@FXML
	private QuantifiedDouble energyTotCooling;
	@FXML
	private CheckBox replaceStoredValuesCooling;
	/**
	 * Key differs from the flow temperature key used in DeviceDetails in its second and fourth
	 * numbers.
	 */
	@BoundMBusRecord("FlowTemperature-0-1-0-1")
	@FXML
	private QuantifiedDouble maxInletTempForCooling;

	@BoundMBusRecord("VolumeUnit-0-0-0-0")
	@FXML
	private ChoiceBox<Supercal7x9VolumeUnit> volumeUnit;

	@BoundMBusRecord("Volume-0-0-0-0")
	@FXML
	private QuantifiedDouble volumeTot;

	@FXML
	private RadioButton coldPipe;
	@FXML
	private RadioButton hotPipe;

	@FXML
	private RadioButton normalMode;
	@FXML
	private RadioButton storageMode;
	@FXML
	private RadioButton storageWithChange;

	// myConn : interface to communicate with the FUJI device.
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private Superstatic7x9DataConnection myConn;

	/**
	 * Both stay null until activate runs; getName checks t for that case.
	 */
	TranslatorFactoryService translatorFactory;
	private Translator t;

	/**
	 * PARAM_KEY is the lookup key passed to the translator; the annotation carries the text
	 * Parameters for it.
	 */
	@TranslationKey("Parameters")
	final static String PARAM_KEY = "key.parametersSuperstatic7x9Met";

	@Activate
	public void activate(ComponentContext context) {
		// Get the translator.
		translatorFactory = FxUtils.getTranslatorService(this);
		t = translatorFactory.getTranslator(Superstatic7x9MetParameters.class);
		// Load the FXML file with the given translator.
		FxUtils.loadFxml(this, t.getCurrentBundle());
		// Register the UI to the comm.
		myConn.register(this);

		StringConverter<Supercal7x9EnergyUnit> eunitConverter = new StringConverter<Supercal7x9EnergyUnit>() {
			@Override
			public String toString(Supercal7x9EnergyUnit object) {
				LOG.info("StringConverter.toString(" + object + ")");
				if (object != null)
					return object.getName();
				return "";
			}

			@Override
			public Supercal7x9EnergyUnit fromString(String string) {
				LOG.info("StringConverter.fromString(\"" + string + "\")");
				Supercal7x9EnergyUnit m = null;
				try {
					m = Supercal7x9EnergyUnit.fromIntegerValue(Integer.parseInt(string));
				} catch (Exception e) {
				}
				return m;
			}
		};

		energyUnitHeating.setConverter(eunitConverter);
		// Binding first writes the heating unit's name, or "" when none is chosen, into the
		// cooling field, and later choices keep it updated. Text written into the cooling field
		// flows back through fromString, so text that is not an integer sets the heating choice to
		// null.
		Bindings.bindBidirectional(energyUnitCooling.valueProperty(),
				energyUnitHeating.valueProperty(),
				eunitConverter);		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.prividex.prog000.metrology.screen.MetrologyContent#getName()
	 */
	@Override
	public String getName() {
		// Before activation, returns the raw key key.parametersSuperstatic7x9Met instead of a
		// translation.
		return (t != null ? t.getString(PARAM_KEY) : PARAM_KEY);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.prividex.prog000.metrology.screen.MetrologyContent#getContent()
	 */
	@Override
	public Node getContent() {
		return this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.prividex.prog000.metrology.screen.MetrologyContent#getWeight()
	 */
	@Override
	public int getWeight() {
		// Fixed weight, the same value Superstatic7x9Parameters returns.
		return 1000;
	}

}
