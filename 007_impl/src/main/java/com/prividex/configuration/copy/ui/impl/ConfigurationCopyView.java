/*
 * Lets a user copy M-Bus configuration records onto the connected device, either from an install
 * protocol XML file or by cloning the records the data connection already holds, while a tree of
 * filter checkboxes decides which record keys are left out. The constructor loads the FXML, builds
 * the filter tree and registers the view as a status listener. The radio buttons and the file
 * loader fill recordsToWrite through setRecordsToWrite, which also asks the copy service for each
 * filter's enabled and selected state. Checkbox listeners keep recordsToFilter in step with
 * unchecked filters. The write action runs a background thread that checks access levels or reads
 * the target device, passes the filtered records to executeCopyConfiguration and reports the
 * connection's last errors, with every message routed onto the FX application thread.
 */
package com.prividex.configuration.copy.ui.impl;

import com.prividex.configuration.copy.api.ConfigurationCopyService;
import com.prividex.configuration.copy.api.ConfigurationFilter;
import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusListener;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.install.protocol.matcher.InstallProtocolFactory;
import com.prividex.install.protocol.matcher.InstallProtocolWriter;
import com.prividex.install.protocol.model.FrameSet;
import com.prividex.install.protocol.model.InstallProtocol;
import com.prividex.install.protocol.model.MbusBlock;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.osgi.accesslevel.api.AccessLevelControl;
import com.prividex.osgi.details.api.DetailsItem;
import com.prividex.osgi.ioline.api.HwModuleDetailsItem;
import com.prividex.osgi.ioline.api.HwModuleService;
import com.prividex.tasks.api.InfoProvider;
import com.prividex.tasks.api.TaskError;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.Tuple;
import com.prividex.xmlfile.api.FileModel;
import com.prividex.xmlfile.api.Model;
import com.prividex.xmlfile.common.elements.MbusRecord;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.RadioButton;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.osgi.framework.BundleContext;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementing IStatusListener lets status and progress callbacks reach the progress bar and the
 * message area; the constructor registers this instance under that interface.
 */
@TranslationKey("com/prividex/configuration/copy/ui/impl/views/ConfigurationCopyView.fxml")
public class ConfigurationCopyView extends GridPane implements IStatusListener {
    protected static final Logger LOG = LoggerFactory.getLogger(ConfigurationCopyView.class);

    /**
     * Resolves every key of this view, including the FXML bundle, the context menu labels and the
     * message texts.
     */
    private Translator translator;
    /**
     * Taken from the class of the first root filter and used to label every filter in the tree,
     * which is why filters are cast to Enum before lookup.
     */
    private Translator enumTranslator;

    private ConfigurationCopyService configurationCopyService;

    /**
     * Replaced from the copy service on each setRecordsToWrite call; supplies the device records
     * in clone mode and the last errors reported after a copy.
     */
    private BufferedMBusDataConnection oldDataConn;
    /**
     * Gives the current connection used to read records, the access level record and direct frames
     * during a clone.
     */
    private MBusDataService mbusData;

    @FXML
    private RadioButton clonedeviceBtn;
    @FXML
    private RadioButton copyfromfileBtn;
    @FXML
    private Button openfileBtn;
    @FXML
    private Button writeBtn;
    @FXML
    private Button closeBtn;
    @FXML
    private Label filenamelabel;
    @FXML
    private Label blackListLbl;
    @FXML
    private Label whiteListLbl;
    @FXML
    private TextArea msgArea;
    @FXML
    private ProgressBar progressBar;

    @FXML
    private VBox filtersVbox;

    @FXML
    private TreeView<CheckBox> filtersTreeView;
    /**
     * Null when the chooser was cancelled, and the loader thread then reports the file as not
     * found.
     */
    private File confFile;
    /**
     * Initial directory of the chooser, seeded from the settings and stored back through
     * saveConfig each time a file is picked.
     */
    private String defaultPath;
    /**
     * Stays null until a compatible protocol has been loaded; while null, file mode
     * setRecordsToWrite returns without building records.
     */
    private List<FrameSet> frameSets;
    /**
     * Record keys of all unchecked filters; an uncheck adds the keys with addAll and a check drops
     * every occurrence with removeAll, so repeated toggles leave no stale keys.
     */
    private List<String> recordsToFilter = new ArrayList<>();
    /**
     * Keyed by the record key string; built from the protocol frame sets in file mode, taken from
     * the connection's device records in clone mode.
     */
    private Map<String, IMbusRecord> recordsToWrite = new HashMap<>();
    /**
     * Records read back from the target device during a clone, merged across all application
     * resets.
     */
    private Map<String, IMbusRecord> newDeviceRecords;
    /**
     * True while the clone radio is chosen: filters then work as a blacklist, while in file mode
     * records whose key no filter covers are dropped as well.
     */
    private boolean clonable = false;
    private CopyConfigurationSettingsConfiguration properties;
    private ConfigurationAdmin configAdmin;

    /**
     * May be null or empty, in which case the whole filter pane is hidden.
     */
    private List<ConfigurationFilter> filters;

    /**
     * One checkbox per filter at any depth of the tree, filled by bindCheckBoxAndFilter and used
     * to find a filter's checkbox or its parent's.
     */
    private Map<ConfigurationFilter, CheckBox> filtersAndCheckboxes = new HashMap<>();
    private TranslatorFactoryService translatorFactory;
    private Stage parentScene;
    private IStatusService statusService;
    /**
     * Union of the keys of every filter in the tree; in file mode a record key outside this set is
     * not copied.
     */
    private HashSet<String> allFilterKeys;
    private ProgressService progressService;
    /**
     * May be null; when present, its items' type names are appended to the labels of filters with
     * a matching translated name.
     */
    private HwModuleService slotConfigurationService;

    /**
     * These three keys label the message area's context menu entries.
     */
    @TranslationKey("Clear")
    private static final String CLEAR_KEY = "key.cleaTExtArea";

    @TranslationKey("Select All")
    private static final String SELECT_ALL_KEY = "key.selectAll";

    @TranslationKey("Copy")
    private static final String COPY_KEY = "key.copy";

    @TranslationKey("Configuration files")
    public final String CONF_FILECHOOSER = "key.conffilechooser";

    @TranslationKey("File not found...")
    public final String FILE_NOT_FOUND = "key.filenotfound";

    @TranslationKey("File format is not compatible...")
    public final String FILE_NOT_COMPATIBLE = "key.filenotcompatible";

    @TranslationKey("Protocol loaded correctly ...")
    public final String FILE_COMPATIBLE = "key.filecompatible";

    @TranslationKey("File loading...")
    public final String FILE_LOADING = "key.fileloading";
    // Install protocol root name.
    private final String INSTALL_PROTOCOL = "InstallProtocol";

    @TranslationKey("Records to write: ")
    public final String RECORDS_TO_WRITE = "key.recordstowrite";

    @TranslationKey("Configuration copy done.")
    public final String COPY_DONE = "key.confcopydone";

    /**
     * The translated text is followed directly by the translated name of the filter whose access
     * level is too high.
     */
    @TranslationKey("Device accesslevel is not high enough.")
    public final String ACCESS_LEVEL = "key.accesslevelnothighenough for ";

    @TranslationKey("*** Errors and/or warnings detected during the configuration copy. ***")
    public final String ERRORS_DETECTED = "key.errorsdetected";

    @TranslationKey("*** Configuration copy failed. ***")
    public final String COPY_FAILED = "key.confcopyfailed";

    @TranslationKey("Reading new device failed...")
    public final String READING_FAILED = "key.readingfailed";

    /**
     * Together with WARNING_KEY, the translated prefix put before each reported error or warning.
     */
    @TranslationKey("Error")
    public final String ERROR_KEY = "key.error";

    @TranslationKey("Warning")
    public final String WARNING_KEY = "key.warning";

    @TranslationKey("Records or connection not available...")
    public final String RECORDS_NOT_AVAILABLE = "key.recordsnotavailable";

    /**
     * Wires the services, loads the FXML and builds the filter tree; the FXML must be loaded
     * before the tree because filtersTreeView and the labels are only injected by that load.
     */
    public ConfigurationCopyView(IStatusService statusService, BundleContext bc, TranslatorFactoryService translatorFactory,
            ConfigurationCopyService configurationCopyService, CopyConfigurationSettingsConfiguration properties,
            ConfigurationAdmin configAdmin, Stage parentScene, ProgressService progressService,
            HwModuleService slotConfigurationService) {
        this.configurationCopyService = configurationCopyService;
        LOG.debug("Using configurationCopyService : {}", this.configurationCopyService);
        LOG.debug("Using dataconnection : {}", this.configurationCopyService.getDataConnection());

        // Held separately from oldDataConn, which is refreshed later from the same service.
        mbusData = configurationCopyService.getMBusData();

        // The translator is obtained first because its current bundle is passed to the FXML load
        // on the next line.
        translator = translatorFactory.getTranslator(ConfigurationCopyView.class);
        FxUtils.loadFxml(this, ConfigurationCopyView.class, this, translator.getCurrentBundle());

        this.translatorFactory = translatorFactory;
        this.parentScene = parentScene;

        // Root filters only; their children are reached through getChildren during initFilters.
        filters = configurationCopyService.getRootFilters();
        this.slotConfigurationService = slotConfigurationService;
        // Must exist before initFilters, which adds each filter's keys to it.
        allFilterKeys = new HashSet<>();

        // Without filters the labels and filter box are hidden, and resetFilterLabel then does
        // nothing because it checks the box's visibility.
        if (filters != null && filters.size() != 0) {
            enumTranslator = translatorFactory.getTranslator(filters.get(0).getClass());

            // The root item is hidden and only holds the top-level filter items.
            TreeItem<CheckBox> root = new TreeItem();
            initFilters(filters, root);
            filtersTreeView.setRoot(root);
            filtersTreeView.setShowRoot(false);
            resetFilterLabel();
        } else {
            blackListLbl.setVisible(false);
            whiteListLbl.setVisible(false);
            filtersVbox.setVisible(false);
        }

        this.properties = properties;
        this.configAdmin = configAdmin;
        // The stored directory is used as the chooser's starting folder if it still is a
        // directory.
        defaultPath = properties.directory();

        this.statusService = statusService;

        this.progressService = progressService;

        // Registered without service properties; from here on status updates arrive through the
        // IStatusListener methods below.
        bc.registerService(IStatusListener.class, this, null);
    }

    /**
     * Shows the blacklist label in clone mode and the whitelist label in file mode; setManaged
     * follows visibility so the hidden label takes no layout space.
     */
    private void resetFilterLabel() {
        if (filtersVbox.isVisible()) {
            blackListLbl.setVisible(clonable);
            blackListLbl.setManaged(clonable);
            whiteListLbl.setVisible(!clonable);
            whiteListLbl.setManaged(!clonable);
        }
    }

    // init checkboxes value
    private void updateInitialFilterStatess(List<ConfigurationFilter> filters) {
        // In clone mode every checkbox is checked, in file mode each goes back to its filter's own
        // default; each actual change fires the listener from bindCheckBoxAndFilter, so
        // recordsToFilter and parent states follow.
        for (ConfigurationFilter rf : filters) {
            CheckBox cb = filtersAndCheckboxes.get(rf);
            cb.setSelected(clonable ? true : rf.isSelected());

            if (rf.getChildren() != null) {
                updateInitialFilterStatess(rf.getChildren());
            }
        }
    }

    /**
     * Depth-first: for each filter it adds a labelled checkbox item under rootItem, records its
     * keys, binds it and then handles its children, so a parent's tri-state is computed only after
     * all its child checkboxes are in filtersAndCheckboxes.
     */
    private TreeItem<CheckBox> initFilters(List<ConfigurationFilter> filters, TreeItem<CheckBox> rootItem) {

        for (ConfigurationFilter rf : filters) {
            LOG.debug("Filter name:" + rf.getName() + " and parent; " + rf.getParent());
            allFilterKeys.addAll(rf.getRecordsToFilter());

            // The label is the translated enum constant; the same string is compared against
            // hardware item names below.
            CheckBox cb = new CheckBox(enumTranslator.getString((Enum) rf));

            // For example, a filter translated as "Slot 1" matching an item of type "IO" ends up
            // labelled "Slot 1 (IO)".
            if (slotConfigurationService != null) {
                for (Object item : slotConfigurationService.getItems()) {
                    DetailsItem<HwModuleDetailsItem<?>> hwModuleItem = (DetailsItem) item;
                    if (enumTranslator.getString((Enum) rf).equals(hwModuleItem.getName())) {
                        String name = cb.getText().concat(" (" + hwModuleItem.getTypeName() + ")");
                        cb.setText(name);
                    }
                }
            }

            // The user can only toggle between checked and unchecked; the indeterminate look is
            // set in code by setCheckBoxStateFromChildren.
            cb.setAllowIndeterminate(false);
            TreeItem<CheckBox> childItem = new TreeItem<>(cb);

            rootItem.getChildren().add(childItem);

            // The initial state is set before the listener is attached, so it fires no listener;
            // bindCheckBoxAndFilter instead reads it to seed recordsToFilter.
            cb.setSelected(rf.isSelected());
            cb.setDisable(!rf.isEnabled());

            bindCheckBoxAndFilter(rf, cb);

            // Children are built first so the parent's state can be derived from theirs right
            // after.
            if (rf.getChildren() != null) {
                initFilters(rf.getChildren(), childItem);
                setCheckBoxStateFromChildren(rf);
            }
        }
        return rootItem;
    }

    /**
     * Registers the checkbox for the filter, seeds recordsToFilter from its starting state and
     * attaches the listener that keeps children, parent and filtered keys in step.
     */
    private void bindCheckBoxAndFilter(ConfigurationFilter<?> rf, CheckBox cb) {
        filtersAndCheckboxes.put(rf, cb);

        // Unchecked at start means the filter's keys are excluded from the first copy.
        if (rf.getRecordsToFilter() != null && !cb.isSelected()) {
            recordsToFilter.addAll(rf.getRecordsToFilter());
        }

        cb.selectedProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue ov, Boolean old_val, Boolean new_val) {

                // Each child follows the new value when the service reports it enabled, or when
                // the service gives no answer and the child filter is enabled; a child that
                // follows fires its own listener, so the change spreads down the tree, while other
                // children are recomputed by updateFilterStates.
                if (rf.getChildren() != null && !rf.getChildren().isEmpty()) {
                    for (ConfigurationFilter child : rf.getChildren()) {
                        Boolean ena = configurationCopyService.getEnabledState(child, new_val, recordsToWrite);
                        if ((ena == null && child.isEnabled()) || (ena != null && ena)) {
                            LOG.debug("{} : set to {}", child, new_val);
                            filtersAndCheckboxes.get(child).setSelected(new_val);
                        } else {
                            LOG.debug("{} : call updateFilterStates ", child);
                            updateFilterStates(Collections.singletonList(child));
                        }
                    }
                }

                // The parent is recomputed after the children have changed, so its tri-state
                // reflects their new values; a root filter has a null parent and the call returns
                // at once.
                setCheckBoxStateFromChildren(rf.getParent());

                // Uses the checkbox's current value instead of new_val; both agree once the
                // listener runs.
                if (rf.getRecordsToFilter() != null) {

                    if (!cb.isSelected()) {
                        recordsToFilter.addAll(rf.getRecordsToFilter());
                        LOG.debug("Added records to filter list: " + Arrays.toString(rf.getRecordsToFilter().toArray()));
                    } else {
                        recordsToFilter.removeAll(rf.getRecordsToFilter());
                        LOG.debug("Removed records from filter list: "
                                + Arrays.toString(rf.getRecordsToFilter().toArray()));
                    }
                }
            }
        });
    }

    /**
     * Derives a parent's checkbox from its enabled children: all checked selects it, none checked
     * clears it, a mix makes it indeterminate. For example, two checked and one unchecked enabled
     * child give allChecked false and noneChecked false, hence indeterminate.
     */
    private void setCheckBoxStateFromChildren(ConfigurationFilter<?> rf) {
        if (rf != null) {
            boolean allChecked = true;
            boolean noneChecked = true;
            boolean allDisabled = true;
            for (ConfigurationFilter sibling : rf.getChildren()) {
                // Disabled children and children without a checkbox are left out of the count.
                if (filtersAndCheckboxes.get(sibling) != null && !filtersAndCheckboxes.get(sibling).isDisabled()) {
                    if (filtersAndCheckboxes.get(sibling).isSelected()) {
                        noneChecked = false;
                    } else {
                        allChecked = false;
                    }
                    allDisabled = false;
                }
            }

            // Finds the parent's own checkbox by equality and only changes it when the parent
            // filter is enabled.
            for (ConfigurationFilter filter : filtersAndCheckboxes.keySet()) {
                if (filter.equals(rf) && filter.isEnabled()) {
                    if (!allDisabled) {
                        if (allChecked) {
                            filtersAndCheckboxes.get(filter).setAllowIndeterminate(false);
                            filtersAndCheckboxes.get(filter).setIndeterminate(false);
                            filtersAndCheckboxes.get(filter).setSelected(true);
                        } else {
                            if (noneChecked) {
                                filtersAndCheckboxes.get(filter).setAllowIndeterminate(false);
                                filtersAndCheckboxes.get(filter).setIndeterminate(false);
                                filtersAndCheckboxes.get(filter).setSelected(false);
                            } else {
                                filtersAndCheckboxes.get(filter).setAllowIndeterminate(false);
                                filtersAndCheckboxes.get(filter).setIndeterminate(true);
                            }
                        }
                    } else {
                        // When every child is disabled only the indeterminate look is cleared; the
                        // selected value stays as it was.
                        filtersAndCheckboxes.get(filter).setAllowIndeterminate(false);
                        filtersAndCheckboxes.get(filter).setIndeterminate(false);
                    }
                }
            }
        }
    }

    /**
     * Runs after FXML injection: the write button waits for records to be loaded and the clone
     * radio starts disabled.
     */
    @FXML
    public void initialize() {
        clearMsgArea();
        writeBtn.setDisable(true);
        setTextAreaContextMenu();
        clonedeviceBtn.setDisable(true);
    }

    /**
     * Builds a Copy, Select All and Clear menu for the message area, or only adds Clear when the
     * area already has a context menu.
     */
    private void setTextAreaContextMenu() {
        MenuItem clearMenuIntem = new MenuItem(translator.getString(CLEAR_KEY));

        clearMenuIntem.setOnAction(event -> clearMsgArea());

        if (msgArea.getContextMenu() == null) {
            MenuItem selectAllMenuItem = new MenuItem(translator.getString(SELECT_ALL_KEY));

            selectAllMenuItem.setOnAction(event -> msgArea.selectAll());

            MenuItem copyMenuItem = new MenuItem(translator.getString(COPY_KEY));

            // Copies only the selected text to the system clipboard.
            copyMenuItem.setOnAction(event -> {
                Clipboard clipboard = Clipboard.getSystemClipboard();
                ClipboardContent content = new ClipboardContent();
                content.putString(msgArea.getSelectedText());
                clipboard.setContent(content);
            });

            ContextMenu menu = new ContextMenu();
            menu.getItems().addAll(copyMenuItem, new SeparatorMenuItem(), selectAllMenuItem, clearMenuIntem);

            msgArea.setContextMenu(menu);
        } else {
            // only clear menu
            msgArea.getContextMenu().getItems().add(clearMenuIntem);
        }
    }

    @FXML
    private void toggleRadioButtons(Event event) {

        RadioButton tmpBtn = (RadioButton) event.getSource();

        if (tmpBtn.getId().equals(clonedeviceBtn.getId())) {
            copyfromfileBtn.setSelected(false);
            openfileBtn.setVisible(false);
            filenamelabel.setVisible(false);
            clonable = true;
            // In clone mode the records come straight from the data connection, so no file is
            // needed.
            setRecordsToWrite();
            clearMsgArea();
            resetFilterLabel();
        } else {
            clearMsgArea();
            clonedeviceBtn.setSelected(false);
            clonable = false;
            openfileBtn.setVisible(true);
            filenamelabel.setVisible(true);
            // Reuses frame sets from an earlier loaded file, or returns early if none has been
            // loaded.
            setRecordsToWrite();
            resetFilterLabel();
        }

        // Clicking the already chosen button unselects it, so it is reselected to keep one mode
        // always active.
        if (!clonedeviceBtn.isSelected() && !copyfromfileBtn.isSelected()) {
            tmpBtn.setSelected(true);
        }

        // Once the mode and records change, every checkbox returns to its mode's default state.
        updateInitialFilterStatess(filters);
    }

    /**
     * Stores the last directory under the "directory" key of the settings configuration; an
     * unconfigured entry first gets its bundle location cleared, and an IOException is only
     * printed.
     */
    private void saveConfig() {
        Dictionary<String, Object> props = new Hashtable<String, Object>();
        props.put("directory", defaultPath);
        try {
            Configuration config = configAdmin.getConfiguration(
                    "com.prividex.configuration.copy.ui.impl.CopyConfigurationSettingsConfiguration", null);
            boolean isUnconfigured = config.getProperties() == null;
            if (isUnconfigured) {
                config.setBundleLocation(null);
            }

            config.update(props);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @FXML
    private void OnActionOpenFile() {

        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(translator.getString(CONF_FILECHOOSER));

        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Installation protocol files", "*.xml");
        fileChooser.getExtensionFilters().add(extFilter);

        if (defaultPath != null) {
            File dir = new File(defaultPath);
            if (dir.isDirectory()) {
                fileChooser.setInitialDirectory(dir);
            }
        }

        // This message is shown before the dialog opens.
        addMessage(translator.getString(FILE_LOADING));

        confFile = fileChooser.showOpenDialog(null);
        if (confFile != null) {
            // The folder of the picked file becomes the next starting directory and is stored at
            // once.
            defaultPath = confFile.getParent();
            saveConfig();
            LOG.debug("New path: " + defaultPath);
            filenamelabel.textProperty().set(confFile.getName());
        }

        // The thread reads the confFile field; a cancelled dialog leads to the not-found message
        // and a disabled write button.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (confFile != null) {
                    LOG.debug("Configuration file path: " + confFile.getName());

                    Model model = null;
                    try {
                        BufferedInputStream streamProtocol = new BufferedInputStream(new FileInputStream(confFile));
                        // The stream is read twice, first for the root name and then for the
                        // model, so it is marked here and reset after the root check.
                        streamProtocol.mark(streamProtocol.available());

                        model = new FileModel(INSTALL_PROTOCOL, new InstallProtocolFactory(),
                                new InstallProtocolWriter());

                        // Only a document whose root element is InstallProtocol is parsed; any
                        // other root just produces the incompatible-file message.
                        if (model.getRootName(streamProtocol, streamProtocol.available()).equals(INSTALL_PROTOCOL)) {
                            streamProtocol.reset();

                            Object protocol = model.create(streamProtocol, streamProtocol.available());

                            addMessage(translator.getString(FILE_COMPATIBLE));

                            // The service preprocesses the protocol before its frame sets are
                            // taken.
                            configurationCopyService.preProcess((InstallProtocol) protocol);
                            frameSets = ((InstallProtocol) protocol).getDevice().getData().getFrameSets();

                            // Building records updates checkboxes and the write button, so it is
                            // queued onto the FX thread.
                            Platform.runLater(() -> setRecordsToWrite());

                        } else {
                            addMessage(translator.getString(FILE_NOT_COMPATIBLE));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        writeBtn.setDisable(true);
                    }
                } else {
                    LOG.debug("File not found");
                    addMessage(translator.getString(FILE_NOT_FOUND));
                    writeBtn.setDisable(true);
                }
            }
        });
        t.start();
    }

    @FXML
    private void OnActionWrite() {
        startCopy();
    }

    /**
     * Closes the stage that hosts this view.
     */
    @FXML
    private void OnActionClose() {
        parentScene.close();
    }

    /**
     * Runs the whole copy and the final report on one new thread; the catch below only covers
     * creating and starting that thread, not failures inside it.
     */
    private void startCopy() {
        try {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!clonable) {
                        // COPY FROM FILE
                        LOG.info("Copy configuration from file");

                        ConfigurationCopyTask mainTask = new ConfigurationCopyTask("Copy configuration from file to device");

                        try {
                            // One estimated step per application reset plus four; two resets give
                            // six.
                            mainTask.setEstimatedTasksNumber(configurationCopyService.getAppResets().size() + 4);
                            progressService.registerMainTask(mainTask);

                            // The device's access level comes from this record and defaults to
                            // User when the record is missing.
                            IMbusRecord accessRec = mbusData.getMBusDataConnection()
                                    .getRecord("DeviceAccessRightLevel-0-0-0-0");
                            AccessLevelControl.AccessLevel currentAccessLevel = AccessLevelControl.AccessLevel.User;
                            if (accessRec != null) {
                                currentAccessLevel = AccessLevelControl.AccessLevel.fromIntValue(accessRec.getValueAsInteger());
                            }

                            LOG.info("Current access level is : {}", currentAccessLevel);

                            // Any checked filter that needs a higher level than the device has
                            // stops the copy with a message; the return also skips the final
                            // report, while the finally block still unregisters the task.
                            for (ConfigurationFilter filter : filtersAndCheckboxes.keySet()) {
                                LOG.info("Compare access levels for filter {} ({}), current: {}, need: {}", filter.getName(),
                                        filtersAndCheckboxes.get(filter).isSelected() ? "ON" : "OFF", currentAccessLevel,
                                        filter.getAccessLevel());

                                if (filtersAndCheckboxes.get(filter).isSelected()) {
                                    if (filter.getAccessLevel().getIntegerValue() > currentAccessLevel.getIntegerValue()) {
                                        Translator tr = translatorFactory.getTranslator(filter.getClass());
                                        addMessage(translator.getString(ACCESS_LEVEL) + tr.getString(filter.getName()));
                                        return;
                                    }
                                }
                            }

                            // Passes the file records left after filtering against the current
                            // device, all current device records, all file records and the
                            // excluded keys.
                            configurationCopyService.executeCopyConfiguration(
                                    filter(recordsToWrite.values(), mbusData.getMBusDataConnection().getRecords(null).values()),
                                    new ArrayList<>(mbusData.getMBusDataConnection().getRecords(null).values()),
                                    recordsToWrite.values(), recordsToFilter);

                        } finally {
                            progressService.unregisterTask(mainTask);
                        }

                    } else {
                        // COPY FROM DEVICE
                        ConfigurationCopyTask mainTask = new ConfigurationCopyTask("Clone device");

                        try {
                            mainTask.setEstimatedTasksNumber(configurationCopyService.getAppResets().size() + 4);
                            progressService.registerMainTask(mainTask);
                            // Refreshes oldDataConn and takes its device records as the records to
                            // write.
                            setRecordsToWrite(); // will take device records as records to write

                            TaskStatus status = TaskStatus.UNDONE;

                            // The clone copy runs only when a data connection exists. Otherwise
                            // nothing is written, but the result report below still runs.
                            if (oldDataConn != null) {
                                // Falls back to the connection's device records if none were set.
                                if (oldDataConn != null && recordsToWrite == null)
                                    recordsToWrite = oldDataConn.getDeviceRecords();

                                if (newDeviceRecords == null)
                                    newDeviceRecords = new HashMap<>();

                                // Each reset's left value is passed as an int to readDirect and
                                // the returned records are merged; any status other than DONE
                                // stops the clone with a message before anything is written.
                                for (Object appReset : configurationCopyService.getAppResets()) {
                                    Tuple<TaskStatus, Map<String, IMbusRecord>> frameRead = mbusData.getMBusDataConnection()
                                            .readDirect((int) ((Tuple) appReset).getLeft());
                                    newDeviceRecords.putAll(frameRead.getRight());
                                    status = frameRead.getLeft();

                                    if (status != TaskStatus.DONE) {
                                        addMessage(translator.getString(READING_FAILED));
                                        // TODO - need to warn the end user with modal message ?
                                        return;
                                    }
                                }

                                LOG.info("Copy configuration from device");

                                // Here the device's own records are filtered against what was read
                                // back from the target, and no file records are passed.
                                configurationCopyService.executeCopyConfiguration(
                                        filter(recordsToWrite.values(), newDeviceRecords.values()),
                                        new ArrayList<>(newDeviceRecords.values()), null, recordsToFilter);
                            }
                        } finally {
                            progressService.unregisterTask(mainTask);
                        }
                    }

                    // Success is reported only when the connection has an error list and it is
                    // empty; otherwise every non-null entry is listed.
                    if (oldDataConn != null && oldDataConn.getLastErrors() != null
                            && oldDataConn.getLastErrors().isEmpty()) {
                        addMessage(translator.getString(COPY_DONE));
                    } else {
                        boolean hasErrors = false;

                        addMessage("");
                        addMessage(translator.getString(ERRORS_DETECTED));

                        LOG.info("oldDataConn: {} ", oldDataConn);
                        LOG.info("oldDataConn.getLastErrors: {} ", oldDataConn.getLastErrors());
                        LOG.info("oldDataConngetLastErrors.size: {} ", oldDataConn.getLastErrors().size());

                        for (TaskError err : oldDataConn.getLastErrors()) {

                            // TODO - confirm that this is ok to skip when error is
                            // invalid
                            if (err != null) {
                                // Entries that are not TaskWarning instances count as errors and
                                // make the final line a failure message.
                                String prefixKey = WARNING_KEY;
                                if (!(err instanceof TaskWarning)) {
                                    prefixKey = ERROR_KEY;
                                    hasErrors = true;
                                }

                                // Keys are translated with the translator of the error's class
                                // when it has one, otherwise with this view's translator.
                                Translator tr = err.getErrorClass() != null
                                        ? translatorFactory.getTranslator(err.getErrorClass()
                                                .getClass())
                                        : translator;

                                addMessage(tr,
                                        (prefixKey != null && translator != null)
                                                ? translator.getString(prefixKey) + " : "
                                                : "",
                                        err.getMessageKey());
                                addMessage(tr, err.getDescriptionKey());

                                // Errors that also provide info add a formatted extra line.
                                if (err instanceof InfoProvider) {
                                    addMessage(((InfoProvider) err).formatInfo(tr));
                                }

                                if (!(err instanceof TaskWarning)) {
                                    hasErrors = true;
                                }
                            }
                        }
                        addMessage("");
                        // With only warnings the copy is still reported as done.
                        if (hasErrors) {
                            addMessage(translator.getString(COPY_FAILED));
                        } else {
                            addMessage(translator.getString(COPY_DONE)); // TODO -? COPY_DONE_WITH_WARNING
                        }
                        addMessage("");
                    }
                }
            });
            t.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the three-argument form with an empty prefix.
     */
    private void addMessage(Translator tr, String errKey) {
        addMessage(tr, "", errKey);
    }

    /**
     * If translating fails, the raw key is shown after the prefix instead.
     */
    private void addMessage(Translator tr, String prefix, String errKey) {
        try {
            addMessage(prefix + tr.getString(errKey));
        } catch (Exception e) {
            addMessage(prefix + errKey);
        }
    }

    /**
     * Builds the list of records to copy: a record is dropped when its key is in recordsToFilter,
     * when in file mode its key belongs to no filter, or when it equals a record in newRecords.
     * For example, with a key in allFilterKeys, not excluded and an equal record already on the
     * device, the record is dropped as already present.
     */
    private Collection<IMbusRecord> filter(Collection<IMbusRecord> records, Collection<IMbusRecord> newRecords) {
        List<IMbusRecord> filteredList = new ArrayList<>();
        for (IMbusRecord rec : records) {
            // Every record is added first and removed again by equality when a rule matches.
            filteredList.add(rec);

            if (recordsToFilter.contains(rec.getKey().toString())) {
                LOG.info("Record to filter: {} {}", rec.getKey(), rec.getValueAsString());
                filteredList.remove(rec);
            } else if (!clonable && !allFilterKeys.contains(rec.getKey().toString())) { // remove unknown records from copy ->
                                                                                        // inverse list
                LOG.info("Unknown record, remove: {}, {} ", rec.getKey(), rec.getValueAsString());
                filteredList.remove(rec);
            }

            // A null newRecords skips the comparison with existing records.
            if (newRecords != null) {
                if (newRecords.contains(rec)) {
                    if (filteredList.contains(rec)) {
                        for (IMbusRecord newRec : newRecords) {
                            if (rec.equals(newRec)) {
                                LOG.info("Same record, remove: {} {} {}", rec.getKey(), rec.getValueAsString(),
                                        newRec.getValueAsString());
                                filteredList.remove(rec);
                            }
                        }
                    }
                }
            }
        }

        for (IMbusRecord filtered : filteredList) {
            LOG.info("filtered list record: " + filtered.getKey() + " " + filtered.getValueAsString() + " "
                    + filtered.getUnit());
        }

        LOG.info("filtered list number of records: " + filteredList.size());

        return filteredList;
    }

    /**
     * Refreshes oldDataConn, rebuilds recordsToWrite for the current mode, recomputes the filter
     * states and enables the write button when records exist.
     */
    private void setRecordsToWrite() {
        Collection<IMbusRecord> filteredRecords = null;

        oldDataConn = (BufferedMBusDataConnection) configurationCopyService.getDataConnection();
        LOG.debug("Using oldDataConn : {}", oldDataConn != null ? oldDataConn : "null");

        if (clonable) {
            // A clone starts with no target records read, so the filter call here applies only the
            // key rules.
            newDeviceRecords = new HashMap<>();
            recordsToWrite = oldDataConn.getDeviceRecords();

            filteredRecords = filter(recordsToWrite.values(), newDeviceRecords.values());
        } else if (frameSets == null) {
            // Nothing to load.
            return;
        } else {
            recordsToWrite = new HashMap<>();

            for (FrameSet f : frameSets) {
                for (MbusBlock b : f.getFrames()) {
                    for (MbusRecord rec : b.getMbusRecord()) {
                        IMbusRecord original = MbusRecord.toOriginalMbus(rec);
                        // Records are keyed by key string, so when the protocol holds the same key
                        // twice the later record wins.
                        recordsToWrite.put(original.getKey().toString(), original);
                    }
                }
            }

            // In file mode the records are filtered against what the connected device currently
            // holds.
            filteredRecords = filter(recordsToWrite.values(), mbusData.getMBusDataConnection().getRecords(null).values());
        }

        if (recordsToWrite != null) {
            LOG.debug("Number of available records: " + recordsToWrite.size());

            updateFilterStates(filters);

            writeBtn.setDisable(false);
        } else {
            LOG.debug("No records available!");
        }
    }

    /**
     * Recursively asks the service for each filter's enabled state, given whether its parent is
     * enabled (true for a root), and its selected state, given whether its parent is selected
     * (false for a root); a null answer leaves that property unchanged.
     */
    private void updateFilterStates(Collection<ConfigurationFilter> filterToUpdate) {
        for (ConfigurationFilter f : filterToUpdate) {
            CheckBox cb = filtersAndCheckboxes.get(f);

            CheckBox parentCb = filtersAndCheckboxes.get(f.getParent());

            Boolean enabled = configurationCopyService.getEnabledState(f, parentCb != null ? !parentCb.isDisabled() : true,
                    recordsToWrite);
            LOG.debug("check filter enabled {}, parent cb state {}, result : {}", f,
                    parentCb != null ? !parentCb.isDisabled() : "null", enabled == null ? "null" : enabled);

            if (enabled != null)
                cb.setDisable(!enabled);

            Boolean selected = configurationCopyService.getSelectedState(f,
                    parentCb != null ? parentCb.isSelected() : false, recordsToWrite);
            LOG.debug("check filter {}, parent cb state {}, result : {}", f,
                    parentCb != null ? parentCb.isSelected() : "null", selected == null ? "null" : selected);

            // Changing the selection fires the checkbox's listener, so children and
            // recordsToFilter follow.
            if (selected != null)
                cb.setSelected(selected);

            updateFilterStates(f.getChildren());
        }
    }

    private void clearMsgArea() {
        msgArea.setText("");
    }

    /**
     * Safe to call from any thread: it runs at once on the FX thread and is queued otherwise.
     */
    private void addMessage(String message) {
        if (Platform.isFxApplicationThread())
            addMessageInFxApplicationThread(message);
        else
            Platform.runLater(() -> addMessageInFxApplicationThread(message));
    }

    /**
     * An empty area gets the message as its whole text; otherwise a non-null message is appended
     * on a new line and the view scrolls to the end.
     */
    private void addMessageInFxApplicationThread(String message) {
        try {
            if (msgArea.getText().equals("")) {
                msgArea.setText(message);
            } else {
                if (message != null)
                    msgArea.setText(msgArea.getText() + "\n" + message);
            }

            msgArea.appendText("");
            msgArea.setScrollTop(Double.MAX_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Main progress and task progress drive the same progress bar.
     */
    @Override
    public void updateMainProgress(double percentage) {
        updateProgress(percentage);
    }

    @Override
    public void updateProgress(double percentage) {
        progressBar.setProgress(percentage);
    }

    /**
     * Permanent status messages are not shown.
     */
    @Override
    public void updatePermanentStatus(String message) {
    }

    /**
     * Transient status is appended to the message area without a prefix.
     */
    @Override
    public void updateTransientStatus(String message) {
        addMessage(message);
    }

    /**
     * Notifications, warnings and errors are marked "N: ", "W: " and "E: " in the message area.
     */
    @Override
    public void addNotification(String message) {
        addMessage("N: " + message);
    }

    @Override
    public void addWarning(String message) {
        addMessage("W: " + message);
    }

    @Override
    public void addError(String message) {
        addMessage("E: " + message);
    }

    @Override
    public void updateAccessLevel(String message) {
        // not used
    }

    @Override
    public void updateCurrentTaskName(String message) {
        // not used
    }
}
