/*
 * Single notification row loaded from FXML, made of a wrapping label with the message and an
 * optional severity icon plus a close button. The close button removes the row from the
 * NotificationPane it was added to. It is shown only while the item is removable, a flag the pane
 * sets when it adds the item.
 */
package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.FxUtils;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

public class NotificationItem extends GridPane implements INotificationItem {
	@FXML
	private Label lbNotification;
	@FXML
	private Button btClose;
	private NotificationPane parent;
	private String message;
	private Image image = null;
	private Severity severity;
	private BooleanProperty removable = new SimpleBooleanProperty(true);

	/**
	 * Uses the bundled info icon and INFO severity.
	 */
	public NotificationItem(String message) {
		this(message, "/com/prividex/fxcomponents/images/info.png");
	}

	public NotificationItem(String message, Severity severity) {
		this(message, severity.getImage(), severity);
	}

	public NotificationItem(String message, String image) {
		this(message, new Image(NotificationItem.class.getResourceAsStream(image)), Severity.INFO);
	}

	public NotificationItem(String message, Image image, Severity severity) {
		this.message = message;
		FxUtils.loadFxml(this);
		this.image = image;
		this.severity = severity;
		// Runs after image and severity are assigned so the label gets the icon.
		initialize();
	}

	@FXML
	private void initialize() {
		lbNotification.setWrapText(true);
		lbNotification.setText(message);
		if (image != null) {
			lbNotification.setGraphic(new ImageView(image));
		}
		// Binding both visible and managed makes a hidden close button give up its layout space
		// too.
		btClose.visibleProperty().bind(removable);
		btClose.managedProperty().bind(removable);
	}

	@FXML
	private void close_OnAction(ActionEvent event) {
		// parent is set only by addToList; before that the close button does nothing.
		if (parent != null) {
			parent.remove(this);
		}
	}

	@Override
	public void addToList(NotificationPane list) {
		this.parent = list;
	}

	@Override
	public Severity getSeverity() {
		return severity;
	}

	@Override
	public boolean isRemovable() {
		return removable.get();
	}

	@Override
	public void setRemovable(boolean removable) {
		this.removable.set(removable);
	}

	@Override
	public Node getNode() {
		return this;
	}
}
