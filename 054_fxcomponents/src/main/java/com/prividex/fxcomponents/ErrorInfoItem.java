package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.FxUtils;

import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.scene.text.TextFlow;

/**
 * The ErrorInfoItem class is representing one error notification with a message (text), an icon, a hide-button and a
 * Severity level. All notification will be added to an error information item list. <br>
 * <br>
 */
public class ErrorInfoItem extends GridPane implements INotificationItem {
    @FXML
    private Label lbNotification;
    @FXML
    private TextFlow tfNotification;
    @FXML
    private HBox hbTextFlow;
    @FXML
    private Button btClose;

    private NotificationPane parent;
    private List<Text> message;
    private Image image = null;
    private StackPane svgImage = null;
    private Severity severity;
    private BooleanProperty removable = new SimpleBooleanProperty(true);

    /**
     * Creates an Error Info Item with the provided message and default "information" image
     * 
     * @param message to be shown to the user
     */
    public ErrorInfoItem(final List<Text> message) {
        // get info image
        this(message, "/com/prividex/fxcomponents/images/info.png");
    }

    /**
     * Creates an Error Info Item with the provided message and an image dependent on severity
     * 
     * @param message to be shown to the user
     * @param severity to be shown to the user
     */
    public ErrorInfoItem(List<Text> message, Severity severity) {
        this(message, severity.getImage(), severity);
    }

    /**
     * Creates an Error Info Item with the provided message and an image, that the user can provide as a resource.
     * Constructor will load the image from the given resource path.
     * 
     * @param message to be shown to the user
     * @param image provided by user
     */
    public ErrorInfoItem(final List<Text> message, final String image) {
        // The image path is resolved against this class; an invalid path yields a null stream and
        // the Image constructor fails.
        this(message, new Image(ErrorInfoItem.class.getResourceAsStream(image)), Severity.INFO);
    }

    /**
     * Creates an Error Info Item with the provided message, a severity and an image, that the user can provide as a
     * resource.
     * 
     * @param message to be shown to the user
     * @param image provided by user
     * @param severity to be shown to the user
     */
    public ErrorInfoItem(final List<Text> message, Image image, Severity severity) {
        this.message = message;
        this.image = image;
        this.severity = severity;
        // Fields are assigned before loading because the FXML load calls initialize, which reads
        // message, image and svgImage.
        FxUtils.loadFxml(this);
    }

    /**
     * Creates an Error Info Item with the provided message, a severity and an image, that the user can provide as a
     * resource.
     * 
     * @param message to be shown to the user
     * @param image provided by user
     * @param severity to be shown to the user
     */
    public ErrorInfoItem(final List<Text> message, StackPane image, Severity severity) {
        this.message = message;
        this.svgImage = image;
        this.severity = severity;
        FxUtils.loadFxml(this);
    }

    @SuppressWarnings("unused")
    @FXML
    private void initialize() {

        lbNotification.setText("");
        // If both images were set, the stack pane would win because it is applied last; the
        // constructors set only one.
        if (image != null) {
            lbNotification.setGraphic(new ImageView(image));
        }
        if (svgImage != null) {
            lbNotification.setGraphic(svgImage);

        }
        tfNotification.setTextAlignment(TextAlignment.LEFT);
        tfNotification.maxWidthProperty().bind(hbTextFlow.widthProperty());
        tfNotification.setPrefWidth(300);
        hbTextFlow.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {

                // Widths of 20 or less are ignored, so the text flow keeps its last usable width
                // during early layout passes.
                if (newValue != null && (newValue.doubleValue() > 20)) {
                    tfNotification.setPrefWidth(newValue.doubleValue());
                    tfNotification.layout();
                }
            }
        });

        // The Text nodes are moved into this flow; a node already in another scene graph parent is
        // removed from it.
        for (Text t : message) {
            t.setTextAlignment(TextAlignment.LEFT);
            tfNotification.getChildren().add(t);
        }

        // Binding managed as well as visible means a hidden close button takes up no layout space.
        btClose.visibleProperty().bind(removable);
        btClose.managedProperty().bind(removable);
    }

    @SuppressWarnings("unused")
    @FXML
    private void close_OnAction(ActionEvent event) {
        // Clicking close does nothing until addToList has set the owning pane.
        if (parent != null) {
            parent.remove(this);
        }
    }

    @Override
    public void addToList(final NotificationPane tpNotifications) {
        this.parent = tpNotifications;
    }

    @Override
    public Severity getSeverity() {
        return this.severity;
    }

    @Override
    public boolean isRemovable() {
        return this.removable.get();
    }

    @Override
    public void setRemovable(final boolean removable) {
        this.removable.set(removable);
    }

    @Override
    public Node getNode() {
        return this;
    }

}
