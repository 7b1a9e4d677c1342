package com.prividex.osgi.mbss.remote.ws;

import com.prividex.fuji.osgi.mbusdata.api.ConnectionConfigurator;
import com.prividex.fuji.osgi.mbusdata.api.DeviceGroup;
import com.prividex.fxcomponents.AbstractNamedContent;
import com.prividex.fxcomponents.IContentDocumentation;
import com.prividex.fxcomponents.SonPasswordField;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.superprog.license.SuperProgPrividexLicense;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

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

@Designate(ocd = WebsocketConfiguration.class)
@Component(configurationPid = "com.prividex.osgi.mbss.remote.ws.WebsocketConfiguration"
,configurationPolicy = ConfigurationPolicy.OPTIONAL
,immediate = true)
public class WebsocketConfigurator extends AbstractNamedContent implements ConnectionConfigurator {

	@FXML
	ComboBox<String> comPort;
	@FXML
	TextField connectionId;
	@FXML
	SonPasswordField password;
	private static final Logger LOG = LoggerFactory.getLogger(WebsocketConfigurator.class);
	
	@TranslationKey("Connection URL")
	private static final String URL_NAME = "key.connectionurl";
	
	@TranslationKey("Connection Id")
	private static final String CONNECTION_ID = "key.connectionid";
	@TranslationKey("Password")
	private static final String PASSWORD = "key.password";
	

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService osgiFactory;	

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	SuperProgPrividexLicense license;

	/**
	 * Container the FXML view is loaded into; every getContent() call returns this same node.
	 */
	HBox root = new HBox();

	WebsocketConfiguration currentConfiguration = null;

	/**
	 * translator
	 */
	private Translator translator;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	ConfigurationAdmin configAdmin; 
	
	public WebsocketConfigurator(){
		super(WebSocketGroup.WEB_SOCKET_NAME, 11000,WebSocketGroup.WEB_SOCKET_KEY);
	}
	
	@Override
	public DeviceGroup getDeviceGroup() {
		return WebSocketGroup.getInstance();
	}
	/**
	 * Last configured url value, used only to preselect the combo box; null until a configuration
	 * arrives.
	 */
	String cfgPort=null; 
	private List<IContentDocumentation> docs = new ArrayList<IContentDocumentation>();
	@Activate 
	public void activate(ComponentContext ctx, WebsocketConfiguration properties) {
	    LOG.info("Activated component "+ctx.getProperties().get("component.id"));
		ctx.getBundleContext().getBundle();
		translator = osgiFactory.getTranslator(WebsocketConfigurator.class);
		// Only a saved configuration brings service.pid; without one, url still holds the
		// annotation default, a full http URL rather than host:port.
		if (ctx.getProperties().get("service.pid") != null) {
			modified(properties);
		}
	}
	
	@Modified
	public void modified(WebsocketConfiguration properties) {
	    LOG.info("Modified WebsocketConfiguration");
		if ((properties!= null)&& (properties.url()!= null)) {
			cfgPort = properties.url();  
		}
	}
	
	@Override
	public Node getContent() {
		FxUtils.loadFxml(this, "views/WebsocketConfigurator.fxml", root, translator.getCurrentBundle());
		comPort.getItems().addAll("remote-server.example","localhost:8080","localhost:8025","192.168.27.89:8080","192.168.27.89:8025");
		if (cfgPort != null) {
			comPort.getSelectionModel().select(cfgPort);
		} else {
			// Without a saved host, the local port 8025 entry is preselected.
			comPort.getSelectionModel().select("localhost:8025");
		}
		return root;
	}
	@Override 
	public String  getConnectionUri() {
			Dictionary<String, Object> props = new Hashtable<String, Object>();
			// Before getContent() the FXML fields are unset; the bare scheme carries no id,
			// password or host, so neither factory pattern matches it.
			if (comPort == null) {
				return "mbssws://";
			}
			props.put( "url", comPort.getValue()); 
			try {
				// Saves the selected host under the configuration PID. A configuration with no
				// properties yet has its bundle location set to null before the first update, and
				// the update leads to modified() storing the same value in cfgPort.
				Configuration config = configAdmin.getConfiguration("com.prividex.osgi.mbss.remote.ws.WebsocketConfiguration", "?");
				boolean isUnconfigured = config.getProperties() == null;

				if(isUnconfigured) {
					config.setBundleLocation(null);
				}
				config.update(props);
			} catch (IOException e) {
				e.printStackTrace();
			}
			String pwd = ""; 
		    try {
	            // The password itself never goes into the URI: its UTF-8 bytes are hashed with
	            // SHA-256 and Base64-encoded. This gives a 44-character string of letters, digits,
	            // '+', '/' and '=', which the factory's password group accepts; if the algorithm
	            // is missing, the string stays empty.
	            MessageDigest digest = MessageDigest.getInstance("SHA-256"); 
	            byte[] hash = digest.digest(password.getPassword().getBytes(StandardCharsets.UTF_8)); 
				pwd = Base64.getEncoder().encodeToString(hash);

	        } catch (NoSuchAlgorithmException e1) { 
	        	e1.printStackTrace(); 
	        }
		    int connIdInt = 0;
		    if (connectionId != null) {
		    	try {
		    		connIdInt = Integer.parseInt(connectionId.getText(), 36);
		    	} catch (RuntimeException rte) {
		            LOG.debug("Failed to parse connection id : {}",connectionId.getText());
		    	}
		    }
			// A host:port value such as localhost:8025 makes the factory use that port; a value
			// without a port matches the factory's other pattern and gets port 443.
			return "mbssws://"+connIdInt+":"+pwd+"@"+comPort.getValue();
		
	}
	
	@Override
	public List<IContentDocumentation> getDocumentation() {
		return docs ;
	}
}
