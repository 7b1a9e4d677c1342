/*
 * Builds a two-list picker: available items sit in a list on the right, and chosen items sit in a
 * table on the left with a position, a translated key and an editable value. The add and remove
 * buttons move items between the two observable lists through select and unselect. The up and down
 * buttons swap neighbours in the selected list. The selected list is exposed as an
 * ObservableValue, and registered change listeners are called after each add, remove, move or
 * value edit. Mandatory items are selected automatically and kept at the top, and a
 * selection-index listener enables or disables buttons to match.
 */
package com.prividex.fxcomponents;

import com.prividex.i18n.translate.Translator;
import com.prividex.tasks.api.annotations.manualentry.UiLcdConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;
import javafx.util.Callback;
import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * getValue hands out the live selected list itself, so a caller that edits the returned collection
 * changes the table directly.
 */
public class SonPageSelectionList extends GridPane implements ObservableValue<Collection<SonPageSelectionList.ListItem>> {
	Translator translator;
	private static final Logger LOG = LoggerFactory.getLogger(SonPageSelectionList.class);

	/**
	 * Grid rows: row 0 holds the two title labels and row 1 holds the lists and button columns.
	 */
	private static Integer ROW_TITLE = 0;
	private static Integer ROW_LIST = 1;

	/**
	 * Grid columns as placed by the add calls: 0 holds the up/down buttons, 1 the selected table,
	 * 2 the add/remove buttons and 3 the available list.
	 */
	private static Integer COL_1 = 0;
	private static Integer COL_2 = 1;
	private static Integer COL_3 = 2;
	private static Integer COL_4 = 3;

	/**
	 * Starting minimum height of the list row, used until a positive minimum height of the whole
	 * pane replaces it.
	 */
	private static Double DEFAULT_LIST_HEIGHT = 250.0;

	/**
	 * Chooses between numeric values edited with a spinner and keyed values picked from a
	 * drop-down, and holds the title keys and the item limit.
	 */
	public static class SelectionListConfiguration {
		private String selectedTitleKey;
		private String availableTitleKey;
		private Integer valueMin;
		private Integer valueMax;
		private Integer valueDefault;
		private Integer maxItems;
		private UiLcdConfiguration.ValueMode valueMode = UiLcdConfiguration.ValueMode.NumberSpinner;
		private String[] valueOptions;

		/**
		 * Keeps the default spinner mode. Each spinner cell passes min, max and default to an
		 * IntegerSpinnerValueFactory, which takes int arguments, so null here throws when a cell
		 * is built. A null maxItems means the button logic applies no limit.
		 */
		public SelectionListConfiguration(String selectedTitleKey, String availableTitleKey, Integer valueMin,
				Integer valueMax, Integer valueDefault, Integer maxItems) {
			this.selectedTitleKey = selectedTitleKey;
			this.availableTitleKey = availableTitleKey;
			this.valueMin = valueMin;
			this.valueMax = valueMax;
			this.valueDefault = valueDefault;
			this.maxItems = maxItems;
		}

		/**
		 * Drop-down mode: the values are keys that the combo box shows translated, and a fresh
		 * cell starts on the first one. Min, max and default stay null because only the spinner
		 * reads them.
		 */
		public SelectionListConfiguration(String selectedTitleKey, String availableTitleKey, String[] values,
				Integer maxItems) {
			this.selectedTitleKey = selectedTitleKey;
			this.availableTitleKey = availableTitleKey;
			this.valueMode = UiLcdConfiguration.ValueMode.DropDown;
			this.valueOptions = values;
			this.maxItems = maxItems;
			this.valueMin = null;
			this.valueMax = null;
			this.valueDefault = null;
		}

	}

	private SelectionListConfiguration config;

	// ##################### Layout ########################
	RowConstraints titleRow = new RowConstraints(30.0);
	RowConstraints listRow = new RowConstraints();
	// ######################################################

	private TableView<ListItem> tableSelectedItems = new TableView();
	private ListView<ListItem> listViewOptionItems = new ListView();
	private Button btnAdd = new Button();
	private Button btnRemove = new Button();
	private Button btnUp = new Button();
	private Button btnDown = new Button();

	/**
	 * Its cells show the row's 1-based position, found by indexOf on the table items, so the first
	 * row shows 1.
	 */
	private TableColumn<ListItem, Number> indexColumn = new TableColumn("pos");
	private TableColumn<ListItem, String> colItem = new TableColumn();
	/**
	 * Its header text is replaced by a translated key in addSelectedTable.
	 */
	private TableColumn<ListItem, Object> colValue = new TableColumn("display Time");

	/**
	 * An item lives in itemsOptions while available and in itemsSelected once chosen; select and
	 * unselect move it between the two.
	 */
	private ObservableList<ListItem> itemsOptions = FXCollections.observableArrayList();
	private ObservableList<ListItem> itemsSelected = FXCollections.observableArrayList();

	/**
	 * Records whether colValue is in the table, so enableValue never adds it twice and
	 * disableValue never removes it when absent.
	 */
	private Boolean valueColumnEnabled = true;
	/**
	 * Each listener is called with null for the observable and the old value, and the live
	 * selected list as the new value.
	 */
	private List<ChangeListener<? super Collection<ListItem>>> listeners = new ArrayList<>();

	/**
	 * translator and config must be assigned before addGuiElements, because it reads both for
	 * titles, headers and cell types.
	 */
	public SonPageSelectionList(SelectionListConfiguration config, Translator t) {
		this.config = config;
		this.translator = t;
		addGuiElements();
	}

	/**
	 * Searches only the available items, so a key that is already selected or unknown changes
	 * nothing. The value is set before select so listeners already see it. No item limit is
	 * checked on this path.
	 */
	public void selectAndUpdateItem(String key, Object value) {
		Optional<ListItem> foundItem = itemsOptions.stream().filter(i -> i.getKey().equals(key)).findFirst();
		if (foundItem.isPresent()) {
			foundItem.get().setValue(value);
			select(foundItem.get());
		}
	}

	/**
	 * Replaces the available items and sorts them. Each mandatory item is then moved into the
	 * selection in the order of the input collection, with one notification per item. The selected
	 * list is not cleared first.
	 */
	public void setAvailableItems(Collection<ListItem> availableItems) {
		itemsOptions.clear();
		itemsOptions.addAll(availableItems);
		listViewOptionItems.setItems(itemsOptions);
		sortOptionsAlphabetical();

		availableItems
		.stream()
		.filter(item -> item.isMandatory())
		.forEach(mandatoryItem -> select(mandatoryItem));
	}

	public void disableSelectionList() {
		tableSelectedItems.setDisable(true);
		listViewOptionItems.setDisable(true);
		btnAdd.setDisable(true);
		btnRemove.setDisable(true);
		btnUp.setDisable(true);
		btnDown.setDisable(true);
	}

	public void enableSelectionList() {
		tableSelectedItems.setDisable(false);
		listViewOptionItems.setDisable(false);
		btnAdd.setDisable(false);
		btnRemove.setDisable(false);
		btnUp.setDisable(false);
		btnDown.setDisable(false);
	}

	/**
	 * Re-adds the value column at the end of the table columns, where addSelectedTable first
	 * placed it.
	 */
	public void enableValue() {
		if (!valueColumnEnabled) {
			tableSelectedItems.getColumns().add(colValue);
		}
		valueColumnEnabled = true;
	}

	public void disableValue() {
		if (valueColumnEnabled) {
			tableSelectedItems.getColumns().remove(colValue);
		}
		valueColumnEnabled = false;
	}

	// Needed for JavaFX listeners
	@Override
	public void addListener(InvalidationListener listener) {
	}

	@Override
	public void removeListener(InvalidationListener listener) {
	}

	// Needed for JavaFX listeners
	@Override
	public void addListener(ChangeListener<? super Collection<ListItem>> listener) {
		listeners.add(listener);
	}

	// Needed for JavaFX listeners
	@Override
	public void removeListener(ChangeListener<? super Collection<ListItem>> listener) {
		listeners.remove(listener);
	}

	@Override
	public Collection<SonPageSelectionList.ListItem> getValue() {
		return itemsSelected;
	}

	/**
	 * Orders by translated text ignoring case, so keys translating to "beta" and "Alpha" end up as
	 * Alpha, beta. The translator is queried on every comparison.
	 */
	private void sortOptionsAlphabetical() {
		FXCollections.sort(itemsOptions, new Comparator<ListItem>() {
			@Override
			public int compare(ListItem o1, ListItem o2) {
				int result = 0;
				String text1 = translator.getString(o1.getKey());
				String text2 = translator.getString(o2.getKey());
				result = text1.compareToIgnoreCase(text2);
				listViewOptionItems.refresh();
				return result;
			}
		});
	}

	/**
	 * Cells show the translated key; an empty cell gets null text so a reused cell does not keep a
	 * previous item's label.
	 */
	private void addOptionsList() {
		GridPane.setHgrow(listViewOptionItems, Priority.ALWAYS);
		add(listViewOptionItems, COL_4, ROW_LIST);

		listViewOptionItems.setCellFactory(new Callback<ListView<ListItem>, ListCell<ListItem>>() {
			@Override
			public ListCell<ListItem> call(ListView<ListItem> param) {
				final ListCell<ListItem> cell = new ListCell<ListItem>() {
					@Override
					protected void updateItem(ListItem item, boolean empty) {
						super.updateItem(item, empty);
						if (item != null) {
							setText(translator.getString(item.getKey()));
						} else {
							setText(null);
						}
					}
				};
				return cell;
			}
		});
	}

	private void addSelectedTable() {
		colItem.setText(translator.getString("key.item"));
		colItem.setPrefWidth(110);
		colValue.setText(translator.getString("key.displaytime"));
		colValue.setPrefWidth(180);
		tableSelectedItems.getColumns().add(indexColumn);
		tableSelectedItems.getColumns().add(colItem);
		tableSelectedItems.getColumns().add(colValue);

		GridPane.setHgrow(tableSelectedItems, Priority.ALWAYS);
		add(tableSelectedItems, COL_2, ROW_LIST);

		// With no row selected, Remove is disabled and Add is enabled only while the selection is
		// below maxItems.
		tableSelectedItems.getSelectionModel().selectedItemProperty()
		.addListener((ChangeListener<ListItem>) (obs, oldSelection, newSelection) -> {
			if (newSelection != null) {
				btnAdd.setDisable(false);
				btnRemove.setDisable(false);
			} else {
				btnAdd.setDisable(config.maxItems != null && itemsSelected.size() >= config.maxItems);
				btnRemove.setDisable(true);
			}
		});

		// ######################## Columns ###################################

		indexColumn.setCellValueFactory(
				cellData -> new ReadOnlyObjectWrapper(tableSelectedItems.getItems().indexOf(cellData.getValue()) + 1));

		// PropertyValueFactory "key" reads getKey, and the cell factory below shows its
		// translation.
		colItem.setCellValueFactory(new PropertyValueFactory<ListItem, String>("key"));
		colItem.setCellFactory(column -> {
			return new TableCell<ListItem, String>() {
				@Override
				protected void updateItem(String item, boolean empty) {
					super.updateItem(item, empty);
					if ((item != null) && (!empty)) {
						setText(translator.getString(item));
					} else {
						setText(null);
						setStyle("");
					}
				}
			};
		});

		// Reads getValue; the cell factory chosen below decides whether it is edited with a
		// spinner or a combo box.
		colValue.setCellValueFactory(new PropertyValueFactory<ListItem, Object>("value"));

		// ----------------------- Value Cell ---------------------------
		if (config.valueMode == UiLcdConfiguration.ValueMode.NumberSpinner) {
			colValue.setCellFactory(column -> {
				return getNumberSpinnerCellFactory();
			});
		} else if(config.valueMode == UiLcdConfiguration.ValueMode.DropDown) {
			colValue.setCellFactory(column -> {
				return getDropDownCellFactory();
			});
		}

		// Mandatory items are at the top, so any index below their count is locked. With 2
		// mandatory items, rows 0 and 1 get up, down and remove disabled, row 2 gets up disabled,
		// and the last row gets down disabled. A cleared selection gives -1, which is below any
		// count of at least 0, so up, down and remove are all disabled.
		tableSelectedItems.getSelectionModel().selectedIndexProperty()
		.addListener((obs, oldSelection, newSelection) -> {
			long mandatoryItems = itemsSelected.stream().filter(p -> p.isMandatory()).count();
			Boolean isMandatory = (Integer) newSelection < mandatoryItems;
			Boolean isEntryBelowMandatory = (Integer) newSelection == mandatoryItems;
			Boolean isLastItem = (Integer) newSelection == itemsSelected.size() - 1;
			Boolean listIsFull = config.maxItems != null && itemsSelected.size() >= config.maxItems;

			btnUp.setDisable(isMandatory || isEntryBelowMandatory);
			btnDown.setDisable(isMandatory || isLastItem);
			btnRemove.setDisable(isMandatory);
			btnAdd.setDisable(listIsFull);
		});
	}

	/**
	 * Each cell owns its own spinner and value factory built from the config bounds. Spinner edits
	 * are written back to the item at the cell's row in itemsSelected, and listeners are notified.
	 */
	private TableCell<ListItem, Object> getNumberSpinnerCellFactory() {
		return new TableCell<ListItem, Object>() {
			private final Spinner<Integer> intSpinner;
			private final SpinnerValueFactory.IntegerSpinnerValueFactory valueFactory;

			{
				valueFactory = new SpinnerValueFactory.IntegerSpinnerValueFactory(config.valueMin, config.valueMax,
						config.valueDefault);
				intSpinner = new Spinner<>(valueFactory);
				intSpinner.getStyleClass().remove("number-spinner");
				intSpinner.getStyleClass().add("son-number-spinner");
				intSpinner.getStyleClass().add("son-spinner");
				intSpinner.getStyleClass().add(Spinner.STYLE_CLASS_SPLIT_ARROWS_HORIZONTAL);
				intSpinner.setStyle("-fx-pref-width: 170;");

				setGraphic(intSpinner);

				intSpinner.valueProperty().addListener((ChangeListener<Integer>) (obs, oldValue, newValue) -> {
					// Skips changes while the cell is empty or not yet attached to a row.
					if (getItem() != null && getIndex() >= 0) {
						itemsSelected.get(getIndex()).setValue(newValue);
						LOG.debug("Spinner value has changed. Invoking callback on all listeners.");
						listeners.forEach(l -> l.changed(null, null, itemsSelected));
					}
				});
			}

			@Override
			protected void updateItem(Object item, boolean empty) {
				super.updateItem(item, empty);
				if ((item != null) && (!empty)) {
					intSpinner.setVisible(true);
					if (getIndex() >= 0) {
						// A Byte value is read as unsigned, so byte -56 shows as 200. Setting the
						// factory value can fire the listener above, which stores the Integer back
						// into the item.
						Integer v = (item instanceof Byte) ? Byte.toUnsignedInt((byte) item) : (Integer) item;
						valueFactory.setValue(v);
					}
				} else {
					setText(null);
					setStyle("");
					intSpinner.setVisible(false);
				}
				// Returns keyboard focus to the table after each cell refresh.
				tableSelectedItems.requestFocus();
			}
		};
	}

	/**
	 * Each cell owns a combo box listing the configured value keys and writes the chosen key back
	 * into the item at its row.
	 */
	private TableCell<ListItem, Object> getDropDownCellFactory() {
		return new TableCell<ListItem, Object>() {
			private final ComboBox<String> cbValue;
			{
				cbValue = new ComboBox<>();
				setGraphic(cbValue);
				for(String entry : config.valueOptions) {
					LOG.debug("got choice " + entry);
					cbValue.getItems().add(entry);
				}
				cbValue.getSelectionModel().select(0);

				// toString shows a key translated. fromString maps display text back to a key by
				// scanning every option; the last match wins when two keys translate alike, and
				// null is returned when none matches.
				cbValue.setConverter(new StringConverter<String>() {
					@Override
					public String toString(String object) {
						return translator.getString(object);
					}

					@Override
					public String fromString(String string) {
						String ret = null;
						for(String item : cbValue.getItems()) {
							if(translator.getString(item).equals(string)) {
								ret = item;
							}
						}
						return ret;
					}
				});

				cbValue.valueProperty().addListener((ChangeListener<String>) (obs, oldValue, newValue) -> {
					if (getItem() != null && getIndex() >= 0) {
						itemsSelected.get(getIndex()).setValue(newValue);
						LOG.debug("ComboBox value has changed. Invoking callback on all listeners.");
						listeners.forEach(l -> l.changed(null, null, itemsSelected));
					}
				});

			}
			@Override
			protected void updateItem(Object item, boolean empty) {
				super.updateItem(item, empty);
				if ((item != null) && (!empty)) {
					cbValue.setVisible(true);
					if (getIndex() >= 0) {
						// Shows the item's stored key as the combo box selection.
						cbValue.getSelectionModel().select((String) item);
					}
				} else {
					cbValue.setVisible(false);
				}
				tableSelectedItems.requestFocus();
			}
		};
	}

	private void addButtons() {
		btnUp.getStyleClass().add("arrow-button-up");
		btnUp.setPrefHeight(60.0);
		btnUp.setMaxWidth(Double.MAX_VALUE);
		btnDown.getStyleClass().add("arrow-button-down");
		btnDown.setPrefHeight(60.0);
		btnDown.setMaxWidth(Double.MAX_VALUE);

		VBox vbButtonsUpDown = new VBox(btnUp, btnDown);
		vbButtonsUpDown.setPrefWidth(40);
		vbButtonsUpDown.setSpacing(10);
		vbButtonsUpDown.setPadding(new Insets(0, 5, 0, 5));
		vbButtonsUpDown.setAlignment(Pos.CENTER);
		add(vbButtonsUpDown, COL_1, ROW_LIST);

		// ---------------------------------------------------------------------------

		btnAdd.getStyleClass().add("arrow-button-back");
		btnAdd.setMaxWidth(Double.MAX_VALUE);
		btnRemove.getStyleClass().add("arrow-button-forward");
		btnRemove.setMaxWidth(Double.MAX_VALUE);

		VBox vbButtonsAddRemove = new VBox(btnAdd, btnRemove);
		vbButtonsAddRemove.setPrefWidth(60);
		vbButtonsAddRemove.setSpacing(10);
		vbButtonsAddRemove.setPadding(new Insets(0, 5, 0, 5));
		vbButtonsAddRemove.setAlignment(Pos.CENTER);
		add(vbButtonsAddRemove, COL_3, ROW_LIST);

		// --- Add Button -------------------------------------------
		btnAdd.setOnAction((ActionEvent event) -> {
			// Adds only when an option is highlighted, fewer than 16 items are selected and no
			// selected item has the same key, since equals compares keys.
			ListItem item = listViewOptionItems.getSelectionModel().getSelectedItem();
			if (item != null && itemsSelected.size() < 16 && !itemsSelected.contains(item)) {
				select(item);
				LOG.debug("Added item {} to selection. Invoking callback on all listeners.", item.key);
				listeners.forEach(l -> l.changed(null, null, itemsSelected));
				// Selecting the new last row fires the index listener, which resets the button
				// states for that row.
				tableSelectedItems.getSelectionModel().select(itemsSelected.size() - 1);
				tableSelectedItems.requestFocus();
				sortOptionsAlphabetical();
			}
		});

		// --- Remove Button -----------------------------------------
		btnRemove.setOnAction((ActionEvent event) -> {
			// Mandatory items are never removed. The removed item is appended to the available
			// list, and the sort puts it back in place.
			ListItem item = tableSelectedItems.getSelectionModel().getSelectedItem();
			if (item != null && item.isMandatory() == false) {
				unselect(item);
				tableSelectedItems.requestFocus();
				sortOptionsAlphabetical();
			}
		});

		// --- Up Button ---------------------------------------------
		btnUp.setOnAction((ActionEvent event) -> {
			// Indices 0 and 1 never move up. Otherwise the item swaps with its predecessor, so
			// index 3 trades places with index 2. Mandatory rows are kept in place by the disabled
			// button, not by this check.
			ListItem item = tableSelectedItems.getSelectionModel().getSelectedItem();
			Integer itemIdx = tableSelectedItems.getSelectionModel().getSelectedIndex();
			if (item != null && itemIdx != 1 && itemIdx != 0) {
				Integer posUp = itemIdx - 1;
				ListItem tempUp = itemsSelected.get(posUp);
				itemsSelected.set(posUp, itemsSelected.get(itemIdx));
				itemsSelected.set(itemIdx, tempUp);
				LOG.debug("Item in selection was moved up. Invoking callback on all listeners.");
				listeners.forEach(l -> l.changed(null, null, itemsSelected));
			}
			tableSelectedItems.requestFocus();
		});

		// --- Down Button -----------------------------------------------
		btnDown.setOnAction((ActionEvent event) -> {
			// Moves only non-mandatory items that are not in the last row, swapping them with the
			// next row, so index 2 trades with index 3.
			ListItem item = tableSelectedItems.getSelectionModel().getSelectedItem();
			Integer itemIdx = tableSelectedItems.getSelectionModel().getSelectedIndex();
			if (item != null && itemIdx < tableSelectedItems.getItems().size() - 1 && item.isMandatory() == false) {
				Integer posDown = tableSelectedItems.getSelectionModel().getSelectedIndex() + 1;
				ListItem tempDown = itemsSelected.get(posDown);
				itemsSelected.set(posDown, itemsSelected.get(itemIdx));
				itemsSelected.set(itemIdx, tempDown);
				LOG.debug("Item in selection was moved down. Invoking callback on all listeners.");
				listeners.forEach(l -> l.changed(null, null, itemsSelected));
			}
			tableSelectedItems.requestFocus();
		});

	}

	/**
	 * Sets up the rows, then the columns, then the titles, then the components. The table column
	 * takes 55% and the available list 25%; the button columns size to their content.
	 */
	private void addGuiElements() {
		// ########################## Layout Rows ####################
		getRowConstraints().add(titleRow);
		listRow.setMinHeight(DEFAULT_LIST_HEIGHT);
		listRow.setValignment(VPos.CENTER);
		getRowConstraints().add(listRow);

		// ########################## Layout Cols ######################
		ColumnConstraints upDownButtonsCol = new ColumnConstraints();
		getColumnConstraints().add(upDownButtonsCol);
		ColumnConstraints leftCol = new ColumnConstraints();
		leftCol.setPercentWidth(55);
		leftCol.setHalignment(HPos.CENTER);
		getColumnConstraints().add(leftCol);
		ColumnConstraints leftRightButtonsCol = new ColumnConstraints();
		leftRightButtonsCol.setHalignment(HPos.CENTER);
		getColumnConstraints().add(leftRightButtonsCol);
		ColumnConstraints rightCol = new ColumnConstraints();
		rightCol.setPercentWidth(25);
		rightCol.setHalignment(HPos.CENTER);
		getColumnConstraints().add(rightCol);

		///////////////////////// UPPER ROW ////////////////////

		Label lbSelectedTitle = new Label();
		lbSelectedTitle.setText(translator.getString(config.selectedTitleKey));
		add(lbSelectedTitle, COL_2, ROW_TITLE);
		Label lbAvailableTitle = new Label();
		lbAvailableTitle.setText(translator.getString(config.availableTitleKey));
		add(lbAvailableTitle, COL_4, ROW_TITLE);

		addOptionsList();
		addSelectedTable();
		addButtons();

		// adjust the list row height when the minimum height of this pane changes
		minHeightProperty().addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue observable, Number oldVal, Number newVal) {
				// Updates only when both old and new heights are positive, so the first change
				// away from the default of -1 (computed size) is skipped. A new minimum of 400
				// with the 30 px title row gives the list row a minimum of 370.
				if (oldVal.shortValue() > 0 && newVal.shortValue() > 0) {
					LOG.debug("Height of SelList changed: " + oldVal + ", " + newVal);
					double newHeight = newVal.doubleValue() - titleRow.getPrefHeight();
					listRow.setMinHeight(newHeight);
				}
			}
		});
	}

	/**
	 * Appends to the selection and removes the key-equal item from the options, then notifies
	 * listeners. Re-setting the same lists on the views keeps them bound to these two lists.
	 */
	private void select(final ListItem item) {
		itemsSelected.add(item);
		itemsOptions.remove(item);
		tableSelectedItems.setItems(itemsSelected);
		listViewOptionItems.setItems(itemsOptions);
		LOG.debug("Added item to selection. Invoking callback on all listeners.");
		listeners.forEach(l -> l.changed(null, null, itemsSelected));

	}

	/**
	 * Appends the item to the end of the options, leaving callers to re-sort, then notifies
	 * listeners.
	 */
	private void unselect(final ListItem item) {
		itemsOptions.add(item);
		itemsSelected.remove(item);
		tableSelectedItems.setItems(itemsSelected);
		listViewOptionItems.setItems(itemsOptions);
		LOG.debug("Removed item {} from selection. Invoking callback on all listeners.", item.key);
		listeners.forEach(l -> l.changed(null, null, itemsSelected));
	}

	/**
	 * Pairs a translation key with a value of any type. Equality uses only the key, so contains,
	 * remove and indexOf on the two lists match items by key.
	 */
	public static class ListItem {
		private String key;
		private Object value;
		private Boolean mandatory;

		public ListItem(String key, Object value) {
			this.key = key;
			this.value = value;
			this.mandatory = false;
		}

		@Override
		public boolean equals(Object obj) {
			ListItem other = (ListItem) obj;
			// A null argument gives false, and an item whose key is null equals no item, not even
			// itself.
			return other != null && other.key != null && other.key.equals(this.key);
		}

		public String getKey() {
			return key;
		}

		public Object getValue() {
			return value;
		}

		public void setValue(Object value) {
			this.value = value;
		}

		/**
		 * Must be set before setAvailableItems for the item to be selected automatically and
		 * locked in the top rows.
		 */
		public void setMandatory(Boolean mandatory) {
			this.mandatory = mandatory;
		}

		public Boolean isMandatory() {
			return mandatory;
		}
	}
}
