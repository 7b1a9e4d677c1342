/*
 * A JavaFX pane loaded from FXML with a translated bundle that shows one check box per readout
 * under the hidden root of a TreeView. The cbState set remembers the names of unchecked boxes
 * across rebuilds, and allSelectedState decides which way the single toggle button goes next.
 * shouldCallCallback mutes the per-box listeners while code changes many boxes at once; those bulk
 * paths then report through the ICheckboxListener themselves. setCheckBoxCallBack must be called
 * before any box changes or the toggle is pressed, since the callback is used without a null
 * check.
 */
package com.prividex.fuji.osgi.ui.readout;

import com.prividex.fuji.osgi.readout.entities.ReadoutData;
import com.prividex.fxcomponents.ICheckboxListener;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;

/**
 * This component will handle check box states display and interactions
 */
@TranslationKey("com/prividex/fuji/osgi/ui/readout/views/CheckBoxReadoutContainer.fxml")
public class CheckBoxReadoutContainer  extends AnchorPane {
	
    @FXML
    private TreeView<CheckBox> checkBoxContainer;
    @FXML
    private Button unselectAll;
    
    @TranslationKey("Select All")
    private static final String KEY_SELECT_ALL = "key.select_all";
    @TranslationKey("Unselect All")
    private static final String KEY_UNSELECT_ALL = "key.unselect_all";
    
	private ICheckboxListener checkBoxCallBack;
	/**
	 * Holds the text of each box left unticked. It survives addCheckBoxesToContainer, so rebuilt
	 * boxes keep their unchecked state, and is emptied only by clearData.
	 */
	private Set<String> cbState = new HashSet<>();
	/**
	 * The value unselectAllCheckboxes writes to every box before flipping it. Starting at false,
	 * the first press unticks all boxes, reports false and relabels the button "Select All"; the
	 * next press ticks them again.
	 */
	private boolean allSelectedState = false;
	/**
	 * While false, the selection listeners ignore changes, so code-driven setSelected calls send
	 * no per-box callbacks and leave styles and cbState alone.
	 */
	private boolean shouldCallCallback = true;
	
	private Translator translator;
	
	public CheckBoxReadoutContainer(TranslatorFactoryService tfs) {
		translator = tfs.getTranslator(CheckBoxReadoutContainer.class);
		FxUtils.loadFxml(this, translator.getCurrentBundle());
	}
	
	/**
	 * @return the root parent container 
	 */
	public TreeView<CheckBox> getGenericCheckBoxContainer() {
		return checkBoxContainer;
	}

	@FXML
	public void onUnselectAll(final ActionEvent event) {
		unselectAllCheckboxes();
	}
	
	/** Toggles all check boxes between selected and unselected and updates the button text.
	 */
	private void unselectAllCheckboxes() {
		shouldCallCallback = false;
		// With no tree, nothing is toggled, the flag is not flipped and the label keeps its text.
		if (checkBoxContainer.getRoot() != null) {
			for (TreeItem<CheckBox> cb : checkBoxContainer.getRoot().getChildren()) {
				cb.getValue().setSelected(allSelectedState);
				if(allSelectedState) {
					cbState.remove(cb.getValue().getText());
				} else {
					cbState.add(cb.getValue().getText());
				}
			}
			// The listener receives the value the boxes were just set to, before the flag flips.
			checkBoxCallBack.onSelectDeselectAllButton(allSelectedState);
			allSelectedState = !allSelectedState;
			// Without a translator the label falls back to the English text.
			if (translator != null) {
				unselectAll.setText(allSelectedState ? 
					translator.getString(KEY_SELECT_ALL) : translator.getString(KEY_UNSELECT_ALL));
			} else {
				unselectAll.setText(allSelectedState ? "Select All" : "Unselect All");
			}
		}
		shouldCallCallback = true;
	}

	/**
	 * Puts the toggle and remembered state back to their starting values; it does not remove the
	 * boxes from the tree.
	 */
	public void clearData() {
		allSelectedState = false;
		unselectAll.setText("Unselect All");
		cbState.clear();
	}

	/**
	 * Rebuilds the check box tree from the given readout data.
	 * 
	 * @param displayDataArray the readout data to list, sorted in place
	 */
	public void addCheckBoxesToContainer(final ReadoutData[] displayDataArray) {
		// The root is dropped first, so an empty array leaves an empty tree, because the root is
		// only set again when children exist.
		checkBoxContainer.setRoot(null);
		TreeItem<CheckBox> rootItem = new TreeItem<CheckBox>();
		rootItem.setExpanded(true);
		// This sorts the caller's array in place by the natural order of ReadoutData, which must
		// be Comparable or the sort throws ClassCastException.
		Arrays.sort(displayDataArray);
		for (ReadoutData data : displayDataArray) {
			// The name key becomes the box text, and that text is the key used in cbState and in
			// every callback.
			String nameSource = data.nameKey;
			TreeItem<CheckBox> readoutNode = new TreeItem<CheckBox>();
			CheckBox cb = new CheckBox(nameSource);
			// A tooltip is added only when the unit string is non-empty; a null unit string would
			// throw here.
			if (!data.getPhysicalUnitString().isEmpty()) {
				cb.setTooltip(new Tooltip(data.getPhysicalUnitString()));
			}
			readoutNode.setValue(cb);
			readoutNode.setExpanded(false);
			/* entries remembered as unchecked stay unchecked */
			if (cbState.contains(nameSource)) {
				readoutNode.getValue().setSelected(false);
			} else {
				readoutNode.getValue().setSelected(true);
			}
			
			// Ticked boxes get bold text in the readout colour only while allSelectedState is
			// true; otherwise they get that style the next time their listener handles a tick.
			if (allSelectedState && readoutNode.getValue().isSelected()) {
				readoutNode.getValue().setStyle("-fx-text-fill:" + toRGBCode(data.color) + ";-fx-font-weight: bold;");
			}
			// The listener is attached after the initial selection is set, so building the tree
			// fires no callbacks.
			addParentCallBackTo(readoutNode, data);
			
			rootItem.getChildren().add(readoutNode);
		}
		/* the tree is only shown when there is something to display */
		if (rootItem.getChildren().size() > 0) {
			checkBoxContainer.setRoot(rootItem);
			checkBoxContainer.setShowRoot(false);
			checkBoxContainer.refresh();
		}
	}

	
	/** Adds a call back for the parent check box selected*/	
	private void addParentCallBackTo(final TreeItem<CheckBox> node, final ReadoutData data) {
		node.getValue().selectedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				String parentKey = node.getValue().getText();
				// When muted, neither the style nor cbState changes, and the bulk caller must
				// report the change itself.
				if (shouldCallCallback) {
					if (newValue) {
						cbState.remove(parentKey);
						checkBoxCallBack.onParentItemSelected(parentKey);
						node.getValue().setStyle("-fx-text-fill:" + toRGBCode(data.color) + ";-fx-font-weight: bold;");
					} else {
						cbState.add(parentKey);
						checkBoxCallBack.onParentItemDeselected(parentKey);
						node.getValue().setStyle("-fx-text-fill:black;-fx-font-weight: normal;");
					}
				}
			}
		});
	}
	
	public void setCheckBoxCallBack(final ICheckboxListener listener) {
		this.checkBoxCallBack = listener;
	}

	/** Keeps only the first two entries selected for the initial graph display.
	*/ 
	public void deselectForInitialGraphDisplay() {
		// Leaves the first two boxes ticked and the rest unticked, whichever way the toggle goes.
		// For boxes A, B, C, D all ticked with allSelectedState true, the toggle ticks all; A and
		// B are kept, C and D are collected, unticked silently, added to cbState and reported as
		// deselected. With allSelectedState false, the toggle unticks all and then A and B are
		// ticked again.
		shouldCallCallback = false;
		unselectAllCheckboxes();
		// An empty tree restores the flag and stops here.
		if (checkBoxContainer.getRoot() == null) {
			shouldCallCallback = true;
			return;
		}
		List<TreeItem<CheckBox>> parentList = checkBoxContainer.getRoot().getChildren();
		List<String> selected = new ArrayList<>();
		List<String> unselectedList = new ArrayList<>();
		for (TreeItem<CheckBox> parent : parentList) {
			if (selected.size() < 2) {
				selected.add(parent.getValue().getText());
				parent.getValue().setSelected(true);
			} else if (!selected.contains(parent.getValue().getText())){
				if (parent.getValue().isSelected()) {
					unselectedList.add(parent.getValue().getText());
				}
			}
		}
		for (String string : selected) {
			checkBoxCallBack.onParentItemSelected(string);
		}
		// The boxes are unticked with listeners muted, then each name is recorded and reported
		// here, once per name.
		deselectCheckboxses(new HashSet<>(unselectedList));
		for (String string : unselectedList) {
			cbState.add(string);
			checkBoxCallBack.onParentItemDeselected(string);
		}
		shouldCallCallback = true;
	}

	/**
	 * Unticks every ticked box whose text is in the set, with listeners muted, so it neither
	 * updates cbState nor calls back; callers do both. It needs a non-null root.
	 */
	public void deselectCheckboxses(Set<String> keyList) {
		shouldCallCallback = false;
		for(String key : keyList) {
			for (TreeItem<CheckBox> cb : checkBoxContainer.getRoot().getChildren()) {
				if (Objects.equals(cb.getValue().getText(), key) && cb.getValue().isSelected()) {
					cb.getValue().setSelected(false);
				}
			}
		}
		shouldCallCallback = true;
	}
	
	public static String toRGBCode( Color color )
	{
	    // Each channel in 0..1 is scaled to 255 and truncated. For example, red 1.0, green 0.5,
	    // blue 0.0 gives 255, 127, 0 and the string "#FF7F00".
	    return String.format( "#%02X%02X%02X",
	        (int)( color.getRed() * 255 ),
	        (int)( color.getGreen() * 255 ),
	        (int)( color.getBlue() * 255 ) );
	}


	public Set<String> getCbState() {
		// Returns the live set itself, not a copy.
		return cbState;
	}
}
