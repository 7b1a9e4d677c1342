package com.prividex.osgi.mbusdata.wiredmbus;

import com.prividex.fuji.osgi.mbusdata.api.ConnectionConfigurator;
import com.prividex.fxcomponents.AbstractNamedContent;
import com.prividex.fxcomponents.ContentDocumentation;
import com.prividex.fxcomponents.IContentDocumentation;
import com.prividex.fxcomponents.SonRadioAddressField;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.LocaleSupplier;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.libserial.api.Baudrate;
import com.prividex.libserial.win.PortsFinder;
import com.prividex.mbuscomm.datalink.FilteredPhysical;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.util.StringConverter;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.metatype.annotations.Designate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Configurator component for the Wired MBus protocol.
 * 
 */
@Component(configurationPid = WiredMbusConfiguration.WIRED_MBUS_PID, configurationPolicy = ConfigurationPolicy.OPTIONAL, immediate = true)
@Designate(ocd = WiredMbusConfiguration.class)
@TranslationKey("com/prividex/osgi/mbusdata/wiredmbus/views/WiredMbusConfigurator.fxml")
public class WiredMbusConfigurator extends AbstractNamedContent implements ConnectionConfigurator {
    /**
     * Path to the FXML file that describes the UI components of this configuration dialog.
     */
	public static final String FXML_PATH = "com/prividex/osgi/mbusdata/wiredmbus/views/WiredMbusConfigurator.fxml";

	/**
	 * Baud-rate choice, filled from the factory's list of valid rates and shown through a
	 * converter as each rate's numeric value.
	 */
	@FXML
	protected ComboBox<Baudrate> comSpeed;
	
	/**
	 * Port names from PortsFinder, read when the form is built and again on each mouse click.
	 */
	@FXML
	protected ComboBox<String> comPort;
	
	/**
	 * Range 0 to 255, disabled while secondary mode is selected.
	 */
	@FXML
	protected Spinner<Integer> spPrimaryAddress;

	/**
	 * Enabled only while rbSecondary is selected.
	 */
	@FXML
	protected SonRadioAddressField raSecondaryAddress;
	
	/**
	 * Its selected state picks the secondary-address form of the URI and drives the enabling of
	 * both address fields.
	 */
	@FXML
	protected RadioButton rbSecondary;
	
	@FXML
	protected RadioButton rbPrimary;
	
	@FXML
	protected Label lbPortName;

	@FXML
	protected Label lbComSpeed;
	
	@FXML
	protected Label lbPrimaryAddr;

	@FXML
	protected Label lbSecondaryAddr;
	
	private static final Logger LOG = LoggerFactory.getLogger(WiredMbusConfigurator.class);

    /**
     * Name of the connection protocol.
     */
    public static final String WIRED_MBUS_TEXT = "Wired M-Bus";

    /**
     * Translation key for the component name, passed to the superclass constructor together with
     * the plain text.
     */
    @TranslationKey(WIRED_MBUS_TEXT)
    private static final String WIRED_MBUS = "key.wiredmbus";
    
    /**
     * Name of the ComPort name label in the confugrator dialog.
     */
    @TranslationKey("Port name")
    private static final String COMPORT_NAME = "key.comportname";

    /**
     * Name of the ComPort Speed label in the confugrator dialog.
     */
    @TranslationKey("Baud rate")
    private static final String BAUD_RATE = "key.comspeed";

    /**
     * Name of the primary address label in the confugrator dialog.
     */
    @TranslationKey("Primary address")
    private static final String PRIMARY_ADDRESS = "key.primaryaddress";

    /**
     * Name of the secondary address label in the confugrator dialog.
     */
    @TranslationKey("Secondary address")
    private static final String SECONDARY_ADDRESS = "key.secondaryaddress";
    
    /**
     * Name of the address mode in the confugrator dialog.
     */
    @TranslationKey("Address mode")
    private static final String ADDRESS_MODE = "key.addressmode";

    /**
     * Name of the primary address mode in the confugrator dialog.
     */
    @TranslationKey("Primary")
    private static final String PRIMARY = "key.primary";

    /**
     * Name of the secondary address mode in the confugrator dialog.
     */
    @TranslationKey("Secondary")
    private static final String SECONDARY = "key.secondary";
    
    @TranslationKey("Filter")
    static final String KEY_FILTER = "key.filter";

    /**
     * Mandatory static references are bound before activate runs, so activate can call osgiFactory
     * directly.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    protected TranslatorFactoryService osgiFactory;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    LocaleSupplier localeSupplier;
    
    /**
     * Root of the built form; it stays null until the first getContent call, and getConnectionUri
     * tests it to know whether the controls exist.
     */
    HBox root = null;

    WiredMbusConfiguration currentConfiguration = null;

	/**
	 * Set in activate, and set again in getContent if it is still null there.
	 */
	protected Translator translator;
	
    private Translator filterTranslator;
    
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    protected ConfigurationAdmin configAdmin;

    /**
     * Built once per instance from the factory's valid baud rates, so the combo box offers exactly
     * the rates the factory accepts in a URI.
     */
    ObservableList<Baudrate> supportedBaudRates = FXCollections.observableArrayList(WiredMbusConnectionFactory.getValidbaudrates());

    public WiredMbusConfigurator() {
        super(WIRED_MBUS_TEXT, 2000, WIRED_MBUS);
    }

	/**
	 * Cached copies of the last configuration; they are read when getContent first builds the
	 * view, so a later change reaches an already built view only for the port.
	 */
	protected String cfgPort = null;
	/**
	 * 0 means no baud rate is stored yet; getContent then selects the first supported rate, 300.
	 */
	protected int cfgSpeed = 0;
	/**
	 * 0 leaves the spinner at the initial value of its value factory, which is 0.
	 */
	protected int cfgPriAddress = 0;
	protected int cfgSecAddress = 0;
	/**
	 * Unlike the other fields, this one is copied on every modified call, including a false value.
	 */
	protected boolean cfgUseSecAddress = false;
	/**
	 * Starts as AUTO, the annotation default, and is written into every URI; only modified changes
	 * it, since the form has no control for it.
	 */
	protected FilteredPhysical.FilterMode cfgFilter = FilteredPhysical.FilterMode.AUTO;
    /**
     * Receives one help entry in activate; getDocumentation returns this same list.
     */
    private List<IContentDocumentation> docs = new ArrayList<>();
    
    protected BooleanProperty primaryDisabled = new SimpleBooleanProperty(false);

    @Activate
    public void activate(ComponentContext ctx, WiredMbusConfiguration properties) {
        LOG.info("Activated component "+ctx.getProperties().get("component.id"));
        ctx.getBundleContext().getBundle();
        translator = osgiFactory.getTranslator(WiredMbusConfigurator.class);
        filterTranslator = osgiFactory.getTranslator(FilteredPhysical.FilterMode.class);
        // Bundle.getEntry returns null when the help page is absent, and that value is passed on
        // to the documentation entry as is.
        URL help = ctx.getUsingBundle().getEntry("/help/WiredMbusConfiguration.html");
        // The title is the component name followed by " v" and the using bundle's version.
        docs.add(new ContentDocumentation(getName()+" v"+ctx.getUsingBundle().getVersion(), help));
        // Reuses the modified logic, so the first configuration and later ones are applied by the
        // same rules.
        modified(properties);
    }

    @Modified
    public void modified(WiredMbusConfiguration properties) {
        LOG.info("Modified WiredMbusConfiguration");
        // Each field but the flag is overwritten only by a present or positive value, so a later
        // configuration cannot reset it to 0 or null.
        if (properties != null) {
        	if (properties.port() != null) {
        		cfgPort = properties.port();
        		// a changed configuration (off the FX thread) also shows its port in the built view's list
        		if (comPort != null) {
        			Platform.runLater(() -> comPort.getSelectionModel().select(cfgPort));
        		}
        	}
        	// For example, a stored 9600 replaces cfgSpeed, while 0 keeps the previous rate.
        	if (properties.baudRate() > 0) {
        		cfgSpeed = properties.baudRate();
        	}
        	if (properties.primaryAddress() > 0) {
        		cfgPriAddress = properties.primaryAddress();
        	}
        	if (properties.secondaryAddress() > 0) {
                cfgSecAddress = properties.secondaryAddress();
        	}
        	cfgUseSecAddress = properties.useSecondaryAddress();
        	if (properties.filter() != null) {
                cfgFilter = properties.filter();
        	}
        }
    }
    
    /**
     * Writes the given keys to this component's PID in ConfigurationAdmin; with the "?" location
     * argument, getConfiguration creates the configuration if none exists. An IOException is
     * printed to standard error and the method returns normally.
     */
    protected void updateConfiguration(Dictionary<String, Object> props) {
        try {
            Configuration config = configAdmin.getConfiguration(getConfPid(), "?");
            // getProperties returns null until the configuration has been updated once; such a new
            // configuration has its bundle location cleared before the first update.
            boolean isUnconfigured = !(config.getProperties() != null);
            if (isUnconfigured) {
                config.setBundleLocation(null);
            }
            // This loop only logs each key and value at debug level before the single update call.
            Enumeration<String> iter = props.keys();
            LOG.debug("Save configuration {}", getConfPid());
            while (iter.hasMoreElements()) {
                String key = iter.nextElement();
                LOG.debug("{} = {}", key, props.get(key));
            }
            // update replaces the whole stored property set with props; a key left out, such as
            // port when no port is selected, is dropped, and the next modified call then sees the
            // annotation default for it.
            config.update(props);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Overridable PID hook used by updateConfiguration; here it returns the configuration PID.
     */
    protected String getConfPid() {
        return WiredMbusConfiguration.WIRED_MBUS_PID;
    }
    

    /**
     * Builds the form on the first call and returns the same HBox afterwards; later calls do not
     * read the cfg fields again.
     */
    @Override
    public Node getContent() {
        if (root == null) {
            root = new HBox();
            // Translators are fetched again only if activate has not set them.
            if(translator == null) {
                translator = osgiFactory.getTranslator(WiredMbusConfigurator.class);
            }
            if(filterTranslator == null) {
                filterTranslator = osgiFactory.getTranslator(FilteredPhysical.FilterMode.class);
            }
        	// A separate translator supplies the resource bundle that resolves the FXML's text
        	// keys.
        	Translator fxtranslator = osgiFactory.getTranslator(WiredMbusConfigurator.class);
            FxUtils.loadFxml(this, "/" + FXML_PATH, WiredMbusConfigurator.class, root, fxtranslator.getCurrentBundle());

            // Shows a rate as the text of its getValue and parses typed text back with
            // Baudrate.fromValue; non-numeric text makes parseInt throw NumberFormatException.
            comSpeed.setConverter(new StringConverter<Baudrate>() {
				@Override
				public String toString(Baudrate object) {
					return ""+object.getValue();
				}
				@Override
				public Baudrate fromString(String string) {
					return Baudrate.fromValue(Integer.parseInt(string));
				}});
			
			comSpeed.setItems(getSupportedBaudRates());
            // A stored rate such as 9600 is selected through Baudrate.fromValue; when cfgSpeed is
            // 0, index 0 of the list, which is 300, is selected.
            if (cfgSpeed > 0) {
                comSpeed.getSelectionModel().select(Baudrate.fromValue(cfgSpeed));
            } else {
                comSpeed.getSelectionModel().select(0);
            }
                
            comPort.getItems().addAll(PortsFinder.getAvailableCOMPorts());
			if (cfgPort != null)
			    comPort.getSelectionModel().select(cfgPort);
			// Rebuilding the list on each click shows ports attached after the form was built; the
			// previous value is selected again once the list is refilled.
			comPort.setOnMouseClicked(new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent event) {
					LOG.debug("Update serialport list");
					String current = comPort.getValue();
					comPort.getItems().clear();
					comPort.getItems().addAll(PortsFinder.getAvailableCOMPorts());
					comPort.getSelectionModel().select(current);
				}
			});
			
			// Range 0 to 255; with cfgPriAddress at 0 the spinner keeps its initial value, 0.
			spPrimaryAddress.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 255));
			if (cfgPriAddress > 0)
			    spPrimaryAddress.getValueFactory().setValue(cfgPriAddress);
			if (cfgSecAddress > 0)
			    raSecondaryAddress.setValue(cfgSecAddress);
			// Setting this also drives the two bindings below, so whichever address field does not
			// apply is disabled from the start.
			rbSecondary.selectedProperty().set(cfgUseSecAddress);
			
			// A binding rather than a single set, so each toggle of rbSecondary disables the
			// spinner again or enables it.
			spPrimaryAddress.disableProperty().bind(rbSecondary.selectedProperty());
			// commit the typed text into the spinner value when focus is lost
			spPrimaryAddress.focusedProperty().addListener(new ChangeListener<Boolean>() {
				@Override
				public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
					if (!newValue) {
						spPrimaryAddress.increment(0);
					}
				}
			});
	            
            raSecondaryAddress.disableProperty().bind(rbSecondary.selectedProperty().not());
        }
		return root;
    }

    /**
     * Overridable hook for the rate list shown in comSpeed.
     */
    protected ObservableList<Baudrate> getSupportedBaudRates() {
        return supportedBaudRates;
    }

    /**
     * Saves the form through updateConfiguration on every call and then builds the URI. While the
     * form is not built it returns the template, which matches neither factory pattern because
     * both need digits after the address key, so createConnection returns null for it.
     */
    @SuppressWarnings("unchecked")
	@Override
    public String getConnectionUri() {
        String uri = "mbus://;primaryAddress=;baudrate=;filter=";
        
        if (root != null && comPort != null &&
                comSpeed != null && spPrimaryAddress != null &&
                raSecondaryAddress != null && rbSecondary != null) {
        	// Keys match the WiredMbusConfiguration method names, so the saved values come back
        	// through modified.
        	Dictionary<String, Object> props = new Hashtable<String, Object>();
            if (comPort != null && comPort.getValue() != null) {
                props.put("port", comPort.getValue());
            }
            if (comSpeed != null && comSpeed.getValue() != null) {
                props.put("baudRate", comSpeed.getValue().getValue());
            }
            if (spPrimaryAddress != null && spPrimaryAddress.getValue() != null) {
                props.put("primaryAddress", spPrimaryAddress.getValue());
            }
            if (raSecondaryAddress != null && raSecondaryAddress.getValue() != null) {
                props.put("secondaryAddress", raSecondaryAddress.getValue());
            }
            // The filter is stored as text, which the factory later reads back with
            // FilterMode.valueOf.
            if (cfgFilter != null) {
                props.put("filter", cfgFilter.toString());
            }
            if (rbSecondary != null) {
                props.put("useSecondaryAddress", rbSecondary.isSelected());
            }
        	// The save runs before the URI is built, and again on each later call, so the stored
        	// configuration always reflects the current form.
        	updateConfiguration(props);
            if(rbSecondary != null && rbSecondary.isSelected()) {
                // cfgFilter starts as the configuration's default (AUTO) until one is stored.
                uri = "mbus://"+comPort.getValue()+";secondaryAddress="+raSecondaryAddress.getValue()+";baudrate="+comSpeed.getValue().getValue()+";filter="+cfgFilter.toString();
                LOG.debug("connection URI: {}", uri);
                return uri;
			}
            uri = "mbus://"+comPort.getValue()+";primaryAddress="+spPrimaryAddress.getValue()+";baudrate="+comSpeed.getValue().getValue()+";filter="+cfgFilter.toString();
			LOG.debug("connection URI: {}", uri);
			return uri;
        }
		LOG.debug("connection URI: {}", uri);
		return uri;
    }

	/**
	 * Returns the list filled in activate itself, not a copy.
	 */
	@Override
	public List<IContentDocumentation> getDocumentation() {
		return docs;
	}
}
