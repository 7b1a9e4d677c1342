/*
 * Two-list editor for choosing which menu positions an LCD cycles through, in what order and for
 * how long each is shown. It is loaded from FXML with a translated bundle. Available and selected
 * positions sit in two list views, with four arrow buttons built in initialize that move items
 * between the lists and reorder the selected one. Three radio buttons set the LCD mode: OFF
 * disables editing, and ON disables the per-position timers. loadData installs a CustomMenu, and
 * each user change copies both lists back into it and sends it through the root screen's
 * interactor. For this to work, setRoot and loadData must both run before the user interacts with
 * the editor.
 */
package com.prividex.fuji.osgi.ui.display;

import com.prividex.fuji.osgi.displayservice.entities.CustomMenu;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.prog000.device.display.DisplayContent;
import com.prividex.tasks.devices.api.MenuPositionEnum;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.TilePane;
import javafx.util.Callback;

@TranslationKey("com/prividex/fuji/osgi/ui/display/views/LCDPositionsListModule.fxml")
public class LCDPositionsListModule<R extends Enum<R> & MenuPositionEnum> extends GridPane {

    /**
     * List of selected menu positions
     */
    @FXML
    private ListView<R> selectedValuesListView;
    /**
     * List of unselected menu positions
     */
    @FXML
    private ListView<R> availableValuesListView;
    /**
     * Button to move the position up on the list
     */
    private Button moveUpButton;
    /**
     * Button to move the position down the list
     */
    private Button moveDownButton;
    /**
     * Button to move a position to selected list view
     */
    private Button moveAvaialableToSelectedButton;
    /**
     * Button to move a position to available list view
     */
    private Button moveSelectedToAvailableButton;

    /**
     * True only while the ON mode is selected. Selected-list cells read it when they redraw and
     * disable their duration spinner accordingly.
     */
    private boolean isTimerDisable = false;

    // LCD mode selection
    @FXML
    private javafx.scene.control.RadioButton lcdOFFRadioButton, lcdONRadioButton, lcdAUTORadioButton;

    @FXML
    TilePane buttonsTilePane;

    /**
     * Kept so translate can create a translator lazily from the class of the first position it
     * renders.
     */
    private com.prividex.i18n.translate.TranslatorFactoryService translatorFactory;

    /**
     * Must be an LCDPositionsScreen, because writeData casts it to that type to reach the
     * interactor.
     */
    private DisplayContent root;

    /**
     * Custom menu values
     */
    private CustomMenu<R> customMenu;

    /**
     * Stays null after construction, because the constructor uses a local variable. translate
     * fills it from the first non-empty value and reuses it for every later value.
     */
    private Translator translator;

    public LCDPositionsListModule(final TranslatorFactoryService translatorFactory) {

        this.translatorFactory = translatorFactory;
        // This translator is used only for the FXML bundle. Item labels get theirs separately in
        // translate.
        Translator translator = translatorFactory.getTranslator(LCDPositionsListModule.class);
        FxUtils.loadFxml(this, translator.getCurrentBundle());

        // Grouping the three buttons makes the modes mutually exclusive, so the listener below
        // always sees exactly one mode change at a time.
        final ToggleGroup toggleGroup = new ToggleGroup();
        lcdOFFRadioButton.setToggleGroup(toggleGroup);
        lcdONRadioButton.setToggleGroup(toggleGroup);
        lcdAUTORadioButton.setToggleGroup(toggleGroup);

        // The move buttons used here are the ones initialize creates. The refresh makes the
        // selected cells redraw, so their spinners pick up the new isTimerDisable value.
        toggleGroup.selectedToggleProperty().addListener((obs, oldToggle, newToggle) -> {
            isTimerDisable =  newToggle.equals(lcdONRadioButton);
            selectedValuesListView.setDisable(newToggle.equals(lcdOFFRadioButton));

            moveAvaialableToSelectedButton.setDisable(newToggle.equals(lcdOFFRadioButton));
            moveSelectedToAvailableButton.setDisable(newToggle.equals(lcdOFFRadioButton));
            moveDownButton.setDisable(newToggle.equals(lcdOFFRadioButton));
            moveUpButton.setDisable(newToggle.equals(lcdOFFRadioButton));
            selectedValuesListView.refresh();

        });

        // OFF is the initial mode, selected after the listener is added so that it sees this change
        // and disables the selected list and all move buttons.
        lcdOFFRadioButton.setSelected(true);

    }


    /**
     * Get's the description of the menu position
     * @param value Menu position
     * @return Translated value description
     */
    private String translate(R value,boolean empty) {
        // Empty cells get null, which clears the cell text. Otherwise the position's translated
        // string is used, or its toString when no translator is available.
        String newText = null;
        if (!empty) {
            if (translator == null && translatorFactory != null)
                translator = translatorFactory.
                        getTranslator((Class<? extends Object>) value.getClass());
            if (translator != null)
                newText = translator.getString(value);
            else
                newText = value.toString();
        }
        return newText;
    }

    private void writeData() {
        // The current list contents overwrite the CustomMenu's lists before sending. customMenu
        // must already be set by loadData, and root by setRoot.
        customMenu.setSelectedValues(selectedValuesListView.getItems());
        customMenu.setAvailableValues(availableValuesListView.getItems());
        ((LCDPositionsScreen)root).getInteractor().writeData(customMenu);
    }

    @FXML
    public void initialize(){


        // Button images are resolved relative to this class's package, under views/.
        moveUpButton = new javafx.scene.control.Button();
        moveUpButton.setGraphic(new javafx.scene.image.ImageView(new javafx.scene.image.Image(this.getClass().getResource("views/arrow_up.png").toExternalForm())));
        moveUpButton.setPickOnBounds(true);

        moveDownButton = new Button();
        moveDownButton.setGraphic(new javafx.scene.image.ImageView(new javafx.scene.image.Image(this.getClass().getResource("views/arrow_down.png").toExternalForm())));
        moveDownButton.setPickOnBounds(true);

        moveAvaialableToSelectedButton = new Button();
        moveAvaialableToSelectedButton.setGraphic(new javafx.scene.image.ImageView(new javafx.scene.image.Image(this.getClass().getResource("views/arrow_left.png").toExternalForm())));

        moveSelectedToAvailableButton = new Button();
        moveSelectedToAvailableButton.setGraphic(new javafx.scene.image.ImageView(new javafx.scene.image.Image(this.getClass().getResource("views/arrow_right.png").toExternalForm())));

        // Available positions show only translated text, with no graphic.
        availableValuesListView.setCellFactory(listView -> new ListCell<R>() {
            @Override
            public void updateItem(R value,boolean empty) {
                super.updateItem(value, empty);
                setText(translate(value,empty));
            }
        });
        selectedValuesListView.setCellFactory(new Callback<ListView<R>, ListCell<R>>() {
            @Override
            public ListCell<R> call(ListView<R> param) {
                return new ListCell<R>() {

                    // Each list cell owns one LCDDisplayCustomCell and reuses it for whatever item
                    // it currently shows.
                    private LCDDisplayCustomCell customCell = new LCDDisplayCustomCell();

                    private ChangeListener<Integer> timerListener;

                    @Override
                    public void updateItem(R value,boolean empty) {
                        super.updateItem(value, empty);
                        // detach the listener bound to the item previously shown by this cell
                        if (timerListener != null) {
                            customCell.timeSpinner.valueProperty().removeListener(timerListener);
                            timerListener = null;
                        }
                        // The spinner value is set before the new listener is attached, so showing
                        // a stored duration does not itself trigger writeData.
                        if(value!=null && !empty) {
                            customCell.setPositionText(translate(value,empty));
                            // The label shows a 1-based position: the first item shows 1, the
                            // third shows 3.
                            customCell.setIdLabel(param.getItems().indexOf(value)+1);
                            // If the position has no stored duration, it defaults to 1 second,
                            // which is the spinner's minimum (range 1 to 60).
                            int seconds = customMenu.getSelectedTimeDuration().get(value)!=null?
                                    customMenu.getSelectedTimeDuration().get(value):1;
                            customCell.setTimerValue(seconds);
                            customCell.timeSpinner.setDisable(isTimerDisable);

                            setGraphic(customCell);

                            // A spinner change stores the new duration for this cell's value and
                            // immediately writes the whole menu back.
                            timerListener = (obs, oldValue, newValue) -> {
                                customMenu.getSelectedTimeDuration().put(value, newValue);
                                writeData();
                            };
                            customCell.timeSpinner.valueProperty().addListener(timerListener);
                        }
                        else {
                            setText(null);
                            setGraphic(null);
                        }
                    }
                };
            }
        });

        selectedValuesListView.getSelectionModel().selectedItemProperty().addListener((obs,oldValue,newValue)-> {

            // A position listed in the CustomMenu's fixed values cannot be moved back to the
            // available list, so the right-arrow button is disabled while such a position is
            // selected.
            if(customMenu.getFixedValues()!=null && customMenu.getFixedValues().contains(newValue))
                moveSelectedToAvailableButton.setDisable(true);
            else
                moveSelectedToAvailableButton.setDisable(false);

        });

        moveAvaialableToSelectedButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                R selectedObject =  availableValuesListView.getSelectionModel().getSelectedItem();
                // The move happens only if something is selected and the selected list is still
                // below the maximum; otherwise only the focus is cleared.
                if (selectedObject != null && selectedValuesListView.getItems().size()<customMenu.getMaximumNuberOfDisplayPositions()) {
                    availableValuesListView.getItems().remove(selectedObject);
                    // Checked before the add, so with a maximum of 4 the button is disabled as the
                    // fourth item is added.
                    if(selectedValuesListView.getItems().size()>=customMenu.getMaximumNuberOfDisplayPositions()-1)
                        moveAvaialableToSelectedButton.setDisable(true);
                    selectedValuesListView.getItems().add(selectedObject);
                    writeData();
                }
                // Clearing the focus index leaves no focused row in the available list after each
                // press.
                availableValuesListView.getFocusModel().focus(-1);
            }
        });

        moveSelectedToAvailableButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                R selectedObject =  selectedValuesListView.getSelectionModel().getSelectedItem();
                if (selectedObject != null) {
                    selectedValuesListView.getItems().remove(selectedObject);
                    availableValuesListView.getItems().add(selectedObject);
                    writeData();
                }
                selectedValuesListView.getFocusModel().focus(-1);
                // After any press, the left-arrow button is re-enabled if the selected list is at
                // or below the maximum. For example, with a maximum of 4, removing one of 4 items
                // leaves 3 and enables it again.
                if(selectedValuesListView.getItems().size()<=customMenu.getMaximumNuberOfDisplayPositions())
                    moveAvaialableToSelectedButton.setDisable(false);
            }
        });

        moveUpButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // writeData runs after every press, including when moveItem returned without
                // moving anything.
                moveItem(selectedValuesListView, -1);
                writeData();
            }
        });

        moveDownButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                moveItem(selectedValuesListView, 1);
                writeData();
            }
        });

        // Sorts by toString, the enum constant name, not by the translated label shown in the
        // cell.
        availableValuesListView.getItems().sort((o1, o2) -> o1.toString().compareTo(o2.toString()));

        buttonsTilePane.getChildren().add(moveUpButton);
        buttonsTilePane.getChildren().add(moveAvaialableToSelectedButton);
        buttonsTilePane.getChildren().add(moveSelectedToAvailableButton);
        buttonsTilePane.getChildren().add(moveDownButton);

    }



    void resetListViews(){
        // Clearing the selected list also re-enables the left-arrow button, since the maximum can
        // no longer be reached.
        selectedValuesListView.getItems().clear();
        moveAvaialableToSelectedButton.setDisable(false);
        availableValuesListView.getItems().sort((o1, o2) -> o1.toString().compareTo(o2.toString()));
    }

    /**
     * Values are removed from the available list as they are added to the selected one, so no
     * position appears in both lists.
     */
    void addSelectedValues(List<R> values){
        selectedValuesListView.getItems().addAll(values);
        availableValuesListView.getItems().removeAll(values);
    }

    public void loadData(CustomMenu<R> data){
        customMenu = data;
        availableValuesListView.getItems().clear();
        selectedValuesListView.getItems().clear();
        // The list views receive new observable lists copied from the data. Edits in the views do
        // not reach the CustomMenu until writeData copies them back.
        availableValuesListView.setItems(FXCollections.observableArrayList(data.getAvailableValues()));
        selectedValuesListView.setItems(FXCollections.observableArrayList(data.getSelectedValues()));
    }

    public void moveItem(ListView<R> list, int direction){

        // Example: for items [A, B, C] with B selected at index 1 and direction -1, newIndex is 0,
        // and the list becomes [B, A, C] with B still selected.
        int selectedIndex =  list.getSelectionModel().getSelectedIndex();
        R selectedItem = list.getSelectionModel().getSelectedItem();
        int newIndex = selectedIndex + direction;
        // Check if move is possible
        if (list.getSelectionModel().getSelectedItem() == null || selectedIndex < 0)
        {
            return;
        }
        else if (newIndex < 0 || newIndex >= list.getItems().size())
        {
            // A move past either end is ignored. For example, moving the first item up gives -1,
            // and moving the last item down gives the list size.
            return;
        }
        list.getItems().remove(selectedItem);
        list.getItems().add(newIndex, selectedItem);
        // The moved item is reselected at its new index, so repeated presses keep moving the same
        // position.
        list.getSelectionModel().clearAndSelect(newIndex);
    }

    /**
     * Sets root module container
     * @param customMenuScreen
     */
    public void setRoot(LCDPositionsScreen customMenuScreen){root = customMenuScreen;}
}
