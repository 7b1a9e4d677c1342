/*
 * Builds a two-level check-box tree with one bold, initially checked box per history source and
 * one coloured box per child key under it. It then reports each selection change to
 * checkBoxCallBack. insertHistoryDisplayData builds the tree and shows the pane. Listeners on each
 * box keep parent and child states in step, so checkBoxCallBack must be assigned before any box
 * changes. deselectChildForInitialGraphDisplay trims the starting selection once and needs a tree
 * that has already been built.
 */
package com.prividex.fuji.osgi.ui.history;

import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryDisplayData;
import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryRowData;
import com.prividex.fxcomponents.ICheckboxListener;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.tasks.api.DataLogEnum;
import com.prividex.tasks.api.Tuple;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;

public class CheckBoxContainer <T extends Enum<T> & DataLogEnum<T>> extends AnchorPane {
	
	
	@FXML
    private TreeView<CheckBox> checkBoxContainer;
	
	/**
	 * Receives every parent and child selection event; the listeners call it unguarded, so a null
	 * value fails on the first toggle.
	 */
	public ICheckboxListener checkBoxCallBack;
	
	/**
	 * Set after the first trim so deselectChildForInitialGraphDisplay acts only once per instance.
	 */
	public boolean didDeselectForGraph = false;
	
	
    public CheckBoxContainer() {
   		// Loading the FXML injects checkBoxContainer, which every other method relies on.
   		FxUtils.loadFxml(this);
    }
   
    public void insertHistoryDisplayData(List<HistoryDisplayData<T>> displayData) {
		addCheckBoxesToContainer(displayData);
		setVisible(true);
	}
    
    public TreeView<CheckBox> getGenericCheckBoxContainer(){
    	return checkBoxContainer;
    }
    
	private void addCheckBoxesToContainer(List<HistoryDisplayData<T>> displayDataArray) {
		
		// The root's box is never shown (setShowRoot(false)); it only groups the source nodes.
		TreeItem<CheckBox> rootItem = new TreeItem<>();
		rootItem.setValue(new CheckBox("Root"));
		rootItem.setExpanded(true);
		
		for (HistoryDisplayData<T> source : displayDataArray) {
			String nameSource = source.getSourceKey();
			TreeItem<CheckBox> historyNode = new TreeItem<CheckBox>();
			historyNode.setValue(new CheckBox(nameSource));
			historyNode.setExpanded(false);
			// Selected before the listener is attached at the next step, so building the tree
			// fires no callbacks; the same order is used for children.
			historyNode.getValue().setSelected(true);
			historyNode.getValue().setStyle(
					"-fx-font-weight: bold;");
			
			addRemoveParentCallBackTo(historyNode);
			
			// Only the first row's children keys and colors are used to build the child
			// checkboxes, so a source with an empty row list gets no child checkboxes.
			if (!source.getRowDataList().isEmpty()) {
				HistoryRowData child = source.getRowDataList().get(0);
				Map<String, Color> childrenColorMap = child.getChildrenColors();
				for (Tuple<String, String> c : child.getChildrenKeys()) {
					TreeItem<CheckBox> childNode = new TreeItem<CheckBox>();
					CheckBox cb =new CheckBox(c.getLeft());
					if(c.getRight() != null && ! c.getRight().isEmpty()) {
						cb.setTooltip(new Tooltip(c.getRight()));
					}
					childNode.setValue(cb);
					historyNode.getChildren().add(childNode);
					childNode.getValue().setSelected(true);
					childNode.getValue()
							.setStyle("-fx-text-fill:"+toRGBCode(childrenColorMap.get(c.getLeft())) +";-fx-font-weight: bold;");
					addChildCallBackTo(childNode);
				}
			
			}
			rootItem.getChildren().add(historyNode);
		}
		// With no sources the previous root, if any, stays displayed.
		if(rootItem.getChildren().size() > 0) {	
			checkBoxContainer.setRoot(rootItem);
			checkBoxContainer.setShowRoot(false);
			checkBoxContainer.refresh();
		}
	}
	
	private void addRemoveParentCallBackTo(TreeItem<CheckBox> node) {
		ChangeListener<Boolean> cl = new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
					Boolean newValue) {
				
				String parrentkey = node.getValue().getText();
				
				// Unchecking a parent unchecks every child; each change fires that child's own
				// listener, so the child callbacks come before the parent callback.
				if (newValue) {
					node.getChildren().forEach(c -> {
						c.getValue().setSelected(true);
					});
					checkBoxCallBack.onParentItemSelected(parrentkey);
				}else {
					node.getChildren().forEach(c -> {
						c.getValue().setSelected(false);
					});
					checkBoxCallBack.onParentItemDeselected(parrentkey);
				}
				
			}
		};
		
		node.getValue()
		.selectedProperty()
		.addListener(cl);
	}
	
	
	private void addChildCallBackTo(TreeItem<CheckBox> node) {
		node.getValue()
		.selectedProperty()
		.addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
					Boolean newValue) {
					if (newValue) {
						checkBoxCallBack.onChildItemSelected(node.getParent().getValue().getText(),
								node.getValue().getText());
					}else {
						checkBoxCallBack.onChildItemDeselected(node.getParent().getValue().getText(),
								node.getValue().getText());
					}
					// If all siblings are now unchecked, the parent is set to false; if all are
					// checked, it is set to true; a mixed state leaves the parent alone. The
					// parent's listener then re-applies that state to children that already hold
					// it, so no further child events follow.
					if (node.getParent().getChildren().stream().allMatch(c -> {
						return !c.getValue().isSelected();
					})) {
						node.getParent().getValue().setSelected(newValue);
					} else if (node.getParent().getChildren().stream().allMatch(c -> {
						return c.getValue().isSelected();
					})) {
						node.getParent().getValue().setSelected(newValue);
					}
				
				}

		});
	}
	
	/**
	 * Keeps the labels of the first two children visited and unchecks every later child whose
	 * label is not one of them. For example, with sources A{x,y,z} and B{x,w}, A.x, A.y and B.x
	 * stay checked, while A.z and B.w are unchecked.
	 */
	public void deselectChildForInitialGraphDisplay() {
		if(!didDeselectForGraph) {
			List<TreeItem<CheckBox>> parentList = checkBoxContainer.getRoot().getChildren();
			List<String> selected = new ArrayList<String>();
			for(TreeItem<CheckBox> parent : parentList) {
				for(TreeItem<CheckBox> child : parent.getChildren()) {
					if(selected.size() < 2) {
						selected.add(child.getValue().getText());
					}else {
						if(!selected.contains(child.getValue().getText())) {
							checkBoxCallBack.onChildItemDeselected(child.getParent().getValue().getText(),
							child.getValue().getText());
							child.getValue().setSelected(false);
						}
					}
				}
			}
			didDeselectForGraph = true;
		}
	}
	
	/**
	 * Each channel in 0..1 is scaled by 255 and truncated: red 1.0, green 0.5 and blue 0.0 give
	 * 255, 127 and 0, which is "#FF7F00".
	 */
	public static String toRGBCode( Color color )
	{
	    return String.format( "#%02X%02X%02X",
	        (int)( color.getRed() * 255 ),
	        (int)( color.getGreen() * 255 ),
	        (int)( color.getBlue() * 255 ) );
	}

}
