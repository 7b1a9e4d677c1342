/*
 * A JavaFX pane with two lists of menu-position enum values, available and selected, and four
 * arrow buttons to move entries between them and reorder the selected list. loadData fills both
 * lists from a CustomMenu. Each move copies both lists back into that menu and passes it to the
 * root screen's interactor, so loadData and setRoot must be called before any button is used.
 * Cells show values through a translator that is fetched the first time a non-empty cell is drawn.
 * The selected list is capped at 15 entries by disabling the move-in button.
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

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.TilePane;

/**
 * R is an enum that also implements MenuPositionEnum, so every list entry is one constant of such
 * an enum.
 */
@TranslationKey(value="com/prividex/fuji/osgi/ui/display/views/SelectionListsModule.fxml")
public class SelectionListsModule<R extends Enum<R> & MenuPositionEnum> extends GridPane {

  @FXML
  private ListView<R> selectedValuesListView;
  @FXML
  private ListView<R> availableValuesListView;
  /**
   * These four buttons are not part of the FXML; initialize builds them and adds them to
   * buttonsTilePane.
   */
  private Button moveUpButton;
  private Button moveDownButton;
  private Button moveAvaialableToSelectedButton;
  private Button moveSelectedToAvailableButton;
  @FXML
  TilePane buttonsTilePane;
  /**
   * Used only to fetch the value translator on demand, which then stays cached in the translator
   * field.
   */
  private TranslatorFactoryService translatorFactory;
  private DisplayContent root;
  private CustomMenu<R> customMenu;
  private Translator translator;

  public SelectionListsModule(TranslatorFactoryService translatorFactory) {
    super();
    this.translatorFactory = translatorFactory;
    // This translator covers the pane's own FXML labels, not the list values; loading the FXML
    // fills the @FXML fields and runs initialize.
    Translator translator1 = translatorFactory.getTranslator(SelectionListsModule.class);
    FxUtils.loadFxml(this, translator1.getCurrentBundle());
  }

  /**
   * Returns null for an empty cell so that a reused cell loses its old text; otherwise returns the
   * translated text, or toString when there is no factory.
   */
  private String translate(R value, boolean empty) {
    String newText = null;
    if (!empty) {
      if (this.translator == null) {
        if (this.translatorFactory != null) {
          // The translator is looked up from the class of the first value shown and reused for all
          // later values.
          this.translator = this.translatorFactory.getTranslator(value.getClass());
        }
      }
      if (this.translator != null) {
        newText = this.translator.getString(value);
      } else {
        newText = value.toString();
      }
    }
    return newText;
  }

  /**
   * Needs loadData (customMenu) and setRoot (root) to have run first, since both fields are used
   * here.
   */
  private void writeData() {
    this.customMenu.setSelectedValues(selectedValuesListView.getItems());
    this.customMenu.setAvailableValues(availableValuesListView.getItems());
    ((CustomMenuScreen) this.root).getInteractor().writeData(this.customMenu);
  }

  @FXML
  public void initialize() {
    moveUpButton = new Button();
    moveUpButton.setGraphic(
          new ImageView(
                new Image(getClass().getResource("views/arrow_up.png").toExternalForm())));
    moveUpButton.setPickOnBounds(true);
    moveDownButton = new Button();
    moveDownButton.setGraphic(
          new ImageView(
          new Image(getClass().getResource("views/arrow_down.png").toExternalForm())));
    moveDownButton.setPickOnBounds(true);
    moveAvaialableToSelectedButton = new Button();
    moveAvaialableToSelectedButton.setGraphic(
          new ImageView(
          new Image(getClass().getResource("views/arrow_left.png").toExternalForm())));
    moveSelectedToAvailableButton = new Button();
    moveSelectedToAvailableButton.setGraphic(
          new ImageView(
          new Image(getClass().getResource("views/arrow_right.png").toExternalForm())));
    // Both lists use the same cell logic, so entries show translated text, not the raw enum
    // constant.
    availableValuesListView.setCellFactory(listView -> new ListCell<R>() {

      @Override
      public void updateItem(R value, boolean empty) {
        super.updateItem(value, empty);
        setText(translate(value, empty));
      }
    });
    selectedValuesListView.setCellFactory(listView -> new ListCell<R>() {

      @Override
      public void updateItem(R value, boolean empty) {
        super.updateItem(value, empty);
        setText(translate(value, empty));
      }
    });
    moveAvaialableToSelectedButton.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        R selectedObject = availableValuesListView.getSelectionModel().getSelectedItem();
        if (selectedObject != null) {
          availableValuesListView.getItems().remove(selectedObject);
          // the selected list takes at most 15 entries; this one is the last allowed
          if (selectedValuesListView.getItems().size() >= 14) {
            moveAvaialableToSelectedButton.setDisable(true);
          }
          selectedValuesListView.getItems().add(selectedObject);
          writeData();
        }
        // Clearing the focus means no row looks focused after a move, including when nothing was
        // selected.
        availableValuesListView.getFocusModel().focus(-1);
      }
    });
    moveSelectedToAvailableButton.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        R selectedObject = selectedValuesListView.getSelectionModel().getSelectedItem();
        if (selectedObject != null) {
          selectedValuesListView.getItems().remove(selectedObject);
          availableValuesListView.getItems().add(selectedObject);
          writeData();
        }
        selectedValuesListView.getFocusModel().focus(-1);
        // This runs even when nothing moved: with 15 entries and no selection the button stays
        // disabled, while moving one out leaves 14 and enables it.
        if (selectedValuesListView.getItems().size() < 15) {
          moveAvaialableToSelectedButton.setDisable(false);
        }
      }
    });
    moveUpButton.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        // moveItem does nothing at the top edge, but writeData still runs and writes the unchanged
        // lists.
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
    // Sorting uses each value's toString text, not the translated text that is shown.
    availableValuesListView.getItems().sort((o1, o2) -> o1.toString().compareTo(o2.toString()));
    buttonsTilePane.getChildren().add(moveUpButton);
    buttonsTilePane.getChildren().add(moveAvaialableToSelectedButton);
    buttonsTilePane.getChildren().add(moveSelectedToAvailableButton);
    buttonsTilePane.getChildren().add(moveDownButton);
  }

  /**
   * Only the selected list is cleared. Nothing is written back through writeData.
   */
  void resetListViews() {
    selectedValuesListView.getItems().clear();
    moveAvaialableToSelectedButton.setDisable(false);
    availableValuesListView.getItems().sort((o1, o2) -> o1.toString().compareTo(o2.toString()));
  }

  /**
   * Appends without checking the 15-entry cap or the button state, and does not call writeData.
   */
  void addSelectedValues(List<R> values) {
    selectedValuesListView.getItems().addAll(values);
    availableValuesListView.getItems().removeAll(values);
  }

  /**
   * Both lists are replaced by new observable copies of the menu's lists, so edits in the views
   * reach the menu only through writeData.
   */
  public void loadData(CustomMenu<R> data) {
    this.customMenu = data;
    availableValuesListView.getItems().clear();
    selectedValuesListView.getItems().clear();
    availableValuesListView.setItems(FXCollections.observableArrayList(data.getAvailableValues()));
    selectedValuesListView.setItems(FXCollections.observableArrayList(data.getSelectedValues()));
  }

  /**
   * For example, index 2 with direction +1 in a 4-item list gives 3: the item is removed and
   * reinserted at 3, and the selection follows it. Index 0 with direction -1 gives -1, so nothing
   * changes.
   */
  public void moveItem(ListView<R> list, int direction) {
    int selectedIndex = list.getSelectionModel().getSelectedIndex();
    R selectedItem = list.getSelectionModel().getSelectedItem();
    int newIndex = selectedIndex + direction;
    if ((list.getSelectionModel().getSelectedItem() != null) && (selectedIndex >= 0)) {
      if ((newIndex >= 0) && (newIndex < list.getItems().size())) {
        list.getItems().remove(selectedItem);
        list.getItems().add(newIndex, selectedItem);
        list.getSelectionModel().clearAndSelect(newIndex);
      }
    }
  }

  /**
   * Stored as DisplayContent; writeData casts it back to CustomMenuScreen to reach the interactor.
   */
  public void setRoot(CustomMenuScreen customMenuScreen) {
    root = customMenuScreen;

  }
}
