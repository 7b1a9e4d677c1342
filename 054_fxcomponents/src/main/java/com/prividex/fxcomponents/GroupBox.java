/*
 * Builds a titled, bordered box that stays 25 pixels high while it holds no content and grows once
 * content appears. A listener on the inner content pane's children does the switch: an empty list
 * detaches the pane and pins the height, and a non-empty list attaches the pane and lifts the
 * limits. Children added through getItems, which is also the FXML default property, and the single
 * node set by setContent both go into that pane, so both paths resize the box.
 */
package com.prividex.fxcomponents;

import javafx.beans.DefaultProperty;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

@DefaultProperty("items")
public class GroupBox extends AnchorPane {
    /**
     * Collapsed height in pixels, used for the minimum, maximum and preferred height alike.
     */
    private static final double EMPTY_HEIGHT = 25;

    private Label titleLabel;
    private AnchorPane contentPane;
    private Node content;

    public GroupBox() {
        super();

        titleLabel = new Label();
        contentPane = new AnchorPane();

        titleLabel.getStyleClass().add("group-box-label");
        StackPane.setAlignment(titleLabel, Pos.TOP_CENTER);

        // Starts collapsed because the content pane is not yet a child.
        setMinHeight(EMPTY_HEIGHT);
        setMaxHeight(EMPTY_HEIGHT);
        setPrefHeight(EMPTY_HEIGHT);
        setMaxWidth(Double.MAX_VALUE);

        // The content pane is anchored to all four edges, so it fills the box once attached.
        AnchorPane.setBottomAnchor(contentPane, 0.0);
        AnchorPane.setRightAnchor(contentPane, 0.0);
        AnchorPane.setLeftAnchor(contentPane, 0.0);
        AnchorPane.setTopAnchor(contentPane, 0.0);

        // collapse the box while it has no content, expand it once content is added
        contentPane.getChildren().addListener(new InvalidationListener() {
            @Override
            public void invalidated(Observable observable) {

                if (contentPane.getChildren().isEmpty()) {
                    GroupBox.this.setMaxHeight(EMPTY_HEIGHT);
                    GroupBox.this.setPrefHeight(EMPTY_HEIGHT);
                    GroupBox.this.setMinHeight(EMPTY_HEIGHT);
                    // Detaching the empty pane leaves only the title label in the box.
                    GroupBox.this.getChildren().remove(contentPane);
                } else if (!GroupBox.this.getChildren().contains(contentPane)) {
                    GroupBox.this.setMaxHeight(Double.MAX_VALUE);
                    // -1 is Region.USE_COMPUTED_SIZE, so the box sizes itself from its content
                    // again.
                    GroupBox.this.setMinHeight(-1);
                    GroupBox.this.setPrefHeight(-1);
                    GroupBox.this.getChildren().add(contentPane);

                }
            }
        });

        this.getStyleClass().add("group-box-border");
        this.getChildren().addAll(titleLabel);
    }

    /**
     * Replaces any earlier content; clearing fires the listener, which collapses the box, and the
     * add expands it again.
     */
    public void setContent(Node content) {
        this.content = content;
        content.getStyleClass().add("group-box-content");
        contentPane.getChildren().clear();
        contentPane.getChildren().add(content);

        // Binding the maximum size keeps a resizable node within the content pane.
        if (content instanceof Region) {
            ((Region) content).maxHeightProperty().bind(contentPane.heightProperty());
            ((Region) content).maxWidthProperty().bind(contentPane.widthProperty());
        }

        AnchorPane.setBottomAnchor(content, 0.0);
        AnchorPane.setRightAnchor(content, 0.0);
        AnchorPane.setLeftAnchor(content, 0.0);
        AnchorPane.setTopAnchor(content, 0.0);
    }

    public Node getContent() {
        return content;
    }

    public void setLabel(String title) {
        titleLabel.setText(title);
        // An empty or null title hides the label.
        titleLabel.setVisible(title != null && !title.isEmpty());
    }

    public String getLabel() {
        return titleLabel.getText();
    }

    /**
     * A live list: changes here resize the box as above but leave the content field unchanged.
     */
    public ObservableList<Node> getItems() {
        return contentPane.getChildren();
    }
}
