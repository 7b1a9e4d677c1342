/*
 * Builds a JavaFX panel, loaded from an FXML view, that holds one integer editor per spreading
 * factor SF7 to SF12, a rejoin-interval editor, six min/max text labels and two warning boxes. The
 * constructor loads the FXML with the translator's bundle when one exists. The loader injects the
 * annotated fields and then calls initialize, which wires the warning listeners. Callers then set
 * range texts, call linkShortFrameSf or linkLongFrameSf to chain editors so they share one value
 * and to draw a bracket with a lock beside them, and toggle the two empty-definition flags to show
 * or hide warnings.
 */
package com.prividex.fxcomponents.lora.transmissionintervals;

import com.prividex.fxcomponents.GroupBox;
import com.prividex.fxcomponents.INotificationItem;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.NotificationUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.geometry.Bounds;
import javafx.geometry.NodeOrientation;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Line;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey(LoraModuleTransmissionIntervals.FxmlRelativeFileName)
public class LoraModuleTransmissionIntervals extends VBox implements LoraTransmissionIntervals {
    static final String FxmlRelativeFileName = "com/prividex/fxcomponents/lora/views/LoraModuleTransmissionIntervals.fxml";
    /**
     * The leading slash makes the path absolute from the classpath root for resource loading,
     * while the relative form serves as the class's translation key.
     */
    static final String FxmlFileName = "/".concat(FxmlRelativeFileName);

    /**
     * Keys are looked up through the translator; without one, initialize shows
     * KEY_TRANSMISSION_INTERVALS itself as the group label.
     */
    @TranslationKey("Transmission intervals")
    private static final String KEY_TRANSMISSION_INTERVALS = "key.txIntervals";
    @TranslationKey("Transmission intervals values are locked together. Editing any of them will change also other locked values.")
    private static final String KEY_TRANSMISSION_INTERVALS_LOCK = "key.txIntervalsLocked";
    @TranslationKey("SF10 - SF12 are sending short frames")
    private static final String KEY_TT_SHORT_FRAME = "key.ttshortframe";
    @TranslationKey("SF7 - SF9 are sending long frames")
    private static final String KEY_TT_LONG_FRAME = "key.ttlongframe";
    protected static final Logger LOG = LoggerFactory.getLogger(LoraModuleTransmissionIntervals.class);

    /**
     * Filled by the FXML loader before initialize runs, so they are still null inside the
     * constructors until loadFxml returns.
     */
    @FXML
    private QuantifiedInteger qiSf12;
    @FXML
    private QuantifiedInteger qiSf11;
    @FXML
    private QuantifiedInteger qiSf10;
    @FXML
    private QuantifiedInteger qiSf9;
    @FXML
    private QuantifiedInteger qiSf8;
    @FXML
    private QuantifiedInteger qiSf7;
    @FXML
    private QuantifiedInteger qiRI;
    @FXML
    private GroupBox gbTxIntervals;
    @FXML
    private Label qTminMaxInterval1;
    @FXML
    private Label qTminMaxInterval2;
    @FXML
    private Label qTminMaxInterval3;
    @FXML
    private Label qTminMaxInterval4;
    @FXML
    private Label qTminMaxInterval5;
    @FXML
    private Label qTminMaxInterval6;
    @FXML
    private Label lbrivalues;
    @FXML
    private Label lbri;

    /**
     * Receive the bracket lines and lock that drawLinkLines adds for each linked group.
     */
    @FXML
    AnchorPane shortFrameLinksPane;
    @FXML
    AnchorPane longFrameLinksPane;
    /**
     * Warning containers that the listeners in initialize rebuild.
     */
    @FXML
    VBox shortFrameErrorVbox;
    @FXML
    VBox longFrameErrorVbox;

    /**
     * Callers flip these through the getters, and each change rebuilds the matching warning box
     * and shows or hides it.
     */
    private BooleanProperty hasEmptyLongFrameDeffiniton = new SimpleBooleanProperty();
    private BooleanProperty hasEmptyShortFrameDeffiniton = new SimpleBooleanProperty();

    /**
     * Read when a flag changes, not when set, so a new text appears only after the next flag
     * change.
     */
    private String emptyLongFrameText;
    private String emptyShortFrameText;

    private Translator translator;

    /**
     * Finds the translator service through FxUtils from this node. With no service or no
     * translator, the FXML loads without a resource bundle.
     */
    public LoraModuleTransmissionIntervals() {
        super();
        final TranslatorFactoryService translatorFactory = FxUtils.getTranslatorService(this);
        if (translatorFactory != null) {
            translator = translatorFactory.getTranslator(LoraModuleTransmissionIntervals.class);
        }

        if (translator != null) {
            FxUtils.loadFxml(this, FxmlFileName, LoraModuleTransmissionIntervals.class, this, translator.getCurrentBundle());
        } else {
            FxUtils.loadFxml(this, FxmlFileName, LoraModuleTransmissionIntervals.class);
        }
    }

    /**
     * Same as the no-argument constructor, but the caller supplies the service; null is accepted
     * and leads to the load without a bundle.
     */
    public LoraModuleTransmissionIntervals(final TranslatorFactoryService translatorFactory) {
        super();
        if (translatorFactory != null) {
            translator = translatorFactory.getTranslator(LoraModuleTransmissionIntervals.class);
        }
        if (translator != null) {
            FxUtils.loadFxml(this, FxmlFileName, LoraModuleTransmissionIntervals.class, this, translator.getCurrentBundle());
        } else {
            FxUtils.loadFxml(this, FxmlFileName, LoraModuleTransmissionIntervals.class);
        }

    }

    /**
     * Listeners fire only on a real change, so a flag that stays false never touches its box, and
     * setting true twice rebuilds nothing.
     */
    @FXML
    public void initialize() {
        gbTxIntervals.setLabel(translator != null ? translator.getString(KEY_TRANSMISSION_INTERVALS) : KEY_TRANSMISSION_INTERVALS);
        // fill in error notification panes, fill on property change only

        hasEmptyLongFrameDeffiniton.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Clearing first keeps at most one icon in the box; the icon is rebuilt even when
                // the box is being hidden.
                longFrameErrorVbox.getChildren().clear();
                longFrameErrorVbox.getChildren()
                        .add(NotificationUtils.getGenericIcon(INotificationItem.Severity.WARNING, emptyLongFrameText));
                longFrameErrorVbox.setVisible(newValue);
            }
        });
        hasEmptyShortFrameDeffiniton.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                shortFrameErrorVbox.getChildren().clear();
                shortFrameErrorVbox.getChildren()
                        .add(NotificationUtils.getGenericIcon(INotificationItem.Severity.WARNING, emptyShortFrameText));
                shortFrameErrorVbox.setVisible(newValue);
            }
        });

        // The rejoin label width tracks the short-frame link pane plus 125 pixels, so a 40 px pane
        // gives 165 px.
        lbri.prefWidthProperty().bind(shortFrameLinksPane.widthProperty().add(125));
    }

    /**
     * Labels 1 to 6 map in order to SF7 through SF12.
     */
    @Override
    public void setMinMaxSF7Interval(final String minMaxInterval) {
        qTminMaxInterval1.setText(minMaxInterval);
    }

    @Override
    public void setMinMaxSF8Interval(final String minMaxInterval) {
        qTminMaxInterval2.setText(minMaxInterval);
    }

    @Override
    public void setMinMaxSF9Interval(final String minMaxInterval) {
        qTminMaxInterval3.setText(minMaxInterval);
    }

    @Override
    public void setMinMaxSF10Interval(final String minMaxInterval) {
        qTminMaxInterval4.setText(minMaxInterval);
    }

    @Override
    public void setMinMaxSF11Interval(final String minMaxInterval) {
        qTminMaxInterval5.setText(minMaxInterval);
    }

    @Override
    public void setMinMaxSF12Interval(final String minMaxInterval) {
        qTminMaxInterval6.setText(minMaxInterval);
    }

    @Override
    public void showRejoinInterval(final boolean show) {
        qiRI.setVisible(show);
        lbri.setVisible(show);
        lbrivalues.setVisible(show);

        qiRI.setManaged(show);
        lbri.setManaged(show);
        lbrivalues.setManaged(show);
    }

    @Override
    public void linkLongFrameSf(final Node... nodes) {
        drawLinkLines(nodes[0], nodes[nodes.length - 1], longFrameLinksPane);
        for (int i = 0; i < nodes.length - 1; i++) {
            ((QuantifiedInteger) nodes[i]).bindBidirectional(((QuantifiedInteger) nodes[i + 1]));
        }
    }

    @Override
    public void linkShortFrameSf(final Node... nodes) {
        drawLinkLines(nodes[0], nodes[nodes.length - 1], shortFrameLinksPane);
        for (int i = 0; i < nodes.length - 1; i++) {
            ((QuantifiedInteger) nodes[i]).bindBidirectional(((QuantifiedInteger) nodes[i + 1]));
        }
    }

    /**
     * Draws a bracket beside a group. The top line is a 20 px stub from the start node's layout
     * origin, the base line is a 20 px stub at the end node's bottom, and the union line joins
     * their left ends, with the lock placed near the middle.
     */
    private void drawLinkLines(final Node startNode, final Node endNode, final AnchorPane pane) {

        final StackPane lock = new StackPane();
        lock.getStylesheets().add(LoraModuleTransmissionIntervals.class.getResource("/com/prividex/fxcomponents/lora/views/TransmissionIntervalsLock.css").toExternalForm());
        lock.getStyleClass().add("ti-lock");

        final Line top = new Line();
        final Line base = new Line();
        final Line union = new Line();

        // Bound to the start node's layout position, so the top stub follows layout changes
        // without a listener.
        top.startXProperty().bind(startNode.layoutXProperty());
        top.startYProperty().bind(startNode.layoutYProperty());
        top.endXProperty().bind(startNode.layoutXProperty().add(20));
        top.endYProperty().bind(top.startYProperty());

        // Base and union are bound only once the end node's bounds first change, so until then
        // they stay at zero. Rebinding on every change matters because the height is read as a
        // plain number and would otherwise go stale.
        endNode.boundsInParentProperty().addListener(new ChangeListener<Bounds>() {
            @Override
            public void changed(final ObservableValue<? extends Bounds> observable, final Bounds oldBounds,
                    final Bounds newBounds) {

                base.startXProperty().bind(endNode.layoutXProperty());
                base.startYProperty()
                        .bind(endNode.layoutYProperty().add(endNode.getBoundsInParent().getHeight()));
                base.endXProperty().bind(endNode.layoutXProperty().add(20));
                base.endYProperty().bind(base.startYProperty());

                union.startXProperty().bind(top.startXProperty());
                union.startYProperty().bind(top.startYProperty());
                union.endXProperty().bind(base.startXProperty());
                union.endYProperty().bind(base.startYProperty());

                // With union Y running from 10 to 110 and a lock height of 20, this gives 100/2 -
                // 10 = 40.
                lock.translateYProperty().set(Math.abs(((union.getStartY() - union.getEndY()) / 2)) - lock.getHeight() / 2.0);
                lock.translateXProperty().set(lock.getWidth() / 2.0);

            }
        });
        // reposition the lock when its own layout bounds change
        lock.boundsInLocalProperty().addListener(new ChangeListener<Bounds>() {
            @Override
            public void changed(final ObservableValue<? extends Bounds> observable, final Bounds oldBounds,
                    final Bounds newBounds) {
                // This offset starts from union's start Y, so the same 10 to 110 span puts the
                // lock at 10 + 50 = 60.
                lock.translateYProperty().set(union.getStartY() + (Math.abs(((union.getStartY() - union.getEndY())) / 2)));
                lock.translateXProperty().set(lock.getWidth() / 2.0);
            }
        });

        // tooltip TRANSLATION
        if (translator != null) {
            final Tooltip tooltip = new Tooltip(translator.getString(KEY_TRANSMISSION_INTERVALS_LOCK));
            // Right-to-left orientation and the tooltip are applied only when a translator exists;
            // without one, the lock has no tooltip.
            lock.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);
            Tooltip.install(lock, tooltip);
        }
        // The lock is added last so it draws above the lines. Each call adds four new nodes, so
        // linking into the same pane twice draws two brackets.
        pane.getChildren().addAll(top, union, base, lock);
    }

    /**
     * The editors are returned as injected, so callers read or bind their values directly.
     */
    @Override
    public QuantifiedInteger getQiSf7() {
        return qiSf7;
    }

    @Override
    public QuantifiedInteger getQiSf8() {
        return qiSf8;
    }

    @Override
    public QuantifiedInteger getQiSf9() {
        return qiSf9;
    }

    @Override
    public QuantifiedInteger getQiSf10() {
        return qiSf10;
    }

    @Override
    public QuantifiedInteger getQiSf11() {
        return qiSf11;
    }

    @Override
    public QuantifiedInteger getQiSf12() {
        return qiSf12;
    }

    @Override
    public QuantifiedInteger getRejoinInterval() {
        return qiRI;
    }

    /**
     * Setting this to true shows the long-frame warning, and false hides it; see initialize.
     */
    @Override
    public BooleanProperty getHasEmptyLongFrameDeffiniton() {
        return hasEmptyLongFrameDeffiniton;
    }

    @Override
    public BooleanProperty getHasEmptyShortFrameDeffiniton() {
        return hasEmptyShortFrameDeffiniton;
    }

    /**
     * Only stores the text; it shows at the next flag change.
     */
    @Override
    public void setEmptyLongFrameText(final String emptyLongFrameText) {
        this.emptyLongFrameText = emptyLongFrameText;
    }

    @Override
    public void setEmptyShortFrameText(final String emptyShortFrameText) {
        this.emptyShortFrameText = emptyShortFrameText;
    }
}
