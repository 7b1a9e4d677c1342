/*
 * Replaces the field's context menu with one rebuilt each time it opens. As a result, the enabled
 * state of Undo, Redo, Cut, Copy, Paste, Delete and Select All follows the field's current
 * editability, undo state and selection. Subclasses can override `populateContextMenu` to add
 * entries.
 */
package com.prividex.fxcomponents;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.skin.TextFieldSkin;

/**
 * Text field skin whose context menu subclasses can extend through populateContextMenu, as the
 * JavaFX 8 skin allowed: the field gets a menu that is filled with the standard entries each time
 * it opens.
 */
public class SonTextFieldSkin extends TextFieldSkin {

	public SonTextFieldSkin(TextField control) {
		super(control);
		ContextMenu menu = new ContextMenu();
		menu.setOnShowing(e -> {
			// Cleared first, so entries are not appended again on every opening.
			menu.getItems().clear();
			populateContextMenu(menu);
		});
		// Replaces any context menu set on the control before this skin.
		control.setContextMenu(menu);
	}

	/**
	 * Called on every showing with an empty menu; an override that calls super gets the standard
	 * entries and can add its own.
	 */
	public void populateContextMenu(ContextMenu contextMenu) {
		TextField field = getSkinnable();
		boolean editable = field.isEditable();
		// True only when at least one character is selected.
		boolean selected = field.getSelection().getLength() > 0;
		// Copy stays enabled on a read-only field; Select All is disabled only when the text is
		// empty.
		contextMenu.getItems().addAll(
				item("Undo", field::undo, !editable || !field.isUndoable()),
				item("Redo", field::redo, !editable || !field.isRedoable()),
				item("Cut", field::cut, !editable || !selected),
				item("Copy", field::copy, !selected),
				item("Paste", field::paste, !editable),
				item("Delete", () -> field.deleteText(field.getSelection()), !editable || !selected),
				new SeparatorMenuItem(),
				item("Select All", field::selectAll, field.getLength() == 0));
	}

	private static MenuItem item(String text, Runnable action, boolean disabled) {
		MenuItem item = new MenuItem(text);
		item.setOnAction(e -> action.run());
		item.setDisable(disabled);
		return item;
	}
}
