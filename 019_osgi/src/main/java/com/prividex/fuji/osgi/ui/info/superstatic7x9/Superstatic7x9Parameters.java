/*
 * Provides, as an OSGi component, a device screen page showing the identification number, set day,
 * date and time, operator access code and on-time records, alongside some checkboxes and a text
 * field with no record key. Activation loads the translated FXML layout and registers the pane
 * with the data connection. The remaining methods name the page, return the pane itself as its
 * content and give its weight.
 */
package com.prividex.fuji.osgi.ui.info.superstatic7x9;

import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.mbusdata.supercal7x9.Superstatic7x9DataConnection;
import com.prividex.fxcomponents.QuantifiedText;
import com.prividex.fxcomponents.SonRadioAddressField;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.prog000.device.screen.DeviceContent;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.AnchorPane;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/fuji/osgi/ui/info/superstatic7x9/views/Superstatic7x9Parameters.fxml")
@Component(immediate = true)
public class Superstatic7x9Parameters extends AnchorPane implements DeviceContent {
	// Logging utility.
	protected static final Logger LOG = LoggerFactory.getLogger(Superstatic7x9Parameters.class);

	@BoundMBusRecord("IdentificationNumber-0-0-0-0")
	@FXML
	private SonRadioAddressField identificationNumber;

	@BoundMBusRecord("Date-0-0-20-0")
	@FXML
	private QuantifiedText setDay;
	/**
	 * replaceStoredValues, pcDateAndTime and setDateAndTime carry no record key, unlike the bound
	 * fields around them.
	 */
	@FXML
	private CheckBox replaceStoredValues;

	@FXML
	private QuantifiedText pcDateAndTime;
	@BoundMBusRecord("DateAndTime-0-0-0-0")
	@FXML
	private QuantifiedText dateAndTime;
	@FXML
	private CheckBox setDateAndTime;

	@BoundMBusRecord("AccessCodeOperator-0-0-1-0")
	@FXML
	private QuantifiedText installerPassword;

	@BoundMBusRecord("OnTime-0-0-0-0")
	@FXML
	private QuantifiedText batteryUse;

	@TranslationKey("Parameters")
	final static String PARAMETERS = "key.parametersSuperstatic7x9";

	// myConn : interface to communicate with the FUJI device.
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private Superstatic7x9DataConnection myConn;

	/**
	 * Null until activate sets them; getName falls back to the raw key in that case.
	 */
	Translator t;

	TranslatorFactoryService translatorFactory;

	@Activate
	public void activate(ComponentContext context) {
		// Get the translator.
		translatorFactory = FxUtils.getTranslatorService(this);
		t = translatorFactory.getTranslator(Superstatic7x9Parameters.class);
		// Load the FXML file with the given translator.
		FxUtils.loadFxml(this, t.getCurrentBundle());
		// Register the UI to the comm.
		myConn.register(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.prividex.prog000.device.screen.DeviceContent#getName()
	 */
	@Override
	public String getName() {
		// Returns "key.parametersSuperstatic7x9" untranslated if called before activate.
		return (t != null ? t.getString(PARAMETERS) : PARAMETERS);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.prividex.prog000.device.screen.DeviceContent#getContent()
	 */
	@Override
	public Node getContent() {
		return this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.prividex.prog000.device.screen.DeviceContent#getWeight()
	 */
	@Override
	public int getWeight() {
		// Same fixed weight as Superstatic7x9MetParameters.
		return 1000;
	}

}
