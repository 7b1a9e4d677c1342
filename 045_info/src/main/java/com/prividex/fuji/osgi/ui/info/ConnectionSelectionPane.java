/*
 * Builds an FXML pane for one device group in which the user picks a connection configurator. The
 * choice is passed to the M-Bus data service as a connection URI, and its scheme is saved in an
 * OSGi configuration named after the group. Configurators arrive one at a time through add(), and
 * the one whose URI scheme matches the saved type is selected again. initialize() reads the saved
 * type before screens are added, and getContent() starts the delayed relayout that add() prepares.
 */
package com.prividex.fuji.osgi.ui.info;

import com.prividex.fuji.osgi.mbusdata.api.ConnectionConfigurator;
import com.prividex.fuji.osgi.mbusdata.api.DeviceGroup;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fxcomponents.AbstractNamedContent;
import com.prividex.fxcomponents.NamedContent;
import com.prividex.fxcomponents.StackedScreenContainer;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.TranslatorFactoryService;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.HBox;
import javafx.util.StringConverter;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/fuji/osgi/ui/info/views/ConnectionSelectionPane.fxml")
public class ConnectionSelectionPane extends AbstractNamedContent implements NamedContent {
	private static final Logger LOG = LoggerFactory.getLogger(ConnectionSelectionPane.class);
	
	public static final String CONFIGURATION_PREFIX = "com.prividex.fuji.osgi.ui.info.DeviceConfiguration";
	public static final String TYPE_CONFIGURATION_KEY = "type";
	private MBusDataService dataSrv;
	@FXML
	private StackedScreenContainer<ConnectionConfigurator> connectionParameters;
	@FXML
	private ComboBox<ConnectionConfigurator> connectionSelector;
	private ConfigurationAdmin configAdmin;
	/**
	 * URI scheme saved in the group's configuration, or null if there is none; add() preselects a
	 * configurator whose URI starts with it.
	 */
	private String defaultType;
	private TranslatorFactoryService translatorFactory;
	private String name;
	private boolean initialized = false;
	private DeviceGroup deviceGroup;
	private Configuration osgiConfiguration;
	
	/**
	 * Relayout thread created by add() and started, then cleared, by getContent(). While one waits
	 * unstarted, further adds create no new one.
	 */
	Thread layoutThread = null;
	HBox root = null;

	public ConnectionSelectionPane(ConfigurationAdmin configAdmin, TranslatorFactoryService translatorFactory,
			DeviceGroup deviceGroup, MBusDataService dataSrv, String tname) {
		super(tname, 0, deviceGroup.getNameKey(), tname);
		this.configAdmin = configAdmin;
		this.translatorFactory = translatorFactory;
		this.dataSrv = dataSrv;
		this.deviceGroup = deviceGroup;
		this.root = new HBox();
		// The fields above are set before the FXML loads because initialize() reads configAdmin,
		// deviceGroup and dataSrv.
		FxUtils.loadFxml(this, "views/ConnectionSelectionPane.fxml", this.root, 
			translatorFactory.getTranslator(this.getClass()).getCurrentBundle());
	}

	
@FXML
public void initialize() { 
	connectionSelector.setConverter(new StringConverter<ConnectionConfigurator>() {
	    @Override
	    public String toString(ConnectionConfigurator object) {
	    	// the selection is emptied (null) when its configurators go, as the framework stops
	    	if (object == null) {
	    		return null;
	    	}
	    	LOG.debug("Convert node {} to text {}", object, object.getName());
	        return object.getName();
	    }

	    @Override
	    public ConnectionConfigurator fromString(String string) {
	        return null;
	    }
	});
            
    // Each new selection sets the service's URI and saves its scheme, while a change back to null
    // does neither. Until osgiConfiguration has been read below, the save step returns early.
    this.connectionSelector.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
    	LOG.debug("Selected  {}", newValue);
    	if ((this.connectionSelector.getValue() != null)&&(dataSrv != null)) {
    		String uri = this.connectionSelector.getValue().getConnectionUri();
    		dataSrv.setConnectionUri(uri);
    	    updateOsgiConfiguration(uri);
    	}
    });
    
    this.connectionParameters.setComboBox(this.connectionSelector);
    if (dataSrv != null) {
    		// Pushes any selection that already exists once the FXML is loaded, without saving it.
    		if (this.connectionSelector.getValue() != null) {
    			String uri = this.connectionSelector.getValue().getConnectionUri();
    			dataSrv.setConnectionUri(uri);
    		}
    }
    try {
    	// Read configuration if it exists
    	osgiConfiguration = configAdmin.getConfiguration(buildDeviceConfigurationName(deviceGroup.getNameKey()), "?");
    	
    	// Configuration Admin creates the configuration if it is absent, and a new one has null
    	// properties, which leaves defaultType null. The "?" location makes it a multi-location
    	// configuration.
    	if(osgiConfiguration.getProperties() != null)
    		this.defaultType =  (String) osgiConfiguration.getProperties().get(TYPE_CONFIGURATION_KEY);    	
    } catch (IOException e) {
    	e.printStackTrace();
    }
        
}

/**
 * Stores only the URI scheme under "type" and keeps any existing properties; for example,
 * "serial:port1" saves "serial". A URI that does not parse is logged and nothing is saved.
 */
private void updateOsgiConfiguration(final String uri) {
	if (null == this.osgiConfiguration || null == uri) {
		return;
	}
	
	@SuppressWarnings("unchecked")
	Dictionary<String, Object> props = Optional.ofNullable(this.osgiConfiguration.getProperties()).orElse(new Hashtable<String, Object>());
	
	try {
		props.put(TYPE_CONFIGURATION_KEY, new URI(uri).getScheme());
		this.osgiConfiguration.update(props);
	} catch (URISyntaxException e) {
		LOG.error("Cannot save OSGi configuration for current connection, invalid URI {}", uri);
	} catch (IOException e) {
		LOG.error("Cannot save OSG configuration for current connection", e);
	}
}

/**
 * Example: "key.bus.devices" loses every "key." to become "bus.devices", is split on non-word
 * characters into "bus" and "devices", and is joined capitalised as "BusDevices", which is
 * appended to CONFIGURATION_PREFIX. Empty pieces from adjacent separators drop out.
 */
static String buildDeviceConfigurationName(String nameKey) {
	String modifiedNameKey = nameKey.replace("key.", "");
	
	// Capitalize every word
	modifiedNameKey = Arrays.stream(modifiedNameKey.split("\\W"))
			  .map(s -> s.isEmpty() ? s : s.substring(0, 1).toUpperCase() + s.substring(1))
			  .collect(Collectors.joining()); 
	
	return CONFIGURATION_PREFIX + modifiedNameKey;
}

    public DeviceGroup getDeviceGroup() {
    	return deviceGroup;
    }
    
    public void remove(ConnectionConfigurator screen) {
    	connectionParameters.unsetContent(screen);
    }
    public void add(ConnectionConfigurator screen) {
        connectionParameters.setContent(screen);
        LOG.debug("Add screen "+screen);
        LOG.debug("Connection uri ="+screen.getConnectionUri());
        LOG.debug("default type = "+defaultType);
        String uri=null;
        // A configurator that throws while building its URI is still added, but it is never
        // preselected.
        try {
        	uri= screen.getConnectionUri();
        } catch (Exception e) {}
        // Compares the text before the first colon, which is what updateOsgiConfiguration saves as
        // the scheme; for example, defaultType "serial" selects a screen with URI "serial:port1".
        // The selection runs on the FX thread and also fires the selection listener.
        if ((uri!=null)&&(uri.split(":")[0].equals(defaultType))) {
	        Platform.runLater(new Runnable() {
	        	public void run() {
	        		connectionSelector.getSelectionModel().select(screen);
	        		dataSrv.setConnectionUri(screen.getConnectionUri());
	        	}
	        });
        }
    	if ((root != null)&&(layoutThread == null)) {
    		this.layoutThread = new Thread(new Runnable() {
    			public void run() {
    				// Waits 500 ms off the FX thread, then asks root for a new layout on the FX
    				// thread; an interrupt only shortens the wait.
    				try {Thread.sleep(500);} catch (InterruptedException e) {}
    				LOG.debug("Run layout for screen "+screen);
    				Platform.runLater(() -> {root.requestLayout();});
    		}});
    	}
    }
    
    
	public Node getContent() {
		// Starts the pending relayout thread once and clears it, so the next add() can prepare
		// another.
		if (layoutThread != null) {
			layoutThread.start();
			layoutThread = null;
		}
		
		return root;
	}
	
	
	public ComboBox getSelector() {
		return connectionSelector;
	}
	public String getConnectionUri() {
		String uri=null;
	    if (this.connectionSelector.getValue() != null) {
    			uri = this.connectionSelector.getValue().getConnectionUri();
	    }
    return uri;
	}
}
