/*
 * Adds a "Remote Connection" item to the device menu, bound to Ctrl+Shift+R, and registers a help
 * page for the device screen. Activation builds the translator and the menu item. It then wires
 * the click handler, the shortcut and the documentation entry, in that order, because the item
 * label, the shortcut text and the documentation name all come from the translator. A click looks
 * up the MBus data service and opens its connection URI through the ConnectorService. If that
 * yields an MBus link, a modal RemoteConnectionClientView is opened on it; otherwise an
 * information dialog is shown.
 */
package com.prividex.osgi.remote.access.ui.impl;

import com.prividex.fuji.osgi.help.api.IDocumentationRegistryService;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fuji.osgi.ui.main.AppMenu;
import com.prividex.fuji.osgi.ui.main.AppMenuBarContent;
import com.prividex.fuji.osgi.ui.main.MenuLocation;
import com.prividex.fxcomponents.ContentDocumentation;
import com.prividex.fxcomponents.IContentDocumentation;
import com.prividex.fxcomponents.NamedContent;
import com.prividex.fxcomponents.dialogs.SonDialogInfo;
import com.prividex.fxcomponents.utils.SonKeyCombination;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.prog000.device.screen.DeviceScreen;
import com.prividex.superprog.license.SuperProgProfessionalLicense;
import com.prividex.tasks.api.MBusConnection;
import com.prividex.tasks.api.MBusConnectionProvider;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.MenuItem;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCombination;
import javafx.stage.Modality;

import javax.microedition.io.Connection;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.io.ConnectorService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(immediate = true)
public class EnableRemoteMenuItem implements AppMenu, AppMenuBarContent {

	private final static Logger LOG = LoggerFactory.getLogger(EnableRemoteMenuItem.class);

	/**
	 * Optional, so this may be null; it is passed unchanged to the view, which checks for null
	 * itself.
	 */
	@Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.STATIC)
	private SuperProgProfessionalLicense license;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	StageService stageService;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY)
	ConnectorService connector;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private IDocumentationRegistryService helpRegistry;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY)
	DeviceScreen deviceScreen;
	
	/**
	 * The annotation value is the default text, and the field value is the key that the translator
	 * looks up.
	 */
	@TranslationKey("Remote Connection")
	public final String KEY_REMOTE_CONNECTION = "key.remoteconnection";
	@TranslationKey("Remote access")
	public final String KEY_REMOTE_ACCESS = "key.remoteaccess";
	@TranslationKey("Enable remote access")
	public final String KEY_ENABLE_REMOTE_ACCESS = "key.enableremoteaccess";
	@TranslationKey("Remote Connection failed.\nOnly optical probe supported")
	public final String KEY_REMOTE_CONNECTION_INFO = "key.remoteconnectioninfo";
	
	private Translator translator;
	
	/**
	 * The list handed out by getMenuBarItems; it is filled lazily with this component as its only
	 * entry.
	 */
	protected final ObservableList<AppMenuBarContent> menuBarItems  = FXCollections.observableArrayList();

	/**
	 * Shared with the anonymous NamedContent below, which returns this same list, so an entry
	 * added here is visible through the help registry.
	 */
	private List<IContentDocumentation> docs = new ArrayList<IContentDocumentation>();
	
	

	/**
	 * Created once in activate and reused if activate runs again; getContent returns it.
	 */
	MenuItem toplevel;
	
	@Activate
	public void activate(ComponentContext context) {
		// Must run first, because every label below, and getName used in the documentation title,
		// depends on the translator.
		if(translator == null)
			translator = translatorFactory.getTranslator(EnableRemoteMenuItem.class);
		
		if(toplevel == null)
		{
			LOG.info("Add menu");
			toplevel = new MenuItem(translator.getString(KEY_REMOTE_CONNECTION));
			// Stores the value of getWeight (1000) in the item's property map under "weight".
			toplevel.getProperties().put("weight", getWeight());
			LOG.info("Added menu " + toplevel);
		}
		// The handler is set on every activation, even when the item already existed, so it always
		// calls this instance.
		toplevel.setOnAction(action -> this.enableRemote(action));
		
		KeyCombination kc = new SonKeyCombination(translator.getString(KEY_REMOTE_ACCESS),
				KeyCode.R, new KeyCombination.Modifier[] { KeyCombination.CONTROL_DOWN, KeyCombination.SHIFT_DOWN });
		stageService.registerShortcut(kc, toplevel);
		
		URL help = context.getUsingBundle().getEntry("/help/RemoteAccessConfiguration.html");
		// The title joins the translated name, " v" and the bundle version, for example "Remote
		// access v" followed by that version.
		docs.add(new ContentDocumentation(getName() + " v" + context.getUsingBundle().getVersion(), help));

		// Registers against the device screen a content entry that has documentation but no node
		// (null) and a weight of 0.
		helpRegistry.add(deviceScreen, new NamedContent() {
			@Override
			public List<IContentDocumentation> getDocumentation() {
				return docs;
			}

			@Override
			public boolean hasDocumentation() {
				return true;
			}

			@Override
			public String getName() {
				// Delegates to the outer component so the help name matches the translated menu
				// name.
				return EnableRemoteMenuItem.this.getName();
			}

			@Override
			public Node getContent() {
				return null;
			}

			@Override
			public int getWeight() {
				return 0;
			}
		});
		
		
	}

	@Override
	public String getName() {
		return translator.getString(KEY_REMOTE_ACCESS);
	}

	@Override
	public MenuLocation getLocation() {
		return MenuLocation.Device;
	}

	@Override
	public MenuItem getContent() {
		return toplevel;
	}

	@Override
	public int getWeight() {
		return 1000;
	}
	
	private void enableRemote(ActionEvent action) {
		// The data service is fetched from the bundle context on each click, not injected, so the
		// current registration is used.
		BundleContext bc = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
		ServiceReference<?> sr = bc.getServiceReference(MBusDataService.class.getName());
		MBusDataService dataSrv = (MBusDataService) bc.getService(sr);
		MBusConnection datalink = null;
		
		MBusConnectionProvider connProvider = null;
		try {
			Connection conn = connector.open(dataSrv.getConnectionUri());
			// Only a connection that is also an MBusConnectionProvider gives an MBus link; any
			// other non-null connection is closed because it is of no use here.
			if(conn != null && conn instanceof MBusConnectionProvider)
			{
				connProvider = (MBusConnectionProvider) conn;
				datalink = connProvider.getMBusConnection();
			}
			else if(conn != null)
			{
				conn.close();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		// Reached when opening fails, when the connection is of another type, or when the provider
		// returns no link; showAndWait blocks until the user dismisses the dialog.
		if(datalink == null)
		{
			SonDialogInfo infoDialog = new SonDialogInfo(translator.getString(KEY_REMOTE_CONNECTION), 
					translator.getString(KEY_REMOTE_CONNECTION_INFO), null, false, translator.getCurrentBundle());
			infoDialog.showAndWait();
			return;
		}
		RemoteConnectionClientView remoteConnectionClientView = new RemoteConnectionClientView(translatorFactory, datalink, license);
		remoteConnectionClientView.initModality(Modality.APPLICATION_MODAL);
		// No owner window, while APPLICATION_MODAL still blocks input to the rest of the
		// application.
		remoteConnectionClientView.initOwner(null);
		remoteConnectionClientView.setTitle("Remote connection");
		// Copies the application stylesheets so the dialog is styled like the main stage.
		remoteConnectionClientView.getScene().getStylesheets().addAll(stageService.getStylesheets());
		// show, not showAndWait, so this handler returns while the dialog stays open.
		remoteConnectionClientView.show();
	}

	@Override
	public synchronized ObservableList<AppMenuBarContent> getMenuBarItems() {
		if(menuBarItems.isEmpty())
			menuBarItems.add(this);
		LOG.info("Returned items count = " + menuBarItems.size());
		return menuBarItems;
	}

}
