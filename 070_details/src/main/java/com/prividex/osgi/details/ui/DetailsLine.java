package com.prividex.osgi.details.ui;

import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.ChoiceBox;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UI object to be used for generic RowUi<T> component. Details pane and UI for list of cofigurators are both part of this UI.
 * 
 * @param <T>
 *            Config type
 */
@TranslationKey("com/prividex/osgi/details/ui/views/DetailsLine.fxml")
public class DetailsLine<T> extends HBox {
    protected static final Logger LOG = LoggerFactory.getLogger(DetailsLine.class);
    @FXML
    ChoiceBox<Configurator<T>> configurator;
    @FXML
    StackPane pDetailsPane;


    private TranslatorFactoryService translatorFactory;
    private ObservableList<Configurator<T>> configuratorsList;

    /**
     * Optional callback run on each mouse press on the choice box, letting the owner refill the
     * configurator list before it opens.
     */
    private final Function<DetailsLine<T>, Void> listUpdater;

    /**
     * Free value given at construction and handed back to users of this line, such as the updater.
     */
    private Object parameter;

    /**
     * Set parameter, used as private method for cosntructor
     *
     * @param param
     *            Object to set as parameter for this object
     */
    private final void setParameter(Object param) {
        this.parameter = param;
    }

    /**
     * Get parameter which was set for this object
     *
     * @return Object parameter or null if nothing defined
     */
    public Object getParameter() {
        return this.parameter;
    }

    /**
     * Default constructor, no update mechanism for list of configurators and no parameter
     */
    public DetailsLine() {
        this(null, null);
    }

    /**
     * Constructor with listUpdater and parameter for the object
     * 
     * @param updater
     *            Listupadter to be set, null if we do not need an update of ConfiguratorLiust
     * @param parameter
     *            Parameter object set, null if we do not need any parameter
     */
    public DetailsLine(Function<DetailsLine<T>, Void> updater, Object parameter) {
        this.listUpdater = updater;
        setParameter(parameter);
        // FXML must be loaded first so the injected choice box and pane exist before listeners are
        // added.
        this.loadUi();
        if (this.listUpdater != null) {
            configurator.addEventHandler(MouseEvent.MOUSE_PRESSED, new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    DetailsLine.LOG.debug("Got event " + event);
                    listUpdater.apply(DetailsLine.this);
                }
            });
        }
        configurator.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Configurator<T>>() {

            @Override
            public void changed(ObservableValue<? extends Configurator<T>> observable, Configurator<T> oldValue,
                    Configurator<T> newValue) {
                if (newValue != null) {
                    LOG.debug("Create details line for " + newValue);
                    // Only one details node is shown at a time; it is rebuilt from the factory on
                    // every change.
                    pDetailsPane.getChildren().clear();
                    LOG.debug("Create details line for " + newValue);
                    pDetailsPane.getChildren().add(newValue.getNodeFactory().createUi(newValue));
                    pDetailsPane.autosize();
                }
            }
        });
    }

    protected void loadUi() {
        // The translator service is looked up from this node, not passed in.
        this.translatorFactory = FxUtils.getTranslatorService(this);
        final Translator t = this.translatorFactory.getTranslator(DetailsLine.class);
        FxUtils.loadFxml(this, t.getCurrentBundle());
    }


    /**
     * Set list of configurators
     *
     * @param configurators
     *            Collection<C> list of configurators
     * @param current
     *            current configurator
     */
    public <C extends Configurator<T>> void setConfigurators(final Collection<C> configurators, final C current) {
        LOG.debug("Set configurators " + configurators.size() + " " + current.getName());
        // Copies the collection into a new observable list, so later changes to the given
        // collection are not shown.
        this.configuratorsList = FXCollections.observableArrayList(configurators);
        configurator.setItems(this.configuratorsList);
        configurator.setConverter(new StringConverter<Configurator<T>>() {
            // Maps names back to configurators; with duplicate names the last one wins.
            private Map<String, Configurator<T>> configuratorsByName = new HashMap<String, Configurator<T>>();
            {
                for (Configurator<T> e : configurators) {
                    configuratorsByName.put(e.getName(), e);
                }
            }

            @Override
            public String toString(Configurator<T> object) {
                return object == null ? "" : object.getName();
            }

            @Override
            public Configurator<T> fromString(String string) {
                return configuratorsByName.get(string);
            }


        });
        configurator.getSelectionModel().select(current);
        // Disabled only when there is at most one choice and no updater could add more.
        configurator.setDisable(1 >= configurators.size() && this.listUpdater == null);
    }

    /**
     * return ReadOnly property for the current configurator
     *
     * @return ReadOnlyObjectProperty<Configurator<T>> property for the configurator selection model
     */
    public ReadOnlyObjectProperty<Configurator<T>> getConfiguratorProperty() {
        // Read-only view of the choice box selection; this is the property DetailsGrid listens to.
        return configurator.getSelectionModel().selectedItemProperty();
    }
}
