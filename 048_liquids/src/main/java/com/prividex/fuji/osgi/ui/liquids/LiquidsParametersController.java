/*
 * Builds the special-liquids parameter panel. The constructor loads the FXML view into this
 * BorderPane using the translator's bundle, and initialize, marked for the FXML loader, wires the
 * controls to one shared SpecialLiquidsModel. Picking a liquid in the choice box writes through a
 * bidirectional binding into the model's liquid definition, and a listener on that property then
 * rebuilds the dilution spinner's range, the unit label and the range label. The spinner and the
 * model's concentration mirror each other through a pair of listeners. The temperature and
 * polynomial fields are one-way bound text derived from model properties. A right-click on the
 * choice box offers a menu that resets the selection to the model's default liquid.
 */
package com.prividex.fuji.osgi.ui.liquids;

import com.prividex.fuji.osgi.liquids.api.SpecialLiquidsModel;
import com.prividex.fuji.osgi.storage.api.ILiquidDefinition;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.license.SonEdition;
import com.prividex.license.SonLicenseStatus;
import com.prividex.superprog.license.SuperProgLicense;

import java.util.Objects;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.ObjectExpression;
import javafx.beans.binding.StringBinding;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FXML Controller for Special Liquids Screen.
 */
@TranslationKey("com/prividex/fuji/osgi/ui/liquids/views/LiquidsParameters.fxml")
public class LiquidsParametersController extends BorderPane {

    /**
     * Formats the current value with one decimal place in the default locale, so 21.04 gives
     * "21.0".
     */
    public static final Function<ObjectExpression<Double>, String> TEMPERATURE_FORMATTER =
        (temp) -> String.format("%.1f", temp.get());
    protected static final Logger LOG = LoggerFactory.getLogger(LiquidsParametersController.class);

    /**
     * Shared by every right-click; its single item is replaced each time the model's default
     * liquid changes to a non-null value.
     */
    final ContextMenu contextMenu = new ContextMenu();

    /**
     * Read by the license binding built in initialize.
     */
    private final SuperProgLicense myLicense;
    /**
     * Shared with the screen that creates this panel; controls both read from it and write to it.
     */
    private final SpecialLiquidsModel model;

    @FXML
    private javafx.scene.control.ChoiceBox<ILiquidDefinition> cbLiquidSelection;

    @FXML
    private javafx.scene.control.Spinner<Integer> spinnerDilution;

    @FXML
    private javafx.scene.control.Label lblVolumeUnit;

    @FXML
    private javafx.scene.control.Label lblDilutionRange;

    @FXML
    private TextField tfMinTemperature;

    @FXML
    private TextField tfMaxTemperature;

    @FXML
    private TextField specifficHeatPolynomialDegree;

    @FXML
    private TextField specifficHeatPolynomial;

    @FXML
    private TextField specifficHeatA0;

    @FXML
    private TextField specifficHeatA1;

    @FXML
    private TextField specifficHeatA2;

    @FXML
    private TextField specifficHeatA3;

    @FXML
    private TextField specifficHeatA4;

    @FXML
    private TextField specifficHeatA5;

    @FXML
    private TextField densityPolynomialDegree;

    @FXML
    private TextField densityPolynomial;

    @FXML
    private TextField densityA0;

    @FXML
    private TextField densityA1;

    @FXML
    private TextField densityA2;

    @FXML
    private TextField densityA3;

    @FXML
    private TextField densityA4;

    @FXML
    private TextField densityA5;

    @FXML
    private TextField inverseViscosityPolynomialDegree;

    @FXML
    private TextField inverseViscosityPolynomial;

    @FXML
    private TextField inverseViscosityA0;

    @FXML
    private TextField inverseViscosityA1;

    @FXML
    private TextField inverseViscosityA2;

    @FXML
    private TextField inverseViscosityA3;

    @FXML
    private TextField inverseViscosityA4;

    @FXML
    private TextField inverseViscosityA5;

    @FXML
    private HBox liquidParametersHBox;
    
    /**
     * Constructor, loads the FXML view into this BorderPane.
     */
    public LiquidsParametersController(TranslatorFactoryService translatorFactory,
        SuperProgLicense license,
        SpecialLiquidsModel model) {
        this.myLicense = license;
        this.model = model;
        Translator t = translatorFactory.getTranslator(getClass());
        FxUtils.loadFxml(this, "views/LiquidsParameters.fxml", t.getCurrentBundle());
    }

    @FXML
    public void initialize() {

        // The binding is created with no dependencies, so it is computed once and later changes to
        // the license's edition or status do not change the panel's visibility.
        BooleanBinding prividexLicense =
            Bindings.createBooleanBinding(() -> SonEdition.PRIVIDEX.equals(this.myLicense.getEdition())
                && (this.myLicense.getStatus() == SonLicenseStatus.VALID), new Observable[0]);

        // Shows each liquid by its name; fromString returns null.
        cbLiquidSelection.setConverter(new StringConverter<ILiquidDefinition>() {

            @Override
            public String toString(ILiquidDefinition definition) {
                return definition.getName();
            }

            @Override
            public ILiquidDefinition fromString(String string) {
                return null;
            }
        });

        // Installs a new factory for each selected liquid, so the spinner jumps to that liquid's
        // default mix. Once bindToModel has run, the spinner's value listener copies that value
        // into the model's concentration.
        ChangeListener<ILiquidDefinition> liquidDefinitionChangeListener = (observable, oldValue, newLiquid) -> {

            // A cleared selection keeps the previous spinner range and labels.
            if (newLiquid == null) {
                return;
            }

            LOG.debug("new liquid selected {}", newLiquid.getName());
            spinnerDilution.setDisable(!newLiquid.getIsMixable());
            // Limits and default are truncated to ints; for example, limits 10.0 and 50.0 with
            // default 30.0 give a spinner from 10 to 50 that starts at 30.
            spinnerDilution.setValueFactory(new DilutionSpinnerValueFactory(newLiquid.getMixLowerLimit().intValue(),
                newLiquid.getMixUpperLimit().intValue(), newLiquid.getDefaultMix().intValue()));

            lblVolumeUnit.setText(newLiquid.getVolumeLabel());

            // Objects.equals compares the boxed limits, so a mixable liquid whose lower and upper
            // limits are equal has only one allowed value and gets an empty range label.
            boolean isMixableRange = newLiquid.getIsMixable()
                && !Objects.equals(newLiquid.getMixLowerLimit(), newLiquid.getMixUpperLimit());
            if (isMixableRange) {
                lblDilutionRange
                    .setText(String.format("(%3d - %3d)", newLiquid.getMixLowerLimit(), newLiquid.getMixUpperLimit()));
            } else {
                lblDilutionRange.setText("");
            }
        };
        model.liquidDefinition().addListener(liquidDefinitionChangeListener);

        // Rejects any edit whose resulting text does not parse as an int. For example, "12a" is
        // refused and so is deleting the last digit, because "" does not parse. "-5" is accepted.
        // Caret and selection moves are not content changes, so they pass through.
        UnaryOperator<TextFormatter.Change> filterIntegers = c -> {
            if (c.isContentChange()) {
                try {
                    Integer.parseInt(c.getControlNewText());
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            return c;
        };

        // Initial factory is 0 to 100 starting at 100; the current liquid's range replaces it below
        // and on each liquid change.
        DilutionSpinnerValueFactory spinnerValueFactory = new DilutionSpinnerValueFactory();
        // The formatter keeps this first factory's converter and starting value, even after the
        // liquid listener installs new factories.
        final TextFormatter<Integer> spinnerFormatter =
            new TextFormatter<>(spinnerValueFactory.getConverter(), spinnerValueFactory.getValue(), filterIntegers);
        spinnerDilution.getEditor().setTextFormatter(spinnerFormatter);
        spinnerDilution.setValueFactory(spinnerValueFactory);
        // addListener does not fire for the value already present, so the current liquid is
        // applied by hand. This runs before bindToModel, so the spinner listener is not yet
        // attached and this initial setup does not write a concentration into the model.
        liquidDefinitionChangeListener.changed(model.liquidDefinition(), null, model.liquidDefinition().getValue());

        // A null default leaves the previous menu item in place, but liquidSelectionClicked does
        // not show the menu while the default is null. Choosing the item sets the model's liquid,
        // and the bidirectional binding then moves the choice box too.
        ChangeListener<ILiquidDefinition> defaultLiquidChangeListener = (observable, oldValue, defaultLiquidDefinition) -> {

            if (defaultLiquidDefinition != null) {
                MenuItem menuItem3 = new MenuItem("Set to " + defaultLiquidDefinition.getName());
                contextMenu.getItems().setAll(menuItem3);
                contextMenu.setOnAction(event -> model.liquidDefinition().set(defaultLiquidDefinition));
            }
        };
        model.defaultLiquidProperty().addListener(defaultLiquidChangeListener);
        // Applies the default that already exists, because addListener does not report it.
        defaultLiquidChangeListener.changed(model.defaultLiquidProperty(), null,
            model.defaultLiquidProperty().getValue());

        // The parameter panel is shown only for a valid PRIVIDEX edition license.
        this.liquidParametersHBox.visibleProperty().bind(prividexLicense);

        // Runs last, so the liquid listener above has already configured the spinner before the
        // concentration listeners are attached.
        this.bindToModel();
    }

    private void bindToModel() {
        // The choice box uses the model's list directly, so entries added to or removed from it
        // show up here.
        cbLiquidSelection.setItems(this.model.liquidDefinitions());
        // Binding first sets the choice box value to the model's current liquid; after that, a
        // change on either side updates the other.
        cbLiquidSelection.valueProperty().bindBidirectional(this.model.liquidDefinition());

        // The spinner and the model update each other in turn. The loop stops because setting a
        // property to the value it already holds fires no change event.
        spinnerDilution.valueProperty().addListener((observable, oldValue, newValue) -> {
            this.model.fluidConcentration().set(newValue);
        });
        this.model.fluidConcentration().addListener((observable, oldValue, newValue) -> {
            spinnerDilution.getValueFactory().setValue(newValue);
        });
        // One-way bindings: the fields show the model's temperatures and follow later changes to
        // them.
        this.tfMinTemperature.textProperty().bind(
            Bindings.createStringBinding(() -> TEMPERATURE_FORMATTER.apply(this.model.minTemperature()), this.model.minTemperature()));
        this.tfMaxTemperature.textProperty().bind(
            Bindings.createStringBinding(() -> TEMPERATURE_FORMATTER.apply(this.model.maxTemperature()), this.model.maxTemperature()));
        // The same pattern repeats for the degree, the polynomial and the coefficients a0 to a5 of
        // the specific heat, density and inverse viscosity properties.
        this.specifficHeatPolynomialDegree.textProperty().bind(this.stringBinding(this.model.specificHeat().polynomialDegree()));
        this.specifficHeatPolynomial.textProperty().bind(this.stringBinding(this.model.specificHeat().polynomial()));
        this.specifficHeatA0.textProperty().bind(this.stringBinding(this.model.specificHeat().a0Coeff()));
        this.specifficHeatA1.textProperty().bind(this.stringBinding(this.model.specificHeat().a1Coeff()));
        this.specifficHeatA2.textProperty().bind(this.stringBinding(this.model.specificHeat().a2Coeff()));
        this.specifficHeatA3.textProperty().bind(this.stringBinding(this.model.specificHeat().a3Coeff()));
        this.specifficHeatA4.textProperty().bind(this.stringBinding(this.model.specificHeat().a4Coeff()));
        this.specifficHeatA5.textProperty().bind(this.stringBinding(this.model.specificHeat().a5Coeff()));

        this.densityPolynomialDegree.textProperty().bind(this.stringBinding(this.model.density().polynomialDegree()));
        this.densityPolynomial.textProperty().bind(this.stringBinding(this.model.density().polynomial()));
        this.densityA0.textProperty().bind(this.stringBinding(this.model.density().a0Coeff()));
        this.densityA1.textProperty().bind(this.stringBinding(this.model.density().a1Coeff()));
        this.densityA2.textProperty().bind(this.stringBinding(this.model.density().a2Coeff()));
        this.densityA3.textProperty().bind(this.stringBinding(this.model.density().a3Coeff()));
        this.densityA4.textProperty().bind(this.stringBinding(this.model.density().a4Coeff()));
        this.densityA5.textProperty().bind(this.stringBinding(this.model.density().a5Coeff()));

        this.inverseViscosityPolynomialDegree.textProperty().
            bind(this.stringBinding(this.model.inverseViscosity().polynomialDegree()));
        this.inverseViscosityPolynomial.textProperty().bind(this.stringBinding(this.model.inverseViscosity().polynomial()));
        this.inverseViscosityA0.textProperty().bind(this.stringBinding(this.model.inverseViscosity().a0Coeff()));
        this.inverseViscosityA1.textProperty().bind(this.stringBinding(this.model.inverseViscosity().a1Coeff()));
        this.inverseViscosityA2.textProperty().bind(this.stringBinding(this.model.inverseViscosity().a2Coeff()));
        this.inverseViscosityA3.textProperty().bind(this.stringBinding(this.model.inverseViscosity().a3Coeff()));
        this.inverseViscosityA4.textProperty().bind(this.stringBinding(this.model.inverseViscosity().a4Coeff()));
        this.inverseViscosityA5.textProperty().bind(this.stringBinding(this.model.inverseViscosity().a5Coeff()));

    }

    /**
     * Recomputes whenever the property changes. A null value stays null instead of becoming the
     * text "null", and any other value goes through String.valueOf.
     */
    private <T> StringBinding stringBinding(final ObservableValue<T> property) {

        return Bindings.createStringBinding(() -> {
            T value = property.getValue();
            return null == value ? null : String.valueOf(value);
        }, property);
    }

    /**
     * Shows the menu only for a single secondary-button click, and only while the model has a
     * default liquid. The screen coordinates place the menu at the pointer.
     */
    @FXML
    private void liquidSelectionClicked(MouseEvent mouseEvent) {

        if (mouseEvent.getButton().equals(MouseButton.SECONDARY) && (mouseEvent.getClickCount() == 1)) {
            if (model.defaultLiquidProperty().isNotNull().get()) {
                contextMenu.show(cbLiquidSelection, mouseEvent.getScreenX(), mouseEvent.getScreenY());
            }
        }
    }

    /**
     * Integer factory used for dilution. The no-argument form covers 0 to 100 starting at 100; the
     * other takes a liquid's limits and default mix.
     */
    static class DilutionSpinnerValueFactory extends SpinnerValueFactory.IntegerSpinnerValueFactory {

        public DilutionSpinnerValueFactory() {
            super(0, 100, 100);
        }

        public DilutionSpinnerValueFactory(int min, int max, int initialValue) {
            super(min, max, initialValue);
        }
    }
}
