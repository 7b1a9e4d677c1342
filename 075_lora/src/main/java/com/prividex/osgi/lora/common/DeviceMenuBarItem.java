/*
 * Builds the LoRa entry of the Device menu as an OSGi component. On activation it gets a
 * translator, creates a top-level menu and adds one item for each command feature that the bound
 * LoRaService reports as supported. Choosing an item calls execute for its command. The menu
 * framework reads the menu through getContent and the single-entry list through getMenuBarItems.
 * AbstractLoRaService reads the translation keys declared here to name running commands, so both
 * depend on the same key strings.
 */
package com.prividex.osgi.lora.common;

import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.ui.main.AppMenu;
import com.prividex.fuji.osgi.ui.main.AppMenuBarContent;
import com.prividex.fuji.osgi.ui.main.MenuLocation;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.lora.api.LoRaService;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.control.Menu;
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
 * Provides menu bar items for commands on LoRa devices.
 *
 * This menu will show on the "Device" menu.
 *
 */
@Component(immediate = true)
public class DeviceMenuBarItem implements AppMenu, AppMenuBarContent {

    public static final String DISABLE_LORA_RADIO_TEXT = "Disable LoRaWAN radio";
    public static final String SEND_TELEGRAM_TEXT = "Send telegram\n(force sending uplink)";
    public static final String REINITIALIZE_TEXT = "Reinitialize LoRaWAN radio\n(force a new join at next uplink)";
    private static final Logger LOG = LoggerFactory.getLogger(DeviceMenuBarItem.class);

    /**
     * Mandatory static references mean the component is activated only after all four services are
     * bound, so activate can use them without null checks.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private IStatusService statusService;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    LoRaService loraService;
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private ProgressService progressService;
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private TranslatorFactoryService translatorFaactoryService;

    private List<MenuItem> menusToRemove = new ArrayList<>();

    /**
     * List of menu bar items provided by this component
     */
    protected final ObservableList<AppMenuBarContent> menuBarItems = FXCollections.observableArrayList();

    /**
     * Both the translator and the top-level menu are set in activate, and getContent returns null
     * before that.
     */
    Translator t;
    private Menu toplevel;

    @TranslationKey("LoRa")
    public static final String KEY_COMMANDS = "key.lora";
    /**
     * AbstractLoRaService looks up this key, along with the send telegram and disable radio keys,
     * through a translator for this class, so changing them here changes its status messages.
     */
    @TranslationKey("Reinitialize LoRaWAN radio\n(force a new join at next uplink)")
    public static final String KEY_REJOIN = "key.rejoin";
    @TranslationKey("Send telegram\n(force sending uplink)")
    public static final String KEY_SEND_TELEGRAM = "key.sendtelegram";
    @TranslationKey("Disable LoRaWAN radio")
    public static final String DISABLE_RADIO = "key.disableradio";
    @TranslationKey("failed")
    public static final String KEY_FAILED = "key.failed";
    @TranslationKey("timed out")
    public static final String KEY_TIMED_OUT = "key.timedout";
    @TranslationKey("cancelled")
    public static final String KEY_CANCELLED = "key.cancelled";
    @TranslationKey("done")
    public static final String KEY_DONE = "key.done";

    /**
     * Creates the LoRa command menu and adds an item for each supported command.
     *
     * @param context the component context
     */
    @Activate
    public void activate(ComponentContext context) {
        t = translatorFaactoryService.getTranslator(DeviceMenuBarItem.class);
        toplevel = new Menu(t.getString(KEY_COMMANDS));

        // Items are added in this order: rejoin, send telegram, disable radio. An unsupported
        // command is left out without notice, so the menu can end up empty.
        addCommandMenu(LoRaService.LoRaCommandFeature.FORCE_REJOIN_COMMAND, t.getString(KEY_REJOIN),
                v -> loraService.execute(LoRaService.LoRaCommandFeature.FORCE_REJOIN_COMMAND));

        // The boolean returned by execute is ignored. With AbstractLoRaService the write runs on a
        // new thread, so the menu action returns at once.
        addCommandMenu(LoRaService.LoRaCommandFeature.FORCE_UPLINK_COMMAND, t.getString(KEY_SEND_TELEGRAM),
                v -> loraService.execute(LoRaService.LoRaCommandFeature.FORCE_UPLINK_COMMAND));
        addCommandMenu(LoRaService.LoRaCommandFeature.DISABLE_RADIO_COMMAND, t.getString(DISABLE_RADIO),
                v -> loraService.execute(LoRaService.LoRaCommandFeature.DISABLE_RADIO_COMMAND));

    }

    @Deactivate
    public void deactivate(ComponentContext context) {
        for (MenuItem mi : menusToRemove) {
            toplevel.getItems().remove(mi);
        }
    }

    /**
     * Adds an item only when the feature is supported, and binds its disabled state to the inverse
     * of the feature's enabled property, so the item greys out whenever the service reports the
     * feature disabled.
     */
    private void addCommandMenu(LoRaService.LoRaFeature feature, String name, EventHandler handler) {
        if (loraService.isSupported(feature)) {
            MenuItem newMenuItem = new MenuItem(name);
            newMenuItem.setOnAction(handler);
            // For AbstractLoRaService subclasses this property is a shared constant whose set does
            // nothing, so a supported item stays enabled.
            newMenuItem.disableProperty().bind(loraService.enabledProperty(feature).not());

            toplevel.getItems().add(newMenuItem);
        }
    }

    @Override
    public String getName() {
        return "Command";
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
        return 12000;
    }

    /**
     * This method always returns the current list of menu bar items provided
     * by this component.
     *
     * The UI utilities use this method by every request to get the menuBar items
     * and the list instance count
     *
     * @return the List of menu items to be shown
     */
    @Override
    public ObservableList<AppMenuBarContent> getMenuBarItems() {
        // Adding this component only when the list is empty keeps repeated calls from listing it
        // twice, so every call returns the same list instance.
        if (menuBarItems.isEmpty()) {
            menuBarItems.add(this);
        }
        LOG.info("Returned items count = " + menuBarItems.size());
        return menuBarItems;
    }

}
