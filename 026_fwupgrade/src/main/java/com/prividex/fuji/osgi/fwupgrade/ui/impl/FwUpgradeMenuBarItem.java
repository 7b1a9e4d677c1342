/*
 * An OSGi component, created eagerly once its four mandatory services are bound, that contributes
 * one menu item to the Device menu. On activation it builds the translated item and records its
 * weight. It sets the item's action to open a new application-modal FwUpgradeView on each click,
 * and registers Ctrl+Shift+D as a shortcut for the item through the stage service. The menu host
 * reads the item back through getContent, getLocation, getWeight and getMenuBarItems, and the last
 * of these lists this component itself.
 */
package com.prividex.fuji.osgi.fwupgrade.ui.impl;

import com.prividex.fuji.osgi.fwupgrade.api.FirmwareUpgradeService;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fuji.osgi.ui.main.AppMenu;
import com.prividex.fuji.osgi.ui.main.AppMenuBarContent;
import com.prividex.fuji.osgi.ui.main.MenuLocation;
import com.prividex.fuji.osgi.ui.main.api.IMainFrameService;
import com.prividex.fxcomponents.utils.SonKeyCombination;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;

import java.io.File;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCombination;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Device menu entry (with keyboard shortcut) that opens the firmware upgrade dialog.
 */
@Component(immediate = true)
public class FwUpgradeMenuBarItem implements AppMenu, AppMenuBarContent {

    private static final Logger LOG = LoggerFactory.getLogger(FwUpgradeMenuBarItem.class);
    /**
     * Created once in activate; until then it is null, so getContent returns null before
     * activation.
     */
    MenuItem toplevel;
    File fwFile;
    Label fileName;
    @FXML
    Stage fwUpdateInfoDialog;
    /**
     * Filled lazily by getMenuBarItems, with this component as its only entry.
     */
    protected final ObservableList<AppMenuBarContent> menuBarItems = FXCollections.observableArrayList();

    /**
     * Static mandatory references: the component activates only after all four are bound, and a
     * change to a bound service restarts the component instead of swapping the field.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    TranslatorFactoryService translatorFactory;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    StageService stageService;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    IMainFrameService mainFrameService;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    FirmwareUpgradeService fwUpgradeService;

    private Translator translator;

    @TranslationKey(value = "FW Update")
    public final String FW_UPDATE = "key.fwupdate";
    @TranslationKey(value = "FW Updates")
    public final String FW_UPDATES = "key.fwupdates";

    @Activate
    public void activate(ComponentContext context) {
        // These null checks make a repeated activate reuse the translator and the menu item, while
        // the action and the shortcut below are set again on every call.
        if (translator == null) {
            translator = translatorFactory.getTranslator(FwUpgradeMenuBarItem.class);
        }

        if (toplevel == null) {
            LOG.info("Add menu");
            toplevel = new MenuItem(translator.getString(FW_UPDATE));
            // save the weight of the menu into the properties
            toplevel.getProperties().put("weight", getWeight());
            LOG.info("Added menu " + toplevel);
        }
        // action to display the Firmware Upgrade panel
        toplevel.setOnAction((ActionEvent event) -> {
            // A fresh view per click, so state such as the chosen file and the message log does
            // not carry over between openings.
            FwUpgradeView fwUpgradeView = new FwUpgradeView(fwUpgradeService, translatorFactory);
            fwUpgradeView.initModality(Modality.APPLICATION_MODAL);
            // With no owner, the application-modal dialog blocks input to every window of the
            // application rather than to one stage.
            fwUpgradeView.initOwner(null);
            fwUpgradeView.setTitle(translator.getString(FW_UPDATES));
            // Copies the application's stylesheets so the dialog is styled like the main window.
            fwUpgradeView.getScene().getStylesheets().addAll(stageService.getStylesheets());
            fwUpgradeView.show();
        });
        // Ctrl+Shift+D, labelled with the same translated text as the menu item, triggers toplevel
        // through the stage service.
        KeyCombination kc = new SonKeyCombination(translator.getString(FW_UPDATE), KeyCode.D,
                KeyCombination.CONTROL_DOWN, KeyCombination.SHIFT_DOWN);
        stageService.registerShortcut(kc, toplevel);
    }


    @Override
    public String getName() {
        return "FwUpdate";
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
        return 21_000;
    }

    @Override
    public ObservableList<AppMenuBarContent> getMenuBarItems() {
        // Adds this component only when the list is empty, so repeated calls do not add
        // duplicates.
        if (menuBarItems.isEmpty()) {
            menuBarItems.add(this);
        }
        LOG.info("Returned items count = " + menuBarItems.size());
        return menuBarItems;
    }

}
