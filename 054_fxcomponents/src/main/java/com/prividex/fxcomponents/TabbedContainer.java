/*
 * Wraps an FXML-loaded TabPane and adapts it to how many tabs have visible content: with none it
 * hides itself or shows a placeholder tab, and with one it can hide the header through a CSS
 * pseudo-class. Every added tab's content visibleProperty has this instance as its listener, so
 * showing or hiding a content node re-runs refreshContents. refreshContents counts the visible
 * non-placeholder tabs, stopping at two, picks one of three display methods and updates
 * visibleTabs, which getTabs exposes instead of the TabPane's own list. Added and removed tabs
 * must have non-null content.
 */
package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.FxUtils;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.AnchorPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TabbedContainer extends AnchorPane implements ChangeListener<Boolean> {
    final static Logger LOG = LoggerFactory.getLogger(TabbedContainer.class);

    /**
     * Set on tabPane to ask for a hidden header; what it does on screen depends on the stylesheet.
     */
    private static final PseudoClass HIDDEN_HEADER_PSEUDO_CLASS = PseudoClass.getPseudoClass("hiddenHeader");

    /**
     * Appears only when no real tab shows content and hideWhenEmpty is false; it never enters
     * visibleTabs.
     */
    private final Tab emptyPanePlaceholder = new Tab("empty");
    /**
     * The tabs whose content is visible, not necessarily in TabPane order.
     */
    private final ObservableList<Tab> visibleTabs = FXCollections.observableArrayList();

    private boolean hideWhenSingleTab = true;
    private boolean hideWhenEmpty = true;

    @FXML
    private TabPane tabPane;

    private boolean hideTabs = false;

    /**
     * Non-null emptyContent becomes the placeholder and disables hiding when empty.
     * refreshContents must follow the FXML load, which supplies tabPane.
     */
    public TabbedContainer(final Node emptyContent) {
        if (emptyContent != null) {
            emptyPanePlaceholder.setContent(emptyContent);
            emptyPanePlaceholder.setClosable(false);
            hideWhenEmpty = false;
        }
        FxUtils.loadFxml(this);
        refreshContents();
    }

    public void setHideWhenSingleTab(final boolean enableAutohideTabs) {
        this.hideWhenSingleTab = enableAutohideTabs;
        refreshContents();
    }

    public boolean isHideWhenSingleTab() {
        return hideWhenSingleTab;
    }

    public void setHideWhenEmpty(boolean enableAutohideTabs) {
        this.hideWhenEmpty = enableAutohideTabs;
        refreshContents();
    }

    public boolean isHideWhenEmpty() {
        return hideWhenEmpty;
    }

    public ObservableList<Tab> getTabs() {
        return visibleTabs;
    }

    public SingleSelectionModel<Tab> getSelectionModel() {
        return tabPane.getSelectionModel();
    }

    /**
     * An index past the end appends. selectLast then picks the last tab, not always the new one:
     * with three tabs, addTab(1, t) places t second but selects the third.
     */
    public synchronized void addTab(int index, Tab tab) {
        LOG.debug("Adding tab " + tab.getText());
        if (index < tabPane.getTabs().size())
            tabPane.getTabs().add(index, tab);
        else
            tabPane.getTabs().add(tab);
        tabPane.getSelectionModel().selectLast();
        tab.contentProperty().get().visibleProperty().addListener(this);
        refreshContents();
    }

    /**
     * Returns whether tabPane held the tab; visibleTabs, the listener and the layout are updated
     * either way.
     */
    public synchronized boolean removeTab(final Tab tab) {
        if (tab == null)
            return false;
        LOG.debug("Removing tab " + tab.getText());
        final boolean removed = tabPane.getTabs().remove(tab);
        visibleTabs.remove(tab);
        tab.contentProperty().get().visibleProperty().removeListener(this);
        refreshContents();
        return removed;
    }

    public void select(Tab tab) {
        tabPane.getSelectionModel().select(tab);
    }

    /**
     * Example: for tabs A visible, B hidden, C visible, A sets the one-tab state and C clears it
     * and stops the loop, so the many-tabs branch runs.
     */
    private synchronized void refreshContents() {
        boolean hasNoTabs = true;
        boolean hasOneTab = false;
        Tab firstTab = null;
        for (Tab tab : tabPane.getTabs()) {
            if (tab == emptyPanePlaceholder || !tab.contentProperty().get().isVisible())
                continue;
            if(hasNoTabs) {
                hasNoTabs=false;
                hasOneTab=true;
                firstTab=tab;
                continue;
            }
            // more than one existing tab onscreen...
            if(hasOneTab) {
                hasOneTab=false;
                break;
            }
        }

        if (hasNoTabs) {
            visibleTabs.clear();
            displayEmptyTabPlaceholder();
        }  else if (hasOneTab) {
            displaySingleTab();
            if (!visibleTabs.contains(firstTab)) {
                visibleTabs.add(firstTab);
            }
        } else  {
            displayManyTabs();
            // Appends the visible tabs that are not yet tracked, in TabPane order.
            visibleTabs.addAll(tabPane.getTabs().filtered(t->!visibleTabs.contains(t) && t.contentProperty().get().isVisible()));
        }
        // Runs in every branch, dropping entries that left the pane or whose content became
        // hidden.
        visibleTabs.removeAll(visibleTabs.filtered(t->!tabPane.getTabs().contains(t) || !t.contentProperty().get().isVisible()));
        tabPane.requestLayout();
    }

    /**
     * Hiding and unmanaging removes the container from layout entirely. Otherwise the placeholder
     * is the single tab, so hideWhenSingleTab also hides its header.
     */
    private void displayEmptyTabPlaceholder() {
        if (isHideWhenEmpty()) {
            setVisible(false);
            setManaged(false);
        } else {
            setVisible(true);
            setManaged(true);
            if (! tabPane.getTabs().contains(emptyPanePlaceholder))
                 tabPane.getTabs().add(emptyPanePlaceholder);
            if (isHideWhenSingleTab()) {
                tabPane.pseudoClassStateChanged(HIDDEN_HEADER_PSEUDO_CLASS, true);
            } else {
                tabPane.pseudoClassStateChanged(HIDDEN_HEADER_PSEUDO_CLASS, isHideTabs());
            }
        }
    }

    private void displaySingleTab() {
        tabPane.getTabs().remove(emptyPanePlaceholder);
        setVisible(true);
        setManaged(true);
        if (isHideWhenSingleTab()) {
            tabPane.pseudoClassStateChanged(HIDDEN_HEADER_PSEUDO_CLASS, true);
        } else {
            tabPane.pseudoClassStateChanged(HIDDEN_HEADER_PSEUDO_CLASS, isHideTabs());
        }
    }

    public boolean isHideTabs() {
        return hideTabs;
    }

    /**
     * No refresh here; the new value applies at the next refreshContents.
     */
    public void setHideTabs(boolean hide) {
        hideTabs = hide;
    }

    /**
     * With several tabs, only hideTabs can hide the header; hideWhenSingleTab plays no part.
     */
    private void displayManyTabs() {
        tabPane.getTabs().remove(emptyPanePlaceholder);
        setVisible(true);
        setManaged(true);
        tabPane.pseudoClassStateChanged(HIDDEN_HEADER_PSEUDO_CLASS, isHideTabs());
    }

    /**
     * Any visibility change of an observed content node refreshes the layout state.
     */
    @Override
    public void changed(ObservableValue<? extends Boolean> observable,
            Boolean oldValue, Boolean newValue) {
        refreshContents();
    }
}
