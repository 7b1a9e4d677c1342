/*
 * Adds a single "Configuration copy" item to the application's Device menu as an OSGi component.
 * On activation it applies the settings, writes the directory back to Configuration Admin, and
 * builds the translated menu item once. It then attaches an action that opens a modal dialog
 * hosting ConfigurationCopyView and registers Ctrl+Shift+C as a shortcut for the same item. The
 * host reads the item through getMenuBarItems and getContent.
 */
package com.prividex.configuration.copy.ui.impl;

import com.prividex.configuration.copy.api.ConfigurationCopyService;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fuji.osgi.ui.main.AppMenu;
import com.prividex.fuji.osgi.ui.main.AppMenuBarContent;
import com.prividex.fuji.osgi.ui.main.MenuLocation;
import com.prividex.fxcomponents.utils.SonKeyCombination;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.appdef.superprog.ApplicationDefinition;
import com.prividex.osgi.ioline.api.HwModuleService;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Scene;
import javafx.scene.control.MenuItem;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCombination;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.osgi.framework.FrameworkUtil;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.metatype.annotations.Designate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Designate(ocd = CopyConfigurationSettingsConfiguration.class)
@Component(configurationPid = ConfigurationCopyMenuBarItem.COPY_CONFIGURATION_SETTINGS,
        configurationPolicy = ConfigurationPolicy.OPTIONAL,
        immediate = true
)
public class ConfigurationCopyMenuBarItem implements AppMenu, AppMenuBarContent {
    public static final String COPY_CONFIGURATION_SETTINGS = "com.prividex.configuration.copy.ui.impl.CopyConfigurationSettingsConfiguration";
    private static final Logger LOG = LoggerFactory.getLogger(ConfigurationCopyMenuBarItem.class);
    /**
     * Created only on the first activation and reused afterwards. It stays null until activate
     * runs, so getContent returns null before that.
     */
    MenuItem toplevel;
    protected final ObservableList<AppMenuBarContent> menuBarItems = FXCollections.observableArrayList();

    private Translator translator;
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    TranslatorFactoryService translatorFactory;
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    StageService stageService;
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    ConfigurationCopyService configurationCopyService;
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    IStatusService statusService;
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    ProgressService progressService;
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    ConfigurationAdmin configAdmin;
    @Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.STATIC)
    HwModuleService slotConfigurationService;
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    ApplicationDefinition applicationDef;

    /**
     * Matches the default of the directory attribute, so both fallbacks give "C:".
     */
    @TranslationKey("C:")
    final static String DEFAULT_DIRECTORY = "C:";
    private String directoryPath = DEFAULT_DIRECTORY;

    /**
     * This key labels the menu item, the dialog title (through the view's translator) and the
     * shortcut.
     */
    @TranslationKey(value = "Configuration copy") public final String CONF_COPY = "key.confcopy";

    /**
     * Declarative Services calls this by its default name "activate". modified must run before
     * saveConfig so that saveConfig stores the configured directory rather than the default. The
     * null checks let a reactivation keep the existing translator and menu item, while the action
     * and the shortcut are set again each time.
     */
    public void activate(ComponentContext context, CopyConfigurationSettingsConfiguration properties) {
        modified(properties);
        saveConfig(configAdmin);
        if ( translator == null )
            translator = translatorFactory.getTranslator(ConfigurationCopyMenuBarItem.class);
        if ( toplevel == null ) {
            LOG.info("Add menu");
            toplevel = new MenuItem(translator.getString(CONF_COPY));
            toplevel.getProperties().put("weight", getWeight());
            LOG.info("Added menu " + toplevel);
        }
        // The handler captures this activation's properties, so later calls to modified change
        // directoryPath but not what the view receives. Each click builds a new Stage and a new
        // view.
        toplevel.setOnAction(event -> {
            Stage dialog = new Stage();
            dialog.initModality(Modality.APPLICATION_MODAL);
            // With no owner window, APPLICATION_MODAL still blocks input to every other window of
            // the application until the dialog closes.
            dialog.initOwner(null);
            LOG.debug("Init ui with {}", configurationCopyService);
            final ConfigurationCopyView configurationCopyView = new ConfigurationCopyView(statusService,
                    FrameworkUtil.getBundle(getClass()).getBundleContext(), translatorFactory, configurationCopyService,
                    properties, configAdmin, dialog, progressService, slotConfigurationService);
            // The 800x600 size is fixed because the dialog is also made non-resizable.
            Scene scene = new Scene(configurationCopyView, 800, 600);
            dialog.setResizable(false);
            scene.getStylesheets().addAll(stageService.getStylesheets());
            Translator t = translatorFactory.getTranslator(ConfigurationCopyView.class);
            dialog.getIcons().add(applicationDef.getIconImage());
            dialog.setTitle(t.getString(CONF_COPY));
            dialog.setScene(scene);
            dialog.show();
        });
        KeyCombination kc = new SonKeyCombination(translator.getString(CONF_COPY), KeyCode.C, KeyCombination.CONTROL_DOWN, KeyCombination.SHIFT_DOWN);
        stageService.registerShortcut(kc, toplevel);
    }

    @Modified
    public void modified(CopyConfigurationSettingsConfiguration properties) {
        LOG.info("Modified CopyConfigurationSettingsConfiguration");
        // A null properties object or a null directory leaves the current path unchanged. For
        // example, a first activation with a null directory keeps "C:".
        if ( properties != null ) {
            if ( properties.directory() != null ) {
                this.directoryPath = properties.directory();
            }
        }
    }

    private void saveConfig(ConfigurationAdmin configAdmin) {
        Dictionary<String, Object> props = new Hashtable<String, Object>();
        props.put("directory", directoryPath);
        try {
            // A configuration that has never been updated returns null properties; its bundle
            // location is cleared before the first update.
            final Configuration config = configAdmin.getConfiguration(COPY_CONFIGURATION_SETTINGS, "?");
            boolean isUnconfigured = config.getProperties() == null;
            if ( isUnconfigured ) {
                config.setBundleLocation(null);
            }
            config.update(props);
        } catch ( IOException e ) {
            e.printStackTrace();
        }
    }

    @Deactivate
    public void deactivate(ComponentContext context) {
    }

    @Override
    public String getName() {
        return "ConfigurationCopy";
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
        // activate also stores this value in the menu item's properties under "weight".
        return 11000;
    }

    @Override
    public ObservableList<AppMenuBarContent> getMenuBarItems() {
        // The component adds itself only when the list is empty, so repeated calls still return
        // one entry.
        if ( menuBarItems.isEmpty() )
            menuBarItems.add(this);
        LOG.info("Returned items count = " + menuBarItems.size());
        return menuBarItems;
    }
}
