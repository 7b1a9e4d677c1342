package com.prividex.osgi.mbusdata.nfc;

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
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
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
 * With an optional configuration the component activates even when none is stored, and activate
 * then receives the declared defaults.
 */
@Component(
		configurationPid=NfcMbusConfiguration.NFC_CONFIG_ID,
		configurationPolicy = ConfigurationPolicy.OPTIONAL,
		immediate=true)
@Designate(ocd=NfcMbusConfiguration.class)
@TranslationKey("com/prividex/osgi/mbusdata/nfc/views/NfcMbusConfigurator.fxml")
public class NfcMbusConfigurator extends AbstractNamedContent implements ConnectionConfigurator {
	private static final Logger LOG = LoggerFactory.getLogger(NfcMbusConfigurator.class);
	
	public static final String NFC_NAME = "NFC";//$NON-NLS-N$
	@TranslationKey("NFC")
	public static final String NFC = "key.nfc";//$NON-NLS-N$
	@TranslationKey("Port name")
	private static final String COMPORT_NAME = "key.comportname";//$NON-NLS-N$
	@TranslationKey("Baud rate")
	private static final String BAUD_RATE = "key.comspeed";//$NON-NLS-N$
	@TranslationKey("Primary address")
	private static final String PRIMARY_ADDRESS = "key.primaryaddress";//$NON-NLS-N$
	@TranslationKey("Secondary address")
	private static final String SECONDARY_ADDRESS = "key.secondaryaddress";//$NON-NLS-N$
	@TranslationKey("Address mode")
	private static final String ADDRESS_MODE = "key.addressmode";//$NON-NLS-N$
	@TranslationKey("Primary")
	private static final String PRIMARY = "key.primary";//$NON-NLS-N$
	@TranslationKey("Secondary")
	private static final String SECONDARY = "key.secondary";//$NON-NLS-N$
	@TranslationKey("Direct")
	private static final String DIRECT = "key.direct";//$NON-NLS-N$
	
	@TranslationKey("Filter")
	static final String KEY_FILTER = "key.filter";

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	protected TranslatorFactoryService osgiFactory;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	LocaleSupplier localeSupplier;	
	
	/**
	 * Injected by FxUtils.loadFxml inside getContent and null before that, which is why modified
	 * and getConnectionUri test them.
	 */
	@FXML protected ComboBox<Baudrate> comSpeed;
	@FXML protected ComboBox<String> comPort;
	@FXML protected Spinner<Integer> spPrimaryAddress;
	@FXML protected SonRadioAddressField raSecondaryAddress;
	@FXML protected ToggleButton rbPrimary;
	@FXML protected ToggleButton rbSecondary;
	@FXML protected ToggleButton rbDirect;
	@FXML protected Label lbPortName;
	@FXML protected Label lbComSpeed;
	@FXML protected Label lbDirectConnection;
	@FXML protected Label lbPrimaryAddr;
	@FXML protected Label lbSecondaryAddr;
	
	/**
	 * Doubles as the "view built" flag for getContent and getConnectionUri.
	 */
	HBox root = null;

	NfcMbusConfiguration currentConfiguration = null;
	
	protected Translator translator;
	private Translator filterModeTranslator;
	

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	protected ConfigurationAdmin configAdmin;
	
	
	/**
	 * Taken from the factory's own list, so the combo box offers only rates the URI parser
	 * accepts: 2400, 4800 and 9600 in that order.
	 */
	ObservableList<Baudrate> supportedBaudRates = FXCollections.observableArrayList(NfcMbusConnectionFactory.getValidbaudrates());

	public NfcMbusConfigurator(){
		super(NFC_NAME, 3000, NFC);  
	}
	
	//from cfg
	protected String cfgPort = null;
	/**
	 * Stays 0 until a configuration brings a positive rate; getContent then selects the first
	 * supported rate instead.
	 */
	protected int cfgSpeed = 0;
	/**
	 * 0 here means "not configured": getContent leaves the spinner and secondary field at their
	 * own initial values.
	 */
	protected int cfgPriAddress = 0;
	protected int cfgSecAddress = 0;
	protected boolean cfgUseSecAddress = false;
	/**
	 * Overwritten on every modified call, so with the declared defaults it is true once activation
	 * has run.
	 */
	protected boolean cfgDirectLink = false;
	/**
	 * Starts as the configuration's default (AUTO) until a configuration with a filter is applied.
	 */
	protected FilteredPhysical.FilterMode cfgFilter = FilteredPhysical.FilterMode.AUTO;
	
	/**
	 * Filled once in activate and returned as the same list by getDocumentation.
	 */
	private List<IContentDocumentation> docs = new ArrayList<IContentDocumentation>();
	
	@Activate
	public void activate(ComponentContext ctx, NfcMbusConfiguration properties) {
		LOG.info("Activated component "+ctx.getProperties().get("component.id"));	
		ctx.getBundleContext().getBundle();
		//set translator factory service
		translator = osgiFactory.getTranslator(NfcMbusConfigurator.class);
		filterModeTranslator = osgiFactory.getTranslator(FilteredPhysical.class);
		
		// Help page read from the using bundle; the entry's title is the content name followed by
		// " v" and that bundle's version.
		URL help = ctx.getUsingBundle().getEntry("/help/NfcConfiguration.html");
		docs.add(new ContentDocumentation(getName()+" v"+ctx.getUsingBundle().getVersion(), help));
		
        // read out the configuration
        modified(properties);
	}
	

	@Modified
    public void modified(NfcMbusConfiguration properties) {
        LOG.info("Modified NfcMbusConfiguration");
        // Only positive numbers overwrite the fields, so the default primary address 1 is stored
        // while the default secondary address 0 leaves cfgSecAddress unchanged.
        if (properties!=null){
        	if (properties.port()!=null){
        		cfgPort = properties.port();
        		// a changed configuration (off the FX thread) also shows its port in the built view's list
        		if (comPort!=null){
        			Platform.runLater(() -> comPort.getSelectionModel().select(cfgPort));
        		}
        	}
        	if (properties.baudRate()>0){
        		cfgSpeed = properties.baudRate();
        	}
        	if (properties.primaryAddress()>0){
        		cfgPriAddress = properties.primaryAddress();
        	}
        	if (properties.secondaryAddress()>0){
        		cfgSecAddress = properties.secondaryAddress();
        	}
        	
        	// The booleans are copied unconditionally, so false in a new configuration clears an
        	// earlier true.
        	cfgUseSecAddress = properties.useSecondaryAddress();
        	cfgDirectLink = properties.directLink();
        	// A null filter keeps the previous mode, AUTO at first.
        	if (properties.filter()!=null){
        		cfgFilter = properties.filter();
        	}
        }
    }
	
	/**
	 * updateConfiguration saves under this PID, the component's own configurationPid, so a save is
	 * delivered back to modified.
	 */
	protected String getConfPid(){
		return NfcMbusConfiguration.NFC_CONFIG_ID;
	}
	
	protected void updateConfiguration(Dictionary<String, Object> props){
		try {
			// Location "?" does not tie the configuration to a single bundle; a configuration
			// without properties has never been updated, and its bundle location is cleared before
			// the first save.
			Configuration config = configAdmin.getConfiguration(getConfPid(), "?");
			boolean isUnconfigured = config.getProperties()==null ;
			if (isUnconfigured){
				config.setBundleLocation(null);
			}
			// The loop only logs each key and value; it changes nothing.
			Enumeration<String> iter = props.keys();
			LOG.debug("Save configuration {}", getConfPid());
			while (iter.hasMoreElements()) {
				String key = iter.nextElement();
				LOG.debug("{} = {}",key, props.get(key));
			}
			// update replaces the whole property set, so keys missing from props disappear from
			// the stored configuration.
			config.update(props);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the view once and caches it in root; later calls return the same node, and of the
	 * values changed in configuration afterwards only the port is pushed into the controls.
	 */
	public Node getContent() {
		// Everything below runs once; later calls return the cached root without reading the cfg*
		// fields again.
		if (root == null) {
			root = new HBox();

			if (translator == null) {
				translator = osgiFactory.getTranslator(NfcMbusConfigurator.class);
			}
			if(filterModeTranslator == null) {
				filterModeTranslator = osgiFactory.getTranslator(FilteredPhysical.class);
			}
			
			Translator fxtranslator = osgiFactory.getTranslator(NfcMbusConfigurator.class);
			// Loading the FXML injects every @FXML control and fills root; the setup below
			// dereferences those controls directly.
			FxUtils.loadFxml(this, "/com/prividex/osgi/mbusdata/nfc/views/NfcMbusConfigurator.fxml", NfcMbusConfigurator.class, root, fxtranslator.getCurrentBundle());
			//setup content
			comSpeed.setConverter(new StringConverter<Baudrate>() {
				public String toString(Baudrate object) {
					return ""+object.getValue();
				}

				public Baudrate fromString(String string) {
					return Baudrate.fromValue(Integer.parseInt(string));
				}
			});
			comSpeed.setItems(supportedBaudRates);
			
			// A configured 9600 selects Baudrate.fromValue(9600); with no configured rate the
			// first item, 2400, is selected.
			if(cfgSpeed > 0) {
				comSpeed.getSelectionModel().select(Baudrate.fromValue(cfgSpeed));
			} else {	
				comSpeed.getSelectionModel().select(0);
			}
			
			comPort.getItems().addAll(PortsFinder.getAvailableCOMPorts());
			if (cfgPort!=null){
				comPort.getSelectionModel().select(cfgPort);			
			}	
			// Each click reloads the port list and selects the previous value again, so ports
			// plugged in later become selectable.
			comPort.setOnMouseClicked(new EventHandler<MouseEvent>() {
				public void handle(MouseEvent event) {
					LOG.debug("Update serialport list");
					String current = comPort.getValue();
					comPort.getItems().clear();;
					comPort.getItems().addAll(PortsFinder.getAvailableCOMPorts());
					comPort.getSelectionModel().select(current);			
				}
			});

			// Limits primary addresses to 0..255; the factory's initial value is the minimum, 0,
			// unless a positive configured address replaces it.
			spPrimaryAddress.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(0, 255));
			if (cfgPriAddress>0){
				spPrimaryAddress.getValueFactory().setValue(cfgPriAddress);
			}
			if (cfgSecAddress>0){
				raSecondaryAddress.setValue(cfgSecAddress);
			}

			// Reselects the previous toggle whenever the group ends up with none selected, so
			// clicking the active mode button cannot leave the mode empty.
			rbDirect.getToggleGroup().selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

				@Override
				public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
					if (newValue==null){
						oldValue.setSelected(true);
					}
				}
			});
			rbDirect.selectedProperty().set(cfgDirectLink);
			rbSecondary.selectedProperty().set(cfgUseSecAddress);

			// The primary spinner is enabled only when neither secondary nor direct mode is
			// selected, and the secondary field only in secondary mode.
			spPrimaryAddress.disableProperty().bind(rbSecondary.selectedProperty().or(rbDirect.selectedProperty()));
			raSecondaryAddress.disableProperty().bind(rbSecondary.selectedProperty().not()); 
		}
		return root;
	}

	/**
	 * Saves the current selection into ConfigurationAdmin and builds the URI that
	 * NfcMbusConnectionFactory parses. Before the view exists nothing is saved and a URI without a
	 * port is returned.
	 */
	public String getConnectionUri() {
		// Before getContent has run root is null, so nothing is saved and the fallback URI is
		// returned.
		if ((root!=null) && comPort!=null && comSpeed!=null && spPrimaryAddress!=null && raSecondaryAddress!=null && cfgFilter!=null
				&& rbSecondary!=null && rbDirect!=null){
			Dictionary<String, Object> props = new Hashtable<String, Object>();
			
			if ((comPort!=null) && (comPort.getValue()!=null)){
				props.put("port", comPort.getValue());
			}
			if ((comSpeed!=null) && (comSpeed.getValue()!=null)){
				props.put("baudRate", comSpeed.getValue().getValue());
			}
			if ((spPrimaryAddress!=null) && (spPrimaryAddress.getValue()!=null)){
				props.put("primaryAddress", spPrimaryAddress.getValue());
			}
			if ((raSecondaryAddress!=null) && (raSecondaryAddress.getValue()!=null)){
				props.put("secondaryAddress", raSecondaryAddress.getValue());
			}
			if (cfgFilter!=null){
				// The view has no filter control; the configured mode is written back unchanged
				// and appended to the URI.
				props.put("filter", cfgFilter.toString());
			}	
			if (rbSecondary!=null){
				props.put("useSecondaryAddress", rbSecondary.isSelected());
			}
			if (rbDirect!=null){
				props.put("directLink", rbDirect.isSelected());
			}
			// Saves before building the URI, so the choice that produced the URI is the one
			// restored on the next activation.
			updateConfiguration(props);
				
			if (rbDirect.isSelected()){
				return "nfc://"+comPort.getValue()+";baudrate="+comSpeed.getValue().getValue()+";filter="+cfgFilter.toString();
			}else if ((rbSecondary!=null) && rbSecondary.isSelected()){
				return "nfc://"+comPort.getValue() +";secondaryAddress="+raSecondaryAddress.getValue() +";baudrate="+comSpeed.getValue().getValue()+";filter="+cfgFilter.toString();
			}else{
				return "nfc://"+comPort.getValue() +";primaryAddress="+spPrimaryAddress.getValue() +";baudrate="+comSpeed.getValue().getValue()+";filter="+cfgFilter.toString();
			}
		}
		// "filter=" is empty, so none of the factory's patterns match and createConnection returns
		// null for this URI.
		return "nfc://;baudrate=;filter=";
	}
	
	@Override
	public List<IContentDocumentation> getDocumentation() {
		return docs;
	}
}
