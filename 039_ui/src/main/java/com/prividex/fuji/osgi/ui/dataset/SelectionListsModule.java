/*
 * A JavaFX GridPane lets the user build the ordered record list of the current custom frame by
 * moving records between an "available" list and a "selected" list. The FXML fills in the two
 * lists and the tile pane, and initialize then creates the arrow buttons and wires their handlers.
 * Each move updates the lists and also either selectedCustomFrame's frame list or the root
 * screen's interactor. The selection listener and insertRecord share
 * selectedValuesListViewSelectedIndex to decide where new records land. setRoot and
 * setSelectedCustomFrame must be called before cells render or buttons are used, because both
 * paths cast root to CustomFrameScreen and read the frame.
 */
package com.prividex.fuji.osgi.ui.dataset;

import com.prividex.fuji.osgi.datasetservice.api.DatasetService;
import com.prividex.fuji.osgi.datasetservice.entities.CustomFrame;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.prog000.device.dataset.DatasetContent;
import com.prividex.tasks.devices.api.MbusRecordId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.TilePane;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

@TranslationKey("com/prividex/fuji/osgi/ui/dataset/views/SelectionListsModule.fxml")
public class SelectionListsModule<R extends Enum<R>&MbusRecordId<R>> extends GridPane {

	@FXML
	private ListView<R> selectedValuesListView;

	@FXML
	private ListView<R> availableValuesListView;

	private Button moveUpButton;

	private Button moveDownButton;

	private Button moveAvaialableToSelectedButton;

	private Button moveSelectedToAvailableButton;

	private Button moveAllSelectedToAvailableButton;

	@FXML
	private TilePane buttonsTilePane;

	private CustomFrame<R> selectedCustomFrame;

	/**
	 * Index in the selected list of the newly selected item, or the insertion position computed by
	 * insertRecord. It is -1 when the selection is cleared, because indexOf(null) finds nothing.
	 */
	private int selectedValuesListViewSelectedIndex;

	/**
	 * Size cap for the selected list, checked by the move buttons to enable or disable adding.
	 */
	private final int MAX_ITEMS = 30;

	private DatasetContent root;

	private DatasetService<R> datasetService;

	@TranslationKey("Not possible to order items in the LoRa frame")
	private static final String NO_ITEMS_ORDER_KEY = "key.notPossibleToOrderItems";

	private final TranslatorFactoryService translatorFactory;

	/**
	 * Translator for this module's own strings, such as the tooltip key; the record translator
	 * below is separate.
	 */
	Translator t;

	/**
	 * Translator for record values, created lazily by translate from the record enum's class.
	 */
	private Translator translator;

	public SelectionListsModule(TranslatorFactoryService translatorFactory,
			DatasetService<R> datasetService) {
		this.translatorFactory = translatorFactory;
		this.datasetService = datasetService;

		// t and datasetService must be set before the FXML is loaded, because the FXML initialize
		// method reads both.
		t = translatorFactory.getTranslator(SelectionListsModule.class);

		FxUtils.loadFxml(this, t.getCurrentBundle());
	}

	/**
	 * Returns null for empty cells, which clears the cell text. Otherwise it uses a translator
	 * cached from the first value's class, or toString when no factory was given.
	 */
	private String translate(final R value, final boolean empty) {
		String newText = null;
		if (!empty) {
			if (translator == null && translatorFactory != null) {
				translator = translatorFactory.getTranslator(value.getClass());
			}
			if (translator != null) {
				newText = translator.getString(value);
			} else {
				newText = value.toString();
			}
		}
		return newText;
	}

	@FXML
	public void initialize() {

		moveUpButton = new Button();
		moveUpButton.setGraphic(new ImageView(new Image(
				this.getClass().getResource("views/arrow_up.png").toExternalForm())));
		moveUpButton.setPickOnBounds(true);
		// The button is wrapped in a SplitPane so the tooltip can hang on the wrapper. A disabled
		// JavaFX control gets no mouse events and would not show its own tooltip.
		SplitPane moveUpTransparent = new SplitPane(moveUpButton);

		moveDownButton = new Button();
		moveDownButton.setGraphic(new ImageView(new Image(
				this.getClass().getResource("views/arrow_down.png").toExternalForm())));
		moveDownButton.setPickOnBounds(true);
		SplitPane moveDownTransparent = new SplitPane(moveDownButton);

		//if the dataset definition has a predifined order don't allow to move items
		if (datasetService.hasPredefinedRecordsOrder()) {
			moveUpButton.setDisable(true);
			moveDownButton.setDisable(true);
			moveUpTransparent.setTooltip(new Tooltip(t.getString(NO_ITEMS_ORDER_KEY)));
			moveDownTransparent.setTooltip(new Tooltip(t.getString(NO_ITEMS_ORDER_KEY)));
		}

		moveAvaialableToSelectedButton = new Button();
		moveAvaialableToSelectedButton.setGraphic(new ImageView(new Image(
				this.getClass().getResource("views/arrow_left.png").toExternalForm())));

		moveSelectedToAvailableButton = new Button();
		moveSelectedToAvailableButton.setGraphic(new ImageView(new Image(
				this.getClass().getResource("views/arrow_right.png").toExternalForm())));

		moveAllSelectedToAvailableButton = new Button();
		moveAllSelectedToAvailableButton
				.setGraphic(new ImageView(new Image(this.getClass()
						.getResource("views/arrow-double-right.png").toExternalForm())));

		// Greys out and disables available records that no longer fit the frame. For example, a
		// record of length 5, a frame total of 48 and a maximum of 51 give 53 > 51, so the record
		// is disabled. Clearing the selection here drops any selection in the whole list, not just
		// this cell's.
		availableValuesListView.setCellFactory(listView -> {
			return new ListCell<R>() {
				@Override
				public void updateItem(final R value, final boolean empty) {
					super.updateItem(value, empty);
					if (!empty) {
						if ((value.lengthInFrame()
								+ selectedCustomFrame.totalFrameLength()) > selectedCustomFrame
										.getMaxFrameLenght()) {
							setDisable(true);
							listView.getSelectionModel().clearSelection();
							setStyle("-fx-text-fill:#a3a3a3;");
						} else {
							setDisable(false);
							setStyle("-fx-text-fill:#303030;");
						}
					}

					// Non-empty cells show the record's frame length after its name, for example
					// "Name (5)".
					if (empty) {
						setText(translate(value, empty));
					} else {
						setText(translate(value, empty) + " (" + value.lengthInFrame() + ")");
					}
				}
			};
		});

		// Every cell update rebuilds the memory bar of the enclosing CustomFramePane. With a LoRa
		// module, the cell shows only a coloured TextFlow graphic instead of plain text.
		selectedValuesListView.setCellFactory(listView -> {
			return new ListCell<R>() {
				@Override
				public void updateItem(final R value, final boolean empty) {
					super.updateItem(value, empty);

					((CustomFramePane) ((CustomFrameScreen) root).getContent()).createMemoryBar();
					//If the dataset has a LoRa module, show the frame warning and colour the records.
					if (datasetService.hasLoraModule()) {
						((CustomFramePane) ((CustomFrameScreen) root).getContent())
								.createFrameWarning();
						setGraphic(buildTextFlow(translate(value, empty), value));
						setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
					} else
						setText(translate(value, empty));

				}

			};
		});

		// Re-enables the remove, up and down buttons, then applies the restrictions in order. The
		// encryption-start record cannot go down or be removed, and the encryption-end record
		// cannot be removed. The record at index 1 cannot go up when an encryption start exists. A
		// predefined order disables both move buttons last, so it overrides the earlier
		// re-enabling.
		selectedValuesListView.getSelectionModel().selectedItemProperty()
				.addListener((obs, oldValue, newValue) -> {

					selectedValuesListViewSelectedIndex =
							selectedValuesListView.getItems().indexOf(newValue);

					moveSelectedToAvailableButton.setDisable(false);
					moveUpButton.setDisable(false);
					moveDownButton.setDisable(false);

					//the encryption start can't be moved down or removed, the encryption end can't be removed
					if (newValue != null && newValue.isEncryptionStart()) {
						moveDownButton.setDisable(true);
						moveSelectedToAvailableButton.setDisable(true);
					} else if (newValue != null && newValue.isEncryptionEnd()) {
						moveSelectedToAvailableButton.setDisable(true);
					}

					//the record right after the encryption start can't move up
					if (selectedValuesListView.getSelectionModel().getSelectedIndex() == 1
							&& selectedValuesListView.getItems().stream()
									.anyMatch(t -> t.isEncryptionStart()))
						moveUpButton.setDisable(true);

					//if the dataset definition has a predifined order don't allow to move items
					if (datasetService.hasPredefinedRecordsOrder()) {
						moveUpButton.setDisable(true);
						moveDownButton.setDisable(true);
						moveUpTransparent.setTooltip(new Tooltip(t.getString(NO_ITEMS_ORDER_KEY)));
						moveDownTransparent.setTooltip(new Tooltip(t.getString(NO_ITEMS_ORDER_KEY)));
					}

					// Remove-all is useful only when something other than the encryption markers
					// is selected.
					if (selectedValuesListView.getItems().stream()
							.filter(r -> !r.isEncryptionEnd() && !r.isEncryptionStart())
							.count() == 0)
						moveAllSelectedToAvailableButton.setDisable(true);
					else
						moveAllSelectedToAvailableButton.setDisable(false);
				});

		// Moves the highlighted available record into the selected list at the position chosen by
		// insertRecord, then reselects it there.
		moveAvaialableToSelectedButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				R selectedObject = availableValuesListView.getSelectionModel().getSelectedItem();
				if (selectedObject != null) {
					availableValuesListView.getItems().remove(selectedObject);

					// The count is checked before insertRecord adds the item, so it excludes the
					// record being added.
					if (selectedValuesListView.getItems().size() >= MAX_ITEMS)
						moveAvaialableToSelectedButton.setDisable(true);

					insertRecord(selectedObject);
					selectedValuesListView.getSelectionModel()
							.select(selectedValuesListViewSelectedIndex);

				}
				// Focus index -1 leaves no focused cell in the available list after the move.
				availableValuesListView.getFocusModel().focus(-1);
			}
		});

		// Takes the highlighted selected record back to the available list and the frame's list.
		// It re-sorts the available list by translated name and tells the interactor to drop it
		// from the frame column.
		moveSelectedToAvailableButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(final ActionEvent event) {
				final R selectedObject =
						selectedValuesListView.getSelectionModel().getSelectedItem();
				if (selectedObject != null) {
					selectedValuesListView.getItems().remove(selectedObject);
					availableValuesListView.getItems().add(selectedObject);
					selectedCustomFrame.getFrames().remove(selectedObject);

					availableValuesListView.getItems().sort((o1, o2) -> translate(o1, false)
							.compareTo(translate(o2, false)));

					((CustomFrameScreen) root).getInteractor().removeDataFromFrameColumn(
							selectedObject, selectedCustomFrame);
				}

				selectedValuesListView.getFocusModel().focus(-1);
				// Removing a record can bring the count back under the cap, so adding is allowed
				// again.
				if (selectedValuesListView.getItems().size() <= MAX_ITEMS)
					moveAvaialableToSelectedButton.setDisable(false);
			}
		});

		// Both move buttons share moveItem, which takes the direction -1 for up and +1 for down.
		moveUpButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(final ActionEvent event) {
				moveItem(selectedValuesListView, -1);
			}
		});

		moveDownButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(final ActionEvent event) {
				moveItem(selectedValuesListView, 1);
			}
		});

		// Returns every selected record except the encryption start and end markers to the
		// available list, and removes each from the frame column.
		moveAllSelectedToAvailableButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(final ActionEvent event) {
				for (R item : selectedValuesListView.getItems()) {
					if (!item.isEncryptionStart() && !item.isEncryptionEnd()) {
						availableValuesListView.getItems().add(item);

						((CustomFrameScreen) root).getInteractor().removeDataFromFrameColumn(item,
								selectedCustomFrame);
					}

				}
				// The list is pruned only after the loop, because removing from the list while the
				// for-each iterates over it would fail.
				selectedValuesListView.getItems().removeIf(
						r -> !r.isEncryptionEnd() && !r.isEncryptionStart());
				selectedCustomFrame.getFrames().removeIf(
						r -> !r.isEncryptionEnd() && !r.isEncryptionStart());

				availableValuesListView.getItems().sort((o1, o2) -> translate(o1, false)
						.compareTo(translate(o2, false)));

				if (selectedValuesListView.getItems().size() <= MAX_ITEMS)
					moveAvaialableToSelectedButton.setDisable(false);

				// The frame warning is rebuilt here because emptying the list may not trigger the
				// cell updates that usually rebuild it.
				if (datasetService.hasLoraModule())
					((CustomFramePane) ((CustomFrameScreen) root).getContent())
							.createFrameWarning();
			}
		});

		// Available records are kept sorted alphabetically by their translated text; each move
		// handler sorts again after adding.
		availableValuesListView.getItems()
				.sort((o1, o2) -> translate(o1, false).compareTo(translate(o2, false)));

		// The order of adding sets the tile order: up, add, remove, down, remove all.
		buttonsTilePane.getChildren().add(moveUpTransparent);
		buttonsTilePane.getChildren().add(moveAvaialableToSelectedButton);
		buttonsTilePane.getChildren().add(moveSelectedToAvailableButton);
		buttonsTilePane.getChildren().add(moveDownTransparent);
		buttonsTilePane.getChildren().add(moveAllSelectedToAvailableButton);
	}

	/**
	 * Replaces the available list with a fresh observable copy of data minus selectedValues,
	 * sorted by translated name. The selected list keeps its instance and gets selectedValues in
	 * the given order.
	 */
	public void loadData(final List<R> data, final List<R> selectedValues) {
		ObservableList<R> observableList = FXCollections.observableArrayList(data);
		availableValuesListView.getItems().clear();
		availableValuesListView.setItems(observableList);
		availableValuesListView.getItems().removeAll(selectedValues);
		availableValuesListView.getItems()
				.sort((o1, o2) -> translate(o1, false).compareTo(translate(o2, false)));

		selectedValuesListView.getItems().clear();
		selectedValuesListView.getItems().addAll(selectedValues);

		moveAvaialableToSelectedButton.setDisable(false);
	}

	/**
	 * Chooses where selectedObject goes in the selected list, and passes the same index to the
	 * interactor so the frame column stays in step. With a predefined order the position is fixed
	 * by sorting. Otherwise the record goes right after the current selection, or at 0 when
	 * nothing is selected (index -1 + 1).
	 */
	public void insertRecord(final R selectedObject) {
		if (datasetService.hasPredefinedRecordsOrder()) {
			if (selectedValuesListView.getItems().size() == 0) {
				selectedValuesListViewSelectedIndex = 0;
			} else {
				// Sorts a copy with the new record added, by frame number and then record id, and
				// takes the new record's index. For example, existing (1,3) and (2,1) plus new
				// (1,5) sort to (1,3), (1,5), (2,1), giving index 1.
				List<R> mirror = new ArrayList<>(selectedValuesListView.getItems());
				mirror.add(selectedObject);
				Collections.sort(mirror, new Comparator<R>() {
					@Override
					public int compare(final R o1, final R o2) {

						final Integer selectedFrameNr1 = datasetService.getFrameNumber(o1);
						final Integer selectedFrameNr2 = datasetService.getFrameNumber(o2);

						// Integer compareTo requires getFrameNumber and getRecordId to return
						// non-null values for every compared record.
						final int frameComparation = selectedFrameNr1.compareTo(selectedFrameNr2);

						if (frameComparation != 0)
							return frameComparation;

						final Integer selectedRecordId1 = datasetService.getRecordId(o1);
						final Integer selectedRecordId2 = datasetService.getRecordId(o2);
						return selectedRecordId1.compareTo(selectedRecordId2);
					}
				});
				selectedValuesListViewSelectedIndex = mirror.indexOf(selectedObject);
			}
		} else {
			int i;
			if (selectedValuesListView.getItems().size() == 0) {
				i = 0;
			} else {
				i = selectedValuesListViewSelectedIndex + 1;
				selectedValuesListViewSelectedIndex = i;
			}
			selectedValuesListViewSelectedIndex = i;
		}

		selectedValuesListView.getItems().add(selectedValuesListViewSelectedIndex, selectedObject);
		((CustomFrameScreen) root).getInteractor().insertDataIntoFrameColumn(selectedObject,
				selectedCustomFrame, selectedValuesListViewSelectedIndex);

	}

	/**
	 * Shifts the selected item by direction. The encryption-start record never moves, and a target
	 * outside the list is ignored, so moving the top item up gives index -1 and nothing happens.
	 * After a move, the custom frame selected in the table gets its frames replaced in the new
	 * list order. The table is refreshed, and selectedCustomFrame is written through the
	 * interactor.
	 */
	public void moveItem(final ListView<R> list, final int direction) {
		final int selectedIndex = list.getSelectionModel().getSelectedIndex();
		final R selectedItem = list.getSelectionModel().getSelectedItem();
		final int newIndex = selectedIndex + direction;
		if (selectedItem != null && selectedItem.isEncryptionStart()) {
			return;
		}
		if (list.getSelectionModel().getSelectedItem() != null && selectedIndex >= 0) {
			// Updates the selectedFrames collection
			if (newIndex >= 0 && newIndex < list.getItems().size()) {
				list.getItems().remove(selectedItem);
				list.getItems().add(newIndex, selectedItem);
				list.getSelectionModel().clearAndSelect(newIndex);
				list.refresh();

				((CustomFrameScreen) root).getCustomFramesTableView()
						.getSelectionModel().getSelectedItem().getFrames().clear();

				((CustomFrameScreen) root).getCustomFramesTableView()
						.getSelectionModel().getSelectedItem().getFrames()
								.addAll(list.getItems());
				((CustomFrameScreen) root).getCustomFramesTableView().refresh();

				((CustomFrameScreen) root).getInteractor().writeCustomFrame(selectedCustomFrame);

			}
		}
	}

	/**
	 * Expected to be a CustomFrameScreen; handlers and cell factories cast it without checking.
	 */
	public void setRoot(DatasetContent root) {
		this.root = root;
	}

	public CustomFrame<R> getSelectedCustomFrame() {
		return selectedCustomFrame;
	}

	public void setSelectedCustomFrame(final CustomFrame<R> selectedCustomFrame) {
		this.selectedCustomFrame = selectedCustomFrame;
	}

	public ListView<R> getSelectedValuesListView() {
		return selectedValuesListView;
	}

	/**
	 * Focuses the first encryption-end record and selects the record just before it. It does
	 * nothing when no encryption-end record exists.
	 */
	public void selectListViewFirstItem() {
		final R encEnd = selectedValuesListView.getItems().stream()
				.filter(r -> r.isEncryptionEnd()).findFirst().orElse(null);

		final int encryptionFillingIndex =
				encEnd == null ? -1 : selectedValuesListView.getItems().indexOf(encEnd);
		if (encryptionFillingIndex >= 0) {
			selectedValuesListView.getFocusModel().focus(encryptionFillingIndex);
			selectedValuesListView.getSelectionModel().clearAndSelect(encryptionFillingIndex - 1);
		}
	}

	/**
	 * Non-LoRa frames get plain text. For LoRa frames, the text takes the long-frame colour, then
	 * the short-frame colour, so a record in both shows the short-frame colour.
	 */
	public TextFlow buildTextFlow(final String text, final R value) {
		//in case the selected frame is not a LoRa frame, just return the text of the record without colours
		if (!datasetService.isLoRaFrame(selectedCustomFrame.getID()))
			return new TextFlow(new Text(text));

		final TextFlow tf = new TextFlow();
		final Text highlight = new Text(translate(value, value == null));

		if (selectedCustomFrame.getRecordsInLoraLongFrame().contains(value))
			highlight.setFill(selectedCustomFrame.getLoraLongFrameColor());

		if (selectedCustomFrame.getRecordsInLoraShortFrame().contains(value))
			highlight.setFill(selectedCustomFrame.getLoraShortFrameColor());
		tf.getChildren().add(highlight);
		return tf;
	}
}
