/*
 * A BorderPane that lets the user pick one of several configurators for a details view and shows
 * the UI that the chosen configurator's node factory builds. The constructor loads the FXML layout
 * into this pane with a translated resource bundle. initialize then listens to the choice box, so
 * each new selection replaces the center node and the header box and ties the choice box's
 * disabled state to that configurator's locked flag. setConfigurators fills the choice box,
 * selects the current configurator and hides the selector when there is nothing to choose, while
 * setItem and setTitleVisible only drive the title label.
 */
package com.prividex.osgi.details.ui;

import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.DetailsItem;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/osgi/details/ui/views/DetailsPane.fxml")
public class DetailsPane<T> extends BorderPane
{
  protected static final Logger LOG = LoggerFactory.getLogger(DetailsPane.class);

  @FXML
  ChoiceBox<Configurator<T>> configurator;

  @FXML
  Label lbTitle;

  @FXML
  HBox hbTypeSelector;

  @FXML
  HBox hbHeaderUi;

  private TranslatorFactoryService translatorFactory;

  /**
   * Shared by the title label's visible and managed bindings made in setConfigurators; it starts
   * true, so the title shows by default.
   */
  private BooleanProperty titleVisible;

  public DetailsPane(TranslatorFactoryService tf)
  {
    titleVisible = new SimpleBooleanProperty(true);
    loadUi(tf);
  }

  @FXML
  public void initialize()
  {
    LOG.debug("Add listener to configurator");
    configurator.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Configurator<T>>()
    {
      @Override
      public void changed(ObservableValue<? extends Configurator<T>> observable,
        Configurator<T> oldValue, Configurator<T> newValue)
      {
        LOG.debug("Configurator changed");
        // The disabled state may still be bound to the previous configurator's locked flag, and a
        // bound property throws when set, so it is unbound before either the new binding or the
        // set(false) below.
        configurator.disableProperty().unbind();
        if (newValue != null)
        {
          LOG.debug("Create details pane");
          Node newUI = newValue.getNodeFactory().createUi(newValue);
          // A Region is sized from the pane: with a pane height of 500 its preferred height
          // becomes 460. A maximum of Double.NEGATIVE_INFINITY (Region.USE_PREF_SIZE) caps it at
          // that preferred size, so the BorderPane cannot stretch it. Other nodes are placed as
          // they are.
          if (newUI instanceof Region)
          {
            ((Region)newUI).prefHeightProperty().bind(heightProperty().subtract(40));
            ((Region)newUI).maxHeightProperty().set(Double.NEGATIVE_INFINITY);
            ((Region)newUI).prefWidthProperty().bind(widthProperty());
            ((Region)newUI).maxWidthProperty().set(Double.NEGATIVE_INFINITY);
          }
          LOG.debug("Class {}, Locked = {}", newValue.getClass(), newValue.isLocked());
          setCenter(newUI);
          // While the selected configurator is locked, the user cannot switch away from it.
          configurator.disableProperty().bind(newValue.lockedProperty());

          Node newHeaderUI = newValue.getNodeFactory().createHeaderUi(newValue);
          // Cleared on every selection, so only the new configurator's header, if it has one, is
          // shown.
          hbHeaderUi.getChildren().clear();
          if (newHeaderUI != null)
          {
            hbHeaderUi.getChildren().add(newHeaderUI);
          }
        }
        else
        {
          // With no selection the choice box stays usable.
          configurator.disableProperty().set(false);
        }
      }
    });
  }

  protected void loadUi(TranslatorFactoryService tf)
  {
    translatorFactory = tf;
    // The translator for this class supplies the current resource bundle that the FXML's texts are
    // resolved from.
    Translator t = this.translatorFactory.getTranslator(DetailsPane.class);
    FxUtils.loadFxml(this, t.getCurrentBundle());
  }

  /**
   * current must be non-null, since its name is logged and its locked flag is bound after it is
   * selected.
   */
  public void setConfigurators(Collection<Configurator<T>> configurators, Configurator<T> current)
  {
    LOG.debug("Set configurators " + configurators.size() + " " + current.getName());
    configurator.setItems(FXCollections.observableArrayList(configurators));
    configurator.setConverter(new StringConverter<Configurator<T>>()
    {
      // fromString resolves a shown name back to its configurator; with duplicate names the later
      // one in the collection wins, because put overwrites.
      private Map<String, Configurator<T>> configuratorsByName = new HashMap<>();
      {
        for (Configurator<T> e : configurators)
          configuratorsByName.put(e.getName(), e);
      }

      @Override
      public String toString(Configurator<T> object)
      {
        // The shown choice box asks for the text of an empty selection while its items are replaced.
        return object == null ? "" : object.getName();
      }

      @Override
      public Configurator<T> fromString(String string)
      {
        return configuratorsByName.get(string);
      }
    });

    // Selecting current fires the selection listener when it differs from the previous choice, and
    // that listener builds the center and header UI.
    configurator.getSelectionModel().select(current);
    configurator.disableProperty().bind(getConfiguratorProperty().get().lockedProperty());

    // With zero or one configurator there is nothing to pick, so the selector is hidden and
    // unmanaged and takes no layout space; two or more show it.
    if (configurators.size() < 2)
    {
      hbTypeSelector.setManaged(false);
      hbTypeSelector.setVisible(false);
    }
    else
    {
      hbTypeSelector.setManaged(true);
      hbTypeSelector.setVisible(true);
    }
    // The parent is laid out again, so the change in the selector's managed state takes effect
    // right away.
    if (parentProperty().get() != null)
    {
      parentProperty().get().layout();
    }

    // Binding managed as well as visible lets a hidden title give up its space in the layout.
    lbTitle.visibleProperty().bind(titleVisible);
    lbTitle.managedProperty().bind(titleVisible);
  }

  public void setItem(DetailsItem<T> newValue)
  {
    lbTitle.setText(newValue.getName());
  }

  public void setTitleVisible(boolean newValue)
  {
    titleVisible.set(newValue);
  }

  /**
   * Callers can observe which configurator is selected but cannot change it through this property.
   */
  public ReadOnlyObjectProperty<Configurator<T>> getConfiguratorProperty()
  {
    return configurator.getSelectionModel().selectedItemProperty();
  }
}
