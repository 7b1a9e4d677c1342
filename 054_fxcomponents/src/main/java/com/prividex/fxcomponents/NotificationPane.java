/*
 * Vertical list of notifications loaded from FXML, newest on top, with an optional clear-all
 * button. It caps how many rows are kept and hands each item the pane's removal setting and a
 * back-reference for removing itself. It exposes its live child list so the owner can react to
 * changes.
 */
package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.FxUtils;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.TilePane;

public class NotificationPane extends BorderPane {
	private static final int DEFAULT_NUM_ENTRIES = 4;
	@FXML
	private Button btClearAll;
	@FXML
	private TilePane tpNotifications;
	private int maxEntries = DEFAULT_NUM_ENTRIES;
	private boolean allowRemovalByUser;

	public NotificationPane() {
		this(DEFAULT_NUM_ENTRIES, true);
	}

	public NotificationPane(int entries) {
		this(entries, true);
	}

	public NotificationPane(int entries, boolean removeByUser) {
		this.maxEntries = entries;
		allowRemovalByUser = removeByUser;
		FxUtils.loadFxml(this);
	}

	@FXML
	private void initialize() {
		// A single column makes the tile pane stack notifications vertically.
		tpNotifications.prefColumnsProperty().set(1);
		btClearAll.setManaged(allowRemovalByUser);
		btClearAll.setVisible(allowRemovalByUser);
	}

	@FXML
	private void clearAll_OnAction(ActionEvent event) {
		clearAll();
	}

	public void clearAll() {
		tpNotifications.getChildren().clear();
	}

	public void addNotification(INotificationItem item) {
		// Trims from the bottom until at most maxEntries rows remain, then puts the new row at the
		// top; a cap of 0 disables trimming. With a cap of 4 and 6 rows, index 4 is removed twice,
		// leaving 4 rows before the insert.
		while ((maxEntries != 0) && (tpNotifications.getChildren().size() > maxEntries)) {
			tpNotifications.getChildren().remove(maxEntries);
		}
		// The item's close button follows the pane's current removal setting at the moment it is
		// added.
		item.setRemovable(allowRemovalByUser);
		tpNotifications.getChildren().add(0, item.getNode());
		item.addToList(this);
	}

	public void remove(INotificationItem notificationItem) {
		tpNotifications.getChildren().remove(notificationItem);
	}

	public void setNumEntries(int numEntries) {
		maxEntries = numEntries;
	}

	public ObservableList<Node> getNotifications() {
		return tpNotifications.getChildren();
	}

	public boolean isAllowRemovalByUser() {
		return allowRemovalByUser;
	}

	/**
	 * Only the clear-all button follows this change; rows already in the list keep the removal
	 * flag they were given when added.
	 */
	public void setAllowRemovalByUser(boolean allowRemovalByUser) {
		this.allowRemovalByUser = allowRemovalByUser;
		btClearAll.setManaged(allowRemovalByUser);
		btClearAll.setVisible(allowRemovalByUser);
	}

}
