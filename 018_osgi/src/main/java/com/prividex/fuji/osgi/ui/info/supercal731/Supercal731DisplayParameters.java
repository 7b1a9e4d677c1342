/*
 * Builds an FXML panel, offered as display content, for editing a meter's display settings. It
 * covers two service-menu text lines, the temperature, power, flow and volume-pulse units, and
 * flags for hiding totalizers and two tariffs. Activation gets a translator and loads the FXML,
 * whose initialize callback registers the panel with the data connection, seeds each unit box from
 * the connection's old record values and wires listeners that carry user choices into record-bound
 * properties. License state decides whether the unit boxes are editable and whether the tariff
 * hide boxes are visible, while the tariff service decides whether each hide box is enabled,
 * rechecked on every "Records" change event.
 */
package com.prividex.fuji.osgi.ui.info.supercal731;

import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.tariffs.api.Tariff;
import com.prividex.fuji.osgi.tariffs.api.TariffsInfoService;
import com.prividex.fuji.osgi.tariffs.impl.SuperCal731PlaTariff;
import com.prividex.fuji.osgi.tariffs.impl.Supercal5BaseTariff;
import com.prividex.fuji.osgi.tariffs.impl.VisibleDataSupport;
import com.prividex.fxcomponents.QuantifiedText;
import com.prividex.fxcomponents.utils.EnumUtils;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.TextFormatterUtils;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.license.SonEdition;
import com.prividex.license.SonFeature;
import com.prividex.license.SonLicenseStatus;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.prog000.device.display.DisplayContent;
import com.prividex.superprog.license.SuperProgProfessionalLicense;
import com.prividex.tasks.supercal5.Supercal5DeltaTemperatureDisplayUnit;
import com.prividex.tasks.supercal5.Supercal5EncoderConstants;
import com.prividex.tasks.supercal5.Supercal5FlowDisplayUnit;
import com.prividex.tasks.supercal5.Supercal5PowerDisplayUnit;
import com.prividex.tasks.supercal5.Supercal5TemperatureDisplayUnit;
import com.prividex.tasks.supercal5.Supercal5VolumePulseFactorDisplayUnit;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All five references are mandatory and static, so the component activates only once every service
 * is bound.
 */
@TranslationKey(value = "com/prividex/fuji/osgi/ui/info/supercal731/views/Supercal731DisplayParameters.fxml")
@Component(immediate = true)
public class Supercal731DisplayParameters extends AnchorPane implements DisplayContent, Supercal5EncoderConstants {
    /**
     * Maximum length given to the text formatter of each service-menu text field.
     */
    private static final int SUPPLIER_TEXT_LEN = 16;
    /**
     * Pattern handed together with SUPPLIER_TEXT_LEN to TextFormatterUtils for both service-menu
     * fields.
     */
    private static final String SUPPLIER_TEXT_EXCLUDE = "[^A-Za-z0-9 -_/\\\\.,:;(){}\\[\\]@\\$\\^#+%&'`*=?!\\|<>~\\\"]";
    protected static final Logger LOG = LoggerFactory.getLogger(Supercal731DisplayParameters.class);

    @TranslationKey("Display Parameters")
    private static final String DISPLAY_PARAMETERS = "key.displayParameteres";

    @TranslationKey("This text is displayed in the device Service-menu ")
    private static final String SUPPLIER_INFO_DESC = "key.supplierinfodesc";
    @TranslationKey("Service-menu text")
    private static final String SUPPLIER_INFO_PROMPT = "key.supplierinfoprompt";

    @BoundMBusRecord(value = "SpecialSupplierInformation-0-0-0-0")
    @FXML
    private QuantifiedText qtSupplierInfo1;

    @BoundMBusRecord(value = "SpecialSupplierInformation-0-0-1-0")
    @FXML
    private QuantifiedText qtSupplierInfo2;

    @BoundMBusRecord(value = "DeviceSpecificValue32-0-0-0-0")
    @FXML
    private ChoiceBox<Supercal5TemperatureDisplayUnit> temperatureUnit;

    /**
     * Has no FXML control of its own; only the temperature-unit listener in initialize writes it.
     */
    @BoundMBusRecord(value = "DeviceSpecificValue44-0-0-0-0")
    private IntegerProperty temperatureDifferenceUnit = new SimpleIntegerProperty();

    @BoundMBusRecord(value = "DeviceSpecificValue34-0-0-0-0")
    @FXML
    private ChoiceBox<Supercal5PowerDisplayUnit> powerUnit;

    @BoundMBusRecord(value = "DeviceSpecificValue33-0-0-0-0")
    @FXML
    private ChoiceBox<Supercal5FlowDisplayUnit> flowUnit;

    @BoundMBusRecord(value = "DeviceSpecificValue35-0-0-0-0")
    @FXML
    private ChoiceBox<Supercal5VolumePulseFactorDisplayUnit> volumePulseUnit;

    /**
     * Used for the initial record values, for "Records" change events and by both
     * VisibleDataSupport instances.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private Supercal731DataConnection myConn;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    FxUnitService unitService;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    TariffsInfoService tariffService;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private SuperProgProfessionalLicense myLicense;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    TranslatorFactoryService translatorFactory;
    /**
     * Set in activate before the FXML is loaded; initialize and getName both read it.
     */
    private Translator t;

    @FXML
    private CheckBox cbHideTotalizers;

    @FXML
    private CheckBox cbHideTariff1;

    @FXML
    private CheckBox cbHideTariff2;

    /**
     * 1 means totalizers are hidden; it is kept in step with cbHideTotalizers in both directions,
     * and any value other than 1 shows the box unchecked.
     */
    @BoundMBusRecord(value = "HiddenTotalizers-0-0-0-0")
    private IntegerProperty hideTotalizers = new SimpleIntegerProperty();
    boolean localChange = false;

    /**
     * Inverse of the matching tariff hide box: true means shown, so a selected box gives false;
     * cbHideTariff1 pairs VisibleDataSupport index 0 with tariff index 1 in updateTariffs.
     */
    private BooleanProperty visible1 = new SimpleBooleanProperty(false);
    private BooleanProperty visible2 = new SimpleBooleanProperty(false);

    @Activate
    public void activate(ComponentContext context) {
        // initialize reads t for tooltips and prompts, so the translator must exist before the
        // FXML is loaded.
        t = translatorFactory.getTranslator(Supercal731DisplayParameters.class);
        FxUtils.loadFxml(this, t.getCurrentBundle());
    }

    @FXML
    public void initialize() {
        // The panel registers itself with the connection before any record is read from it below.
        myConn.register(this);
        qtSupplierInfo1.setTooltip(new Tooltip(t.getString(SUPPLIER_INFO_DESC)));
        qtSupplierInfo2.setTooltip(new Tooltip(t.getString(SUPPLIER_INFO_DESC)));
        qtSupplierInfo1.setPromptText(t.getString(SUPPLIER_INFO_PROMPT));
        qtSupplierInfo2.setPromptText(t.getString(SUPPLIER_INFO_PROMPT));
        // Both lines get the same formatter settings: at most SUPPLIER_TEXT_LEN characters,
        // together with the SUPPLIER_TEXT_EXCLUDE pattern.
        qtSupplierInfo1.setTextFormatter(TextFormatterUtils.getTextFormatter(SUPPLIER_TEXT_LEN, SUPPLIER_TEXT_EXCLUDE));
        qtSupplierInfo2.setTextFormatter(TextFormatterUtils.getTextFormatter(SUPPLIER_TEXT_LEN, SUPPLIER_TEXT_EXCLUDE));

        EnumUtils.init(Supercal5TemperatureDisplayUnit.class, temperatureUnit, translatorFactory);
        // getOldValue may return null; each unit box then falls back to a fixed default, CELCIUS
        // here and KILOWATT, LITRE_PER_HOUR and M3_PER_PULSE below.
        IMbusRecord rec = myConn.getOldValue("DeviceSpecificValue32-0-0-0-0");
        temperatureUnit.getSelectionModel().select(rec != null ? Supercal5TemperatureDisplayUnit.fromIntegerValue(rec.getValueAsInteger()) : Supercal5TemperatureDisplayUnit.CELCIUS);
        EnumUtils.init(Supercal5PowerDisplayUnit.class, powerUnit, translatorFactory);
        rec = myConn.getOldValue("DeviceSpecificValue34-0-0-0-0");
        powerUnit.getSelectionModel().select(rec != null ? Supercal5PowerDisplayUnit.fromIntegerValue(rec.getValueAsInteger()) : Supercal5PowerDisplayUnit.KILOWATT);
        EnumUtils.init(Supercal5FlowDisplayUnit.class, flowUnit, translatorFactory);
        rec = myConn.getOldValue("DeviceSpecificValue33-0-0-0-0");
        flowUnit.getSelectionModel().select(rec != null ? Supercal5FlowDisplayUnit.fromIntegerValue(rec.getValueAsInteger()) : Supercal5FlowDisplayUnit.LITRE_PER_HOUR);
        EnumUtils.init(Supercal5VolumePulseFactorDisplayUnit.class, volumePulseUnit, translatorFactory);
        rec = myConn.getOldValue("DeviceSpecificValue35-0-0-0-0");
        volumePulseUnit.getSelectionModel().select(rec != null ? Supercal5VolumePulseFactorDisplayUnit.fromIntegerValue(rec.getValueAsInteger()) : Supercal5VolumePulseFactorDisplayUnit.M3_PER_PULSE);

        // Neither binding lists dependencies, so each value is computed on first read and stays
        // cached, since nothing can invalidate it.
        final BooleanBinding prividexLicense = Bindings.createBooleanBinding(() -> SonEdition.PRIVIDEX.equals(myLicense.getEdition()) && myLicense.getStatus() == SonLicenseStatus.VALID);
        // Any edition counts here as long as the status is VALID; prividexLicense additionally
        // demands the PRIVIDEX edition.
        final BooleanBinding proLicense = Bindings.createBooleanBinding(() -> myLicense.getStatus() == SonLicenseStatus.VALID);
        // Tariff hide boxes are shown for a valid PRIVIDEX edition, or for any valid license that
        // carries SP_TARIFF_HIDE_CONTROL set to TRUE. A feature whose value is null or FALSE keeps
        // them hidden.
        final BooleanBinding hideTot = Bindings.createBooleanBinding(() ->
                                prividexLicense.get() ||
                                proLicense.get() && (myLicense.getFeature(SonFeature.SP_TARIFF_HIDE_CONTROL) != null
                                    && Boolean.TRUE.equals(myLicense.getFeature(SonFeature.SP_TARIFF_HIDE_CONTROL).getValue())));
		// Without a valid license the unit boxes stay visible but cannot be changed.
		temperatureUnit.disableProperty().bind(proLicense.not());
		powerUnit.disableProperty().bind(proLicense.not());
		flowUnit.disableProperty().bind(proLicense.not());
		volumePulseUnit.disableProperty().bind(proLicense.not());

		// The temperature difference unit follows the selected temperature unit
		temperatureUnit.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            // Starting at KELVIN means a null selection, or any unit outside the two cases, yields
            // the Kelvin value; only changes made after this listener is added reach it, not the
            // initial selection above.
            Supercal5DeltaTemperatureDisplayUnit unit = Supercal5DeltaTemperatureDisplayUnit.KELVIN;
            if (newValue != null) {
                switch (newValue) {
                    case CELCIUS:
                        unit = Supercal5DeltaTemperatureDisplayUnit.KELVIN;
                        break;
                    case FAHRENHEIT:
                        unit = Supercal5DeltaTemperatureDisplayUnit.FAHRENHEIT;
                        break;
                }
            }
            temperatureDifferenceUnit.set(unit.getIntegerValue());
        });

        cbHideTotalizers.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Checked gives 1, unchecked gives 0.
                hideTotalizers.set(newValue ? 1: 0);
            }
        });

        hideTotalizers.addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // Setting a property to its current value fires no change, so this exchange ends
                // after one round: checking the box sets 1, and the echo sets selected to true
                // again, which is unchanged.
                cbHideTotalizers.selectedProperty().set(newValue.intValue() == 1);
            }
        });

        // Copies the current value once, since the listeners above react only to later changes.
        cbHideTotalizers.selectedProperty().set(hideTotalizers.get() == 1);

        // hideTot decides only whether the hide boxes are shown; whether they are enabled is set
        // separately in updateTariffs.
        cbHideTariff1.visibleProperty().bind(hideTot);
        cbHideTariff2.visibleProperty().bind(hideTot);

        // hideTot.get() is read once here, so VisibleDataSupport receives the value at this moment
        // rather than the binding.
        new VisibleDataSupport(myConn, visible1, 0, hideTot.get());
        new VisibleDataSupport(myConn, visible2, 1, hideTot.get());

        // Seeded before the listener is added, so this first set does not write back into
        // visible1.
        cbHideTariff1.selectedProperty().set(visible1.not().get());
        cbHideTariff1.selectedProperty().addListener((observable, wasSelected, isNowSelected) -> {
            visible1.set(!isNowSelected);
        });
        // Together with the listener above, this keeps box and property inverse in both
        // directions; equal-value sets fire no event, so the echo stops.
        visible1.addListener((observable, wasVisible, isVisible) -> cbHideTariff1.selectedProperty().set(!isVisible));

        cbHideTariff2.selectedProperty().set(visible2.not().get());
        cbHideTariff2.selectedProperty().addListener((observable, wasSelected, isNowSelected) -> {
            visible2.set(!isNowSelected);
        });
        visible2.addListener((observable, wasVisible, isVisible) -> cbHideTariff2.selectedProperty().set(!isVisible));
        // Runs once now, then again on each "Records" event registered below.
        updateTariffs();

        myConn.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Events with any other property name from the connection are ignored.
                if(evt.getPropertyName().equals("Records")){
                    updateTariffs();
                }
            }
        });
    }

    private void updateTariffs() {
        // Picks the first Supercal5BaseTariff with index 1, and index 2 on the next line; other
        // tariff types never match, and a missing tariff leaves the Optional empty.
        Optional<Tariff> t1 = tariffService.getItems().stream().filter(o -> o instanceof Supercal5BaseTariff ? ((Supercal5BaseTariff)o).getIndex() == 1 : false).findFirst();
        Optional<Tariff> t2 = tariffService.getItems().stream().filter(o -> o instanceof Supercal5BaseTariff ? ((Supercal5BaseTariff)o).getIndex() == 2 : false).findFirst();


        // Logging only; it repeats the three checks that the disable rules below apply.
        LOG.debug("Tariff 1 {} present, {} PlaTariff and {} hiding",
                t1.isPresent() ? "is" : "is not",
                (t1.isPresent() && t1.get() instanceof SuperCal731PlaTariff) ? "is" : "is not",
                (t1.isPresent() && (t1.get() instanceof SuperCal731PlaTariff) && ((SuperCal731PlaTariff)t1.get()).getAllowHideCounters()) ? "allows" : "does not allow"
        );

        LOG.debug("Tariff 2 {} present, {} PlaTariff and {} hiding",
                t2.isPresent() ? "is" : "is not",
                (t2.isPresent() && t2.get() instanceof SuperCal731PlaTariff) ? "is" : "is not",
                (t2.isPresent() && (t2.get() instanceof SuperCal731PlaTariff) && ((SuperCal731PlaTariff)t2.get()).getAllowHideCounters()) ? "allows" : "does not allow"
        );

        // A box is enabled only when its tariff exists, is a SuperCal731PlaTariff and allows
        // hiding counters; for example, a plain Supercal5BaseTariff with index 1 disables
        // cbHideTariff1, and the || chain stops before get() or the cast once a check fails.
        cbHideTariff1.disableProperty().set(!t1.isPresent() || !(t1.get() instanceof SuperCal731PlaTariff) || !((SuperCal731PlaTariff)t1.get()).getAllowHideCounters());
        cbHideTariff2.disableProperty().set(!t2.isPresent() || !(t2.get() instanceof SuperCal731PlaTariff) || !((SuperCal731PlaTariff)t2.get()).getAllowHideCounters());
    }

    @Override
    public String getName() {
        // Returns the translated text of DISPLAY_PARAMETERS, looked up at each call.
        return t.getString(DISPLAY_PARAMETERS);
    }

    @Override
    public Node getContent() {
        // The panel itself is the content node.
        return this;
    }

    @Override
    public int getWeight() {
        // Fixed weight of 10 reported to the DisplayContent host.
        return 10;
    }
}
