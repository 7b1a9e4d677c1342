/*
 * Holds the editable settings of one complementary counter (identification number, pulse factor
 * and totalizer) as quantified properties tied to that counter's device records. The constructor
 * first copies the current record values into the properties and then binds them to the connection
 * under the same keys. When a panel is attached through setImpulseInputConfigUi, the panel's
 * fields are loaded from the properties, and listeners copy edits back into them. The totalizer
 * unit and the device type are chosen from records at that point. Record keys have the form
 * "<name>-<index>-0-0-0", where index is the counter's number.
 */
package com.prividex.fuji.osgi.ioline.superstatic7x9;

import com.prividex.fuji.osgi.mbusdata.supercal7x9.Superstatic7x9DataConnection;
import com.prividex.fxcomponents.QuantifiedDoubleProperty;
import com.prividex.fxcomponents.QuantifiedIntegerProperty;
import com.prividex.mbus.core.api.en13757.EN13757_DeviceType;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.FxNodeFactory;
import com.prividex.osgi.ioline.api.EmptyPulseFactorDisplayUnit;
import com.prividex.osgi.ioline.ui.ImpulseInputConfiguratorUI;
import com.prividex.tasks.supercal7x9.Supercal7x9CompCounterUnit;
import com.prividex.tasks.supercal7x9.Supercal7x9PulseFactorUnitType;

import java.util.Arrays;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ss7x9ImpulseConfigurator implements Configurator<Ss7x9ImpulseInput> {

    protected static final Logger LOG = LoggerFactory.getLogger(Ss7x9ImpulseConfigurator.class);

    private Ss7x9ImpulseInput myInput;
    private int myIndex;
    private Superstatic7x9DataConnection myConn;

    /**
     * Each property starts at zero until setInitialValues overwrites it; getConfigurationString
     * also reads the unit property of the two quantities.
     */
    private QuantifiedIntegerProperty cntTwoId = new QuantifiedIntegerProperty(0);
    private QuantifiedIntegerProperty cntTwoUnit = new QuantifiedIntegerProperty(0);
    private QuantifiedDoubleProperty cntTwoPulseFactor = new QuantifiedDoubleProperty(0.);
    private QuantifiedDoubleProperty cntTwoTotalizer = new QuantifiedDoubleProperty(0.);

    private ImpulseInputConfiguratorUI<Supercal7x9CompCounterUnit, EmptyPulseFactorDisplayUnit> myUi;

    public Ss7x9ImpulseConfigurator(Ss7x9ImpulseInput input, Superstatic7x9DataConnection conn) {
        myInput = input;
        // 1 or 2 as created by IoLineService7x9, and part of every record key below.
        myIndex = input.getIndex();
        myConn = conn;
        // Values are read before binding, so the properties already hold the device's current
        // values when they are bound.
        setInitialValues();
        bindProperties();
    }

    private void bindProperties() {
        try {
            // Each binding lists the volume key before the dimensionless one, in the same order as
            // the fallback in setInitialValues.
            myConn.bindProperty(cntTwoPulseFactor, this, Arrays.asList(
                    "Volume_PerInputPulseOnChannel0-" + myIndex + "-0-0-0",
                    "Dimensionless_PerInputPulseOnChannel0-" + myIndex + "-0-0-0"));
            myConn.bindProperty(cntTwoTotalizer, this,
                    Arrays.asList("Volume-" + myIndex + "-0-0-0",
                            "Dimensionless-" + myIndex + "-0-0-0"));

            myConn.bindProperty(cntTwoId, this,
                            Arrays.asList("IdentificationNumber-" + myIndex + "-0-0-0"));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * Precondition: for each key pair at least one record exists, and so does the identification
     * record, since the fallback and the identification record are read without a null check.
     */
    private void setInitialValues() {
        // The volume record wins when present, otherwise the dimensionless one; for index 2 that
        // is "Volume_PerInputPulseOnChannel0-2-0-0-0" before
        // "Dimensionless_PerInputPulseOnChannel0-2-0-0-0".
        cntTwoPulseFactor
                .set((myConn.getRecord("Volume_PerInputPulseOnChannel0-" + myIndex + "-0-0-0") != null) //
                                ? myConn
                                        .getRecord("Volume_PerInputPulseOnChannel0-" + myIndex + "-0-0-0")
                                        .getValueAsDouble() //
                                : myConn
                                        .getRecord("Dimensionless_PerInputPulseOnChannel0-" + myIndex + "-0-0-0")
                                        .getValueAsDouble());

        cntTwoTotalizer.set((myConn.getRecord("Volume-" + myIndex + "-0-0-0") != null) //
                ? myConn.getRecord("Volume-" + myIndex + "-0-0-0").getValueAsDouble() //
                : myConn.getRecord("Dimensionless-" + myIndex + "-0-0-0").getValueAsDouble());
        
        cntTwoId.set(
                        myConn.getRecord("IdentificationNumber-" + myIndex + "-0-0-0")
                                        .getValueAsInteger());
        LOG.debug("Identification number initialized to " + cntTwoId.getValue());
    }

    @Override
    public String getName() {
        // Shown as the line's type through Ss7x9ImpulseInput.getTypeName.
        return "Impulse";
    }

    @Override
    public String getConfigurationString() {
        // Each number is followed by its unit property's value, so id 7, factor 0.1 and total 5.0
        // give " Identification = 7 ; pulse factor = 0.1 " followed by the factor's unit, then " ;
        // Total = 5.0 " and the total's unit.
        return " Identification = " + cntTwoId.getValue() + " ; pulse factor = "
                + cntTwoPulseFactor.doubleValue() + " " + cntTwoPulseFactor.getUnitProperty().getValue()
                + " ; Total = " + cntTwoTotalizer.doubleValue() + " "
                + cntTwoTotalizer.getUnitProperty().getValue();
    }

    @Override
    public FxNodeFactory<Ss7x9ImpulseInput> getNodeFactory() {
        // Returns a new factory on each call, and that factory builds a new panel each time.
        return new Ss7x9ImpulseCfgNodeFactory();
    }

    /**
     * Called from Ss7x9ImpulseCfgUI.initialize; it loads each panel field from its property and
     * then adds a listener that copies panel edits back into the property.
     */
    public void setImpulseInputConfigUi(
                    ImpulseInputConfiguratorUI<Supercal7x9CompCounterUnit, EmptyPulseFactorDisplayUnit> cfgUi) {
        myUi = cfgUi;

        LOG.debug("Set pulsefactor to " + cntTwoPulseFactor.getValue());

        // The value is set before the listener is added, so the initial load is not written back
        // into the property.
        cfgUi.getPulseFactor().setValue(cntTwoPulseFactor.getValue());
        cfgUi.getPulseFactor().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue,
                            Number newValue) {
                // The cast requires the panel to hold Double values; any other Number type throws
                // ClassCastException.
                cntTwoPulseFactor.set((Double) newValue);
            }
        });

        LOG.debug("Set id number to " + cntTwoId.getValue());
        cfgUi.getIdentificationNumber().setValue(cntTwoId.getValue());
        cfgUi.getIdentificationNumber().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // The cast requires Integer values from the panel.
                cntTwoId.set((Integer) newValue);
            }
        });

        LOG.debug("Set totalizer to " + cntTwoTotalizer.getValue());
        // The counter's unit is the one whose pulse weight and kind match the pulse factor the
        // device reports: 0.01 m3/p gives "0.01 m3".
        boolean m3 = myConn.getRecord("Volume_PerInputPulseOnChannel0-" + myIndex + "-0-0-0") != null;
        // m3 is true when the volume pulse factor record exists. A unit matches when its
        // multiplier equals the factor within 1e-9 and its pulse factor unit is m3 per pulse
        // exactly when m3 is true. If several units match, the last in declaration order is kept;
        // if none match, no unit is set.
        for (Supercal7x9CompCounterUnit unit : Supercal7x9CompCounterUnit.values()) {
            if (Math.abs(unit.getMultiplier() - cntTwoPulseFactor.get()) < 1e-9
                    && m3 == (unit.getPulseFactorUnit() == Supercal7x9PulseFactorUnitType.SC7X9_PF_TYPE_M3_PER_PULSE)) {
                cfgUi.setTotalizerUnit(unit);
            }
        }
        // The counter's medium, as the device reports it for the counter's subunit.
        cfgUi.setValidDeviceTypes(EN13757_DeviceType.getStandardValues());
        IMbusRecord deviceType = myConn.getRecord("DeviceType-" + myIndex + "-0-0-0");
        // Without a DeviceType record for this index, the panel's device type is left unchanged.
        if (deviceType != null) {
            cfgUi.getDeviceType().setValue(EN13757_DeviceType.fromValue(deviceType.getValueAsInteger()));
        }

        // As with the other fields, the value is loaded before its listener is attached.
        cfgUi.getTotalizer().setValue(cntTwoTotalizer.getValue());
        cfgUi.getTotalizer().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                cntTwoTotalizer.set((Double) newValue);
            }
        });

    }

}
