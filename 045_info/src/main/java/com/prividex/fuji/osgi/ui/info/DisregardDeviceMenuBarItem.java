/*
 * Declarative Services component that adds a disregard-device item to the File menu; the item
 * calls mainScreenService.disregardDevice and is disabled while the current M-Bus data connection
 * reports busy. The references are mandatory and static, so they are injected before activate()
 * runs. activate() builds the translated item once, then wires its action and a listener on the
 * service's connection property. getMenuBarItems() offers the item as the only entry of its list.
 */
package com.prividex.fuji.osgi.ui.info;

import com.prividex.fuji.osgi.mbusdata.api.MBusDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.ui.main.AppMenu;
import com.prividex.fuji.osgi.ui.main.AppMenuBarContent;
import com.prividex.fuji.osgi.ui.main.MenuLocation;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.MenuItem;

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
 * Disregard device menu item that shows in the FILE menu
 */
@Component(immediate = true)
public class DisregardDeviceMenuBarItem implements AppMenu, AppMenuBarContent {
	private static final Logger LOG = LoggerFactory.getLogger(DisregardDeviceMenuBarItem.class);

	MenuItem toplevel;
	/**
	 * Filled lazily by getMenuBarItems() with this component alone.
	 */
	protected final ObservableList<AppMenuBarContent> menuBarItems = FXCollections.observableArrayList();
	private Translator translator;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	MainScreen mainScreenService;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private MBusDataService dataSrv;
	
	/**
	 * Translation key for the item's label, with its source text given in the annotation.
	 */
	@TranslationKey("Disregard device")
	public final String DISREGARD_DEVICE_KEY ="key.disregarddevice";
	
	@Activate
	public void activate(ComponentContext context) {
		LOG.info("Activate DetectDeviceMenuBarItem");
		// As in the detect item, these checks reuse the translator and item across activations of
		// one instance.
		if (translator == null) {
			translator = translatorFactory.getTranslator(DisregardDeviceMenuBarItem.class);
		}

		if (toplevel == null) {
			LOG.info("Add menu");
			// Add top level menu item
			toplevel = new MenuItem(translator.getString(DISREGARD_DEVICE_KEY));
			toplevel.getProperties().put("weight", getWeight());
			
			LOG.info("Added menu "+toplevel);
		}
		
		
		// Same unbind, act, rebind order as the detect item, for the same reason; disregarding
		// leaves no connection to rebind to.
		toplevel.setOnAction(event -> {
        	toplevel.disableProperty().unbind();
        	mainScreenService.disregardDevice(event);
        	// After the unbind, the item keeps the disabled value it had, because JavaFX unbinding
        	// retains the current value.
        	if (dataSrv.getMBusDataConnection() != null)
        		toplevel.disableProperty().bind(dataSrv.getMBusDataConnection().getBusyProperty());
        });
		
		dataSrv.getMBusDataConnectionProperty().addListener(new ChangeListener<MBusDataConnection>() {
			@Override
			public void changed(ObservableValue<? extends MBusDataConnection> observable, MBusDataConnection oldValue, MBusDataConnection newValue) { 
	        	// Rebinds to the new connection's busy property on each change; a null connection
	        	// leaves the item unbound.
	        	toplevel.disableProperty().unbind();
	    		if (newValue != null)       	
	    			toplevel.disableProperty().bind(newValue.getBusyProperty());
			}
		});
	}

	/**
	 * Does nothing; the item, its action and the connection listener remain as set in activate().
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
		// Weight 5000, above the detect item's 4000; activate() also stores it in the item's
		// properties under "weight".
		return 5000;
	}
	
	@Override
	public ObservableList<AppMenuBarContent> getMenuBarItems() {
		// Adds this item only once, so repeated calls return the same one-element list.
		if (menuBarItems.isEmpty()) {
			menuBarItems.add(this);
		}

		LOG.info("Returned items count = " + menuBarItems.size());
		return menuBarItems;
	}
}
