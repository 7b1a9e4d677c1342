/*
 * Declarative Services component that adds a detect-device item to the File menu, with F3 as its
 * shortcut. All four references are mandatory and static, so they are injected before activate()
 * builds the translated item and wires it up. The item's action calls
 * mainScreenService.detectDevice, and its disabled state follows the busy property of the data
 * service's current connection. getMenuBarItems() offers the item as the only entry of its list.
 */
package com.prividex.fuji.osgi.ui.info;

import com.prividex.fuji.osgi.mbusdata.api.MBusDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fuji.osgi.ui.main.AppMenu;
import com.prividex.fuji.osgi.ui.main.AppMenuBarContent;
import com.prividex.fuji.osgi.ui.main.MenuLocation;
import com.prividex.fxcomponents.utils.SonKeyCombination;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.MenuItem;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCombination;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Detect device menu item that shows in the FILE menu
 */
@Component(immediate = true)
public class DetectDeviceMenuBarItem implements AppMenu, AppMenuBarContent {
	private static final Logger LOG = LoggerFactory.getLogger(DetectDeviceMenuBarItem.class);

	/**
	 * Null until activate() runs, so getContent() returns null before activation.
	 */
	MenuItem toplevel;
	protected final ObservableList<AppMenuBarContent> menuBarItems = FXCollections.observableArrayList();
	private Translator translator;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	MainScreen mainScreenService;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	StageService stageService;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private MBusDataService dataSrv;
	
	/**
	 * Translation key for both the menu item's label and the shortcut's label.
	 */
	public final String DETECT_DEVICE_KEY ="key.detectdevice";
	
	@Activate
	public void activate(ComponentContext context) {
		LOG.info("Activate DetectDeviceMenuBarItem");
		// The null checks keep the translator and item from an earlier activation of this
		// instance, while the action and listener below are set on every call.
		if (translator == null) {
			translator = translatorFactory.getTranslator(DetectDeviceMenuBarItem.class);
		}

		if (toplevel == null) {
			LOG.info("Add menu");
			// Add top level menu item
			toplevel = new MenuItem(translator.getString(DETECT_DEVICE_KEY));
			toplevel.getProperties().put("weight", getWeight());
			
			LOG.info("Added menu "+toplevel);
		}
		
		
		// The binding is dropped while detectDevice runs, then made again to the busy property of
		// whichever connection the service holds afterwards. This way the item follows a
		// connection the action may have replaced.
		toplevel.setOnAction(event -> {
        	toplevel.disableProperty().unbind();
        	mainScreenService.detectDevice(event);
        	toplevel.disableProperty().bind(dataSrv.getMBusDataConnection().getBusyProperty());
        });
		
		// On every connection change the item rebinds to the new connection. When the connection
		// becomes null, the item stays unbound and keeps its last disabled value, since unbinding
		// retains the current value.
		dataSrv.getMBusDataConnectionProperty().addListener(new ChangeListener<MBusDataConnection>() {
			@Override
			public void changed(ObservableValue<? extends MBusDataConnection> observable, MBusDataConnection oldValue, MBusDataConnection newValue) { 
	        	toplevel.disableProperty().unbind();
	    		if (newValue != null)       	
	    			toplevel.disableProperty().bind(newValue.getBusyProperty());
			}
		});
		
	    // Register F3 as shortcut for detecting a device
	    KeyCombination kc = new SonKeyCombination(translator.getString(DETECT_DEVICE_KEY), KeyCode.F3);
	    // The key combination carries the same translated label as the menu item.
	    stageService.registerShortcut(kc, toplevel);
	}

	/**
	 * Does nothing, so the item, its action, the connection listener and the shortcut all stay as
	 * activate() left them.
	 */
	@Deactivate
	public void deactivate(ComponentContext context) {

	}
	
	@Override
	public String getName() {
		return "DetectDevice";
	}

	@Override
	public MenuLocation getLocation() {
		return MenuLocation.File;
	}

	@Override
	public MenuItem getContent() {
		return toplevel;
	}
	
	@Override
	public int getWeight() {
		return 4000;
	}
	
	@Override
	public ObservableList<AppMenuBarContent> getMenuBarItems() {
		// Adds this item only once, so every call returns the same one-element list.
		if (menuBarItems.isEmpty()) {
			menuBarItems.add(this);
		}

		LOG.info("Returned items count = " + menuBarItems.size());
		return menuBarItems;
	}
}
