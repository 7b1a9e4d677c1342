/*
 * Builds a JavaFX pane, registered as an OSGi component, that shows meter readings: energy and
 * volume per tariff, the same values at two set days, six input counters, the device date-time and
 * the two set-day dates. `activate` fetches a translator factory from the bundle context and loads
 * the FXML view with this bundle's translations. `initialize` then formats every number field and
 * gives it a unit service. It also ties the visibility of tariff and input columns to bits of
 * `visibleData` and wires listeners that turn set-day dates into text. Its last step registers the
 * pane with the data connection, so the connection only ever sees a fully wired pane. The
 * `DataContent` methods expose the translated name, the pane itself as content and a fixed weight.
 */
package com.prividex.fuji.osgi.ui.info.supercal731;

import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecords;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fxcomponents.DatePropertyWithUnit;
import com.prividex.fxcomponents.QuantifiedDateTime;
import com.prividex.fxcomponents.QuantifiedDouble;
import com.prividex.fxcomponents.QuantifiedText;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbusutils.MbusDate;
import com.prividex.mbusutils.MbusDateTime;
import com.prividex.prog000.data.screen.DataContent;

import java.util.Calendar;
import java.util.Date;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.layout.AnchorPane;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/fuji/osgi/ui/info/supercal731/views/Supercal731Data.fxml")
@Component
public class Supercal731Data extends AnchorPane implements DataContent {

    /**
     * Joined with the two suffixes below, this forms the record keys "Date-0-0-1-0" and
     * "Date-0-0-2-0" for `setDay1` and `setDay2`. The suffixes follow the same index layout as the
     * Sd1 and Sd2 energy and volume keys.
     */
    private static final String SET_DAY_KEY_STR = "Date";

    private static final String SET_DAY1_KEY_STR = "-0-0-1-0";
    private static final String SET_DAY2_KEY_STR = "-0-0-2-0";
    private static final String RESET_SET_DAY_KEY_STR = "_APP_RESET_SETDAY";

    /**
     * Key passed to the translator in `getName`; when no translator is set, `getName` returns this
     * key string itself.
     */
    @TranslationKey("All values")
    private static final String VALUES = "key.valuesSupercal731";
    protected static final Logger LOG = LoggerFactory.getLogger(Supercal731Data.class);

    /**
     * Across these fields the record keys read quantity-a-b-c-d. The second number follows the
     * tariff (0, 1, 2), the third follows the set day (0 for current, 1, 2) and the first follows
     * the input counter (1 to 6). For example, "Energy-0-2-1-0" is `qdEnergySd1Tariff2`.
     */
    @BoundMBusRecord("Energy-0-0-0-0")
    @FXML
    private QuantifiedDouble qdEnergyTariff0;
    @BoundMBusRecord("Energy-0-1-0-0")
    @FXML
    private QuantifiedDouble qdEnergyTariff1;
    @BoundMBusRecord("Energy-0-2-0-0")
    @FXML
    private QuantifiedDouble qdEnergyTariff2;
    @BoundMBusRecord("Volume-0-0-0-0")
    @FXML
    private QuantifiedDouble qdVolumeTariff0;
    @BoundMBusRecord("Volume-0-1-0-0")
    @FXML
    private QuantifiedDouble qdVolumeTariff1;
    @BoundMBusRecord("Volume-0-2-0-0")
    @FXML
    private QuantifiedDouble qdVolumeTariff2;
    @BoundMBusRecord("Energy-0-0-1-0")
    @FXML
    private QuantifiedDouble qdEnergySd1Tariff0;
    @BoundMBusRecord("Energy-0-1-1-0")
    @FXML
    private QuantifiedDouble qdEnergySd1Tariff1;
    @BoundMBusRecord("Energy-0-2-1-0")
    @FXML
    private QuantifiedDouble qdEnergySd1Tariff2;
    @BoundMBusRecord("Volume-0-0-1-0")
    @FXML
    private QuantifiedDouble qdVolumeSd1Tariff0;
    @BoundMBusRecord("Volume-0-1-1-0")
    @FXML
    private QuantifiedDouble qdVolumeSd1Tariff1;
    @BoundMBusRecord("Volume-0-2-1-0")
    @FXML
    private QuantifiedDouble qdVolumeSd1Tariff2;
    @BoundMBusRecord("Energy-0-0-2-0")
    @FXML
    private QuantifiedDouble qdEnergySd2Tariff0;
    @BoundMBusRecord("Energy-0-1-2-0")
    @FXML
    private QuantifiedDouble qdEnergySd2Tariff1;
    @BoundMBusRecord("Energy-0-2-2-0")
    @FXML
    private QuantifiedDouble qdEnergySd2Tariff2;
    @BoundMBusRecord("Volume-0-0-2-0")
    @FXML
    private QuantifiedDouble qdVolumeSd2Tariff0;
    @BoundMBusRecord("Volume-0-1-2-0")
    @FXML
    private QuantifiedDouble qdVolumeSd2Tariff1;
    @BoundMBusRecord("Volume-0-2-2-0")
    @FXML
    private QuantifiedDouble qdVolumeSd2Tariff2;
    /**
     * Each input counter field is listed under three record keys of different quantities that
     * share the same indices, here input 1 at the current reading.
     */
    @BoundMBusRecords(value = { @BoundMBusRecord("Energy-1-0-0-0"),
            @BoundMBusRecord("Volume-1-0-0-0"), @BoundMBusRecord("Dimensionless-1-0-0-0") })
    @FXML
    private QuantifiedDouble qdCounterIn1;
    @BoundMBusRecords(value = { @BoundMBusRecord("Energy-2-0-0-0"),
            @BoundMBusRecord("Volume-2-0-0-0"), @BoundMBusRecord("Dimensionless-2-0-0-0") })
    @FXML
    private QuantifiedDouble qdCounterIn2;
    @BoundMBusRecords(value = { @BoundMBusRecord("Energy-3-0-0-0"),
            @BoundMBusRecord("Volume-3-0-0-0"), @BoundMBusRecord("Dimensionless-3-0-0-0") })
    @FXML
    private QuantifiedDouble qdCounterIn3;
    @BoundMBusRecords(value = { @BoundMBusRecord("Energy-4-0-0-0"),
            @BoundMBusRecord("Volume-4-0-0-0"), @BoundMBusRecord("Dimensionless-4-0-0-0") })
    @FXML
    private QuantifiedDouble qdCounterIn4;
    @BoundMBusRecords(value = { @BoundMBusRecord("Energy-5-0-0-0"),
            @BoundMBusRecord("Volume-5-0-0-0"), @BoundMBusRecord("Dimensionless-5-0-0-0") })
    @FXML
    private QuantifiedDouble qdCounterIn5;
    @BoundMBusRecords(value = { @BoundMBusRecord("Energy-6-0-0-0"),
            @BoundMBusRecord("Volume-6-0-0-0"), @BoundMBusRecord("Dimensionless-6-0-0-0") })
    @FXML
    private QuantifiedDouble qdCounterIn6;
    @BoundMBusRecords(value = { @BoundMBusRecord("Energy-1-0-1-0"),
            @BoundMBusRecord("Volume-1-0-1-0"), @BoundMBusRecord("Dimensionless-1-0-1-0") })
    @FXML
    private QuantifiedDouble qdCounterSd1In1;
    @BoundMBusRecords(value = { @BoundMBusRecord("Energy-2-0-1-0"),
            @BoundMBusRecord("Volume-2-0-1-0"), @BoundMBusRecord("Dimensionless-2-0-1-0") })
    @FXML
    private QuantifiedDouble qdCounterSd1In2;
    @BoundMBusRecords(value = { @BoundMBusRecord("Energy-3-0-1-0"),
            @BoundMBusRecord("Volume-3-0-1-0"), @BoundMBusRecord("Dimensionless-3-0-1-0") })
    @FXML
    private QuantifiedDouble qdCounterSd1In3;
    @BoundMBusRecords(value = { @BoundMBusRecord("Energy-4-0-1-0"),
            @BoundMBusRecord("Volume-4-0-1-0"), @BoundMBusRecord("Dimensionless-4-0-1-0") })
    @FXML
    private QuantifiedDouble qdCounterSd1In4;
    @BoundMBusRecords(value = { @BoundMBusRecord("Energy-5-0-1-0"),
            @BoundMBusRecord("Volume-5-0-1-0"), @BoundMBusRecord("Dimensionless-5-0-1-0") })
    @FXML
    private QuantifiedDouble qdCounterSd1In5;
    @BoundMBusRecords(value = { @BoundMBusRecord("Energy-6-0-1-0"),
            @BoundMBusRecord("Volume-6-0-1-0"), @BoundMBusRecord("Dimensionless-6-0-1-0") })
    @FXML
    private QuantifiedDouble qdCounterSd1In6;
    @BoundMBusRecords(value = { @BoundMBusRecord("Energy-1-0-2-0"),
            @BoundMBusRecord("Volume-1-0-2-0"), @BoundMBusRecord("Dimensionless-1-0-2-0") })
    @FXML
    private QuantifiedDouble qdCounterSd2In1;
    @BoundMBusRecords(value = { @BoundMBusRecord("Energy-2-0-2-0"),
            @BoundMBusRecord("Volume-2-0-2-0"), @BoundMBusRecord("Dimensionless-2-0-2-0") })
    @FXML
    private QuantifiedDouble qdCounterSd2In2;
    @BoundMBusRecords(value = { @BoundMBusRecord("Energy-3-0-2-0"),
            @BoundMBusRecord("Volume-3-0-2-0"), @BoundMBusRecord("Dimensionless-3-0-2-0") })
    @FXML
    private QuantifiedDouble qdCounterSd2In3;
    @BoundMBusRecords(value = { @BoundMBusRecord("Energy-4-0-2-0"),
            @BoundMBusRecord("Volume-4-0-2-0"), @BoundMBusRecord("Dimensionless-4-0-2-0") })
    @FXML
    private QuantifiedDouble qdCounterSd2In4;
    @BoundMBusRecords(value = { @BoundMBusRecord("Energy-5-0-2-0"),
            @BoundMBusRecord("Volume-5-0-2-0"), @BoundMBusRecord("Dimensionless-5-0-2-0") })
    @FXML
    private QuantifiedDouble qdCounterSd2In5;
    @BoundMBusRecords(value = { @BoundMBusRecord("Energy-6-0-2-0"),
            @BoundMBusRecord("Volume-6-0-2-0"), @BoundMBusRecord("Dimensionless-6-0-2-0") })
    @FXML
    private QuantifiedDouble qdCounterSd2In6;
    /**
     * Besides showing the device time, this field drives the set-day text. Its change listener in
     * `initialize` stores the new time and recomputes both set days.
     */
    @BoundMBusRecord("DateAndTime-0-0-0-0")
    @FXML
    private QuantifiedDateTime qtDateTime;
    /**
     * Not bound to a record; its text is computed by `updateSetDayValue` from `setDay1` and the
     * device year.
     */
    @FXML
    private QuantifiedText qtSetDay1;
    @FXML
    private QuantifiedText qtSetDay2;
    /**
     * Holds the raw set-day date for set day 1; a listener added in `initialize` converts it into
     * the text of `qtSetDay1`.
     */
    @BoundMBusRecord(SET_DAY_KEY_STR + SET_DAY1_KEY_STR)
    private ObjectProperty<MbusDate> setDay1 = (ObjectProperty) new SimpleObjectProperty<MbusDate>();
    @BoundMBusRecord(SET_DAY_KEY_STR + SET_DAY2_KEY_STR)
    private ObjectProperty<MbusDate> setDay2 = (ObjectProperty) new SimpleObjectProperty<MbusDate>();
    @FXML
    private Label lbEnergyTariff1;
    @FXML
    private Label lbVolumeTariff1;
    @FXML
    private Label lbEnergyTariff2;
    @FXML
    private Label lbVolumeTariff2;
    @FXML
    private Label lbCounterIn1;
    @FXML
    private Label lbCounterIn2;
    @FXML
    private Label lbCounterIn3;
    @FXML
    private Label lbCounterIn4;
    @FXML
    private Label lbCounterIn5;
    @FXML
    private Label lbCounterIn6;
    /**
     * Bit mask that controls column visibility. Bit 0 is tariff 1, bit 1 is tariff 2 and bits 2 to
     * 7 are inputs 1 to 6. For example, 5 (binary 101) shows tariff 1 and input 1 and hides tariff
     * 2 and inputs 2 to 6; 0 hides all of these optional columns.
     */
    @BoundMBusRecord("DeviceSpecificValue39-0-0-0-0")
    LongProperty visibleData = new SimpleLongProperty();
    @FXML
    private Separator seCounters;

    /**
     * Mandatory static reference, so it is bound before activation. `initialize` hands this pane
     * to it as its final step.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private Supercal731DataConnection myConn;

    /**
     * Sets the translator `t` before the FXML is loaded, so the view and `getName` both use this
     * bundle's translations. The translator factory is looked up by class name from the bundle
     * context rather than injected as a reference.
     */
    @Activate
    public void activate(ComponentContext context) {
        // Load the FXML with the translations of this bundle.
        BundleContext bc = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        ServiceReference<?> sr = bc.getServiceReference(TranslatorFactoryService.class.getName());
        translatorFactory = (TranslatorFactoryService) bc.getService(sr);
        t = translatorFactory.getTranslator(Supercal731Data.class);
        FxUtils.loadFxml(this, t.getCurrentBundle());
    }

    /**
     * Mandatory static reference, so it is already bound when `initialize` runs. `initialize`
     * passes it to every tariff field and asks it for per-input unit services.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    FxUnitService unitService;

    TranslatorFactoryService translatorFactory;
    Translator t;

    /**
     * A second holder bound to the same device date-time record as `qtDateTime`.
     */
    @BoundMBusRecord("DateAndTime-0-0-0-0")
    private DatePropertyWithUnit deviceTime = new DatePropertyWithUnit(null);

    /**
     * Controller hook for the loaded FXML. The numbered formatting must come before the bindings
     * and listeners, and registering with `myConn` must come last, after everything else is in
     * place.
     */
    @FXML
    public void initialize() {
        // Each tariff and set-day total gets the totalizer format ("0" pattern, 9 digits) and then
        // the shared unit service unchanged.
        totalizerFormat(qdEnergyTariff0);
        qdEnergyTariff0.setUnitService(unitService);
        totalizerFormat(qdEnergyTariff1);
        qdEnergyTariff1.setUnitService(unitService);
        totalizerFormat(qdEnergyTariff2);
        qdEnergyTariff2.setUnitService(unitService);
        totalizerFormat(qdVolumeTariff0);
        qdVolumeTariff0.setUnitService(unitService);
        totalizerFormat(qdVolumeTariff1);
        qdVolumeTariff1.setUnitService(unitService);
        totalizerFormat(qdVolumeTariff2);
        qdVolumeTariff2.setUnitService(unitService);
        totalizerFormat(qdEnergySd1Tariff0);
        qdEnergySd1Tariff0.setUnitService(unitService);
        totalizerFormat(qdEnergySd1Tariff1);
        qdEnergySd1Tariff1.setUnitService(unitService);
        totalizerFormat(qdEnergySd1Tariff2);
        qdEnergySd1Tariff2.setUnitService(unitService);
        totalizerFormat(qdVolumeSd1Tariff0);
        qdVolumeSd1Tariff0.setUnitService(unitService);
        totalizerFormat(qdVolumeSd1Tariff1);
        qdVolumeSd1Tariff1.setUnitService(unitService);
        totalizerFormat(qdVolumeSd1Tariff2);
        qdVolumeSd1Tariff2.setUnitService(unitService);
        totalizerFormat(qdEnergySd2Tariff0);
        qdEnergySd2Tariff0.setUnitService(unitService);
        totalizerFormat(qdEnergySd2Tariff1);
        qdEnergySd2Tariff1.setUnitService(unitService);
        totalizerFormat(qdEnergySd2Tariff2);
        qdEnergySd2Tariff2.setUnitService(unitService);
        totalizerFormat(qdVolumeSd2Tariff0);
        qdVolumeSd2Tariff0.setUnitService(unitService);
        totalizerFormat(qdVolumeSd2Tariff1);
        qdVolumeSd2Tariff1.setUnitService(unitService);
        totalizerFormat(qdVolumeSd2Tariff2);
        qdVolumeSd2Tariff2.setUnitService(unitService);

        // Input counters get a unit service looked up per input. The Sd1 and Sd2 rows reuse the
        // current-reading Energy key of the same input, so all three rows of one input use one
        // conversion. For example, `qdCounterSd2In3` uses "Energy-3-0-0-0".
        totalizerFormat(qdCounterIn1);
        qdCounterIn1
                .setUnitService(unitService.getUnitService("Energy-1-0-0-0"));
        totalizerFormat(qdCounterIn2);
        qdCounterIn2
                .setUnitService(unitService.getUnitService("Energy-2-0-0-0"));
        totalizerFormat(qdCounterIn3);
        qdCounterIn3
                .setUnitService(unitService.getUnitService("Energy-3-0-0-0"));
        totalizerFormat(qdCounterIn4);
        qdCounterIn4
                .setUnitService(unitService.getUnitService("Energy-4-0-0-0"));
        totalizerFormat(qdCounterIn5);
        qdCounterIn5
                .setUnitService(unitService.getUnitService("Energy-5-0-0-0"));
        totalizerFormat(qdCounterIn6);
        qdCounterIn6
                .setUnitService(unitService.getUnitService("Energy-6-0-0-0"));
        totalizerFormat(qdCounterSd1In1);
        qdCounterSd1In1.setUnitService(
                unitService.getUnitService("Energy-1-0-0-0"));
        totalizerFormat(qdCounterSd1In2);
        qdCounterSd1In2.setUnitService(
                unitService.getUnitService("Energy-2-0-0-0"));
        totalizerFormat(qdCounterSd1In3);
        qdCounterSd1In3.setUnitService(
                unitService.getUnitService("Energy-3-0-0-0"));
        totalizerFormat(qdCounterSd1In4);
        qdCounterSd1In4.setUnitService(
                unitService.getUnitService("Energy-4-0-0-0"));
        totalizerFormat(qdCounterSd1In5);
        qdCounterSd1In5.setUnitService(
                unitService.getUnitService("Energy-5-0-0-0"));
        totalizerFormat(qdCounterSd1In6);
        qdCounterSd1In6.setUnitService(
                unitService.getUnitService("Energy-6-0-0-0"));
        totalizerFormat(qdCounterSd2In1);
        qdCounterSd2In1.setUnitService(
                unitService.getUnitService("Energy-1-0-0-0"));
        totalizerFormat(qdCounterSd2In2);
        qdCounterSd2In2.setUnitService(
                unitService.getUnitService("Energy-2-0-0-0"));
        totalizerFormat(qdCounterSd2In3);
        qdCounterSd2In3.setUnitService(
                unitService.getUnitService("Energy-3-0-0-0"));
        totalizerFormat(qdCounterSd2In4);
        qdCounterSd2In4.setUnitService(
                unitService.getUnitService("Energy-4-0-0-0"));
        totalizerFormat(qdCounterSd2In5);
        qdCounterSd2In5.setUnitService(
                unitService.getUnitService("Energy-5-0-0-0"));
        totalizerFormat(qdCounterSd2In6);
        qdCounterSd2In6.setUnitService(
                unitService.getUnitService("Energy-6-0-0-0"));

        // Each bit of visibleData enables one tariff or input column.
        BooleanBinding tariff1Enabled = Bindings.createBooleanBinding(
                () -> (visibleData.get() & 1) > 0, visibleData);
        BooleanBinding tariff2Enabled = Bindings.createBooleanBinding(
                () -> (visibleData.get() & 2) > 0, visibleData);
        BooleanBinding in1Enabled = Bindings.createBooleanBinding(() -> (visibleData.get() & 4) > 0,
                visibleData);
        BooleanBinding in2Enabled = Bindings.createBooleanBinding(() -> (visibleData.get() & 8) > 0,
                visibleData);
        BooleanBinding in3Enabled = Bindings.createBooleanBinding(() -> (visibleData.get() & 16) > 0,
                visibleData);
        BooleanBinding in4Enabled = Bindings.createBooleanBinding(() -> (visibleData.get() & 32) > 0,
                visibleData);
        BooleanBinding in5Enabled = Bindings.createBooleanBinding(
                () -> (visibleData.get() & 64) > 0, visibleData);
        BooleanBinding in6Enabled = Bindings.createBooleanBinding(
                () -> (visibleData.get() & 128) > 0, visibleData);

        // True when any of bits 2 to 7 is set, that is when `visibleData & 252` is nonzero. For
        // example, 4 gives true and 3 gives false, which hides the counter separator when only
        // tariff bits are set.
        BooleanBinding imputEnabled = in1Enabled.or(in2Enabled).or(in3Enabled).or(in4Enabled)
                .or(in5Enabled).or(in6Enabled);

        // Only visibility is bound for the separator, not managed, so a hidden separator still
        // keeps its space in the layout.
        seCounters.visibleProperty().bind(imputEnabled);
        // Tariff 1 fields and labels bind both visible and managed. Managed false takes them out
        // of layout, so the remaining columns close the gap instead of leaving blank space.
        qdEnergyTariff1.visibleProperty().bind(tariff1Enabled);
        qdEnergySd1Tariff1.visibleProperty().bind(tariff1Enabled);
        qdEnergySd2Tariff1.visibleProperty().bind(tariff1Enabled);
        qdVolumeTariff1.visibleProperty().bind(tariff1Enabled);
        qdVolumeSd1Tariff1.visibleProperty().bind(tariff1Enabled);
        qdVolumeSd2Tariff1.visibleProperty().bind(tariff1Enabled);
        lbEnergyTariff1.visibleProperty().bind(tariff1Enabled);
        lbVolumeTariff1.visibleProperty().bind(tariff1Enabled);

        qdEnergyTariff1.managedProperty().bind(tariff1Enabled);
        qdEnergySd1Tariff1.managedProperty().bind(tariff1Enabled);
        qdEnergySd2Tariff1.managedProperty().bind(tariff1Enabled);
        qdVolumeTariff1.managedProperty().bind(tariff1Enabled);
        qdVolumeSd1Tariff1.managedProperty().bind(tariff1Enabled);
        qdVolumeSd2Tariff1.managedProperty().bind(tariff1Enabled);
        lbEnergyTariff1.managedProperty().bind(tariff1Enabled);
        lbVolumeTariff1.managedProperty().bind(tariff1Enabled);

        qdEnergyTariff2.visibleProperty().bind(tariff2Enabled);
        qdEnergySd1Tariff2.visibleProperty().bind(tariff2Enabled);
        qdEnergySd2Tariff2.visibleProperty().bind(tariff2Enabled);
        qdVolumeTariff2.visibleProperty().bind(tariff2Enabled);
        qdVolumeSd1Tariff2.visibleProperty().bind(tariff2Enabled);
        qdVolumeSd2Tariff2.visibleProperty().bind(tariff2Enabled);
        lbEnergyTariff2.visibleProperty().bind(tariff2Enabled);
        lbVolumeTariff2.visibleProperty().bind(tariff2Enabled);

        qdEnergyTariff2.managedProperty().bind(tariff2Enabled);
        qdEnergySd1Tariff2.managedProperty().bind(tariff2Enabled);
        qdEnergySd2Tariff2.managedProperty().bind(tariff2Enabled);
        qdVolumeTariff2.managedProperty().bind(tariff2Enabled);
        qdVolumeSd1Tariff2.managedProperty().bind(tariff2Enabled);
        qdVolumeSd2Tariff2.managedProperty().bind(tariff2Enabled);
        lbEnergyTariff2.managedProperty().bind(tariff2Enabled);
        lbVolumeTariff2.managedProperty().bind(tariff2Enabled);

        // Inputs 1 and 2 bind both visible and managed, so hidden ones give up their layout space.
        qdCounterIn1.visibleProperty().bind(in1Enabled);
        qdCounterSd1In1.visibleProperty().bind(in1Enabled);
        qdCounterSd2In1.visibleProperty().bind(in1Enabled);
        lbCounterIn1.visibleProperty().bind(in1Enabled);
        qdCounterIn1.managedProperty().bind(in1Enabled);
        qdCounterSd1In1.managedProperty().bind(in1Enabled);
        qdCounterSd2In1.managedProperty().bind(in1Enabled);
        lbCounterIn1.managedProperty().bind(in1Enabled);

        qdCounterIn2.visibleProperty().bind(in2Enabled);
        qdCounterSd1In2.visibleProperty().bind(in2Enabled);
        qdCounterSd2In2.visibleProperty().bind(in2Enabled);
        lbCounterIn2.visibleProperty().bind(in2Enabled);
        qdCounterIn2.managedProperty().bind(in2Enabled);
        qdCounterSd1In2.managedProperty().bind(in2Enabled);
        qdCounterSd2In2.managedProperty().bind(in2Enabled);
        lbCounterIn2.managedProperty().bind(in2Enabled);

        // Inputs 3 to 6 bind only visible. When hidden, they stay managed and keep their layout
        // space, unlike inputs 1 and 2.
        qdCounterIn3.visibleProperty().bind(in3Enabled);
        qdCounterSd1In3.visibleProperty().bind(in3Enabled);
        qdCounterSd2In3.visibleProperty().bind(in3Enabled);
        lbCounterIn3.visibleProperty().bind(in3Enabled);

        qdCounterIn4.visibleProperty().bind(in4Enabled);
        qdCounterSd1In4.visibleProperty().bind(in4Enabled);
        qdCounterSd2In4.visibleProperty().bind(in4Enabled);
        lbCounterIn4.visibleProperty().bind(in4Enabled);

        qdCounterIn5.visibleProperty().bind(in5Enabled);
        qdCounterSd1In5.visibleProperty().bind(in5Enabled);
        qdCounterSd2In5.visibleProperty().bind(in5Enabled);
        lbCounterIn5.visibleProperty().bind(in5Enabled);

        qdCounterIn6.visibleProperty().bind(in6Enabled);
        qdCounterSd1In6.visibleProperty().bind(in6Enabled);
        qdCounterSd2In6.visibleProperty().bind(in6Enabled);
        lbCounterIn6.visibleProperty().bind(in6Enabled);

        // Shared by the three listeners below. It holds the current local time until the first
        // non-null device date arrives, and after that keeps the last non-null device date.
        final Calendar deviceCal = Calendar.getInstance();
        qtDateTime.addListener(new ChangeListener<Date>() {
            @Override
            public void changed(ObservableValue<? extends Date> observable, Date oldValue,
                    Date newValue) {
                // A null device time leaves the previous calendar in place, but both set days are
                // still recomputed. A missing set day is shown as empty text here.
                if (newValue != null) {
                    deviceCal.setTime(newValue);
                }
                // Passes the current set-day values, possibly null. `updateSetDayValue` writes an
                // empty string for null, so this is the only path that clears set-day text.
                updateSetDayValue(deviceCal, setDay1.get(), qtSetDay1);
                updateSetDayValue(deviceCal, setDay2.get(), qtSetDay2);
            }
        });
        setDay1.addListener(new ChangeListener<MbusDate>() {
            @Override
            public void changed(ObservableValue<? extends MbusDate> observable, MbusDate oldValue,
                    MbusDate newValue) {
                // These listeners skip null, so clearing a set day leaves its old text until the
                // device time changes next.
                if (newValue != null) {
                    updateSetDayValue(deviceCal, newValue, qtSetDay1);
                }
            }
        });
        setDay2.addListener(new ChangeListener<MbusDate>() {
            @Override
            public void changed(ObservableValue<? extends MbusDate> observable, MbusDate oldValue,
                    MbusDate newValue) {
                if (newValue != null) {
                    updateSetDayValue(deviceCal, newValue, qtSetDay2);
                }
            }
        });
        // Registration is the last step, so the connection receives a pane whose formats, bindings
        // and listeners are already in place.
        myConn.register(this);
    }

    boolean localChange = false;

    /**
     * Places a set-day date at its most recent occurrence not later than the device time. It takes
     * day and month from `newValue` and the year from `deviceCal`, and clears the time fields. If
     * the result lies after the device time, it moves back one year. For example, with the device
     * in March, a June set day is shown in the previous year and a January set day in the device
     * year.
     */
    private void updateSetDayValue(Calendar deviceCal, MbusDate newValue,
            QuantifiedText textField) {
        if (newValue != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(newValue);
            cal.set(Calendar.YEAR, deviceCal.get(Calendar.YEAR));
            cal.set(Calendar.HOUR, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // The comparison includes the device's time of day, so a set day on the device's own
            // date normally keeps the device year.
            if (cal.after(deviceCal)) {
                cal.set(Calendar.YEAR, deviceCal.get(Calendar.YEAR) - 1);
            }
            // The text is whatever `MbusDateTime.toString` produces for the adjusted date.
            MbusDateTime d = new MbusDateTime(cal.getTime());
            textField.setText(d.toString());
        } else {
            textField.setText("");
        }
    }

    /**
     * Sets the digit count first; the overload below then applies the format pattern and refreshes
     * the shown number.
     */
    private void defaultFormat(QuantifiedDouble f, String format, int digits) {
        f.setNumDigits(digits);
        defaultFormat(f, format);

    }

    private void defaultFormat(QuantifiedDouble f, String format) {
        f.setFormat(format);
        resetNumber(f);
    }

    /**
     * Used for every total and counter field: pattern "0" with 9 digits.
     */
    private void totalizerFormat(QuantifiedDouble f) {
        defaultFormat(f, "0", 9);
    }

    /**
     * Sets the value to one more than the current value and then back. This way a change is seen
     * even though the final value equals the old one, so the new format is applied to the value
     * already shown.
     */
    private void resetNumber(QuantifiedDouble f) {
        Number val = f.getValue();
        f.setValue(1 + val.doubleValue());
        f.setValue(val);
    }

    /**
     * Falls back to the raw key when `activate` has not yet set the translator.
     */
    @Override
    public String getName() {
        return t != null ? t.getString(VALUES) : VALUES;
    }

    @Override
    public Node getContent() {
        // The pane itself is the content node, so the loaded FXML view is what callers place on
        // screen.
        return this;
    }

    /**
     * Constant weight reported through `DataContent`.
     */
    @Override
    public int getWeight() {
        return 900;
    }

}
