/*
 * Builds the metrology panel that lets a user turn the meter's high-resolution mode on and off.
 * Once the mandatory references are bound, activate loads the FXML. The @FXML initialize hook then
 * ties the toggle switch to the device record DeviceSpecificValue27-0-0-0-0, using an integer
 * property registered with the connection and SQ1SwitchBinder. The switch is disabled below the
 * User access level. A warning pane is visible only while the switch is selected.
 */
package com.prividex.devices.sq1.osgi.info;

import com.prividex.devices.sq1.osgi.mbusdata.SQ1DataConnection;
import com.prividex.fxcomponents.INotificationItem;
import com.prividex.fxcomponents.QuantifiedDouble;
import com.prividex.fxcomponents.SonToggleSwitch;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.NotificationUtils;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.accesslevel.api.AccessLevelControl;
import com.prividex.osgi.accesslevel.api.AccessLevelProviderService;
import com.prividex.prog000.metrology.screen.MetrologyContent;

import java.util.Arrays;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.text.FontWeight;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(immediate=true)
@TranslationKey("com/prividex/devices/sq1/osgi/info/views/SQ1MetParameters.fxml")
public class SQ1MetParameters extends AnchorPane implements MetrologyContent{

	/**
	 * Translation key of the text placed in highResolutionWarning; the English default is the
	 * annotation's value.
	 */
	@TranslationKey("When \"High resolution mode\" is activated, the radio is switched off. This mode is automatically deactivated at midnight on the same day and the water meter returns to normal mode, then the radio works normally again.")
	private static final String HIGH_RESOLUTION_WARNING = "key.highresolutionwarning";
	private static final Logger log = LoggerFactory.getLogger(SQ1MetParameters.class);
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SQ1DataConnection myConn;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	FxUnitService unitService;

	@FXML
	private SonToggleSwitch highresolutionswitch;
	
	@FXML
	private Pane highResolutionWarning;

	/**
	 * Integer mirror of the high-resolution record. Any nonzero value selects the switch, and
	 * because it starts at 0 the switch is off until the property changes.
	 */
	private final IntegerProperty highresolutionprop = new SimpleIntegerProperty(0);
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private AccessLevelProviderService accessLevelProviderService;

	Translator translator = null;

	boolean localChange = false;

	private final int CONSUMER = 0;
	private final int INSTALLER = 1;
	private final int MANUFACTURER = 3;
	private final int EXPORT_PARAMETER_NB = 18;
	
	@Activate
	public void activate(ComponentContext context) {
		// Looks the translator factory up through the bundle context and assigns it to
		// translatorFactory, overwriting the injected field, before the translator is created from
		// it.
		BundleContext bc = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
		ServiceReference<?> sr = bc.getServiceReference(TranslatorFactoryService.class.getName());
		translatorFactory = (TranslatorFactoryService) bc.getService(sr);
		translator = translatorFactory.getTranslator(SQ1MetParameters.class);
		// The FXML is loaded with the translator's bundle, so translator must be set first.
		FxUtils.loadFxml(this, translator.getCurrentBundle());
	}

	@FXML
	public void initialize() {

		// The connection receives this component before any property is bound through it.
		myConn.register(this);
		
		// A failed bind is only printed, and initialization goes on, so the switch below is still
		// bound.
		try {
			myConn.bindProperty(highresolutionprop, this, 
					Arrays.asList(new String[] {"DeviceSpecificValue27-0-0-0-0"}));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		// Toggling the switch writes 1 or 0 to the same record key that feeds highresolutionprop.
		SQ1SwitchBinder.bindSwitch(highresolutionswitch.selectedProperty(), "DeviceSpecificValue27-0-0-0-0", highresolutionprop, myConn);
		
		// True while the current access level's integer is below User's, which disables the
		// switch; as a binding, it follows later access level changes.
		BooleanBinding isntUser = accessLevelProviderService.getAccessLevelProperty().lessThan(AccessLevelControl.AccessLevel.User.getIntegerValue());
        highresolutionswitch.disableProperty().bind(isntUser); 
        
        HBox iconWithLabel = NotificationUtils.getGenericIconWithLabel(INotificationItem.Severity.WARNING, translator.getString(HIGH_RESOLUTION_WARNING), FontWeight.BOLD);
        // Keeps the warning label from growing past the pane's maximum width.
        iconWithLabel.maxWidthProperty().bind(highResolutionWarning.maxWidthProperty());
        highResolutionWarning.getChildren().add(iconWithLabel);
        
        // The warning follows the switch state itself, so it also shows when the device already
        // reports the mode as on.
        highResolutionWarning.visibleProperty().bind(highresolutionswitch.selectedProperty());
	}
	
	
	private void defaultFormat(QuantifiedDouble f, String format, int digits) {
		f.setNumDigits(digits);
		defaultFormat(f, format);
	}

	private void defaultFormat(QuantifiedDouble f, String format) {
		f.setFormat(format);
		resetNumber(f);
	}

	private void resetNumber(QuantifiedDouble f) {
		Number val = f.getValue();
		f.setValue(1.0D + val.doubleValue());
		f.setValue(val);
	}

	
	
	@TranslationKey("Parameters")
	static final String KEY_METPARAMETERS = "metparameters";

	
	
	@Override
	public String getName() {
		// Until activate has created the translator, the untranslated key is returned.
		return translator != null ? translator.getString(KEY_METPARAMETERS) : KEY_METPARAMETERS;
	}

	@Override
	public Node getContent() {
		return this;
	}

	@Override
	public int getWeight() {
		return 1000;
	}
}
