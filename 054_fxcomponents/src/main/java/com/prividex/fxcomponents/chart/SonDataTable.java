/*
 * Provides a `VBox` with one `TableView` that grows to the box's full height; items come from
 * `initTable`. Every change of the selected rows fires a `DataItemSelectionEvent` for series 0
 * that carries all selected indices. The chart calls `selectDataItem` to select and reveal one
 * row. `enableColumnEditing` makes a number column writable back into the item's property.
 */
package com.prividex.fxcomponents.chart;

import java.util.ArrayList;

import javafx.beans.value.ObservableValue;
import javafx.beans.value.WritableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.converter.NumberStringConverter;

/**
 * Table of the data items shown beside a SonLineChart. Selecting rows fires a
 * DataItemSelectionEvent (series 0) so the chart can highlight the points; the chart selects a row
 * when its point is clicked.
 */
public class SonDataTable<T> extends VBox {

	private final TableView<T> tableView = new TableView<>();

	public SonDataTable() {
		// Lets the table take all the vertical space of the box.
		VBox.setVgrow(tableView, Priority.ALWAYS);
		getChildren().add(tableView);
		tableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		// Fires on every change with all currently selected indices, not only the changed ones.
		// The list is copied, so later selection changes do not alter an event already fired.
		tableView.getSelectionModel().getSelectedIndices().addListener((ListChangeListener<Integer>) c ->
				fireEvent(new DataItemSelectionEvent(0, new ArrayList<>(tableView.getSelectionModel().getSelectedIndices()))));
	}

	public void initTable(ObservableList<T> items) {
		// The table shows this list itself, so later changes to it appear in the table.
		tableView.setItems(items);
	}

	public TableView<T> getTableView() {
		return tableView;
	}

	public void selectDataItem(int index) {
		// Replaces any multiple selection with this single row; the listener above then fires a
		// selection event too.
		tableView.getSelectionModel().clearAndSelect(index);
		tableView.scrollTo(index);
	}

	/**
	 * Lets the user type numbers into the column; a committed number is written into the
	 * item's property that the column shows.
	 */
	@SuppressWarnings("unchecked")
	public void enableColumnEditing(TableColumn<T, Number> column) {
		tableView.setEditable(true);
		column.setEditable(true);
		// Cells edit through a text field and convert with `NumberStringConverter`.
		column.setCellFactory(TextFieldTableCell.forTableColumn(new NumberStringConverter()));
		column.setOnEditCommit(e -> {
			// Commits are written only when the column's value for the row is writable, such as a
			// property; read-only values and null input leave the item as it was.
			ObservableValue<Number> cell = column.getCellObservableValue(e.getRowValue());
			if (e.getNewValue() != null && cell instanceof WritableValue) {
				((WritableValue<Number>) cell).setValue(e.getNewValue());
			}
		});
	}
}
