/*
 * A modal stage whose controls come from an FXML layout: one button picks an Intel Hex file, and
 * another writes it through FirmwareUpgradeService on a background thread. The constructor hands
 * the service a progress DoubleProperty and a message StringProperty, and initialize binds these
 * same objects to the progress bar and the text area, so both sides work on the same values. While
 * a write runs, the stage is locked: both buttons are disabled and close requests are consumed.
 * The outcome is published through successProp, whose listener shows a translated success or
 * failure dialog.
 */
package com.prividex.fuji.osgi.fwupgrade.ui.impl;

import com.prividex.fuji.osgi.fwupgrade.api.FirmwareUpgradeService;
import com.prividex.fxcomponents.dialogs.SonDialogInfo;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;

import java.io.File;

import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextArea;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/fuji/osgi/fwupgrade/ui/impl/views/FwUpgradeView.fxml")
public class FwUpgradeView extends Stage {

    protected static final Logger LOG = LoggerFactory.getLogger(FwUpgradeView.class);

    private File fwFile;

    private FirmwareUpgradeService fwService;

    private Translator translator;

    private StringProperty messagesProperty = new SimpleStringProperty();

    /**
     * Working copy of the log text; updateMessages rereads it from messagesProperty each time, so
     * text set on the property elsewhere is kept.
     */
    private String messages;

    private DoubleProperty progressUpdater;

    /**
     * Local copy of the progress value used for step arithmetic; updateProgress adds to this
     * field, not to the property's current value.
     */
    private double progressVal;

    /**
     * Each updateProgress() call adds 0.1. writeFw resets to 0 and then steps twice, once before
     * the thread starts and once on it, so the bar reads 0.2 while the service runs, unless the
     * service sets it.
     */
    private double progressStep = 0.1;

    /**
     * Read by the close handler; set and cleared only on the FX thread through lockStage and
     * unlockStage.
     */
    private boolean windowLocked;

    @FXML
    private Button loadFw;

    @FXML
    private Button writeFw;

    @FXML
    private Label fileName;

    @FXML
    private ProgressBar progress;

    @FXML
    private TextArea msgArea;

    private SonDialogInfo dlg;

    private Scene scene;

    /**
     * Values written to successProp; its initial value, 0, means no result yet.
     */
    private final int FW_SUCCESS = 1;

    private final int FW_FAILED = 2;

    /**
     * Outcome of the latest write, set on the FX thread and watched by the listener from
     * setSuccessOrFailBehaviour.
     */
    private final IntegerProperty successProp = new SimpleIntegerProperty(0);

    public FwUpgradeView(FirmwareUpgradeService fwUpgradeService, TranslatorFactoryService translatorFactory) {
        fwService = fwUpgradeService;
        translator = translatorFactory.getTranslator(FwUpgradeView.class);
        messages = "";
        messagesProperty = new SimpleStringProperty(messages);
        progressVal = 0d;
        progressUpdater = new SimpleDoubleProperty(progressVal);
        // The service gets the same property objects that initialize binds to the controls, so any
        // value it sets appears in the progress bar and the message area.
        fwService.setProgressUpdater(progressUpdater, messagesProperty);
        windowLocked = false;
        setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                // Consuming the event keeps the stage open while a write is in progress; otherwise
                // the stage closes.
                if (windowLocked) {
                    event.consume();
                } else {
                    close();
                }
            }
        });

        FxUtils.loadFxml(this, FwUpgradeView.class, this, translator.getCurrentBundle());
    }

    @TranslationKey(value = "No file")
    public final String FW_NO_FILE_MSG = "key.fwnofile";

    @FXML
    public void initialize() {
        // The bindings are bidirectional: a change to either the property or the control updates
        // the other.
        progress.progressProperty().bindBidirectional(progressUpdater);
        msgArea.textProperty().bindBidirectional(messagesProperty);
        fileName.setText(translator.getString(FW_NO_FILE_MSG));
    }

    @TranslationKey(value = "Firmware files")
    public final String FW_FILECHOOSER = "key.fwfilechooser";

    @FXML
    private void loadFw() {
        final FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(translator.getString(FW_FILECHOOSER));
        // The filter offers only .hex files.
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Intel Hex Files", "*.hex");
        fileChooser.getExtensionFilters().add(extFilter);
        // Returns null on cancel, which also clears any earlier choice, so writeFw does nothing
        // until a file is picked again.
        fwFile = fileChooser.showOpenDialog(null);
        if (fwFile != null) {
            LOG.debug("firmware file path: " + fwFile.getName());
            fileName.textProperty().set(fwFile.getName());
        } else {
            LOG.debug("File not found");
        }

    }
    @TranslationKey(value = "Starting Firmware upgrade: please do not interrupt this operation")
    public final String START_FW_UPGRADE_MSG = "key.startfwupgrademsg";
    @TranslationKey(value = "Firmware upgrade successful")
    public final String FW_UPGRADE_SUCCESS_MSG = "key.successfwupgrademsg";
    @TranslationKey(value = "Firmware upgrade failed")
    public final String FW_UPGRADE_FAILED_MSG = "key.failfwupgrademsg";

    @FXML
    private void writeFw() {

        // Runs even when no file is chosen; in that case the method ends here with an empty bar.
        resetProgress();
        if (fwFile != null) {
            updateMessages(translator.getString(START_FW_UPGRADE_MSG));
            updateProgress();
            // Registers the result listener on the first write only; later writes reuse it.
            setSuccessOrFailBehaviour();
            // upgradeFirmware blocks, so it runs off the FX thread, and every UI change made from
            // this thread goes through Platform.runLater.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // On the FX thread, this disables both buttons and blocks closing, and
                    // advances the bar from 0.1 to 0.2.
                    Platform.runLater(() -> {
                        lockStage();
                        updateProgress();
                    });
                    boolean ret = fwService.upgradeFirmware(fwFile);
                    if (ret) {
                        Platform.runLater(() -> {
                            maxProgress();
                            updateMessages(translator.getString(FW_UPGRADE_SUCCESS_MSG));
                        });
                        LOG.info(translator.getString(FW_UPGRADE_SUCCESS_MSG));
                        // Posted after the bar and message update; runLater tasks run in posting
                        // order, so the result dialog follows the log entry.
                        Platform.runLater(()-> successProp.setValue(FW_SUCCESS));
                    } else {
                        Platform.runLater(() -> {
                            resetProgress();
                            updateMessages(translator.getString(FW_UPGRADE_FAILED_MSG));
                        });
                        LOG.info(translator.getString(FW_UPGRADE_FAILED_MSG));
                        Platform.runLater(()-> successProp.setValue(FW_FAILED));
                    }
                    // Unlocks on both outcomes, after the result updates have been queued.
                    Platform.runLater(() -> unlockStage());
                }

            });
            t.start();
        }
    }

    private boolean successListenerAdded;

    private void setSuccessOrFailBehaviour() {
        // The scene is refreshed on every write, even when the listener already exists, so the
        // listener uses the current scene.
        scene = getScene();
        if (successListenerAdded) {
            return;
        }
        successListenerAdded = true;
        successProp.addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // getScene may return null; in that case no dialog is shown.
                if (scene == null) {
                    LOG.debug("SCene not found");
                    return;
                }
                // Only FW_SUCCESS gets the success text; any other new value shows the failure
                // text.
                if (newValue.intValue() == FW_SUCCESS) {
                    // The dialog takes the focused node and copies this stage's stylesheets;
                    // showAndWait keeps the listener in this call until the dialog is dismissed.
                    dlg = new SonDialogInfo(translator.getString(FW_UPGRADE_SUCCESS_MSG), scene.getFocusOwner(), translator.getCurrentBundle());
                    dlg.getScene().getStylesheets().addAll(scene.getStylesheets());
                    dlg.showAndWait();
                } else {
                    dlg = new SonDialogInfo(translator.getString(FW_UPGRADE_FAILED_MSG), scene.getFocusOwner(), translator.getCurrentBundle());
                    dlg.getScene().getStylesheets().addAll(scene.getStylesheets());
                    dlg.showAndWait();
                }
            }
        });
    }

    private void lockStage() {
        windowLocked = true;
        loadFw.setDisable(true);
        writeFw.setDisable(true);
    }

    private void unlockStage() {
        windowLocked = false;
        loadFw.setDisable(false);
        writeFw.setDisable(false);
    }

    private void updateMessages(String newMsg) {
        // Reads the property rather than the field, so lines set through the bound text area or by
        // the service are kept.
        messages = messagesProperty.get();
        // Example: an empty log becomes just newMsg, while "A" with newMsg "B" becomes "A\nB".
        if (messages.equals("")) {
            messages = newMsg;
        } else {
            messages = messages + "\n" + newMsg;
        }
        messagesProperty.set(messages);
    }

    private void resetProgress() {
        progressVal = 0.0;
        progressUpdater.set(progressVal);
    }

    private void maxProgress() {
        // 1.0 is a full bar in ProgressBar's range of 0 to 1.
        progressVal = 1.0;
        progressUpdater.set(progressVal);
    }

    private void updateProgress() {
        updateProgress(1);
    }

    private void updateProgress(int steps) {
        // Example: from 0.1 with steps 1 the value becomes 0.2; there is no cap at 1.0.
        progressVal += progressStep * steps;
        progressUpdater.set(progressVal);
    }

}
