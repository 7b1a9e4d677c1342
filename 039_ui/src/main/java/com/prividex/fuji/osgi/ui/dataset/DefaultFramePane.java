/*
 * Shows a table of default frames per interface and lets the user edit each row's frame list
 * through a tile pane of checkboxes and a row of radio buttons for the module configuration.
 * Selecting a table row rebuilds the checkboxes from the first display-data entry that offers
 * frames, checks the ones the row holds, and builds the radio buttons. Checkbox changes go through
 * the interactor, which adds or removes frames on the shared selectedDefaultFrame. For interfaces
 * that the service says to limit, only frames in loraFrames stay enabled and a click leaves a
 * single box checked. Each limit pass also refreshes a warning box with the alerts for the
 * selected interface.
 */
package com.prividex.fuji.osgi.ui.dataset;

import com.prividex.fuji.osgi.datasetservice.api.DefaultFrameService;
import com.prividex.fuji.osgi.datasetservice.api.FrameDefinition;
import com.prividex.fuji.osgi.datasetservice.deliveryMechanismBoundary.DefaultFrameDisplayData;
import com.prividex.fuji.osgi.datasetservice.entities.DefaultFrame;
import com.prividex.fuji.osgi.datasetservice.usesCases.DefaultFrameTabInteractors;
import com.prividex.fuji.osgi.ui.presenter.datasetView.DefaultDataPresenter;
import com.prividex.fxcomponents.NotificationButton;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.NotificationUtils;
import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.devices.api.Frame;
import com.prividex.tasks.devices.api.FrameSelectInterface;
import com.prividex.tasks.supercal5.Supercal5Frames;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Orientation;
import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.TilePane;

import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultFramePane<I extends Enum<? extends FrameSelectInterface>, F extends Enum<? extends Frame> & IntegerValueEnum> extends AnchorPane {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultFramePane.class);

    private DefaultFrameService<I, F> datasetService;

    private DefaultFrameTabInteractors<I, F> interactor;

    /**
     * Source for the checkboxes and radio buttons; it is replaced by setNodes and stays empty
     * until then.
     */
    private List<DefaultFrameDisplayData<I, F>> displayData = new ArrayList<>();

    private static final int RADIO_MAX_FRAMES_NUMBER = 5;
    private static final int LORA_MODULE_MAX_SELECTED_VALUES = 1;


    @FXML
    private TableView<DefaultFrame<I, F>> defaultFramesConfigurationTableView;

    @FXML
    private TilePane defaultFramesTilePane;

    @FXML
    private HBox moduleConfigurationHBox;

    @FXML
    private HBox warningHbox;

    private ToggleGroup moduleConfigurationTg;

    /**
     * The row that the checkbox and radio listeners edit. It is set on every non-null table
     * selection and read by createFrameWarning, so it must be set before any limit pass runs.
     */
    public DefaultFrame<I, F> selectedDefaultFrame;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    TranslatorFactoryService translatorFactoryService;

    private Translator t;

    @TranslationKey("Interface")
    private static final String INTERFACE = "key.interface";

    @TranslationKey("Default frame")
    private static final String DEFAULT_FRAME = "key.default_frame";
    private DefaultDataPresenter<I, F> presenter;

    /**
     * Frames that stay enabled when the service limits frames for the selected interface;
     * limitDefaultFrame disables every other checkbox. The set is static, so all panes share it.
     */
    static Set<Frame> loraFrames = new HashSet<>();

    NotificationButton notificationButton;

    static {
        loraFrames.add(Supercal5Frames.FRAME_CUSTOM_01);
        loraFrames.add(Supercal5Frames.FRAME_CUSTOM_02);
        loraFrames.add(Supercal5Frames.FRAME_CUSTOM_03);
        loraFrames.add(Supercal5Frames.FRAME_CUSTOM_04); 
    }

    /**
     * initialize, the FXML controller hook, uses the service and the translator, so both are
     * assigned before the FXML is loaded.
     */
    public DefaultFramePane(DefaultFrameService<I, F> datasetService, TranslatorFactoryService translatorFactoryService) {
        this.datasetService = datasetService;
        this.translatorFactoryService = translatorFactoryService;
        t = translatorFactoryService.getTranslator(DefaultFramePane.class);
        FxUtils.loadFxml(this);
    }

    @FXML
    public void initialize() {
        datasetService.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Data is loaded again whenever the service reports "DatasetReady".
                if (evt.getPropertyName().equals("DatasetReady")) {
                    loadData();
                }
            }
        });

        TableColumn<DefaultFrame<I, F>, String> interfaceColumn = new TableColumn<DefaultFrame<I, F>, String>(t.getString(INTERFACE));
        // Cells render through getUiString, so a translatable interface enum shows its translated
        // text.
        interfaceColumn.setCellValueFactory(cellData -> new SimpleStringProperty(getUiString(cellData.getValue().getInterface())));
        TableColumn<DefaultFrame<I, F>, String> defaultFramesColumn = new TableColumn<DefaultFrame<I, F>, String>(t.getString(DEFAULT_FRAME));
        defaultFramesColumn.setPrefWidth(700);
        // Rendering sorts the row's own frame list in place, because getDefaultFrameStringsFrom
        // sorts its argument.
        defaultFramesColumn.setCellValueFactory(cellData -> new SimpleStringProperty(getDefaultFrameStringsFrom(cellData.getValue().getFrames())));
        defaultFramesConfigurationTableView.getColumns().add(interfaceColumn);
        defaultFramesConfigurationTableView.getColumns().add(defaultFramesColumn);

        // Null selections are ignored, so selectedDefaultFrame keeps the last chosen row when the
        // selection is cleared.
        defaultFramesConfigurationTableView.getSelectionModel().selectedItemProperty().addListener((observable, oldSelection, newSelection) -> {
            if (newSelection != null) {
                selectedDefaultFrame = newSelection;
                selectDefaultFrame(newSelection);
            }
        });

        defaultFramesTilePane.setOrientation(Orientation.VERTICAL);
        // The first load runs here; later loads come from DatasetReady events.
        loadData();
    }

    public void setNodes(List<DefaultFrameDisplayData<I, F>> displayData) {
        this.displayData = displayData;
    }

    public TilePane getDefaultFramesTilePane() {
        return defaultFramesTilePane;
    }

    public TableView<DefaultFrame<I, F>> getDefaultFramesTableView() {
        return defaultFramesConfigurationTableView;
    }

    /**
     * Each call builds a new interactor and presenter and links them both ways before
     * presenter.loadData fills the view. Selecting index 0 fires the row listener, which rebuilds
     * the checkboxes for the first row. If the selected item does not change, no event fires and
     * the current boxes stay.
     */
    private void loadData() {
        interactor = new DefaultFrameTabInteractors<>(datasetService);
        presenter = new DefaultDataPresenter<>();
        presenter.setInteractor(interactor);
        presenter.setView(this);
        interactor.presenter = presenter;
        presenter.loadData();
        defaultFramesConfigurationTableView.getSelectionModel().select(0);
        // Boxes that already carry an action handler are skipped, so this wires only boxes created
        // since the last pass.
        addNodesListener();
    }

    /**
     * Gives each checkbox two handlers: a selection listener that forwards check and uncheck to
     * the interactor for selectedDefaultFrame, and an action handler that applies the
     * single-selection rule to user clicks.
     */
    private void addNodesListener() {
        defaultFramesTilePane.getChildren().forEach(node -> {
            ChangeListener<Boolean> changeListener = new ChangeListener<Boolean>() {
                @SuppressWarnings("unchecked")
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    if (node instanceof CheckBox) {
                        FrameDefinition<F> checkedFrame = (FrameDefinition<F>) node.getUserData();
                        // Programmatic setSelected calls also land here. This is how
                        // checkSelectedValuesForCheckbox refills the row's frame list after
                        // clearing it.
                        if (newValue) {
                            interactor.insertDataIntoInterfaceColumn(checkedFrame, selectedDefaultFrame);
                        } else {
                            interactor.removeDataFromInterfaceColumn(checkedFrame, selectedDefaultFrame);
                        }
                        // A frame flagged disabled can be unchecked, but it is then locked and
                        // cannot be checked again from the UI.
                        if (checkedFrame.isDisable()) {
                            if (!((CheckBox) node).isSelected()) {
                                node.setDisable(true);
                            }
                        }
                        // Applied again after every change so that enable states and alerts follow
                        // the edited row.
                        limitDefaultFrame(selectedDefaultFrame);
                    }
                }
            };

            EventHandler<ActionEvent> action = new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {

                    LOG.debug("Event source is {}, class {}", event.getSource(), event.getSource().getClass());
                    // A CheckBox changes its selected state before firing its action, so the
                    // change listener has already run. Passing the source then unchecks every
                    // other box when frames are limited.
                    if (event.getSource() instanceof CheckBox) {
                        limitDefaultFrame(selectedDefaultFrame, event.getSource());
                        event.consume();
                    }
                }
            };

            // Each call makes a new listener instance, so removeListener cannot match an earlier
            // one. Listeners only stop piling up because boxes that already have an action
            // handler are skipped.
            if (node instanceof CheckBox && ((CheckBox) node).getOnAction() == null) {
                ((CheckBox) node).selectedProperty().removeListener(changeListener);
                ((CheckBox) node).selectedProperty().addListener(changeListener);
                ((CheckBox) node).onActionProperty().set(action);
            }
        });
    }

    /**
     * Sorts the list in place by enum constant name, ignoring case, then joins the display
     * strings, each followed by a comma and a space. For example, frames named B and a give the
     * text for a, then the text for B, ending with a trailing separator. An empty list gives an
     * empty string.
     */
    private String getDefaultFrameStringsFrom(List<FrameDefinition<F>> defaultFrames) {
        // To ensure a fixed order of defaultFrames in cell
        Collections.sort(defaultFrames, (a, b) -> { return a.getFrame().name().compareToIgnoreCase(b.getFrame().name()); });
        String name = "";
        for (FrameDefinition<F> frame : defaultFrames) {
            name += getUiString(frame.getFrame()) + ", ";
        }
        return name;
    }

    /**
     * Enums implementing ITranslateableEnum are looked up under the key made of the canonical
     * class name, a dot and toString(). Any other object shows its toString(), and null shows a
     * placeholder.
     */
    private String getUiString(Object frame) {
        if (frame == null) {
            return "<null value>";
        }
        String ret = frame.toString();
        if (ITranslateableEnum.class.isAssignableFrom(frame.getClass())) {
            Translator t = translatorFactoryService.getTranslator(frame.getClass());
            ret = t.getString(frame.getClass().getCanonicalName() + "." + frame.toString());
        }
        return ret;
    }

    @SuppressWarnings("unchecked")
    private void selectDefaultFrame(DefaultFrame<I, F> selectedFrame) {
        defaultFramesTilePane.getChildren().clear();
        // Copied because checkSelectedValuesForCheckbox clears the row's own list before checking
        // the boxes again. Every caller passes selectedDefaultFrame, so the copy keeps the frames
        // to restore.
        List<FrameDefinition<F>> selectedFrames = new ArrayList<>(selectedFrame.getFrames());

        resetCheckboxesTilePaneFor(selectedFrames);

        checkSelectedValuesForCheckbox(selectedFrames);

        // Runs after the boxes exist, because it disables all of them when the chosen
        // configuration copies.
        setConfigurationRadioButtons(selectedFrame);

        // Runs last so that the limit rule overrides the enable states set by the earlier steps.
        limitDefaultFrame(selectedFrame);

    }

    private void limitDefaultFrame(DefaultFrame<I, F> selectedDefaultFrame) {
        limitDefaultFrame(selectedDefaultFrame, null);
    }

    /**
     * With cbn null, only enable states change. When cbn is the clicked checkbox, every box is
     * selected only if it is that box, so at most one frame stays checked, and the resulting
     * deselections reach the interactor through the selection listeners. If the service does not
     * limit the interface, only the warning refresh happens.
     */
    private void limitDefaultFrame(DefaultFrame<I, F> selectedDefaultFrame, Object cbn) {
        createFrameWarning();
        if (!datasetService.shouldLimitFrames(selectedDefaultFrame.getInterface())) {
            LOG.debug("nothing to do for {}", selectedDefaultFrame.getInterface());
            return;
        }
        defaultFramesTilePane.getChildren().stream().forEach(n -> {
            LOG.debug("Inspect {}", n);
            // Expects every tile pane child to carry a FrameDefinition as user data, as set in
            // resetCheckboxesTilePaneFor.
            n.setDisable(!loraFrames.contains(((FrameDefinition<F>) n.getUserData()).getFrame()));
            LOG.debug("source is {}", cbn);
            if (cbn != null && cbn instanceof CheckBox && n instanceof CheckBox) {
                LOG.debug("set selected to {}", n == cbn);
                ((CheckBox) n).setSelected(n == cbn);
            }

        });
    }

    @SuppressWarnings("unchecked")
    private void checkSelectedValuesForCheckbox(List<FrameDefinition<F>> values) {
        Set<CheckBox> setToCheck = new HashSet<>();

        for (FrameDefinition<F> frame : values) {
            defaultFramesTilePane.getChildren().forEach(node -> {
                if (node instanceof CheckBox) {
                    CheckBox cb1 = (CheckBox) node;

                    if (((FrameDefinition<F>) cb1.getUserData()).equals(frame)) {
                        setToCheck.add(cb1);
                    }
                }
            });
        }
        // Checking the boxes below re-adds the frames through the selection listeners
        selectedDefaultFrame.getFrames().clear();

        // Matched boxes are enabled so that the user can uncheck a held frame even if it is
        // flagged disabled.
        for (CheckBox cb : setToCheck) {
            cb.setDisable(false);
            cb.setSelected(true);
        }
    }

    /**
     * Builds one unchecked checkbox per available frame of the first display-data entry whose list
     * is not null. Each box carries its FrameDefinition as user data and an id taken from its
     * toString. Listeners for the new boxes are then wired.
     */
    private void resetCheckboxesTilePaneFor(List<FrameDefinition<F>> frames) {
        defaultFramesTilePane.getChildren().clear();
        for (DefaultFrameDisplayData<I, F> datasetDisplayData : displayData) {
            if (datasetDisplayData.getAvailableDefaultFrames() == null) {
                continue;
            }
            getDefaultFramesTilePane().getChildren().clear();
            for (FrameDefinition<F> record : datasetDisplayData.getAvailableDefaultFrames()) {
                CheckBox cb = new CheckBox(getUiString(record.getFrame()));
                cb.setUserData(record);
                cb.setId(record.toString());
                cb.setPrefWidth(300);
                // Boxes for disabled frames start disabled and become enabled only when the row
                // already holds that frame.
                if (record.isDisable()) {
                    cb.setDisable(true);
                }

                getDefaultFramesTilePane().getChildren().add(cb);

            }
            break; // Only the first entry with available frames is used
        }

        if (!defaultFramesTilePane.getChildren().isEmpty()) {

            defaultFramesTilePane.getChildren().forEach(node -> {
                if (node instanceof CheckBox) {
                    CheckBox cb1 = (CheckBox) node;
                    cb1.setSelected(false);
                }
            });
        }
        addNodesListener();
    }

    @SuppressWarnings("unchecked")
    public void setConfigurationRadioButtons(DefaultFrame<I, F> defaultFrame) {
        moduleConfigurationHBox.getChildren().clear();
        DefaultFrameDisplayData<I, F> dd =
                displayData.stream().filter(d -> d.getDefaultFrame().equals(defaultFrame)).findFirst().get();
        if (dd == null) {
            return;
        }
        if (dd.getMbusModuleConfigurations().isEmpty()) {
            return;
        }

        for (Object c : dd.getMbusModuleConfigurations()) {
            RadioButton rb = new RadioButton(getUiString(c));
            rb.setUserData(c);
            rb.setSelected(defaultFrame.getMbusModuleConfiguration().equals(c));
            moduleConfigurationHBox.getChildren().add(rb);
        }

        moduleConfigurationTg = new ToggleGroup();
        moduleConfigurationHBox.getChildren().forEach(n -> ((RadioButton) n).setToggleGroup(moduleConfigurationTg));

        // Disable checkboxes based on selected toggle
        defaultFramesTilePane.getChildren().forEach(cb -> cb.setDisable(
                datasetService.doesCopy(((RadioButton) moduleConfigurationTg.getSelectedToggle()).getUserData())));

        // On a new choice, the configuration is stored on the row and written through the
        // interactor. The whole row view is then rebuilt, which replaces these buttons and this
        // group. The disable step after the rebuild runs last, so it overrides the limit pass.
        moduleConfigurationTg.selectedToggleProperty().addListener((observable, oldVal, newVal) -> {
            RadioButton selectedRb = (RadioButton) newVal.getToggleGroup().getSelectedToggle();
            selectedDefaultFrame.setMbusModuleConfiguration((MbusEnum) selectedRb.getUserData());
            interactor.writeDefaultFrame(selectedDefaultFrame);
            selectDefaultFrame(selectedDefaultFrame);

            // Disable checkboxes based on selected toggle
            defaultFramesTilePane.getChildren().forEach(c -> c.setDisable(
                    datasetService.doesCopy(selectedRb.getUserData())));
        });

    }

    /**
     * Builds the alert button once, with an empty error item. Every call clears it and refills it
     * from datasetService.getAlerts for the selected interface. The tooltip joins each translated
     * message followed by a newline, and the warning box is shown only when that text is
     * non-empty, so a null or empty alert list hides it.
     */
    public void createFrameWarning() {
        if (notificationButton == null) {
            notificationButton = new NotificationButton();
            notificationButton.setAutoShow(false);
            notificationButton.setUserRemovable(false);
            notificationButton.addNotification(NotificationUtils.constructEmptyErrorItem(translatorFactoryService));
        }

        String tooltipText = "";
        notificationButton.clear();

        List<TaskAlert> l =
                datasetService.getAlerts((FrameSelectInterface) selectedDefaultFrame.getInterface());
        if (l != null) {
            for (TaskAlert alert : l) {
                Translator tr = translatorFactoryService.getTranslator(alert.getClass());
                tooltipText += alert.getMessage(tr) + "\n";
                notificationButton.addNotification(NotificationUtils.constructErrorItem(alert, translatorFactoryService));
            }
        }
        // A new tooltip is installed on each call so that its text matches the current alerts.
        Tooltip.install(notificationButton, new Tooltip(tooltipText));

        warningHbox.getChildren().clear();
        warningHbox.getChildren().add(notificationButton);
        warningHbox.setVisible(!tooltipText.isEmpty());
    }
}
