/*
 * Provides the main application screen as an OSGi component: on activation it builds a
 * MainScreenGrid and then routes device-details services, connection configurators and menu
 * actions (detect, disregard, copy, paste) to it. A details service or configurators bound before
 * activation are kept in currentDetails and the pending lists, and handed to the grid once it
 * exists. Help registrations are queued the same way until the help registry is present.
 * Activation also checks the license for the default product and, depending on its status,
 * schedules a status-line error and an info dialog a few seconds later. Configuration updates are
 * only stored.
 */
package com.prividex.fuji.osgi.ui.info;

import com.prividex.fuji.osgi.help.api.IDocumentationRegistryService;
import com.prividex.fuji.osgi.license.api.LicenseService;
import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.mbusdata.api.ConnectionConfigurator;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fuji.osgi.ui.main.AppMenuBarContent;
import com.prividex.fuji.osgi.ui.main.AppScreen;
import com.prividex.fuji.osgi.ui.main.api.DeviceDetectionService;
import com.prividex.fuji.osgi.ui.main.api.IMainFrameService;
import com.prividex.fxcomponents.AbstractNamedContent;
import com.prividex.fxcomponents.ContentDocumentation;
import com.prividex.fxcomponents.IContentDocumentation;
import com.prividex.fxcomponents.NamedContent;
import com.prividex.fxcomponents.dialogs.SonDialogInfo;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.license.SonLicense;
import com.prividex.license.SonLicenseStatus;
import com.prividex.license.SonProductRelease;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;
import com.prividex.mbuscodec.decoding.IMbusRecord;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.image.ImageView;

import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.annotations.ReferencePolicyOption;
import org.osgi.service.metatype.annotations.Designate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered under three service interfaces and activated immediately; configuration under the
 * ConnectionConfiguration PID is optional, so activate can run without a stored configuration.
 */
@Component(
	service = { AppScreen.class, MainScreen.class, DeviceDetectionService.class },
	configurationPolicy = ConfigurationPolicy.OPTIONAL,
	configurationPid = "com.prividex.fuji.osgi.ui.info.ConnectionConfiguration",
	immediate = true
)
@Designate(ocd = ConnectionConfiguration.class)
public class MainScreen extends AbstractNamedContent
	implements AppScreen, DeviceDetectionService {
	protected final static Logger logs = LoggerFactory.getLogger(MainScreen.class);
	
	// Delays, in seconds, from activation to the license status-line error and to the license info
	// dialog; both are scheduled on the same single-thread executor.
	private final int STATUS_LINE_DELAY_IN_SEC = 5;
	private final int INFO_DIALOG_DELAY_IN_SEC = 5;
	
	// Shared by all instances and never filled here, so getSubScreens and getMenuBarItems report
	// no sub-screens and no menu items.
	private static final ObservableList<NamedContent> emptySubscreens = FXCollections.observableArrayList();
	private static final ObservableList<AppMenuBarContent> emptyMenus = FXCollections.observableArrayList();
	// Backs selectedSubScreenProperty; nothing in this class sets it, so it keeps its initial
	// null.
	private final ObjectProperty<NamedContent> selectedNamedContent = new SimpleObjectProperty<NamedContent>();

	// Created in activate and null before that, which is why the bind methods check it and queue
	// their work instead.
	private MainScreenGrid mainGrid = null;
		
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private IDocumentationRegistryService helpRegistry;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private MBusDataService dataSrv;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private IStatusService statusLineSrv;
	@Reference
	TranslatorFactoryService osgiFactory;
	@Reference
	DefaultSuperprogDetailsService defaultDetailsService;
	@Reference
	StageService stageService;
	@Reference
	ProgressService progressService;
	private Translator translator;

	@BoundMBusRecord("IdentificationNumber-0-0-0-0")
	private final IntegerProperty integerProp = new SimpleIntegerProperty();
	@BoundMBusRecord(value = "DeviceType-0-0-0-0", accessors = true)
	private final StringProperty mediumProp = new SimpleStringProperty();
	@BoundMBusRecord("DeviceAccessRightLevel-0-0-0-0")
	private IntegerProperty currentAccess = new SimpleIntegerProperty();

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private LicenseService licenseSrv;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	ConfigurationAdmin configAdmin;
	@Reference
	IMainFrameService mainFrameService;

	
	// Configurators bound before the grid or the help registry existed; activate drains both lists
	// and clears them so no configurator is added twice.
	private List<ConnectionConfigurator> pendingScreenRegistration = new ArrayList<ConnectionConfigurator>(); 
	private List<ConnectionConfigurator> pendingHelpRegistration = new ArrayList<ConnectionConfigurator>();
	
	@TranslationKey("Main")
	private static final String MAIN="key.main";
	@TranslationKey("No valid license file found, please install a new license")
	private static final String NO_LICENSE="key.nolicense";
	@TranslationKey("Default license expired, please install a new license")
	private static final String EXPIRED_DEFAULT_LICENSE="key.expired-default-license";
	@TranslationKey("Invalid license")
	private static final String INVALID_LICENSE="key.invalid-license";
	@TranslationKey("Default license")
	private static final String DEFAULT_LICENSE="key.default-license";
	@TranslationKey("You are using default license that\nhas expired on %s\n\nPlease contact your representative to obtain\nan individual license to continue using the Superprog")
	public final String KEY_DEFAULT_LICENSE_EXPIRED = "key.default-license-expired";
	@TranslationKey("You are using default license that\nwill expire on %s\n\nPlease contact your representative to obtain\nan individual license to continue using the Superprog\nafter the expiry date")
	public final String KEY_DEFAULT_LICENSE_WILL_EXPIRE = "key.default-license-will-expire";
	@TranslationKey("You are using license that\nhas expired on %s\n\nPlease contact your representative to obtain\na new license to continue using the Superprog")
	public final String KEY_LICENSE_EXPIRED = "key.license-expired";
	@TranslationKey("You are using a license that\nhas been activated for different PC\n\nPlease contact your representative to obtain\na new license to continue using the Superprog")
	public final String KEY_LICENSE_HWID = "key.license-hwid";
	@TranslationKey("You are using a license that\nis for different product or version\n\nPlease contact your representative to obtain\na new license to continue using the Superprog")
	public final String KEY_LICENSE_RELEASE = "key.license-release";
	@TranslationKey("You are using license that\nis not valid (%s).\n\nPlease contact your representative to obtain\na new license to continue using the Superprog")
	public final String KEY_LICENSE_INVALID = "key.license-invalid";

	// Filled in activate with two entries, the main help page and the devices help page, and
	// returned as is by getDocumentation.
	private List<IContentDocumentation> docs = new ArrayList<IContentDocumentation>(2);
	// Last bound details service, kept so activate can pass it to a grid created after the bind.
	private DeviceDetailsService currentDetails;
	ConnectionConfiguration currentConfiguration = null;

	public MainScreen() {
		super("Main", 1000, MAIN);
	}
	// Maps a numeric device-type record to the name of the matching EN13757_DeviceType constant; a
	// record without an integer value sets an empty string rather than leaving the previous name
	// in place.
	private void setMediumProp(final IMbusRecord rec) {
		Integer val = rec.getValueAsInteger();
		if (val != null) {
			mediumProp.setValue(EN13757_DeviceType.fromValue(val).name());
		} else {
			mediumProp.setValue("");
		}
	}
	// Optional, dynamic and greedy: a newly available better-ranked details service can be bound
	// while the component stays active. If this runs before activate, the grid is still null, so
	// only currentDetails is set and activate forwards it. Each bind clears the access-level text
	// and sets the permanent status to Connected.
	@Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.DYNAMIC, policyOption = ReferencePolicyOption.GREEDY)
	public void setDeviceDetailsService(DeviceDetailsService srv) {
		currentDetails = srv;
		if(mainGrid!=null) {
			mainGrid.setDeviceDetailsService(srv);
		}
		statusLineSrv.setAccessLevel("");
		statusLineSrv.setPermanentStatus("Connected");
	}
	
	// Drops the stored service, lets the grid release it if the grid exists, and reports the
	// device as disconnected in the permanent status.
	public void unsetDeviceDetailsService(DeviceDetailsService srv) {
		currentDetails=null;
		if(mainGrid!=null) {
			mainGrid.unsetDeviceDetailsService(srv);
		}
		statusLineSrv.setPermanentStatus("Device disconnected");
	}

	@Activate
	public void activate(final ComponentContext context, final ConnectionConfiguration properties) {
		logs.info("Activated " + this.getClass().getName() + " component " + context.getProperties().get("component.id"));
		// The translator must exist before the license checks below, which use it for the dialog
		// and status texts.
		this.translator=this.osgiFactory.getTranslator(MainScreen.class);
		this.mainGrid =new MainScreenGrid(this.osgiFactory,this.configAdmin,this.defaultDetailsService,this.mainFrameService,this.progressService,this.stageService,this.dataSrv);
		// A details service bound before activation is handed to the new grid here.
		if(this.currentDetails!=null) {
			this.mainGrid.setDeviceDetailsService(this.currentDetails);
		}
		// IMPORTANT: all screens registered before this activation, not registered as
		// contributors yet !
		for (ConnectionConfigurator s : pendingScreenRegistration) {
			this.mainGrid.add(s);
		}
		// Cleared so the list is not replayed; configurators bound after this point go straight to
		// the grid through setConnConfigContent.
		pendingScreenRegistration.clear();

		//registration of help info
		URL help = context.getUsingBundle().getEntry("/help/MainScreenHelp.html");
		// Each help entry is titled with the screen name plus " v" and the bundle version; the
		// second adds a "-devices" suffix to the name.
		docs.add(new ContentDocumentation(getName()+" v"+context.getUsingBundle().getVersion(), help));
		URL devhelp = context.getUsingBundle().getEntry("/help/FeedbackAssistantHelp.html");
		docs.add(new ContentDocumentation(getName()+"-devices v"+context.getUsingBundle().getVersion(), devhelp));

		mainGrid.setDataService(dataSrv);
		
		// The license is looked up for the default product supplied by the default details
		// service; the infoname and msg chosen below decide what the user sees.
		SonProductRelease release = defaultDetailsService.getDefaultProduct();
		SonLicense currentLicense = licenseSrv.getLicense(release);
		String infoname=null;
		String msg=null;
		// One single-thread scheduler serves both delayed tasks. It is shut down right after
		// scheduling; under the default ScheduledThreadPoolExecutor policy, delayed tasks already
		// scheduled still run after shutdown, and then the thread ends.
		ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
		// A license carrying this fixed hardware id is treated as the default license. This is
		// tested first, so an expired default license takes this branch and not the
		// invalid-license branch below.
		if(currentLicense!=null && currentLicense.getHardwareId()!=null && currentLicense.getHardwareId().equals("LIXcI4wQlqnI7lY3zTTcSI9ql4PVtsOe")) {
			// this is default license, which can expire
			logs.info("Using default license");
			infoname=translator.getString(DEFAULT_LICENSE);
			String expiredMsg = translator.getString(KEY_DEFAULT_LICENSE_EXPIRED);
			String willExpireMsg = translator.getString(KEY_DEFAULT_LICENSE_WILL_EXPIRE);
			// Only the expired case adds a status-line error; a default license that has not
			// expired only gets the will-expire dialog. Both templates fill their single %s with
			// the expiry date.
			if(SonLicenseStatus.EXPIRED.equals(currentLicense.getStatus())) {
				// expired message
				msg = String.format(expiredMsg,currentLicense.getExpireDate());
				executorService.schedule(()->{
					statusLineSrv.setError(translator.getString(EXPIRED_DEFAULT_LICENSE));
				}, STATUS_LINE_DELAY_IN_SEC, TimeUnit.SECONDS);
				
			}else {
				// will expire message
				msg = String.format(willExpireMsg,currentLicense.getExpireDate());
			}
		}else if(currentLicense==null || !SonLicenseStatus.VALID.equals(currentLicense.getStatus())) {
			// no license info
			logs.info("!!! NO VALID LICENSE !!! ");
			// Reached with a null license or any status other than VALID. With a null license msg
			// stays null, so only the status-line error appears and no dialog is shown.
			infoname=translator.getString(INVALID_LICENSE);
			if(currentLicense!=null) {
				if(SonLicenseStatus.EXPIRED.equals(currentLicense.getStatus())) {
					msg = String.format(translator.getString(KEY_LICENSE_EXPIRED),currentLicense.getExpireDate());
				}else if(SonLicenseStatus.HWID_MISMATCH.equals(currentLicense.getStatus())) {
					// format is called without arguments here, so the template is used as it is.
					msg = String.format(translator.getString(KEY_LICENSE_HWID));
				}else if(SonLicenseStatus.EDITION_MISMATCH.equals(currentLicense.getStatus()) 
						|| SonLicenseStatus.VERSION_MISMATCH.equals(currentLicense.getStatus())
						|| SonLicenseStatus.PRODUCT_MISMATCH.equals(currentLicense.getStatus())) {
					msg = String.format(translator.getString(KEY_LICENSE_RELEASE));
				}else {
					// Any other status is named in the message through its toString value.
					msg = String.format(translator.getString(KEY_LICENSE_INVALID),currentLicense.getStatus().toString());
				}
			}
			// Scheduled for every non-valid case, including a null license.
			executorService.schedule(()->{
				statusLineSrv.setError(translator.getString(NO_LICENSE));
			}, STATUS_LINE_DELAY_IN_SEC, TimeUnit.SECONDS);
			
		}
		// A dialog follows only when a message was built: a default license, or a non-null license
		// that is not valid.
		if(msg!=null && msg.length()>0) {
			// schedule info dialog
			Runnable r= new Runnable() {
				// msg and infoname are reassigned above, so they are not effectively final and
				// cannot be captured by the anonymous class; setText copies them into fields
				// instead and returns the task so it can be built in one expression.
				private String message;
				private String infoname;
				@Override
				public void run() {
					// The scheduler thread is not the JavaFX application thread, so the dialog is
					// created through Platform.runLater; the inner task receives its own copies of
					// the values through its setText.
					Platform.runLater(new Runnable() {
						private String message;
						private String infoname;
						@Override
						public void run() {
							// The main frame is used as the dialog's parent, and the launcher's
							// stylesheets are added to the dialog's scene. showAndWait runs a
							// nested event loop until the dialog is closed.
							SonDialogInfo defaultLicenseInfo = new SonDialogInfo(infoname,message,mainFrameService.getParent(), false,translator.getCurrentBundle());
							defaultLicenseInfo.getScene().getStylesheets().addAll(stageService.getStylesheets());
							defaultLicenseInfo.showAndWait();
						}
						public Runnable setText(String msg, String infoname) {
							this.message=msg;
							this.infoname=infoname;
							return this;
						}
						
					}.setText(message,infoname));
				} 
			public Runnable setText(String msg, String infoname) {
				this.message=msg;
				this.infoname=infoname;
				return this;
			}
				
			}.setText(msg,infoname);
			executorService.schedule(r, INFO_DIALOG_DELAY_IN_SEC, TimeUnit.SECONDS);
		}
		executorService.shutdown();
		
		// Queued help registrations are replayed only when the registry is set, then the list is
		// cleared.
		if(helpRegistry!=null) {
			for (ConnectionConfigurator s : pendingHelpRegistration) {
				helpRegistry.add(this, s);
			}
			pendingHelpRegistration.clear();
		}
		// Stores the initial configuration through the same path as later updates.
		modified(properties);
	}
	
	// Only the stored reference changes; the grid and the screen are not rebuilt when the
	// configuration is updated.
	@Modified
	public void modified(ConnectionConfiguration conf) {
		this.currentConfiguration=conf;
	}
	
	@Deactivate
	public void deactivate(final ComponentContext context) {
	}
	
	@Override
	public List<IContentDocumentation> getDocumentation() {
		return docs;
	}

	// Dynamic and multiple: called once for each configurator, before or after activation. Grid
	// and help registration are queued separately, because the grid and the registry become
	// available at different moments.
	@Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
	public void setConnConfigContent(final ConnectionConfigurator screen) {
		if(this.mainGrid!=null) {
			this.mainGrid.add(screen);
		}else {
			// store to temp place
			pendingScreenRegistration.add(screen);
		}
		if(helpRegistry!=null) {
			helpRegistry.add(this, screen);
		}else {
			pendingHelpRegistration.add(screen);
		}
	}

	// This and the other menu actions below delegate to the grid, so they depend on activate
	// having created it.
	public void detectDevice(final ActionEvent event) {
		this.mainGrid.onDetectDeviceClicked(event);
	}
	
	public void disregardDevice(final ActionEvent event) {
		this.mainGrid.disregardDevice(event);
	}
	
	public void editCopy(final ActionEvent event) {
		this.mainGrid.onCopy(event);
	}
	
	public void editPaste(final ActionEvent event) {
		this.mainGrid.onPaste(event);
	}
	

	// Reverses both registrations made in setConnConfigContent.
	public void unsetConnConfigContent(final ConnectionConfigurator screen) {
		this.mainGrid.remove(screen);
		helpRegistry.remove(screen);
	}

	
	@Override
	public Node getContent() {
		// Returns the grid itself as the screen's node; it is null before activation.
		return this.mainGrid;
	}

	// Upper-cases only the first character, so "device" becomes "Device"; null and empty input are
	// returned unchanged.
	public String capitalizeFirstLetter(final String original) {
		if (original == null || original.length() == 0) {
			return original;
		}
		return original.substring(0, 1).toUpperCase() + original.substring(1);
	}

	@Override
	public Node getIcon() {
		// The icon is resolved relative to this class's package.
		URL icon = MainScreen.class.getResource("images/swap_horizontal_circle-24px.png");
		return new ImageView(icon.toExternalForm());
	}

	@Override
	public ObservableList<NamedContent> getSubScreens() {
		return emptySubscreens;
	}

	@Override
	public void selectSubScreen(final NamedContent subScreen) {
	}

	@Override
	public ReadOnlyObjectProperty<NamedContent> selectedSubScreenProperty() {
		return this.selectedNamedContent;
	}

	@Override
	public ObservableList<AppMenuBarContent> getMenuBarItems() {
		return emptyMenus;
	}
}
