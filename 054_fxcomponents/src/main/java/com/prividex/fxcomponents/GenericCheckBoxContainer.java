/*
 * Shows a two-level tree of check boxes built from a map of group names to item names, with every
 * box initially selected, and reports each later selection change to a listener. Each call to
 * addCheckBoxesToContainer builds a fresh root and replaces the previous tree. The listeners it
 * attaches read label texts and pass them to the object held in checkBoxCallBack, so that field
 * must be set before any box is toggled.
 */
package com.prividex.fxcomponents;

import java.util.List;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

public class GenericCheckBoxContainer<V, K> extends TreeView<CheckBox> {

    public ICheckboxListener checkBoxCallBack;

    
    /**
     * Update the view of the tree with the provided data.<br>
     * Each key is parent node of the tree . each value is list of child nodes.
     * 
     * 
     * @param items
     *            key: parent checkbox, value: list of child checkboxes
     */
    public void addCheckBoxesToContainer(Map<String, List<String>> items) {

        // Hidden root that only groups the parent nodes; setShowRoot(false) below keeps it out of
        // view.
        TreeItem<CheckBox> rootItem = new TreeItem<>();
        rootItem.setExpanded(true);

        // Parents appear in the map's key iteration order, so a HashMap gives no fixed order while
        // a LinkedHashMap keeps insertion order.
        for (String rootName : items.keySet()) {

            // add parent item into root item
            TreeItem<CheckBox> historyNode = new TreeItem<>();
            historyNode.setValue(new CheckBox(rootName));
            historyNode.setExpanded(false);
            // Selected before the listener is attached, so building the tree fires no parent
            // callback.
            historyNode.getValue().setSelected(true);
            addParentCallBackTo(historyNode);

            // Each key must map to a non-null list; an empty list gives a parent with no children.
            for (String childName : items.get(rootName)) {

                // add child item into parent item
                TreeItem<CheckBox> childNode = new TreeItem<>();
                childNode.setValue(new CheckBox(childName));
                // As with the parent, the box is selected before its listener is added, so no
                // child callback fires during construction.
                childNode.getValue().setSelected(true);
                historyNode.getChildren().add(childNode);
                addChildCallBackTo(childNode);

            }
            rootItem.getChildren().add(historyNode);
        }

        this.setRoot(rootItem);
        this.setShowRoot(false);
        this.refresh();
    }

  
    private void addParentCallBackTo(TreeItem<CheckBox> node) {

        node.getValue().selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // The label text is the only key passed on, so two groups with the same name
                // cannot be told apart by the listener.
                String parentKey = node.getValue().getText();
                if (newValue) {
                    GenericCheckBoxContainer.this.checkBoxCallBack.onParentItemSelected(parentKey);
                } else {
                    GenericCheckBoxContainer.this.checkBoxCallBack.onParentItemDeselected(parentKey);
                }
            }
        });
    }
    
    private void addChildCallBackTo(TreeItem<CheckBox> node) {

        node.getValue().selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    // The child reports its parent's label and its own; for example, unticking
                    // item "b" under group "A" calls onChildItemDeselected("A", "b").
                    GenericCheckBoxContainer.this.getCheckBoxCallBack().onChildItemSelected(node.getParent().getValue().getText(), node.getValue().getText());
                } else {
                    GenericCheckBoxContainer.this.getCheckBoxCallBack().onChildItemDeselected(node.getParent().getValue().getText(), node.getValue().getText());
                }
            }
        });
    }

    public ICheckboxListener getCheckBoxCallBack() {
        return checkBoxCallBack;
    }

    public void setCheckBoxCallBack(ICheckboxListener checkBoxCallBack) {
        this.checkBoxCallBack = checkBoxCallBack;
    }
}
