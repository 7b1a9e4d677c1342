/*
 * Base class for a vertical menu panel that puts a TreeView with a hidden root in the centre of a
 * BorderPane. Subclasses draw each non-empty cell through setupTreeCell and show an item's
 * contents through displayMenuContents, with selectedScreenContents as the property that outside
 * code observes. A mouse click shows and expands the selected item. If expandedListener is
 * attached to items' expanded properties, it keeps at most one top-level item expanded.
 */
package com.prividex.fuji.osgi.ui.main;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.css.PseudoClass;
import javafx.scene.Node;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.BorderPane;

import org.slf4j.Logger;

public abstract class VerticalMenuBase<T> extends BorderPane {
    /**
     * Set on cells whose item is not a direct child of the root, so stylesheets can style nested
     * entries differently.
     */
    private static final PseudoClass SUB_ELEMENT_PSEUDO_CLASS = PseudoClass.getPseudoClass("sub-tree-item");
    protected final ObjectProperty<Node> selectedScreenContents = new SimpleObjectProperty<>();
    protected final TreeView<T> tree = new TreeView<>();
    /**
     * Null until set is called.
     */
    protected Logger logs;

    protected abstract void setupTreeCell(TreeCell<T> cell, T item);

    public VerticalMenuBase() {
        tree.setShowRoot(false);


        tree.setCellFactory((TreeView<T> treeView) -> {
            TreeCell<T> cell = new TreeCell<T>() {
                @Override
                public void updateItem(T item, boolean empty) {
                    super.updateItem(item, empty);
                    // Removes the expand arrow, so expansion is driven by clicks and code rather
                    // than by a disclosure control.
                    setDisclosureNode(null);
                    if (empty) {
                        // Cells are reused, so empty ones must drop any old text and graphic.
                        setText("");
                        setGraphic(null);
                    } else {
                        setupTreeCell(this, item);
                    }
                }
            };

            // Re-evaluated each time the cell is given a different tree item, because reuse can
            // move a cell between levels.
            cell.treeItemProperty().addListener((obs, oldTreeItem, newTreeItem) ->
                    cell.pseudoClassStateChanged(SUB_ELEMENT_PSEUDO_CLASS, newTreeItem != null && newTreeItem.getParent() != cell.getTreeView().getRoot()));

            return cell;
        });

        // Acts on the current selection, so a click that does not change the selection shows the
        // already selected item again.
        tree.setOnMouseClicked(event -> {
            TreeItem<T> selectedMenu = tree.getSelectionModel().getSelectedItem();
            if (selectedMenu != null) {
                displayMenuContents(selectedMenu);
                selectedMenu.setExpanded(true);
            }
        });

        setCenter(tree);
    }

    protected abstract void displayMenuContents(TreeItem<T> menuItem);

    public void set(Logger logs) {
        this.logs = logs;
    }

    public ReadOnlyObjectProperty<Node> selectedScreenContentsProperty() {
        return selectedScreenContents;
    }

    /**
     * The bean of an item's expanded property is the TreeItem itself. Other children of the root
     * are collapsed when one expands, while deeper levels are left alone.
     */
    protected final ChangeListener<Boolean> expandedListener = (obs, wasExpanded, isNowExpanded) -> {
        if (isNowExpanded) {
            ReadOnlyProperty<?> expandedProperty = (ReadOnlyProperty<?>) obs;
            Object itemThatWasJustExpanded = expandedProperty.getBean();
            for (TreeItem<?> item : tree.getRoot().getChildren()) {
                if (item != itemThatWasJustExpanded) {
                    item.setExpanded(false);
                }
            }
        }
    };

    /**
     * On an empty tree nothing is selected, so displayMenuContents receives null.
     */
    public void selectFirstMenu() {
        tree.getSelectionModel().selectFirst();
        displayMenuContents(tree.getSelectionModel().getSelectedItem());
    }

}
