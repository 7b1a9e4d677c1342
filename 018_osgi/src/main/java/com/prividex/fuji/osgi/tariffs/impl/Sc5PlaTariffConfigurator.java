/*
 * Connects a PLA tariff's energy and volume totalizers with the device data connection and the
 * tariff editor panel. The constructor builds the PLA output and its state-output configurator and
 * decides whether VisibleDataSupport writes to the connection. It then derives record names from
 * the tariff index, loads the current record values and binds four properties to the connection. A
 * shared visible property is driven by the OR-matrix row property and, when hiding is allowed, by
 * the panel's hide-totalizers flag. Changes to it flow back into that flag and re-evaluate whether
 * the totalizer fields are enabled. setTariffConfigUi relies on the fully built state, since it
 * reads vds and binds the fields to the totalizer properties.
 */
package com.prividex.fuji.osgi.tariffs.impl;

import com.prividex.fuji.osgi.ioline.supercal5.PlaServiceSc5;
import com.prividex.fuji.osgi.ioline.supercal5.Sc5StateOutputConfigurator;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.pla.supercal5.Sc5PlaOutput;
import com.prividex.fuji.osgi.tariffs.api.Tariff;
import com.prividex.fuji.osgi.ui.tariffs.PlaTariffConfigurator;
import com.prividex.fuji.osgi.ui.tariffs.TariffExtendedParameters;
import com.prividex.fxcomponents.QuantifiedDouble;
import com.prividex.fxcomponents.QuantifiedDoubleProperty;
import com.prividex.fxcomponents.QuantifiedIntegerProperty;
import com.prividex.fxcomponents.QuantifiedNumberField;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.tasks.api.BitMaskUtil;

import java.util.Arrays;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sc5PlaTariffConfigurator implements PlaTariffConfigurator<Tariff> {

    private static final Logger LOG = LoggerFactory.getLogger(Sc5PlaTariffConfigurator.class);
    private final Supercal731DataConnection myConn;
    private final SuperCal731PlaTariff myTariff;
    private final PlaServiceSc5 myPlaService;
    private final FxUnitService myUnitService;
    private TariffExtendedParameters myUi = null;
    /**
     * The tariff-0 properties are bound to the connection like the others, but the panel uses them
     * only as the physical-unit source for its fields.
     */
    private QuantifiedDoubleProperty energyTotalizerT0 = new QuantifiedDoubleProperty(0.0);
    private QuantifiedDoubleProperty volumeTotalizerT0 = new QuantifiedDoubleProperty(0.0);
    private QuantifiedDoubleProperty energyTotalizer = new QuantifiedDoubleProperty(0.0);
    private QuantifiedDoubleProperty volumeTotalizer = new QuantifiedDoubleProperty(0.0);
    /**
     * Starts false, and the constructor never sets it to true because myUi is still null there.
     */
    private BooleanProperty visible = new SimpleBooleanProperty(false);
    int myIndex;
    Sc5StateOutputConfigurator plaConfigurator;
    private TranslatorFactoryService translatorFactory;
    private String recNameSuffix;
    private String energyRecName;
    private String volumeRecName;
    private String recNameSuffixT0;
    private String energyRecNameT0;
    private String volumeRecNameT0;
    private Sc5PlaOutput myPlaOutput;
    private VisibleDataSupport vds;
    /**
     * The %d is filled with the PLA output number; output 3 gives "DeviceSpecificValue24-0-4-3-0",
     * the OR-matrix row record read for that output.
     */
    private final static String OR_MATRIX_RECORD_FORMAT = "DeviceSpecificValue24-0-4-%d-0";


    public Sc5PlaTariffConfigurator(SuperCal731PlaTariff superCal731Tariff
                                , Supercal731DataConnection supercal731DataConnection
                                , PlaServiceSc5 plaService
                                , FxUnitService unitService
                                , TranslatorFactoryService translatorFactory) {
        this.myConn = supercal731DataConnection;
        this.myTariff = superCal731Tariff;
        myIndex = myTariff.getIndex();
        this.myPlaService = plaService;
        this.myUnitService = unitService;
        this.translatorFactory = translatorFactory;
        myPlaOutput = new Sc5PlaOutput(myTariff.getPlaOutput().getIntegerValue(), myConn, plaService, myTariff.getPlaOutput(), translatorFactory, myUnitService);
        plaConfigurator = new Sc5StateOutputConfigurator(myPlaOutput, supercal731DataConnection, plaService);

        // Both records are dereferenced at once, so the connection must already hold them when the
        // configurator is built.
        String rowRecordName = String.format(OR_MATRIX_RECORD_FORMAT, myPlaOutput.getPlaOutput().getIntegerValue());
        IMbusRecord orRec = myConn.getConnectionRecord((rowRecordName));
        IMbusRecord visRec = myConn.getConnectionRecord("DeviceSpecificValue39-0-0-0-0");
        // The tariff index is one-based, so the bit tested is index minus one; tariff 2 tests mask
        // 1 << 1 = 2. Connection updates are enabled when that bit is set, when the OR-matrix row
        // is 0, or when the tariff allows hiding counters.
        boolean updateConn = BitMaskUtil.isSet(visRec.getValueAsInteger(), 1 << (myIndex - 1))
                             || orRec.getValueAsInteger().intValue() == 0
                             || myTariff.getAllowHideCounters();
        vds = new VisibleDataSupport(myConn, visible, myIndex - 1, updateConn );


        // Tariff 2 yields "Energy-0-2-0-0" and "Volume-0-2-0-0", while the tariff-0 names are
        // always "Energy-0-0-0-0" and "Volume-0-0-0-0".
        recNameSuffix = "-0-" + myIndex + "-0-0";
        recNameSuffixT0 = "-0-0-0-0";
        energyRecName = "Energy" + recNameSuffix;
        volumeRecName = "Volume" + recNameSuffix;

        energyRecNameT0 = "Energy" + recNameSuffixT0;
        volumeRecNameT0 = "Volume" + recNameSuffixT0;

        // Values are loaded before binding, and both need the record names set just above.
        setInitialValues();
        bindProperties();
    }

    private void bindProperties() {
        // If any bindProperty call throws IllegalAccessException, the rest of the bindings and
        // both listeners are skipped; the stack trace is printed and construction continues.
        try {
            myConn.bindProperty(energyTotalizer, this, Arrays.asList(energyRecName));
            myConn.bindProperty(energyTotalizerT0, this, Arrays.asList(energyRecNameT0));
            myConn.bindProperty(volumeTotalizer, this, Arrays.asList(volumeRecName));
            myConn.bindProperty(volumeTotalizerT0, this, Arrays.asList(volumeRecNameT0));
            QuantifiedIntegerProperty p = myPlaService.getOrMatrixRowProperty(myPlaOutput);
            if (p.intValue() == 0) {
                visible.set(false);
            } else if (myUi != null && myUi.getHideTotalizers() != null){
                visible.set(myUi.getHideTotalizers().not().get());
            }
            p.addListener(new ChangeListener<Number>() {
                @Override
                public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                    // With hiding allowed, a row of 0 makes visible true; otherwise it follows the
                    // inverted hide flag, or true when no panel is set. Without hiding, visible is
                    // true only for a nonzero row; for example, a row changing from 0 to 5 makes
                    // it true.
                    if (myTariff.getAllowHideCounters()) {
                        visible.set((newValue.intValue() == 0) || ((myUi != null && myUi.getHideTotalizers() != null) ? myUi.getHideTotalizers().not().get() : true));
                    } else {
                        visible.set(newValue.intValue() != 0);
                    }
                }
            });
            visible.addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    // Writing the inverted value into the hide flag fires the flag listener, which
                    // sets visible to the value it already has, so no further change event follows
                    // and there is no loop.
                    if (myTariff.getAllowHideCounters() && myUi != null && myUi.getHideTotalizers() != null) {
                        myUi.getHideTotalizers().set(!newValue);
                    }
                    updateTot();
                }
            });
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void setInitialValues() {
        // A missing record leaves the property at its initial 0.0.
        IMbusRecord rec = myConn.getRecord(energyRecName);
        if (rec != null) {
            energyTotalizer.setValue(rec.getValueAsDouble());
        }
        rec = myConn.getRecord(energyRecNameT0);
        if (rec != null) {
            energyTotalizerT0.setValue(rec.getValueAsDouble());
        }
        rec = myConn.getRecord(volumeRecName);
        if (rec != null) {
            volumeTotalizer.setValue(rec.getValueAsDouble());
        }
        rec = myConn.getRecord(volumeRecNameT0);
        if (rec != null) {
            volumeTotalizerT0.setValue(rec.getValueAsDouble());
        }
    }

    public String getOutput() {
        return myTariff.getOutput();
    }

    public String getName() {
        return "Pla Tariff";
    }

    public FxNodeFactory<Tariff> getNodeFactory() {
        return new Sc5PlaTariffNodeFactory();
    }

    @Override
    public String getConfigurationString() {
        return "Config for Pla tariff " + myIndex;
    }

    @Override
    public void setTariffConfigUi(TariffExtendedParameters tariffUi) {
        LOG.debug("setTariffConfigUi called");
        this.myUi = tariffUi;
        // The device visibility is read once, before any listener can change it, and decides below
        // whether the fields are enabled.
        boolean tariffVisibleOnDevice = vds.getDeviceValue();
        if (myTariff.getAllowHideCounters()) {
            myUi.setAllowHideTotalizers(true);
            // The flag starts as the inverse of visible, and the listener then keeps visible as
            // its inverse.
            myUi.getHideTotalizers().set(visible.not().get());
            myUi.getHideTotalizers().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    visible.set(!newValue);
                }
            });
        } else {
            myUi.setAllowHideTotalizers(false);
        }
        String rowRecordName = String.format(OR_MATRIX_RECORD_FORMAT, myPlaOutput.getPlaOutput().getIntegerValue());
        IMbusRecord rec = myConn.getConnectionRecord(rowRecordName);
        // The fields stay editable when the tariff is visible on the device or the OR-matrix row
        // is 0; a hidden tariff with a row of 6 disables both.
        boolean totEnabled = tariffVisibleOnDevice || rec.getValueAsInteger().intValue() == 0;
        LOG.debug("set totalizers {}, visible {}, configured {}", totEnabled ? "Enabled" : "disabled", tariffVisibleOnDevice, rec.getValueAsInteger().intValue() == 0);
        myUi.getEnergyTotalizer().disableProperty().set(!totEnabled);
        myUi.getVolumeTotalizer().disableProperty().set(!totEnabled);
        QuantifiedNumberField energy = myUi.getEnergyTotalizer();
        QuantifiedNumberField volume = myUi.getVolumeTotalizer();

        energy.setUnitService(myUnitService);
        volume.setUnitService(myUnitService);
        // Each field shows the unit of the matching tariff-0 record.
        energy.getPhysicalUnitProperty().bind(energyTotalizerT0.getPhysicalUnitProperty());
        volume.getPhysicalUnitProperty().bind(volumeTotalizerT0.getPhysicalUnitProperty());

        // The format is applied before the record value is set, so that value is displayed with
        // zero decimals and nine digits.
        totalizerFormat((QuantifiedDouble) energy);
        totalizerFormat((QuantifiedDouble) volume);
        // These records are read without a null check, so they must exist once a panel is
        // attached.
        energy.setValue(myConn.getRecord("Energy-0-" + myIndex + "-0-0").getValueAsDouble());
        volume.setValue(myConn.getRecord("Volume-0-" + myIndex + "-0-0").getValueAsDouble());

        // bindBidirectional first copies the field's value, just read from the record, into the
        // property, and from then on edits in either one reach the other.
        energyTotalizer.bindBidirectional((Property) energy);
        volumeTotalizer.bindBidirectional((Property) volume);

        // The PLA configurator UI is embedded only under the same conditions that enable
        // connection updates in the constructor, apart from the device bit now being read through
        // vds.
        if (myTariff.getAllowHideCounters() || tariffVisibleOnDevice
            || myConn.getConnectionRecord(String.format(OR_MATRIX_RECORD_FORMAT, myPlaOutput.getPlaOutput().getIntegerValue())).getValueAsInteger().intValue() == 0) {
            myUi.setPlaConfiguratorUI(plaConfigurator.getNodeFactory().createUi(plaConfigurator));
        }
    }

    /**
     * Repeats the enable rule from setTariffConfigUi whenever visible changes. It does nothing
     * before a panel is attached or when the OR-matrix row record is missing.
     */
    private void updateTot() {
        if (myUi != null) {
            String rowRecordName = String.format(OR_MATRIX_RECORD_FORMAT, myPlaOutput.getPlaOutput().getIntegerValue());
            IMbusRecord rec = myConn.getConnectionRecord(rowRecordName);
            if (rec != null) {
                boolean tariffVisibleOnDevice = vds.getDeviceValue();
                boolean totEnabled = tariffVisibleOnDevice || rec.getValueAsInteger().intValue() == 0;
                LOG.debug("set totalizers {}, visible {}, configured {}", totEnabled ? "Enabled" : "disabled", tariffVisibleOnDevice, rec.getValueAsInteger().intValue() == 0);
                myUi.getEnergyTotalizer().disableProperty().set(!totEnabled);
                myUi.getVolumeTotalizer().disableProperty().set(!totEnabled);
            }
        }
    }

    private void defaultFormat(QuantifiedDouble f, String format, int digits) {
        f.setNumDigits(digits);
        defaultFormat(f, format);
    }

    private void defaultFormat(QuantifiedDouble f, String format) {
        f.setFormat(format);
        resetNumber(f);
    }

    private void totalizerFormat(QuantifiedDouble f) {
        defaultFormat(f, "0", 9);
    }

    // Changes the value briefly and restores it so the new format gets applied
    private void resetNumber(QuantifiedDouble f) {
        // The value must not be null. A value of 12.5 goes to 13.5 and back to 12.5, which raises
        // two change events.
        Number val = f.getValue();
        f.setValue(val.doubleValue() + 1.0d);
        f.setValue(val);
    }

    /**
     * Both getters return the live properties, which are bound to the connection and, once a panel
     * is set, to its fields.
     */
    public QuantifiedDoubleProperty getEnergyTotalizer() {
        return energyTotalizer;
    }

    public QuantifiedDoubleProperty getVolumeTotalizer() {
        return volumeTotalizer;
    }
}
