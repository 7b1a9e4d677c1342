/*
 * A JavaFX pane that wraps a table of history rows whose columns are built from the data. It has
 * fixed Source and Date columns plus one column for each distinct value name found in the first
 * row of each display-data entry. initTableData replaces the previous columns and rows with those
 * of a non-empty list and then sorts by date, descending. setTranslationFactory must be called
 * before data is loaded, since the fixed headers come from the translator. Each row's values are
 * pairs whose first element is the column name and whose second is the cell text.
 */
package com.prividex.fuji.osgi.ui.history;

import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryDisplayData;
import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryRowData;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.api.DataLogEnum;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.AnchorPane;
import javafx.util.Callback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HistoryTableView<T extends Enum<T> & DataLogEnum<T>> extends AnchorPane {
	protected static final Logger logger = LoggerFactory.getLogger(HistoryTableView.class);
	@FXML
	private TableView<HistoryRowData> historyTableView;
	
	/**
	 * Header texts already added during the current load, so entries sharing value names do not
	 * create duplicate columns; cleared at the start of each non-empty load.
	 */
	Set<String> columnsName = new HashSet<>();
	/**
	 * Copy of the last non-empty list passed to initTableData.
	 */
	private List<HistoryDisplayData<T>> displayData = new ArrayList<>();
	@TranslationKey("Source")
	private static final String SOURCE = "key.source";
	@TranslationKey("Date")
	private static final String DATE = "key.date";
	private Translator t;

	@FXML
	private void runSimulation(ActionEvent event) throws Exception {

	}

	/**
	 * The FXML load fills historyTableView, which every other method uses.
	 */
	public HistoryTableView() {
		FxUtils.loadFxml(this);
	}

	public void initTableData(List<HistoryDisplayData<T>> displayDataArray) {
		// A null list changes nothing, and the table is not sorted or refreshed.
		if(displayDataArray ==null) {
			return;
		};
		// An empty list keeps the previous rows and columns but still re-sorts and refreshes them.
		if(!displayDataArray.isEmpty()) {
			displayData.clear();
			displayData.addAll(displayDataArray);
	
			columnsName.clear();		
			historyTableView.getItems().clear();
			historyTableView.getColumns().clear();
			
			for (HistoryDisplayData<T> data : displayData) {
				if(!data.getRowDataList().isEmpty()) {
					// Columns come only from each entry's first row, so a name appearing only in
					// later rows gets no column.
					setColumns(data.getRowDataList().get(0));
					// An entry's rows are added only if every row has at least one value; with one
					// empty row out of five, none of the five appear, although their columns were
					// already added.
					if(data.getRowDataList().stream().allMatch(r ->r.values.length>0)) {
						historyTableView.getItems().addAll(data.getRowDataList());
					}
				}
			}
		}
		// Sorting follows the sort order set in setColumns, so the newest date comes first when
		// the Date column is the sort key.
		historyTableView.sort();
		historyTableView.refresh();
	}

	/**
	 * Use explicit columns names for date and source
	 * @param rowData
	 */
	private void setColumns(HistoryRowData rowData) {
		// set date and source columns
		if (!columnsName.contains(t.getString(SOURCE))) {
			// The Source and Date columns are added once per load, keyed by the translated Source
			// text; the date is sorted as text, not as a date.
			TableColumn<HistoryRowData, String> sourceColumn = new TableColumn<>(t.getString(SOURCE));
			sourceColumn.setCellValueFactory(sourceData -> new SimpleStringProperty(sourceData.getValue().source));

			TableColumn<HistoryRowData, String> dateColumn = new TableColumn<>(t.getString(DATE));
			dateColumn.setCellValueFactory(dateData -> new SimpleStringProperty(dateData.getValue().date));
			dateColumn.setSortType(TableColumn.SortType.DESCENDING);
			historyTableView.getColumns().add(sourceColumn);
			historyTableView.getColumns().add(dateColumn);
		
			historyTableView.getSortOrder().add(dateColumn);
			columnsName.add(t.getString(SOURCE));
			columnsName.add(t.getString(DATE));
		}
		for (int i = 0; i < rowData.values.length; i++) {

			// values[i][0] is the column name and values[i][1] the cell text.
			if (!columnsName.contains(rowData.values[i][0])) {
				final int index = i;
				String columnName = (String) rowData.values[i][0];
				final TableColumn<HistoryRowData, String> column = new TableColumn<>(columnName);
				column.setCellValueFactory(
					new Callback<TableColumn.CellDataFeatures<HistoryRowData, String>, ObservableValue<String>>() {
	
						// A cell finds its value by matching the column's current header text
						// against each pair's name, so rows with values in a different order still
						// fill the right column; a row without that name shows an empty cell.
						public ObservableValue<String> call(TableColumn.CellDataFeatures<HistoryRowData, String> param) {
							for (Object[] entry : param.getValue().values) {
								if (entry[0].equals(param.getTableColumn().textProperty().getValue())) {
									return new SimpleStringProperty((String) entry[1]);
								}
							}
							return new SimpleStringProperty();
						}
					});
			
				historyTableView.getColumns().add(column);
				columnsName.add((String) rowData.values[index][0]);
			}
		}
	}

	/**
	 * Forces the rows to be redrawn and the pane to be laid out again.
	 */
	public void refreshTableView() {
		historyTableView.refresh();
		historyTableView.layout();
	}

	public TableView<HistoryRowData> getHistoryTableView() {
		return historyTableView;
	}

	/**
	 * Must run before any non-empty load, because setColumns reads the translator.
	 */
	public void setTranslationFactory(TranslatorFactoryService translatorFactory) {
		t = translatorFactory.getTranslator(HistoryTableView.class);
	}
}
