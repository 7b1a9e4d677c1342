package com.prividex.osgi.ioline.ui;

import com.prividex.fxcomponents.QuantifiedDouble;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.ioline.api.IoLine;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.units.conversion.PhysicalQuantity;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A reusable abstract pulse multiplier configurator.
 *
 * @param <T> The pulse source type.
 */
@TranslationKey(value = "com/prividex/osgi/ioline/ui/views/PulseOutMultiplierConfigUiImpl.fxml")
public abstract class PulseOutMultiplierConfigUiImpl<T extends IntegerValueEnum> extends AnchorPane
    implements PulseOutMultiplierConfUI<T> {

  /** Contains debug messages. */
  protected static final Logger LOG =
      LoggerFactory.getLogger(PulseOutMultiplierConfigUiImpl.class);

  /** The output multiplier. */
  @FXML
  protected QuantifiedDouble cntOneMultiplier;

  /** Displays the pulse factor. */
  @FXML
  protected TextField tfPulseFactor;

  /** The pulse factor. */
  @FXML
  protected Property<Number> cntOnePulseFactor = new SimpleDoubleProperty(0);

  /** Contains the pulse source. */
  @FXML
  protected ChoiceBox<T> cntOneSource;

  /** The debug label. */
  @FXML
  protected Label dbgLabel;

  /** The translator factory. */
  protected TranslatorFactoryService translatorFactory;

  /** Creates the {@link PulseOutMultiplierConfigUiImpl}. */
  public PulseOutMultiplierConfigUiImpl() {
    this(null, null);
  }

  /** Sets the configurator. */
  public abstract void setConfigurator(Configurator<? extends IoLine> pulseSourceConfigurator);

  /**
   * Creates the {@link PulseOutMultiplierConfigUiImpl}.
   *
   * @param configurator The configurator instance
   * @param translatorFactory The translator factory
   */
  @SuppressWarnings("unchecked")
  public PulseOutMultiplierConfigUiImpl(
      final Configurator<? extends IoLine> configurator,
      final TranslatorFactoryService translatorFactory) {

    // The abstract setter runs before subclass field initializers, so a subclass must not rely on
    // its own fields being set here.
    setConfigurator(configurator);
    // Falls back to the translator service located by FxUtils when none is passed, as from the
    // no-argument constructor.
    this.translatorFactory =
        translatorFactory == null ? FxUtils.getTranslatorService(this) : translatorFactory;
    final Translator t = this.translatorFactory.getTranslator(PulseOutMultiplierConfigUiImpl.class);
    // Loading the FXML injects the annotated fields and calls initialize, so they are usable only
    // after this line.
    FxUtils.loadFxml(this, PulseOutMultiplierConfigUiImpl.class, this, t.getCurrentBundle());
  }

  /** The JavaFX controller callback. */
  @FXML
  public void initialize() {
    LOG.debug("Set unit service for " + cntOnePulseFactor + " to " + this);
    // Keeps the text field in step with the pulse factor property; changes made before this
    // listener is added are not shown.
    cntOnePulseFactor.addListener(new ChangeListener<Number>() {

      @Override
      public void changed(final ObservableValue<? extends Number> observable, final Number oldValue,
          final Number newValue) {
        if (newValue != null) {
          // Six decimals with a minimum width of seven, so 2.5 becomes "2.500000".
          tfPulseFactor.setText(String.format("%7.6f", newValue.doubleValue()));
        } else {
          // A null value clears the field instead of failing.
          tfPulseFactor.setText("");
        }

      }
    });
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public Property<Number> getMultiplier() {
    // The raw cast relies on the multiplier control also being a property of numbers.
    return (Property) cntOneMultiplier;
  }

  @Override
  public Property<Number> getPulseFactor() {
    return cntOnePulseFactor;
  }

  @Override
  public ObjectProperty<T> getSource() {
    // Returns the choice box's live value property, so binding to it follows the user's selection.
    return cntOneSource.valueProperty();
  }

  /**
   * Cast an object to a reference object. Does not have to be necessarily safe but eases cast
   * operations.
   *
   * @param <R> The reference object type
   * @param obj The object to cast
   * @param refType The reference object instance
   * @return obj cast to the reference object type
   */
  @SuppressWarnings("unchecked")
  protected <R> R safeCast(final Object obj, final R refType) {
    // Unchecked: a wrong type surfaces later as a ClassCastException where the result is used, not
    // here.
    return (R) obj;
  }

  /**
   * Cast an object to a reference object. Does not have to be necessarily safe but eases cast
   * operations.
   *
   * @param <R> The reference object type
   * @param obj The object to cast
   * @param refType The reference object type
   * @return obj cast to the reference object type
   */
  @SuppressWarnings("unchecked")
  protected <R> R safeCast(final Object obj, final Class<R> refType) {
    // The class argument only fixes the result type; no runtime check is made against it.
    return (R) obj;
  }

  @Override
  public void setNativePulseFactorUnit(final PhysicalQuantity<PhysicalQuantity<?>> unit) {

  }
}
