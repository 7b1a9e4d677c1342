/*
 * Builds the application's main window: a menu bar, a navigation menu beside a scrolling content
 * area, notification and status widgets, and Detect, Refresh and Write buttons for the device
 * connection. The constructor loads the FXML layout; initialize then assembles the split pane and
 * binds the button states to the dataConn, connBusy and deviceDetectSrv properties.
 * registerShortcuts needs those injected buttons and menu items to exist. Screens and menus arrive
 * through add and remove, which record them, apply navigation and menu bar changes, and keep
 * per-menu cleanup actions for removal. Status setters accept calls from any thread, and refresh
 * and write run device I/O on new threads that the main progress service tracks.
 */
package com.prividex.fuji.osgi.ui.main;

import com.prividex.fuji.osgi.help.api.IDocumentationLookupService;
import com.prividex.fuji.osgi.license.api.LicenseService;
import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fuji.osgi.mbusdata.impl.DetectDeviceTask;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fuji.osgi.ui.main.api.DeviceDetectionService;
import com.prividex.fuji.osgi.ui.main.api.IMainFrameService;
import com.prividex.fuji.osgi.updater.api.CheckForUpdateService;
import com.prividex.fuji.osgi.updater.api.UpdateDialog;
import com.prividex.fuji.osgi.updater.api.UpdateService;
import com.prividex.fuji.osgi.updater.api.UpdaterProvider.ItemStatus;
import com.prividex.fuji.osgi.updater.api.UpdaterProvider.UpdateItemSpecification;
import com.prividex.fuji.osgi.util.ConfigAdminSupport;
import com.prividex.fxcomponents.CombinedResourceBundle;
import com.prividex.fxcomponents.INotificationItem.Severity;
import com.prividex.fxcomponents.NotificationButton;
import com.prividex.fxcomponents.NotificationItem;
import com.prividex.fxcomponents.SonMenuItem;
import com.prividex.fxcomponents.dialogs.SonDialogConfirm;
import com.prividex.fxcomponents.dialogs.SonDialogInfo;
import com.prividex.fxcomponents.dialogs.SonDialogSoftwareUpdateAll;
import com.prividex.fxcomponents.dialogs.SonDialogWarn;
import com.prividex.fxcomponents.dialogs.SonTDialogResult;
import com.prividex.fxcomponents.utils.FeedbackService;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.SonKeyCombination;
import com.prividex.fxcomponents.utils.WeightedIndex;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.license.SonEdition;
import com.prividex.license.SonLicense;
import com.prividex.license.SonLicenseStatus;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.osgi.appdef.superprog.ApplicationDefinition;
import com.prividex.osgi.appdef.superprog.SuperProgInformation;
import com.prividex.tasks.api.TaskStatus;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.SplashScreen;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import javax.imageio.ImageIO;
import javax.swing.filechooser.FileSystemView;

import org.controlsfx.control.NotificationPane;
import org.controlsfx.control.PopOver;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.service.cm.Configuration;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Application main frame
 */
@TranslationKey("com/prividex/fuji/osgi/ui/main/views/MainFrame.fxml")
public class MainFrame extends VBox {

	/**
	 * Logger.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(MainFrame.class);
	private static final String START_PROCESS_REC = "StartProcess-0-0-0-0";
	/**
	 * Single-thread scheduler that add uses to close the splash screen a second time, one second
	 * after a screen is added; being static, one thread serves every MainFrame instance.
	 */
	public static final ScheduledExecutorService SPLASH_EXECUTOR_SERVICE = Executors.newSingleThreadScheduledExecutor();

	@TranslationKey("Error while checking for update, please see the logs")
	public static final String KEY_UPGRADE_ERROR = "key.upgrade_error";
	@TranslationKey("Application is up to date")
	public static final String KEY_UPGRADE_UP_TO_DATE = "key.application_up_to_date";
	@TranslationKey("Checking for updates...")
	private static final String CHECKING_FOR_UPDATES = "key.checking_for_updates";

	/**
	 * Written to the transient status to clear it when an update check finishes, whether it fails
	 * or succeeds.
	 */
	public static final String EMPTY_STRING = "";

	private static final String UPDATES_SUB_DIR = "updates";
	public static final String PROPERTY_BUILDTIME = "buildtime";
	public static final String PROPERTY_VERSION = "version";

	@TranslationKey("New")
	private static final String KEY_NEW = "key.New";
	@TranslationKey("Old")
	private static final String KEY_OLD = "key.old";
	@TranslationKey("Quit Superprog")
	private static final String KEY_QUIT_SUPERPROG = "key.quit_superprog";
	@TranslationKey("Shortcut")
	private static final String KEY_SHORTCUT = "key.shortcut";
	@TranslationKey("Action")
	private static final String KEY_ACTION = "key.action";
	@TranslationKey("Refresh")
	private static final String KEY_REFRESH = "key.refresh";
	@TranslationKey("Refresh clicked")
	private static final String KEY_REFRESH_CLICKED = "key.refreshclicked";
	@TranslationKey("Open OSGi Configurations")
	private static final String KEY_OPEN_OSGI_CONFIG = "key.open_osgi_config";
	@TranslationKey("Reading failed, some of the data not updated")
	private static final String KEY_READING_FAILED = "key.reading_failed";
	@TranslationKey("Write following values to device")
	private static final String KEY_WRITE_FOLLOWING_VALUES = "key.write_following_values";
	@TranslationKey("Nothing to write to the device")
	private static final String KEY_NOTHING_TO_WRITE = "key.nothing_to_write";
	@TranslationKey("Updates are disabled for PrividexSuperprg version")
	private static final String KEY_UPGRAES_DISABLED = "key.upgrades_disabled";
	@TranslationKey("Values written to the device")
	private static final String KEY_WRITE_OK = "key.write_ok";
	/**
	 * The %1d placeholder is filled by String.format in refreshClicked with the number of records
	 * waiting to be written, so 3 pending records gives "You have 3 changed records ...".
	 */
	@TranslationKey("You have %1d changed records waiting to be writteen to the device\nChanges will be lost if you proceed\n\nDo you want to proceed anyway?")
	private static final String KEY_CONFIRM_REFRESH = "key.confirm_refresh";
	@TranslationKey("Force center screens bounds")
	private static final String KEY_CENTER_SCREEN_BOUNDS = "key.center_screen_bounds";
	@TranslationKey("Superprog Shortcuts")
	private static final String KEY_SUPERPROG_SHORTCUTS = "key.superprog_shortcuts";
	/**
	 * Appended to the write confirmation text in writeClicked once for each changed record whose
	 * key text equals WritingDisable-0-0-0-0.
	 */
	@TranslationKey("\nPlease modify the current transmission interval and/or calendar settings \nin order to reach the expected lifetime of the device.")
	private static final String OMS_RADIO_CALENDAR_WARNING = "key.radiocalendarwarning";
	@TranslationKey("About ")
	private static final String ABOUT_STR = "key.aboutApp";
	@TranslationKey("Build at: ")
	private static final String BUILD_AT_STR = "key.buildAt";
	@TranslationKey("version: ")
	private static final String VERSION_STR = "key.version";
	/**
	 * Set as the Detect button text in initialize, replacing whatever text the layout gave it.
	 */
	@TranslationKey("Detect [F3]")
	private static final String KEY_DETECT = "key.detect";
	/**
	 * Used both as the transient status text when Write is clicked and as the display name of the
	 * F7 shortcut.
	 */
	@TranslationKey("Write clicked")
	private static final String KEY_WRITE_CLICKED = "key.writeclicked";

	/**
	 * Installed navigation menus.
	 */
	private final Set<AppScreen> navigationMenus = Collections.newSetFromMap(new ConcurrentHashMap<>());

	/**
	 * Clean up actions for menus.
	 */
	private final Map<AppMenu, Set<Runnable>> menuCleanupActions = new ConcurrentHashMap<>();

	/** Stylesheet files. */
	private final ArrayList<String> stylesheets = new ArrayList<>();

	/**
	 * Supplies the component versions for the About dialog, runs update checks and records when
	 * the last successful check happened.
	 */
	private final UpdateService updateService;

	/**
	 * Initial start up flag.
	 */
	private boolean initialStartup = true;

	/**
	 * Receives the transient status messages and the error message produced by the update check.
	 */
	private IStatusService status = null;
	private ConfigAdminSupport configAdminSupport = null;
	private IDocumentationLookupService documentationService = null;

	@SuppressWarnings("unused")
	private TranslatorFactoryService translatorFactory;

	/**
	 * The current device connection, null until setDataConn supplies one; the Write and Refresh
	 * bindings depend on it, so each set re-evaluates their disabled state.
	 */
	private ObjectProperty<BufferedMBusDataConnection> dataConn = new SimpleObjectProperty<>();

	@SuppressWarnings("unused")
	private StageService stageService;

	/**
	 * Mirrors the connection's busy state once setDataConn binds it, and is forced to true when
	 * the connection is cleared; while true, Write and Refresh are disabled.
	 */
	private BooleanProperty connBusy = new SimpleBooleanProperty(false);

	// File
	@FXML
	private MenuItem miClose;
	@FXML
	private MenuItem miQuit;
	@FXML
	private Menu file;
	@FXML
	private Menu edit;
	@FXML
	private Menu options;
	@FXML
	private Menu device;
	@FXML
	private Menu help;
	@FXML
	private MenuBar menubar;
	@FXML
	private SonMenuItem osgiConfiguratiosnMi;
	@FXML
	private SonMenuItem shortcutsOverviewMi;
	@FXML
	private NavMenu navMenu;
	
	@FXML
	private VBox navMenuVBox;

	/**
	 * Replaced in initialize by a new NotificationPane wrapping apContent.
	 */
	@FXML
	NotificationPane notificationPane;

	@FXML
	HBox mainDisplayArea;

	@FXML
	private AnchorPane apContent;
	@FXML
	private Label statusPermanent;
	@FXML
	private Label accessLevelLabel;
	@FXML
	private Label statusTransient;
	@FXML
	private Label currentTaskName;
	@FXML
	private ProgressBar statusProgress;

	@FXML
	private ProgressBar mainProgress;
	@FXML
	private NotificationButton notificationButton;
	@FXML
	private Button btRefresh;

	@FXML
	private Button btDetect;

	@FXML
	private Button btWrite;

	@FXML
	private Button btAbout;

	private Translator translator;

	private LicenseService licenseSrv;

	@SuppressWarnings("unused")
	private ComponentContext context;

	/**
	 * Last license read by the Write button binding; it keeps its previous value when no license
	 * service is present.
	 */
	private SonLicense myLicense = null;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	@SuppressWarnings("unused")
	private SuperProgInformation appInfo;

	private ProgressService mainProgressService;
	
	@SuppressWarnings("unused")
	private ApplicationDefinition applicationDef;
	
	private IMainFrameService mainFrameService;
	
	private SplitPane splitPane;
	
	/**
	 * Filled by setMainScreen; while it holds null, Detect is disabled and detectClicked does
	 * nothing.
	 */
	private ObjectProperty<DeviceDetectionService> deviceDetectSrv = new SimpleObjectProperty<>();

	/**
	 * Fires a close request on the primary stage rather than closing it, so handlers registered
	 * for close requests run and may consume it, as for the window's own close button; event may
	 * be null, as the F10 shortcut passes.
	 */
	@FXML
	private void closeClicked(ActionEvent event) {
		Stage primary = stageService.getStage();
		primary.fireEvent(new WindowEvent(primary, WindowEvent.WINDOW_CLOSE_REQUEST));
	}

	@FXML
	private void openConfigurationSettings(ActionEvent action) {
		// open the new stage for configuration settings.
		Stage dialog = new Stage();
		// APPLICATION_MODAL blocks input to the other application windows until this dialog
		// closes; with a null owner it is a separate top-level window.
		dialog.initModality(Modality.APPLICATION_MODAL);
		dialog.initOwner(null);
		ConfigurationSettings settings = new ConfigurationSettings(dialog, status, stageService, configAdminSupport,
				translatorFactory);
		// The settings dialog opens at 800 by 500 pixels, and its title comes from the translator
		// of ConfigurationSettings rather than this frame's.
		Scene scene = new Scene(settings, 800, 500);
		Translator t = translatorFactory.getTranslator(ConfigurationSettings.class);

		scene.getStylesheets().addAll(stylesheets);

		dialog.getIcons().add(applicationDef.getIconImage());

		dialog.setTitle(t.getString("key.title"));
		dialog.setScene(scene);
		dialog.show();
	}

	/**
	 * Open a dialog displaying all registered shortcuts sorted in ascending order
	 * based on the length of the String representation of the key combination.
	 * 
	 * @param action the action which initiated the method call.
	 */
	@FXML
	private void openShortcutsOverview(ActionEvent action) {
		// open the new stage for displaying shortcut overview.
		Stage dialog = new Stage();
		dialog.initModality(Modality.APPLICATION_MODAL);
		dialog.initOwner(null);

		HBox shortcutsBox = new HBox(20);
		VBox names = new VBox(5);
		VBox keys = new VBox(5);

		// Sorting by the length of the key text puts short combinations such as F7, two
		// characters, ahead of combinations with modifiers; a key text already listed is skipped,
		// so when two actions share a key only the first after sorting keeps a row. Shortcuts that
		// are not SonKeyCombination carry no bound name and are not shown.
		this.stageService.getRegisteredShortcuts().stream().distinct()
				.sorted((sh1, sh2) -> sh1.getName().length() - sh2.getName().length()).forEach(shortcut -> {
					if (shortcut instanceof SonKeyCombination) {
						Label description = new Label(((SonKeyCombination) shortcut).getBoundName());
						Label key = new Label(shortcut.getName());
						if (!keys.getChildren().stream().anyMatch(s -> ((Label) s).getText().equals(key.getText()))) {
							names.getChildren().add(description);
							keys.getChildren().add(key);
						}
					}
				});

		Text actionText = new Text(translator.getString("key.action"));
		actionText.setFont(Font.font("Arial", FontWeight.BOLD, 14));

		Text shortcutText = new Text(translator.getString("key.shortcut"));
		shortcutText.setFont(Font.font("Arial", FontWeight.BOLD, 14));

		// The bold headers go in at index 0 after all rows exist, so they sit on top of each
		// column.
		names.getChildren().add(0, actionText);
		keys.getChildren().add(0, shortcutText);

		// The key column is placed left of the action column.
		shortcutsBox.getChildren().addAll(keys, names);
		shortcutsBox.setPadding(new Insets(10.0, 10.0, 10.0, 10.0));
		// sized to its rows, so each shortcut and action is shown whole
		Scene scene = new Scene(shortcutsBox);
		scene.getStylesheets().addAll(stylesheets);

		dialog.getIcons().add(applicationDef.getIconImage());
		dialog.setTitle(translator.getString("key.superprog_shortcuts"));
		dialog.setScene(scene);
		dialog.show();
	}

	@FXML
	private void openHelpBrowser(ActionEvent action) {
		// open the new stage for the help browser.
		Stage dialog = new Stage();
		// The help browser is not modal, so the main window stays usable while it is open at 1024
		// by 768.
		dialog.initOwner(null);
		HelpBrowser helpBrowser = new HelpBrowser(documentationService, translatorFactory);
		Scene scene = new Scene(helpBrowser, 1024, 768);
		scene.getStylesheets().addAll(stylesheets);

		dialog.getIcons().add(applicationDef.getIconImage());
		dialog.setScene(scene);
		dialog.show();
	}

	@FXML
	private void showAbout(ActionEvent action) {
		StringBuilder msg = new StringBuilder();
		// Each component version is written as its localized name, the version label and the
		// version; when a build time exists it follows in the system time zone and medium
		// localized format, then a blank line.
		this.updateService.getCurrentVersions().forEach(spec -> {
			Translator specTranslator = this.translatorFactory.getTranslator(spec.getClass());
			msg.append(specTranslator.getString(spec.getNameKey()))
					.append(" ")
					.append(this.translator.getString(VERSION_STR))
					.append(spec.getCurrentVersion()).append("\n");

			// Components without a build time end with a single newline, so no blank line
			// separates them from the next entry.
			if (null != spec.getCurrentVersion().buildTime()) {
				String buildTime = spec.getCurrentVersion().buildTime().atZone(ZoneId.systemDefault())
						.format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM));
				msg.append(this.translator.getString(BUILD_AT_STR)).append(buildTime).append("\n\n");
			}
		});

		SonDialogInfo aboutDialog = new SonDialogInfo(
				translator.getString(ABOUT_STR) + SuperProgInformation.getApplicationName(),
				msg.toString(),
				null,
				false,
				translatorFactory.getTranslator(getClass()).getCurrentBundle());
		// The About dialog takes its stylesheets from the stage service, not from the list loaded
		// into this frame.
		aboutDialog.getScene().getStylesheets().addAll(stageService.getStylesheets());
		aboutDialog.getStage().getIcons().add(applicationDef.getIconImage());
		aboutDialog.showAndWait();
	}

	@FXML
	private void openFeedbackAssistant(ActionEvent action) {
		// Add the application information and the OS version to the resource
		// bundles of the feedback assistant.
		List<ResourceBundle> bundles = new ArrayList<>(3);
		bundles.add(translatorFactory.getTranslator(getClass()).getCurrentBundle());
		try {
			bundles.add(new PropertyResourceBundle(SuperProgInformation.getResourceStream()));
			bundles.add(new PropertyResourceBundle(new ByteArrayInputStream(
					("os_version=" + System.getProperty("os.name") + " " + System.getProperty("os.version"))
							.getBytes("UTF-8"))));
		} catch (IOException e) {
			// On an IOException the stack trace is printed and the bundles already added are still
			// passed on.
			e.printStackTrace();
		}

		// The folder is the user folder the launcher was given, by default the application's folder
		// in the user's home Documents folder.
		File baseDir = new File(System.getProperty("prividex.superproc.user_base_dir",
				Paths.get(System.getProperty("user.home"), "Documents", applicationDef.getName()).toString()));

		// The feedback assistant is anchored on the content pane and receives the user base
		// folder, the application icon and the stage stylesheets.
		FeedbackService feedbackService = new FeedbackService(apContent,
				new CombinedResourceBundle(bundles, Locale.getDefault()), baseDir, null, applicationDef.getIconImage(),
				stageService.getStylesheets());
		feedbackService.start();
	}

	@FXML
	private void checkForUpdates(ActionEvent action) {
		checkForUpdates();
	}

	/**
	 * Takes the services the frame depends on, loads the FXML layout with this frame's translation
	 * bundle, and routes every key press inside the frame to the stage service's global shortcuts.
	 */
	public MainFrame(IStatusService status, ConfigAdminSupport configAdminSupport,
			IDocumentationLookupService documentationService, TranslatorFactoryService translatorService,
			StageService stageService, UpdateService updateService, LicenseService licenseService,
			ApplicationDefinition appDef, IMainFrameService mainFrameSrv, ProgressService mainProgressService) {
		super();

		this.status = status;
		this.configAdminSupport = configAdminSupport;
		this.documentationService = documentationService;
		this.updateService = updateService;
		this.applicationDef = appDef;
		this.mainProgressService = mainProgressService;

		this.translatorFactory = translatorService;
		// The translator is obtained before loading, because the layout is loaded with its current
		// bundle.
		translator = translatorFactory.getTranslator(MainFrame.class);

		FxUtils.loadFxml(this, this.translator.getCurrentBundle());

		this.stageService = stageService;
		this.licenseSrv = licenseService;
		this.mainFrameService = mainFrameSrv;

		// forward key presses to the global shortcuts of the stage service
		this.addEventHandler(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				// When invokeGlobalShortcut reports true, the event is consumed so no other
				// handler acts on the same key press.
				if (stageService.invokeGlobalShortcut(event)) {
					event.consume();
				}
			}
		});
	}

	/**
	 * Starts a CheckForUpdateService and reports its outcome through the status service: failure
	 * shows an error and logs the exception, and success either shows an up-to-date message or
	 * opens the update dialog for the items that have updates.
	 */
	private void checkForUpdates() {
		// When the application name equals one fixed name, no check is started and only a status
		// message explains that updates are disabled.
		if (Objects.equals(SuperProgInformation.getApplicationName(), "PrividexSuperprog")) {
			status.setTransientStatus(translator.getString(KEY_UPGRAES_DISABLED));
			return;
		}
		status.setTransientStatus(translator.getString(CHECKING_FOR_UPDATES));
		CheckForUpdateService checkForUpdateService = new CheckForUpdateService(updateService);
		checkForUpdateService.setOnFailed(event -> {
			status.setTransientStatus(EMPTY_STRING);
			status.setError(translator.getString(KEY_UPGRADE_ERROR));
			LOGGER.error("Unable to check for updates", event.getSource().getException());
		});
		checkForUpdateService.setOnSucceeded(event -> {
			// Only a successful check records the check timestamp; a failed one leaves it
			// unchanged.
			updateService.setLastUpdateCheckTimestamp();
			status.setTransientStatus(EMPTY_STRING);
			// Items whose status is NO_UPDATES are dropped, so three items with one update give a
			// set of one and open the dialog, while three NO_UPDATES items give an empty set and
			// the up-to-date message.
			Set<UpdateItemSpecification> updates = checkForUpdateService.getValue().stream()
					.filter(spec -> !ItemStatus.NO_UPDATES.equals(spec.getStatus()))
					.collect(Collectors.toSet());
			if (updates.isEmpty()) {
				status.setTransientStatus(translator.getString(KEY_UPGRADE_UP_TO_DATE));
			} else {
				SonDialogSoftwareUpdateAll<UpdateItemSpecification<?, ?>> updateDialog = new UpdateDialog(
						updateService, translatorFactory)
								.createUpdateDialog(this, translatorFactory,
										stageService, updates);
				updateDialog.showAndWait();
			}
		});

		checkForUpdateService.start();
	}

	/**
	 * Called after the FXML fields are injected; builds the display area, clamps the notification
	 * delay, resets status widgets, wires progress clicks and screen selection, binds the three
	 * buttons' disabled states, and schedules an automatic update check for when the frame enters
	 * a scene.
	 */
	@FXML
	public void initialize() {
		notificationButton.setArrowLocation(PopOver.ArrowLocation.BOTTOM_LEFT);

		notificationPane = new NotificationPane(apContent);
		HBox.setHgrow(notificationPane, Priority.ALWAYS);
		mainDisplayArea.getChildren().add(notificationPane);
		notificationPane.setShowFromTop(false);

		// The general configuration must hold delayInSeconds as an Integer; a missing value or
		// another type throws on the cast or unboxing.
		Configuration configNotification = configAdminSupport
				.getConfiguration("com.prividex.fuji.osgi.util.GeneralConfiguration");
		int delay = (int) configNotification.getProperties().get("delayInSeconds");

		// The delay is clamped to 0 through 10 seconds before conversion, so 15 becomes 10 and an
		// auto-hide of 10000 ms, and -3 becomes 0.
		if (delay < 0) {
			delay = 0;
		} else if (delay > 10) {
			delay = 10;
		}
		notificationButton.setAutoHideDelay(delay * 1000);
		// Clearing the display area also removes the notification pane just added, leaving the
		// split pane built below as its only child.
		mainDisplayArea.getChildren().clear();

		splitPane = new SplitPane();
		VBox.setVgrow(splitPane, Priority.ALWAYS);
		HBox.setHgrow(splitPane, Priority.ALWAYS);
		splitPane.getStyleClass().add("pane");
		splitPane.setStyle("-fx-box-border: transparent;");

		// Caps the navigation column at 300 pixels however far the divider is dragged.
		navMenuVBox.setMaxWidth(300);
		
		splitPane.getItems().add(navMenuVBox);
		// The content scrolls where a page is taller or wider than the area, so no page pushes the
		// status bar out of the window or the navigation aside.
		final ScrollPane contentScroll = new ScrollPane(apContent);
		// Fitting to the viewport stretches a page smaller than the area to fill it, while a page
		// whose minimum size is larger still scrolls.
		contentScroll.setFitToWidth(true);
		contentScroll.setFitToHeight(true);
		splitPane.getItems().add(contentScroll);
		// The divider starts at a quarter of the width, so a 1000 pixel wide split pane gives the
		// navigation column 250 pixels, within the 300 pixel cap.
		splitPane.setDividerPosition(0, 0.25);
		mainDisplayArea.getChildren().add(splitPane);


		// load the list of stylesheets for this app
		loadStylesheets();

		// Initial placeholder values; the status setters below replace them later.
		statusPermanent.setText("status");
		accessLevelLabel.setText("");
		statusTransient.setText("");
		currentTaskName.setText("");
		mainProgress.setProgress(0.0);
		statusProgress.setProgress(0.0);

		// Clicking either progress bar asks the progress service to show its dialog, and when it
		// reports true the user's minimized state is cleared.
		mainProgress.setOnMouseClicked(event -> {
			if (mainProgressService.showProgressDialog()) {
				mainProgressService.setMinimizedUserState(false);
			}
		});
		statusProgress.setOnMouseClicked(event -> {
			if (mainProgressService.showProgressDialog()) {
				mainProgressService.setMinimizedUserState(false);
			}
		});

		navMenu.set(LOGGER);

		// bind selected screen contents from navigation menu to main display pane
		navMenu.selectedScreenContentsProperty().addListener((observable, oldVal, newVal) -> {
			// Anchoring all four edges at 0 makes the selected screen fill apContent, and setAll
			// replaces the previous screen instead of stacking on it.
			AnchorPane.setTopAnchor(newVal, 0d);
			AnchorPane.setBottomAnchor(newVal, 0d);
			AnchorPane.setRightAnchor(newVal, 0d);
			AnchorPane.setLeftAnchor(newVal, 0d);
			apContent.getChildren().setAll(newVal);
		});

		// The license check below is ORed with connBusy, so Write is also disabled whenever the
		// current connection is busy.
		btWrite.disableProperty().bind(new BooleanBinding() {

			{
				bind(dataConn);
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			protected boolean computeValue() {
				LOGGER.trace("computeValue {}", licenseSrv);
				if (licenseSrv != null) {
					// The license is read again on every evaluation; without a license service,
					// myLicense keeps whatever value it had.
					myLicense = licenseSrv.getLicense(applicationDef.getDefaultProduct());
				}

				LOGGER.debug("computeValue license {} {} ", myLicense, myLicense != null ? myLicense.getEdition() : "---");
				// Write stays disabled unless a connection is set and the license for the default
				// product is VALID with PROFESSIONAL or PRIVIDEX edition; the license is re-read
				// each time dataConn changes, because the binding depends only on dataConn.
				boolean ret = getDataConn() == null || myLicense == null || !SonLicenseStatus.VALID.equals(myLicense.getStatus()) || !(SonEdition.PROFESSIONAL.equals(myLicense.getEdition()) || SonEdition.PRIVIDEX.equals(myLicense.getEdition()));

				if (myLicense == null) {
					LOGGER.debug("computeValue license is null");
				} else {
					LOGGER.debug("computeValue valid {}", SonLicenseStatus.VALID.equals(myLicense.getStatus()));
					LOGGER.debug("computeValue pro {}", SonEdition.PROFESSIONAL.equals(myLicense.getEdition()));
				}

				LOGGER.debug("computeValue returning {}", ret);
				return ret;
			}

		}.or(connBusy));

		// Refresh is disabled while there is no connection or while the connection is busy; no
		// license is needed.
		btRefresh.disableProperty().bind(new BooleanBinding() {

			{
				bind(dataConn);
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			protected boolean computeValue() {
				return getDataConn() == null;
			}

		}.or(connBusy));

		btDetect.setText(translator.getString(KEY_DETECT));
		// The value is set before binding, because a bound property cannot be set directly; the
		// binding then tracks deviceDetectSrv.
		btDetect.disableProperty().set(deviceDetectSrv.get() == null);
		
		btDetect.disableProperty().bind(new BooleanBinding() {

			{
				bind(deviceDetectSrv);
			}

			@Override
			protected boolean computeValue() {
				return deviceDetectSrv.get() == null;
			}
		});
		
		
		// Logs each File menu item and its weight at debug level; plain MenuItems have no weight
		// to show.
		for (MenuItem mi : file.getItems()) {
			if (mi instanceof SonMenuItem) {
				LOGGER.debug("File menu item : {} with weight {}", mi.getText(), ((SonMenuItem) mi).getWeight());
			} else {
				LOGGER.debug("File menu item : {} without weight", mi.getText());
			}
		}
		
// Each time the frame is placed into a new scene, an update check starts if the next scheduled
// check is already due, that is, getDurationUntilNextCheck is negative.
this.sceneProperty().addListener((observable, oldScene, newScene) -> {
    if (null != newScene   && updateService.getDurationUntilNextCheck().isNegative() ) {
        checkForUpdates();
    }
});


	}

	/**
	 * Registers the global shortcuts with the stage service and adjusts button texts; it reads the
	 * injected buttons and menu items, so it must run after the layout is loaded, and each call
	 * appends the F7 hint to the Write text again.
	 */
	public void registerShortcuts() {
		// shortcut ctrl + shift + X to quit the application
		KeyCombination closeApp = new SonKeyCombination(translator.getString(KEY_QUIT_SUPERPROG), KeyCode.X, KeyCombination.CONTROL_DOWN, KeyCombination.SHIFT_DOWN);
		// Ctrl+Shift+X goes through the close menu item, while F10 calls closeClicked directly
		// with a null event; both use the same display name.
		stageService.registerShortcut(closeApp, miClose);

		KeyCombination closeAppF = new SonKeyCombination(translator.getString(KEY_QUIT_SUPERPROG), KeyCode.F10);
		stageService.registerShortcut(closeAppF, () -> closeClicked(null));

		// shortcut F7 for write action: fires the Write button, which does nothing while disabled
		KeyCombination write = new SonKeyCombination(translator.getString(KEY_WRITE_CLICKED), KeyCode.F7);
		// Firing the Write button does nothing while the button is disabled, so F7 obeys the same
		// license, connection and busy rules as a click.
		stageService.registerShortcut(write, btWrite::fire);
		// update button text
		String writeText = btWrite.getText();
		// The key name is appended to the existing label, so a button labeled Write becomes "Write
		// [F7]".
		btWrite.setText(writeText.concat(" [").concat(KeyCode.F7.getName().concat("]")));

		// The Refresh label is replaced by its translation, with no key hint, and Alt+R goes
		// through the button.
		btRefresh.setText(translator.getString(KEY_REFRESH));
		KeyCombination refresh = new SonKeyCombination(translator.getString(KEY_REFRESH), KeyCode.R, KeyCombination.ALT_DOWN);
		stageService.registerShortcut(refresh, btRefresh);

		KeyCombination openOSGiConfig = new SonKeyCombination(translator.getString(KEY_OPEN_OSGI_CONFIG), KeyCode.O, KeyCombination.SHIFT_DOWN, KeyCombination.CONTROL_DOWN);
		stageService.registerShortcut(openOSGiConfig, osgiConfiguratiosnMi);

		KeyCombination resizeFunction = new SonKeyCombination(translator.getString(KEY_CENTER_SCREEN_BOUNDS), KeyCode.F, KeyCombination.SHIFT_DOWN, KeyCombination.CONTROL_DOWN);
		// Fits the stage to the primary screen's visual bounds and centers it: with bounds of 1920
		// by 1040, height becomes min(1040, 820) = 820, width min(1920, 1110) = 1110, X = (1920 -
		// 1110) / 2 = 405 and Y = (1040 - 820) / 2 = 110.
		stageService.registerShortcut(resizeFunction, () -> {
			Rectangle2D scaledScreenBounds = Screen.getPrimary().getVisualBounds();

			stageService.getStage().setMaxWidth(scaledScreenBounds.getWidth());
			stageService.getStage().setMaxHeight(scaledScreenBounds.getHeight());

			stageService.getStage().setHeight(Math.min(scaledScreenBounds.getHeight(), 820));
			stageService.getStage().setWidth(Math.min(scaledScreenBounds.getWidth(), 1110));


			stageService.getStage().setX((scaledScreenBounds.getWidth() - stageService.getStage().getWidth()) / 2);
			stageService.getStage().setY((scaledScreenBounds.getHeight() - stageService.getStage().getHeight()) / 2);
		});
	}

	/**
	 * Records a screen once and posts its navigation entry and menu bar items to the FX thread; a
	 * screen already recorded is ignored. If a splash screen exists, it is closed now and a second
	 * close is scheduled one second later.
	 */
	public void add(AppScreen screen) {
		synchronized (navigationMenus) {
			if (!navigationMenus.contains(screen)) {
				navigationMenus.add(screen);
				// The navigation and menu updates must run on the FX thread; they take the same
				// lock so they do not interleave with another add or remove.
				Platform.runLater(() -> {
					synchronized (navigationMenus) {
						navMenu.addMenu(screen);
						addMenuBarItems(screen);
					}
				});
			}
		}
		SplashScreen splash = SplashScreen.getSplashScreen();
		if (splash != null) {
			SPLASH_EXECUTOR_SERVICE.schedule(() -> {
				splash.close();
				return null;
			}, 1, TimeUnit.SECONDS);
			splash.close();
		}

	}


	/**
	 * Weight used to order menu items: read from the item's properties map, copied there from
	 * SonMenuItem.getWeight on the first lookup, and Integer.MIN_VALUE for items with none, such
	 * as a plain MenuItem; a stored weight must be an Integer for the cast.
	 */
	private static int getWeight(MenuItem item) {
		Object weight = item.getProperties().get("weight");
		if (weight == null && item instanceof SonMenuItem) {
			item.getProperties().put("weight", ((SonMenuItem)item).getWeight());
			weight = item.getProperties().get("weight");
		}
		return weight == null ? Integer.MIN_VALUE : (int) weight;
	}

	/**
	 * Add a new menu bar item to the given parent menu.
	 *
	 * @param screen
	 * @param parentMenu
	 * @param m
	 */
	private void addNewMenuItem(AppMenu screen, Menu parentMenu, AppMenuBarContent m) {
		LOGGER.trace("addNewMenuBarItem: {}", m.getContent());
		ObservableList<MenuItem> menus = parentMenu.getItems();
		if (!menus.contains(m.getContent())) {
			int index = WeightedIndex.get(menus, MainFrame::getWeight, m.getWeight());
			menus.add(index, m.getContent());
			menuCleanupActions.get(screen).add(() -> parentMenu.getItems().remove(m.getContent()));
		} else {
			LOGGER.warn("addNewMenuBarItem: item {} exists", m.getContent());
		}


	}

	/**
	 * Add menu bar items from the given menu.
	 *
	 * @param screen
	 */
	@SuppressWarnings("unchecked")
	private void addMenuBarItems(AppMenu screen) {
		LOGGER.trace("addMenuBarItems: " + screen.getMenuBarItems().size());
		// The cleanup set is created once per screen and reused, so a later call adds its cleanups
		// to the same set.
		if (!menuCleanupActions.containsKey(screen)) {
			menuCleanupActions.put(screen, new HashSet<>());
		}
		screen.getMenuBarItems().forEach(m -> {
			LOGGER.info("menuBarItem: " + m.getName());
			switch (m.getLocation()) {
			case Help:
				addNewMenuItem(screen, help, m);
				break;
			case Edit:
				addNewMenuItem(screen, edit, m);
				break;
			case File:
				addNewMenuItem(screen, file, m);
				break;
			case Options:
				addNewMenuItem(screen, options, m);
				break;
			case Device:
				addNewMenuItem(screen, device, m);
				break;
			case TopLevel:
				// A TopLevel item gets a new Menu on each call, with no check for an existing one.
				Menu menu = new Menu(m.getName(), null, m.getContent());
				menubar.getMenus().add(menu);
				menuCleanupActions.get(screen).add(() -> menubar.getMenus().remove(menu));
				break;
			default:
				throw new RuntimeException("Unhandled menubar location " + m.toString());
			}
		});
	}

	/**
	 * Mirrors add: forgets a recorded screen, and on the FX thread removes its navigation entry,
	 * selects the first remaining menu and runs its menu bar cleanups; an unknown screen is
	 * ignored.
	 */
	public void remove(AppScreen screen) {
		synchronized (navigationMenus) {
			if (navigationMenus.contains(screen)) {
				navigationMenus.remove(screen);
				Platform.runLater(() -> {
					synchronized (navigationMenus) {
						navMenu.removeMenu(screen);
						navMenu.selectFirstMenu();
						removeMenuBarItems(screen);
					}
				});
			}
		}
	}

	/**
	 * select the default screen in the navigation menu.
	 */
	public void selectDefaultScreen() {
		navMenu.selectFirstMenu();
	}

	/**
	 * Runs every cleanup recorded for the screen; a screen with no recorded cleanups is a no-op,
	 * and its cleanup set stays in the map.
	 */
	private void removeMenuBarItems(AppMenu screen) {
		if (menuCleanupActions.containsKey(screen)) {
			menuCleanupActions.get(screen).forEach(removeMenu -> removeMenu.run());
		}
	}

	/**
	 * Returns true on the first call only and false on every later call.
	 */
	public boolean isFirstStartup() {
		if (initialStartup) {
			initialStartup = false;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This setter and those below it apply the change at once on the FX thread and otherwise post
	 * it with Platform.runLater, so worker threads can call them.
	 */
	public void setProgress(double percentage) {
		if (Platform.isFxApplicationThread()) {
			statusProgress.setProgress(percentage);
		} else {
			Platform.runLater(() -> statusProgress.setProgress(percentage));
		}
	}

	public void setMainProgress(double percentage) {
		if (Platform.isFxApplicationThread()) {
			mainProgress.setProgress(percentage);
		} else {
			Platform.runLater(() -> mainProgress.setProgress(percentage));
		}
	}

	public void setPermanentStatus(String message) {
		if (Platform.isFxApplicationThread()) {
			statusPermanent.setText(message);
		} else {
			Platform.runLater(() -> statusPermanent.setText(message));
		}
	}

	public void setAccessLevel(String message) {
		if (Platform.isFxApplicationThread()) {
			accessLevelLabel.setText(message);
		} else {
			Platform.runLater(() -> accessLevelLabel.setText(message));
		}
	}

	public void setNotification(String message) {
		setNotification(message, Severity.INFO);
	}

	public void setWarning(String message) {
		setNotification(message, Severity.WARNING);
	}

	public void setError(String message) {
		setNotification(message, Severity.ERROR);
	}

	/**
	 * Always posts through runLater, even on the FX thread, so the notification is added after the
	 * current event finishes; the three wrappers above pick INFO, WARNING or ERROR.
	 */
	protected void setNotification(String message, Severity s) {

		Platform.runLater(() -> {
			LOGGER.debug("show notification {}", message);
			NotificationItem tile = new NotificationItem(message, s);

			notificationButton.addNotification(tile);
		});
	}

	public void setTransientStatus(String message) {
		if (Platform.isFxApplicationThread()) {
			statusTransient.setText(message);
		} else {
			Platform.runLater(() -> statusTransient.setText(message));
		}
	}

	public void setCurrentTaskName(String name) {
		if (Platform.isFxApplicationThread()) {
			currentTaskName.setText(name);
		} else {
			Platform.runLater(() -> currentTaskName.setText(name));
		}
	}

	/**
	 * On detect clicked.
	 */
	@FXML
	private void detectClicked(ActionEvent event) {
		// Passes the click event to the detection service, and does nothing while none is set.
		if (deviceDetectSrv.get()!=null) {
			deviceDetectSrv.get().detectDevice(event);
		}
	}

	/**
	 * On refresh clicked.
	 *
	 * @param event
	 */
	@FXML
	private void refreshClicked(ActionEvent event) {
		setTransientStatus(translator.getString(KEY_REFRESH_CLICKED));
		if (getDataConn() != null) {

			BufferedMBusDataConnection bufferedConn = getDataConn();
			int changedRecords = bufferedConn.getRecordsToWrite().size();

			// With 2 records waiting to be written, the dialog asks whether to discard 2 changes;
			// NO aborts, and the connection is checked again because it can be cleared while the
			// dialog is open.
			if (changedRecords > 0) {

				Translator t = translatorFactory.getTranslator(MainFrame.class);
				String message = String.format(t.getString(KEY_CONFIRM_REFRESH), changedRecords);

				SonDialogConfirm dlg = new SonDialogConfirm(new Image(SonDialogWarn.class.getResourceAsStream("/icons/warning_32x32.png")),
						message, apContent, t.getCurrentBundle());

				SonTDialogResult res = dlg.showAndWait();
				if (SonTDialogResult.NO.equals(res) || getDataConn() == null) {
					return;
				}

			}

			// The refresh runs on a new thread registered as the main task, so the progress
			// service tracks it; a status other than DONE shows a warning, posted back to the FX
			// thread.
			Thread refreshThread = new Thread(new Runnable() {

				@Override
				public void run() {
					DetectDeviceTask refreshTask = new DetectDeviceTask("Refresh device data");
					mainProgressService.registerMainTask(refreshTask);
					// The connection is read again on the worker thread when the refresh starts.
					TaskStatus st = getDataConn().refresh();
					mainProgressService.unregisterTask(refreshTask);
					if (!TaskStatus.DONE.equals(st)) {
						Platform.runLater(new Runnable() {

							@Override
							public void run() {
								Translator t = translatorFactory.getTranslator(MainFrame.class);
								String message = String.format(t.getString(KEY_READING_FAILED), changedRecords);
								SonDialogWarn dlg = new SonDialogWarn(message, apContent, t.getCurrentBundle());

								dlg.showAndWait();

							}
						});
					}
				}
			});
			refreshThread.start();
		}
	}

	/**
	 * On write clicked.
	 *
	 * @param event
	 */
	@FXML
	private void writeClicked(ActionEvent event) {
		setTransientStatus(translator.getString(KEY_WRITE_CLICKED));
		if (getDataConn() != null) {

			LOGGER.debug("Writing following values to device:");
			Translator t = translatorFactory.getTranslator(MainFrame.class);
			StringBuffer sb = new StringBuffer(t.getString(KEY_WRITE_FOLLOWING_VALUES) + ":\n\n");
			BufferedMBusDataConnection bufferedConn = getDataConn();
			List<IMbusRecord> changedRecords = new ArrayList<>();
			for (IMbusRecord rec : bufferedConn.getRecordsToWrite()) {
				LOGGER.debug("Checking record " + rec);
				// A record queued for writing is left out when its current value equals the old
				// value, so the summary lists only real changes.
				if (!bufferedConn.getRecord(rec.getKey()).equals(bufferedConn.getOldValue(rec.getKey()))) {
					LOGGER.debug("record " + rec + " changed from " + bufferedConn.getOldValue(rec.getKey()) + " to " + rec);
					changedRecords.add(rec);
					// Each line reads key : Old = x, New = y, so a record changed from 5 to 7
					// shows Old = 5, New = 7; a missing old record prints null.
					sb.append(String.format("%1s : " + t.getString(KEY_OLD) + " = %2s, " + t.getString(KEY_NEW) + " = %3s\n", rec.getKey(), getValueOrNull(bufferedConn.getOldValue(rec.getKey())), getValueOrNull(rec)));
				}
			}

			if (changedRecords.size() == 0) {
				SonDialogWarn dlg = new SonDialogWarn(t.getString(KEY_NOTHING_TO_WRITE), apContent, t.getCurrentBundle());
				dlg.getScene().getStylesheets().addAll(stageService.getStylesheets());
				dlg.showAndWait();
			} else {

				List<String> options = bufferedConn.getWriteOptions();

				Iterator<IMbusRecord> iterator = changedRecords.iterator();
				while (iterator.hasNext()) {
					IMbusRecord element = iterator.next();
					// Each such record appends the calendar warning to the summary text and is
					// dropped from changedRecords.
					if (element.getKey().toString().equals("WritingDisable-0-0-0-0")) {
						sb.append(translator.getString(OMS_RADIO_CALENDAR_WARNING));
						iterator.remove();
					}
				}

				SonDialogConfirm dlg = new SonDialogConfirm((Image) null,
						t.getString(KEY_WRITE_FOLLOWING_VALUES), sb.toString(), false, apContent, t.getCurrentBundle(), options);
				dlg.getScene().getStylesheets().addAll(stageService.getStylesheets());
				dlg.getStage().getIcons().add(applicationDef.getIconImage());
				SonTDialogResult res = dlg.showAndWait();
				if (SonTDialogResult.YES.equals(res)) {
					Thread writeThread = new Thread(new Runnable() {

						@Override
						public void run() {
							DetectDeviceTask writeTask = new DetectDeviceTask("Write data to device");
							mainProgressService.registerMainTask(writeTask);
							// The option values chosen in the dialog are applied before
							// writeValues, so they govern this write.
							bufferedConn.processWriteOptions(dlg.getOptionValues());
							bufferedConn.writeValues();
							mainProgressService.unregisterTask(writeTask);
							// Only the first error is reported; its message is translated with the
							// translator for the error's class, or for the runtime class of the
							// object getErrorClass returns when that is not null.
							if (bufferedConn.getLastErrors() != null && bufferedConn.getLastErrors().size() > 0) {
								LOGGER.debug("last errors size: " + bufferedConn.getLastErrors().size());
								LOGGER.debug("last error class: " + bufferedConn.getLastErrors().get(0).getClass());
								LOGGER.debug("last error message key: " + bufferedConn.getLastErrors().get(0).getMessageKey());
								@SuppressWarnings({ "unchecked", "rawtypes" })
								Translator t2 = translatorFactory.getTranslator((Class) bufferedConn.getLastErrors().get(0).getClass());
								if (bufferedConn.getLastErrors().get(0).getErrorClass() != null) {
									LOGGER.debug("translator error class: " + bufferedConn.getLastErrors().get(0).getClass());
									@SuppressWarnings({ "unchecked", "rawtypes" })
									Translator t3 = translatorFactory.getTranslator((Class) bufferedConn.getLastErrors().get(0).getErrorClass().getClass());
									t2 = t3;
								}
								setError(bufferedConn.getLastErrors().get(0).getMessage(t2));
							} else {
								if (bufferedConn.getLastErrors() == null) {
									LOGGER.debug("last errors is null: ");
								} else {
									LOGGER.debug("last errors size: {} ", bufferedConn.getLastErrors().size());
								}
								// A null or empty error list counts as success, and a success
								// notification is shown.
								setNotification(t.getString(KEY_WRITE_OK));
							}

						}
					});
					writeThread.start();
				}
			}
		}
	}

	/**
	 * Get String value of a {@link IMbusRecord}, and delivers a String "null" if value is null.
	 * 
	 * @param r - the MbusRecord
	 */
	private String getValueOrNull(IMbusRecord r) {
		return r == null ? "null" : r.getValueAsString();
	}

	/**
	 * Logs every read at debug level; the button bindings call it on each evaluation.
	 */
	BufferedMBusDataConnection getDataConn() {

		LOGGER.debug("MainFrame.getDataConn() {}", dataConn.getValue());
		return dataConn.getValue();
	}

	/**
	 * connBusy is unbound before each set, because a bound property cannot be set; a new
	 * connection then binds it to the connection's busy property, while clearing the connection
	 * leaves it true. dataConn is set last, so the Write and Refresh bindings re-evaluate with
	 * connBusy already updated.
	 */
	void setDataConn(BufferedMBusDataConnection dataConn) {

		LOGGER.debug("MainFrame.setDataConn() " + dataConn);
		if (dataConn == null) {
			connBusy.unbind();
			connBusy.set(true);
		} else {
			connBusy.unbind();
			connBusy.set(false);
			connBusy.bind(dataConn.getBusyProperty());
			LOGGER.debug("dataConn.getBusyProperty() " + dataConn.getBusyProperty().toString());
			LOGGER.debug("connBusy " + connBusy.toString());
		}

		this.dataConn.set(dataConn);
	}

	/**
	 * Load the list of stylesheets for this app.
	 * <p>
	 * Use OSGi service registry to access stage service methods.
	 * 
	 */
	private void loadStylesheets() {
		try {
			BundleContext bc = FrameworkUtil.getBundle(MainFrame.class).getBundleContext();
			ServiceReference<?> sr = bc.getServiceReference(StageService.class.getName());
			StageService stageService = (StageService) bc.getService(sr);
			stylesheets.addAll(stageService.getStylesheets(applicationDef.getName().toLowerCase()));
			bc.ungetService(sr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike add for a screen, the menu bar items are added at once on the calling thread, with no
	 * navigation entry and no duplicate check.
	 */
	public void add(AppMenu screen) {
		addMenuBarItems(screen);
	}

	/**
	 * Runs the cleanups recorded for this menu on the calling thread.
	 */
	public void remove(AppMenu screen) {
		removeMenuBarItems(screen);
	}

	/**
	 * <pre>
	 * This function creates the file for the screenshot.
	 * It captures the screen area of the given node and writes it in the given format (e.g. png or jpg)
	 * to ./Documents/Superprog/screenshots/CurrentSreenshot.(format).
	 * 
	 * {@code
	 * File myFile = createScreenshotFile(this.scene(), "png");
	 * }
	 * </pre>
	 * 
	 * @param node   The node that should be captured
	 * @param format The desired format (e.g. png or jpg)
	 * @return the written file, or null on failure
	 */
	private File createScreenshotFile(Node node, String format) {
		try {
			Robot rob = new Robot();
			String fileName = FileSystemView.getFileSystemView().getDefaultDirectory().getPath() + "\\Superprog\\screenshots\\CurrentSreenshot." + format;

			// values to capture the selected screen only
			Bounds bounds = node.getBoundsInLocal();
			Bounds screenBounds = node.localToScreen(bounds);
			int x = (int) screenBounds.getMinX();
			int y = (int) screenBounds.getMinY();
			int width = (int) screenBounds.getWidth();
			int height = (int) screenBounds.getHeight();
			java.awt.Rectangle screenRect = new java.awt.Rectangle(x, y, width, height);
			BufferedImage screenShot = rob.createScreenCapture(screenRect);

			File myFile = new File(fileName);
			ImageIO.write(screenShot, format, myFile);
			LOGGER.info("Screenshot created and saved!");
			return myFile;
		} catch (IOException | AWTException ex) {
			// On an IO or AWT failure the exception is printed and null is returned.
			System.err.println(ex);
		}
		return null;
	}

	/**
	 * <pre>
	 * Request the main screen to set its reference to detect device service.
	 * </pre>
	 * @param mainScreen
	 */
	public void setMainScreen(DeviceDetectionService mainScreen) {
		this.deviceDetectSrv.set(mainScreen);
		
	}


}
