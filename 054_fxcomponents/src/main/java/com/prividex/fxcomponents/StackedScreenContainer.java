/*
 * Shows one screen at a time from a set of content items, stacking their nodes in a StackPane and
 * switching between them through an attached ComboBox, with an EmptyPane placeholder shown while
 * no node is stacked. setContent and unsetContent hand their work to the JavaFX application thread
 * through Platform.runLater. createPane records each item's node in the screens map, inserts it at
 * a weight-based index and mirrors the item into the combo box. The selection listener then reads
 * the same map to pick the visible node. setComboBox must be called before any screen is added,
 * because createPane dereferences the selector.
 */
package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.WeightedIndex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.collections.transformation.SortedList;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StackedScreenContainer<S extends NamedContent> extends Pane {
    final static Logger LOG = LoggerFactory.getLogger(StackedScreenContainer.class);

    /**
     * Maps each content item to the node it produced; createPane also locks on this map while
     * adding.
     */
    final Map<S, Node> screens = new ConcurrentHashMap<>();
    final EmptyPane emptyPane = new EmptyPane("No supported connections detected");
    final StackPane stackPane = new StackPane();
    /**
     * Layers the screen stack and the placeholder; refreshContent makes exactly one of them
     * visible.
     */
    final StackPane parentPane = new StackPane(stackPane, emptyPane);
    private ComboBox<S> selector = null;

    /**
     * The last item added with select set to true; later additions with select null reselect it
     * when the combo items are a SortedList.
     */
    private S lastSelect;

    /**
     * Each selection change hides every stacked node and shows the node of the newly selected
     * item.
     */
    public void setComboBox(ComboBox<S> selector) {
        this.selector = selector;
        selector.getSelectionModel().selectedItemProperty().addListener(
                (ChangeListener<S>) (observable, oldValue, newValue) -> setVisibility(stackPane, selector, newValue)  );
    }

    public ComboBox<S> getSelector() {
        return selector;
    }

    public StackedScreenContainer() {
        // A Pane sizes children to their preferred size, so the inner panes' preferred sizes are
        // pinned to this container's size to make them fill it.
        heightProperty().addListener(((observable, oldHeight, newHeight) -> {
            parentPane.setPrefHeight(newHeight.doubleValue());
            emptyPane.setPrefHeight(newHeight.doubleValue());
            stackPane.setPrefHeight(newHeight.doubleValue());
        }));
        widthProperty().addListener(((observable, oldWidth, newWidth) -> {
            parentPane.setPrefWidth(newWidth.doubleValue());
            emptyPane.setPrefWidth(newWidth.doubleValue());
            stackPane.setPrefWidth(newWidth.doubleValue());
        }));
        VBox.setVgrow(emptyPane, Priority.ALWAYS);
        HBox.setHgrow(emptyPane, Priority.ALWAYS);
        VBox.setVgrow(stackPane, Priority.ALWAYS);
        HBox.setHgrow(stackPane, Priority.ALWAYS);
        getChildren().add(parentPane);
        VBox.setVgrow(parentPane, Priority.ALWAYS);
        HBox.setHgrow(parentPane, Priority.ALWAYS);
        // Runs after the constructor returns, on the application thread, so the initial
        // placeholder state is set once the container is in use.
        Platform.runLater(() -> {
            screens.keySet().forEach(this::createPane);
            refreshContent();
        });
    }

    public void setVisibility(Pane pane, ComboBox<S> comboBox, S newValue) {
        for (Node node : pane.getChildren()) {
            node.setVisible(false);
        }
        LOG.info("newValue is " + newValue);
        // With a null or unknown item, the fallback shows the first node in the map's iteration
        // order, which for a ConcurrentHashMap follows neither weight nor insertion order.
        if (newValue != null && screens.get(newValue) != null) {
            screens.get(newValue).setVisible(true);
        } else if (screens.size() > 0) {
            final Node n = screens.values().iterator().next();
            if (n != null)
                n.setVisible(true);
        }
    }

    protected void refreshContent() {
        if (stackPane.getChildren().isEmpty()) {
            emptyPane.setVisible(true);
            stackPane.setVisible(false);
        } else {
            emptyPane.setVisible(false);
            stackPane.setVisible(true);
        }
    }

    /**
     * Reads the "weight" entry that createPane puts on every node before inserting it into
     * stackPane.
     */
    private static int getWeight(Node n) {
        return (int) n.getProperties().get("weight");
    }

    private void createPane(S s) {
        createPane(s, null);
    }
    /**
     * Adds s only if it has no node yet. select true selects it and remembers it as lastSelect,
     * select false leaves the selection alone, and null reselects lastSelect for SortedList-backed
     * combos.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void createPane(S s, Boolean select) {
        synchronized (screens) {
            if (screens.get(s) == null) {
                LOG.debug("In " + this + " createTab for" + s);
                S selected = selector.getSelectionModel().getSelectedItem();
                final Node pane = s.getContent();
                pane.getProperties().put("weight", s.getWeight());
                screens.put(s, pane);

                // The same index is reused for a plain combo list, so the stack and the combo stay
                // in the same order.
                final int index = WeightedIndex.get(stackPane.getChildren(), StackedScreenContainer::getWeight, s.getWeight());
                stackPane.getChildren().add(index, pane);
                // A SortedList cannot be modified directly, so the item goes into its source list
                // and the sorted view positions it.
                if (selector.getItems() instanceof SortedList<?>) {
                    ((SortedList) selector.getItems()).getSource().add(s);
                } else {
                    selector.getItems().add(index, s);
                }
                // A lone screen is selected and the combo disabled; from the second screen on, new
                // nodes start hidden and the combo is enabled.
                if (screens.size() > 1) {
                    pane.setVisible(false);
                    selector.setDisable(false);
                } else {
                    selector.getSelectionModel().select(s);
                    selector.setDisable(true);
                }

                if (select != null) {
                    if (select) {
                        selector.getSelectionModel().select(s);
                        lastSelect = s;
                    }
                } else if (selector.getItems() instanceof SortedList<?> && lastSelect != null) {
                    selector.getSelectionModel().select(lastSelect);
                }
            }
            refreshContent();
        }
    }

    public void setContent(S screen) {
        setContent(screen, null);
    }

    public void setContent(S screen, Boolean select) {
        LOG.debug("In " + this + " setContent " + screen);
        if (stackPane != null) {
            Platform.runLater(() -> {
                createPane(screen, select);
            });
        }
    }

    /**
     * Removes the node, the map entry and the combo item together on the application thread, then
     * refreshes the placeholder.
     */
    public void unsetContent(S screen) {
        LOG.debug("In " + this + " unsetContent " + screen);
        Platform.runLater(() -> {
            if (screens.get(screen) != null) {
                stackPane.getChildren().remove(screens.get(screen));
                screens.remove(screen);
                selector.getItems().remove(screen);
            }
            refreshContent();
        });
    }
}
