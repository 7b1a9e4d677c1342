/*
 * Shows rows given as string maps in a table, with one column for each distinct map key and cells
 * read from the row's value under that key. Every public update ends in sortTableValuesByDate,
 * which clears the items and adds any missing columns through configureRowForTable. It then sorts
 * the rows by their "Date" string, installs them as a fresh item list and drops every column that
 * some row leaves empty. The tableVal set is read and written only by replaceRows, which merges
 * new rows into it.
 */
package com.prividex.fxcomponents;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.util.Callback;

/**
 * Each row is one Map whose keys name columns; rows need not share the same key set.
 */
public class GenericTableView extends TableView<Map<String, String>> {

    /**
     * Row store used only by replaceRows; the insert and remove methods neither read nor update
     * it.
     */
    public ObservableSet<Map<String, String>> tableVal;

    /**
     * Last column created with the header "Date"; null until such a key has been seen.
     */
    private TableColumn<Map<String, String>, String> dateColumn;

    public GenericTableView() {
        tableVal = FXCollections.observableSet();
    }

    public void configureRowForTable(final Map<String, String> tableValues) throws Exception {

        if (tableValues == null) {
            throw new RuntimeException("Cannot insert null into table");
        }

        // Copying into a HashSet makes the column creation order follow hash iteration order, not
        // the map's own order.
        Set<String> columnNames = new HashSet<>();
        columnNames.addAll(tableValues.keySet());

        for (String name : columnNames) {
            TableColumn<Map<String, String>, String> column = new TableColumn<>(name);

            // A new column object is built on every call, so this records the latest one even when
            // checkIfNewColumn later rejects it as a duplicate.
            if (name.equals("Date")) {
                setDateColumn(column);
            }

            column.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<Map<String, String>, String>, ObservableValue<String>>() {
                @Override
                public ObservableValue<String> call(
                        TableColumn.CellDataFeatures<Map<String, String>, String> data) {

                    // The lambda captures the column name, so each cell looks up its row map by
                    // header; a row without that key yields a null cell.
                    return new SimpleObjectProperty<>(data.getValue().get(name));
                }
            });

            // Columns are matched by header text, so a key seen in many rows adds only one column.
            if (checkIfNewColumn(column)) {
                getColumns().add(column);
            }
        }
        setPrefHeight(200);
    }

    /**
     * The given list replaces the rows now shown, because insertData clears the items first; the
     * list itself is sorted in place.
     */
    public void insertNewValuesIntoTable(List<Map<String, String>> mapList) {
        insertData(mapList);
    }

    public void insertValuesIntoTable(List<Map<String, String>> mapList) {
        insertData(mapList);
    }

    private void insertData(List<Map<String, String>> mapList) {
        sortTableValuesByDate(mapList);
        setPrefHeight(200);
    }

    /**
     * Linear, case-sensitive comparison of header texts; returns true when no existing column has
     * the same text.
     */
    private boolean checkIfNewColumn(TableColumn<Map<String, String>, String> column) {
        for (TableColumn<Map<String, String>, ?> c : getColumns()) {
            if (c.getText().equals(column.getText())) {
                return false;
            }
        }
        return true;
    }

    public void removeRowsFromTable(List<Map<String, String>> mapList, String sourceValue) {
        try {
            // Drops every displayed row holding sourceValue under any key.
            getItems().removeIf(m -> m.containsValue(sourceValue));
            // A copy is needed because sortTableValuesByDate clears getItems() before reading the
            // list; passing the live item list would leave nothing to show.
            List<Map<String, String>> l = new ArrayList<>();
            l.addAll(getItems());
            sortTableValuesByDate(l);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: tableVal holds rows A (value "x") and B (value "y"); replaceRows([C], "x") leaves B
     * and C in both tableVal and the table.
     */
    public void replaceRows(List<Map<String, String>> mapList, String sourceKey) {
        List<Map<String, String>> updatedList = new ArrayList<>();
        updatedList.addAll(tableVal);
        updatedList.removeIf(m -> m.values().contains(sourceKey));
        updatedList.addAll(mapList);

        // Writing back into the set collapses rows that are equal as maps.
        tableVal.clear();
        tableVal.addAll(updatedList);

        sortTableValuesByDate(updatedList);
    }

    // removes every column for which a row has no (or an empty) value
    private void cleanTableView(List<Map<String, String>> mapList) {
        // Checks each column against all rows and stops scanning rows for a column once one row
        // lacks it.
        for (int i = 0; i < getColumns().size(); i++) {
            for (Map<String, String> m : mapList) {
                if (m.get(getColumns().get(i).getText()) == null || m.get(getColumns().get(i).getText()).isEmpty()) {
                    getColumns().remove(i);
                    // Steps back so the column that shifted into index i is checked next.
                    i--;
                    break;
                }
            }

        }
    }

    private void sortTableValuesByDate(List<Map<String, String>> mapList) {

        // Items are cleared before the columns are updated, so no stale rows are shown with the
        // new column set.
        getItems().clear();
        for (Map<String, String> map : mapList) {

            try {
                // A failing row, such as a null map, is only printed and does not stop the others.
                configureRowForTable(map);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        if (getDateColumn() != null) {
            getDateColumn().setSortable(true);
            // Adds the Date column to the table's sort order so the header shows it as sorted.
            getSortOrder().add(getDateColumn());
        }

        // Dates are compared as plain strings, so the order is chronological only for formats that
        // sort that way, such as year first; a row missing "Date" sorts after every row that has
        // one.
        Comparator<Map<String, String>> mapComparator = (m1, m2) -> {
            if ((m1.get("Date") != null && m2.get("Date") != null)) {
                return m1.get("Date").compareTo(m2.get("Date"));
            }
            // Example: m1 has a Date and m2 has none, so Boolean.compare(false, true) gives -1 and
            // m1 comes first; two rows without a Date compare as 0.
            return Boolean.compare(m1.get("Date") == null, m2.get("Date") == null);
        };
        // Sorts the caller's list in place.
        mapList.sort(mapComparator);

        ObservableList<Map<String, String>> displayData = FXCollections.observableArrayList();

        displayData.addAll(mapList.stream().toArray(Map[]::new));
        // A new list is installed rather than refilling the old one.
        this.setItems(displayData);

        // Runs after the rows are set, against the same sorted list.
        cleanTableView(mapList);

    }

    public TableColumn<Map<String, String>, String> getDateColumn() {
        return dateColumn;
    }

    /**
     * Called by configureRowForTable whenever it builds a column headed "Date".
     */
    public void setDateColumn(
            TableColumn<Map<String, String>, String> dateColumn) {
        this.dateColumn = dateColumn;
    }

}
