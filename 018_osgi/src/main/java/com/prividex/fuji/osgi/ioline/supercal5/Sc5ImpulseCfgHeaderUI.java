/*
 * Builds the header strip of the Supercal5 impulse-input configuration view and runs the
 * configuration fix behind a wait dialog. The constructor loads the FXML and registers this header
 * with its Sc5ImpulseConfigurator, which is the only configurator type it accepts. The
 * four-argument constructor also builds the wait dialog from the stage service. A click on the fix
 * button hands the fix to the configurator on a new thread, so the JavaFX thread stays free to
 * show and close that dialog.
 */
package com.prividex.fuji.osgi.ioline.supercal5;

import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fxcomponents.dialogs.SonDialogWait;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.AnchorPane;

import org.slf4j.Logger;

@TranslationKey(value = "com/prividex/fuji/osgi/ioline/supercal5/views/Sc5ImpulseCfgHeaderUI.fxml")
public class Sc5ImpulseCfgHeaderUI extends AnchorPane {
    protected static final Logger LOG = org.slf4j.LoggerFactory
            .getLogger(Sc5ImpulseCfgHeaderUI.class);

    private Sc5ImpulseConfigurator configurator;

    private boolean initialized = false;

    @FXML
    private Button fixConfiguration;

    private TranslatorFactoryService translatorFactory;

    private StageService stageService;
    private Scene thisScene;
    private SonDialogWait dlg;

    Translator t;

    private static final String DEFAULT_WAIT_TO_FIX_CONFIG = "Please wait for the configuration fix";
    /**
     * Supplies the default text for the key held in WAIT_TO_FIX_CONFIG.
     */
    @TranslationKey(DEFAULT_WAIT_TO_FIX_CONFIG)
    public final String WAIT_TO_FIX_CONFIG = "key.waitconfigfix";

    public Sc5ImpulseCfgHeaderUI(Configurator<Sc5IoLine> configurator,
                                 TranslatorFactoryService tfs, int index) {
        this.translatorFactory = FxUtils.getTranslatorService(this);
        this.t = translatorFactory.getTranslator(Sc5ImpulseCfgHeaderUI.class);
        // Needs t to be set first, because the FXML is loaded with the bundle of that translator.
        FxUtils.loadFxml(this, t.getCurrentBundle());

        if (configurator instanceof Sc5ImpulseConfigurator) {
            this.configurator = (Sc5ImpulseConfigurator) configurator;
            // initialize only registers when the configurator field is already set, so this
            // registers the header in the case where initialize did not.
            if (!initialized)
                this.configurator.setHeaderUi(this);
        } else {
            // Any other configurator type stops construction with an exception that names its
            // class.
            throw new RuntimeException(
                    "Argument is not Sc5ImpulseConfigurator but " + configurator.getClass());
        }
    }

    /**
     * Also creates the wait dialog shown while the configuration is being fixed.
     */
    public Sc5ImpulseCfgHeaderUI(Configurator<Sc5IoLine> configurator,
                                 TranslatorFactoryService tfs, int index , StageService stageService) {
        this(configurator,tfs,index);
        this.stageService = stageService;
        // The dialog is owned by the node that has focus in the main stage's scene, and its text
        // is translated through the wait key.
        dlg = new SonDialogWait(stageService.getStage().getScene().getFocusOwner() , t.getString(WAIT_TO_FIX_CONFIG));
        // Copies the application stylesheets into the dialog scene so it is styled like the main
        // stage.
        dlg.getScene().getStylesheets().addAll(stageService.getStylesheets());
    }

    @FXML
    public void initialize() {
        LOG.debug("Initialize " + this);
        if (configurator != null) {
            configurator.setHeaderUi(this);
            initialized = true;
        }

    }

    // Runs the fix off the FX thread while the wait dialog is shown
    @FXML
    void onFixConfigurationClicked(ActionEvent event) {
        Thread t = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is a JavaFX object, so it is shown and closed through
                        // runLater. runLater runs tasks in the order they are posted, so the close
                        // never comes before the show.
                        Platform.runLater(() -> dlg.show());
                        try {
                       configurator.fixConfigurationClicked(event);
                        } catch (RuntimeException e) {
                            LOG.error("Configuration fix failed", e);
                        } finally {
                        // Sits in finally, so the dialog also closes when the fix throws.
                        Platform.runLater(() -> dlg.close());
                        }
                    }
                }
        );

        t.start();
    }
}
