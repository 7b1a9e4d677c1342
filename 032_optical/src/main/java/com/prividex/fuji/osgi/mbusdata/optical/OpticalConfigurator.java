package com.prividex.fuji.osgi.mbusdata.optical;

import com.prividex.fuji.osgi.mbusdata.api.ConnectionConfigurator;
import com.prividex.fxcomponents.AbstractNamedContent;
import com.prividex.fxcomponents.ContentDocumentation;
import com.prividex.fxcomponents.IContentDocumentation;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.LocaleSupplier;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.libserial.api.Baudrate;
import com.prividex.libserial.win.PortsFinder;
import com.prividex.mbuscomm.datalink.FilteredPhysical.FilterMode;

import java.net.URL;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleGroup;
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

@Component(configurationPid = OpticalProbeConfiguration.OPTICAL_PROBE_PID, //
configurationPolicy = ConfigurationPolicy.OPTIONAL, immediate = true)
@Designate(ocd = OpticalProbeConfiguration.class)
@TranslationKey(OpticalConfigurator.FXML_NAME)
public class OpticalConfigurator extends AbstractNamedContent implements ConnectionConfigurator {

	/**
	 * Classpath resource of the view, which getContent loads with a leading "/"; it is also the
	 * class's TranslationKey.
	 */
	public static final String FXML_NAME = "com/prividex/fuji/osgi/mbusdata/optical/views/OpticalConfigurator.fxml";

	/**
	 * These controls are injected only when getContent loads the FXML and stay null until then,
	 * which is why modified and getConnectionUri test comPort and comSpeed for null.
	 */
	@FXML
	protected ComboBox<Baudrate> comSpeed;
	@FXML
	protected ComboBox<String> comPort;
	@FXML
	protected ToggleGroup filterGroup;
	@FXML
	protected Label lbPortName;
	@FXML
	protected Label lbComSpeed;

	private final static Logger LOG = LoggerFactory.getLogger(OpticalConfigurator.class);
	public final static String OPTICALPROBE_NAME = "Optical probe";
	@TranslationKey(OPTICALPROBE_NAME)
	public final static String OPTICALPROBE = "key.opticalprobe";
	@TranslationKey("Port name")
	public final static String COMPORT_NAME = "key.comportname";
	@TranslationKey("Baud rate")
	public final static String BAUD_RATE = "key.comspeed";
	@TranslationKey("Filter")
	public final static String FILTER = "key.filter";

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	protected TranslatorFactoryService osgiFactory;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	LocaleSupplier localeSupplier;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	protected ConfigurationAdmin configAdmin;

	HBox root = null;
	OpticalProbeConfiguration currentConfiguration = null;
	protected Translator translator;
	private Translator filterTranslator;

	/**
	 * Filled once per instance from the factory's fixed list in its order, 300 up to 19200 baud,
	 * so index 0 is 300 baud.
	 */
	private ObservableList<Baudrate> supportedBaudRates = FXCollections
			.observableArrayList(OpticalConnectionFactory.getValidbaudrates());

	public OpticalConfigurator() {
		super("Optical Probe", 1000, OPTICALPROBE);
	}

	/**
	 * Last known settings from the configuration. modified overwrites each one only with a usable
	 * value, so a null port or a baud rate of 0 or less keeps the earlier value.
	 */
	protected String cfgPort = null;
	protected int cfgSpeed = 0;
	/** AUTO until a configuration with a filter is applied, as in the NFC and wired M-Bus configurators. */
	protected FilterMode cfgFilter = FilterMode.AUTO;
	private List<IContentDocumentation> docs = new ArrayList<>();

	@Activate
	public void activate(ComponentContext ctx, OpticalProbeConfiguration properties) {

		LOG.info("Activated component " + ctx.getProperties().get("component.id"));
		// Translators are fetched here and again lazily in getContent, so the view can be built
		// whichever of the two runs first.
		this.translator = osgiFactory.getTranslator(OpticalConfigurator.class);
		filterTranslator = osgiFactory.getTranslator(FilterMode.class);
		// Bundle.getEntry gives null when the bundle has no such page, so the documentation entry
		// may then carry a null URL.
		URL help = ctx.getBundleContext().getBundle().getEntry("/help/OpticalProbeConfiguration.html");
		docs.add(new ContentDocumentation(this.getName() + " v" + ctx.getBundleContext().getBundle().getVersion(), help));
		// Applies the initial configuration. With no stored configuration the annotation defaults
		// apply, so cfgPort starts as COM0 and cfgSpeed as 4800.
		modified(properties);
	}

	protected TranslatorFactoryService getTranslatorFactory() {
		return osgiFactory;
	}

	protected ObservableList<Baudrate> getSupportedBaudRates() {
		return supportedBaudRates;
	}

	protected String getConfPid() {
		return OpticalProbeConfiguration.OPTICAL_PROBE_PID;
	}

	/**
	 * Writes props to the configuration of getConfPid(), creating it if needed. Any failure,
	 * including one raised by ConfigurationAdmin, is only logged at debug level, so the caller
	 * cannot tell whether the save worked.
	 */
	protected void updateConfiguration(Dictionary<String, Object> props) {

		try {
			// The "?" location lets more than one bundle bind the configuration. A configuration
			// that has no properties yet has its bundle location cleared before its first update.
			Configuration config = this.configAdmin.getConfiguration(getConfPid(), "?");
			boolean isUnconfigured = config.getProperties() == null;
			if (isUnconfigured)
				config.setBundleLocation(null);

			Enumeration<String> iter = props.keys();

			LOG.debug("Save configuration {}", getConfPid());
			boolean hasFilter = false;
			while (iter.hasMoreElements()) {
				String key = iter.nextElement();
				LOG.debug("{} = {}", key, props.get(key));
				// Only the exact key BASENAME + "filter" counts here and a plain "filter" key does
				// not. For the map built by getConnectionUri, NONE is therefore still added under
				// the prefixed key.
				if ((OpticalProbeConfiguration.BASENAME + "filter").equals(key))
					hasFilter = true;
			}
			// store a default filter when none was given
			if (!hasFilter)
				props.put(OpticalProbeConfiguration.BASENAME + "filter", FilterMode.NONE.name());
			// update replaces the stored properties with exactly this dictionary. Because the PID
			// is this component's configurationPid, the new values reach modified.
			config.update(props);

		} catch (Throwable e) {
			LOG.debug("failed to save configuration", e);
		}

	}

	@FXML
	public void initialize() {
	}

	@Modified
	public void modified(OpticalProbeConfiguration properties) {
		LOG.info("Modified OpticalProbeConfiguration");
		// A null properties object leaves every cfg field as it was.
		if (properties != null) {

			if (properties.port() != null)
				this.cfgPort = properties.port();
			// a changed configuration (off the FX thread) also shows its port in the built view's list
			if (comPort != null)
				Platform.runLater(() -> comPort.getSelectionModel().select(cfgPort));
			if (properties.baudRate() > 0)
				this.cfgSpeed = properties.baudRate();
			if (properties.filter() != null)
				this.cfgFilter = properties.filter();
		}
	}

	/**
	 * Builds the view only on the first call and returns the same node afterwards; the cfg values
	 * are applied to the controls only at that moment, except a later port.
	 */
	public Node getContent() {

		if (root == null) {
			root = new HBox();
			// Normally already set in activate; filled here if the view is requested first.
			if (translator == null)
				translator = osgiFactory.getTranslator(OpticalConfigurator.class);
			if (filterTranslator == null)
				filterTranslator = osgiFactory.getTranslator(FilterMode.class);
			// A separate translator supplies the resource bundle that the FXML loader uses for the
			// view's text.
			Translator fxtranslator = osgiFactory.getTranslator(OpticalConfigurator.class);
			FxUtils.loadFxml(this, "/" + FXML_NAME, OpticalConfigurator.class, root, fxtranslator.getCurrentBundle());

			// Shows each rate by its numeric getValue() and parses text back through
			// Baudrate.fromValue. Text that is not an integer makes Integer.parseInt throw
			// NumberFormatException.
			comSpeed.setConverter(new StringConverter<Baudrate>() {

				@Override
				public String toString(Baudrate object) {
					return "" + object.getValue();
				}

				@Override
				public Baudrate fromString(String string) {
					return Baudrate.fromValue(Integer.parseInt(string));
				}
			});

			comSpeed.setItems(getSupportedBaudRates());
			// A configured speed wins; otherwise the first entry, 300 baud, is selected.
			if (cfgSpeed > 0)
				comSpeed.getSelectionModel().select(Baudrate.fromValue(cfgSpeed));
			else
				comSpeed.getSelectionModel().select(0);
			// Ports are read once here, and the click handler below reads them again on each
			// click.
			comPort.getItems().addAll(PortsFinder.getAvailableCOMPorts());
			if (cfgPort != null)
				comPort.getSelectionModel().select(cfgPort);
			// refresh the port list whenever the combo box is clicked
			comPort.setOnMouseClicked(new EventHandler<MouseEvent>() {

				@Override
				public void handle(MouseEvent event) {
					LOG.debug("Update serialport list");
					// The current choice is remembered across the reload and selected again, so a
					// click does not reset the chosen port.
					String current = comPort.getValue();
					comPort.getItems().clear();
					comPort.getItems().addAll(PortsFinder.getAvailableCOMPorts());
					comPort.getSelectionModel().select(current);

				}
			});
		}
		return root;
	}

	public String getConnectionUri() {
		if (this.root != null)
			if (this.comPort != null && this.comSpeed != null && this.comPort.getValue() != null
					&& this.comSpeed.getValue() != null)
				try {
					// Each call also saves the choice, using keys that match the configuration's
					// method names port, baudRate and filter.
					Dictionary<String, Object> props = new Hashtable<>();
					props.put("port", this.comPort.getValue());
					props.put("baudRate", this.comSpeed.getValue().getValue());
					// The filter comes from cfgFilter, not from a control, so it is the last
					// configured filter, or AUTO.
					props.put("filter", cfgFilter.name());
					updateConfiguration(props);
					return "optical://" + this.comPort.getValue() + ";"
							+ "baudrate=" + this.comSpeed.getValue().getValue() + ";"
							+ "filter=" + cfgFilter.name();
				} catch (Throwable e) {
					return "optical://" + ";" + "baudrate=" + "";
				}

		return "optical://" + ";" + "baudrate=" + "";
	}

	/**
	 * Returns the live list filled in activate, not a copy.
	 */
	public List<IContentDocumentation> getDocumentation() {
		return docs;
	}
}
