/*
 * Creates the application's main window frame when the component is activated, and relays screens,
 * menus, status messages and progress to it. Mandatory static references are injected before
 * activate runs, so activate can build the MainFrame from them; a later activation reuses the
 * existing frame. The optional dynamic device-detection and data-connection services can bind
 * before or after activation, so their bind methods store the service in a field and activate
 * applies whatever is stored. Added and removed screens also go into or out of the help registry,
 * under its root.
 */
package com.prividex.fuji.osgi.ui.main;

import com.prividex.fuji.osgi.help.api.IDocumentationLookupService;
import com.prividex.fuji.osgi.help.api.IDocumentationRegistryService;
import com.prividex.fuji.osgi.license.api.LicenseService;
import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusListener;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fuji.osgi.ui.main.api.DeviceDetectionService;
import com.prividex.fuji.osgi.ui.main.api.IMainFrameService;
import com.prividex.fuji.osgi.updater.api.UpdateService;
import com.prividex.fuji.osgi.util.ConfigAdminSupport;
import com.prividex.fuji.osgi.util.GeneralConfigurationService;
import com.prividex.i18n.translate.LocaleSupplier;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.appdef.superprog.ApplicationDefinition;
import com.prividex.osgi.appdef.superprog.SuperProgInformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javafx.scene.Parent;
import javafx.scene.image.Image;

import org.osgi.framework.BundleContext;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.annotations.ReferencePolicyOption;
import org.osgi.service.metatype.MetaTypeService;

@Component(immediate=true)
public class MainFrameSrv implements IMainFrameService, IStatusListener {

	/**
	 * Null until activate creates it; every forwarding method below dereferences it.
	 */
	private MainFrame mainFrame = null;

	@Reference
	private IDocumentationRegistryService helpRegistry;
	
	@Reference
	public ConfigurationAdmin configAdmin;
	@Reference
	public MetaTypeService metatypeService;
	@Reference
	public IStatusService statusService;
	@Reference
	public IDocumentationLookupService documentationService;
	/**
	 * Static mandatory binding: under Declarative Services, if this service goes away the
	 * component is deactivated instead of having the field swapped while it runs.
	 */
	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
	public TranslatorFactoryService translatorService;
	@Reference
	public StageService stageService;
	@Reference
	private LicenseService licenseService;
	@Reference
	public LocaleSupplier localeService;
	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
	ApplicationDefinition appDef;
	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
	ProgressService progressService;
	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
	GeneralConfigurationService generalConfigService;
	private List<AppScreen> pendingHelpRegistration = new ArrayList<>();
	/**
	 * Last bound device-detection service, kept so that activate can apply one that was bound
	 * before the frame existed.
	 */
	private DeviceDetectionService mainScreen;
	/**
	 * Last bound data connection, kept for the same reason as mainScreen.
	 */
	private BufferedMBusDataConnection dataConn;

	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
	private UpdateService updateService;
	
	@Override
	public Parent getParent() {
		return mainFrame;
	}

	@Override
	public String getWindowTitle() {
		return appDef.getName();
	}

	@Override
	public Image getIconImage() {
		return appDef.getIconImage();
	}

	/**
	 * Order matters: the frame is built first, using the bundle context taken from the component
	 * context, then the stored main screen and data connection are applied, and keyboard shortcuts
	 * are registered last.
	 */
	@Activate
	public void activate(ComponentContext context) {
		if (mainFrame == null) {
			BundleContext ctx = context.getBundleContext();
			mainFrame = new MainFrame(statusService, new ConfigAdminSupport(ctx, configAdmin, metatypeService, translatorService), documentationService, translatorService, stageService, updateService, licenseService, appDef, this, progressService);
		}
		if (helpRegistry != null) {
			// Queued screens are registered under the registry root, and the queue is cleared
			// whether or not a registry is present.
			for (AppScreen s : pendingHelpRegistration) {
				helpRegistry.add(helpRegistry.getRoot(), s);
			}
		}
		pendingHelpRegistration.clear();
		if (mainScreen != null) {
			mainFrame.setMainScreen(mainScreen);
		}
		if (dataConn != null) {
			mainFrame.setDataConn(dataConn);
		}
		mainFrame.registerShortcuts();
	}

	/**
	 * Optional and dynamic with the greedy option, so Declarative Services may rebind to a
	 * better-ranked device-detection service while the component runs.
	 */
	@Reference(cardinality=ReferenceCardinality.OPTIONAL, policy=ReferencePolicy.DYNAMIC, policyOption=ReferencePolicyOption.GREEDY)
	public void setDeviceDetailsService(DeviceDetectionService srv) {
		this.mainScreen = srv;
		// before activation the main screen is applied by activate()
		if (mainFrame != null) {
			mainFrame.setMainScreen(srv);
		}
	}
	
	/**
	 * Clears both the stored service and the frame's main screen.
	 */
	public void unsetDeviceDetailsService(DeviceDetectionService srv) {
		this.mainScreen = null;
		mainFrame.setMainScreen(null);
	}

	/**
	 * The screen is added to the frame and also registered in the help registry under its root.
	 */
	@Override
	public void onScreenAdded(AppScreen screen) {
		mainFrame.add(screen);
		helpRegistry.add(helpRegistry.getRoot(), screen);
	}

	@Override
	public void onScreenRemoved(AppScreen screen) {
		mainFrame.remove(screen);
		helpRegistry.remove(screen);
	}

    /**
     * Status and progress callbacks pass the value straight to the frame, unchanged and on the
     * caller's thread.
     */
    public void updateMainProgress(double percentage) {
    	mainFrame.setMainProgress(percentage);
    }

    public void updateProgress(double percentage) {
    	mainFrame.setProgress(percentage);
    }

	public void updatePermanentStatus(String message) {
		mainFrame.setPermanentStatus(message);
	}

	public void updateAccessLevel(String message) {
		mainFrame.setAccessLevel(message);
	}
	
	public void addNotification(String message) {
		mainFrame.setNotification(message);
	}

	public void updateTransientStatus(String message) {
		mainFrame.setTransientStatus(message);
	}

	public void updateCurrentTaskName(String name) {
		mainFrame.setCurrentTaskName(name);
	}

	/**
	 * Optional dynamic reference without the greedy option, so a connection that is already bound
	 * stays until it goes away.
	 */
	@Reference(cardinality=ReferenceCardinality.OPTIONAL, policy=ReferencePolicy.DYNAMIC)
	public void setBufferedConnection(BufferedMBusDataConnection conn, Map<String,?> props) {
		this.dataConn = conn;
		// before activation the connection is applied by activate()
		if (mainFrame != null) {
			mainFrame.setDataConn(conn);
		}
	}
	
	/**
	 * Clears the stored connection and tells the frame there is none.
	 */
	public void unsetBufferedConnection(BufferedMBusDataConnection conn, Map<String,?> props) {
		this.dataConn = null;
		mainFrame.setDataConn(null);
	}

	@Override
	public void onMenuAdded(AppMenu menu) {
		mainFrame.add(menu);
	}

	@Override
	public void onMenuRemoved(AppMenu menu) {
		mainFrame.remove(menu);
	}

	@Override
	public Properties getAppProperties() {
		// Read from SuperProgInformation, not from the application definition or the configuration
		// admin.
		return SuperProgInformation.getSuperprogProperties();
	}

	public void addWarning(String message) {
		mainFrame.setWarning(message);
	}

	public void addError(String message) {
		mainFrame.setError(message);
	}

	@Override
	public void selectDefaultScreen() {
		mainFrame.selectDefaultScreen();
	}
}
