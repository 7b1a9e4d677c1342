/*
 * Models one Supercal5 input line whose type comes from the meter's InputType M-Bus record. That
 * record value is held in inputType, which is bound to the data connection. Its value controls
 * visibility (0 hides the line) and picks the active configurator. The configurators are built
 * once, on first use, in this order: state input, slow pulse, fast pulse. When the active
 * configurator is set, inputType is written; when inputType changes, a configurator is picked
 * again. The two stay matched in both directions.
 */
package com.prividex.fuji.osgi.ioline.supercal5;

import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.tariffs.impl.VisibleDataSupport;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fxcomponents.QuantifiedIntegerProperty;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.ui.StyleSupplier;
import com.prividex.osgi.ioline.api.IoLineDetailsItem;
import com.prividex.tasks.supercal5.Supercal5Input;
import com.prividex.tasks.supercal5.Supercal5InputMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sc5ImpulseInput extends Sc5IoLine implements IoLineDetailsItem<Sc5IoLine>,StyleSupplier {

    private static final Logger LOG = LoggerFactory
            .getLogger(Sc5ImpulseInput.class);

    private Supercal5Input myInput;

    Configurator<Sc5IoLine> myConfigurator;
    /**
     * Filled by getConfigurators. The inputType listener treats the list position as the type
     * value.
     */
    List<Configurator<Sc5IoLine>> myConfigurators = new ArrayList<>(2);

    private Supercal731DataConnection myConn;

    /**
     * Stays 0 when the meter has no InputType record for this input.
     */
    private QuantifiedIntegerProperty inputType = new QuantifiedIntegerProperty(
            0);

    TranslatorFactoryService translatorFactory;
    private FxUnitService unitService;


    private VisibleDataSupport vds;

    private BooleanProperty visible= new SimpleBooleanProperty(false);

    private PlaServiceSc5 myPlaSrv;
    private StageService stageService;

    public Sc5ImpulseInput(Supercal5Input input,
                           Supercal731DataConnection myConn, PlaServiceSc5 plaSrv,
                           TranslatorFactoryService tfs, FxUnitService us) {

        this.myInput = input;
        this.myConn = myConn;
        this.translatorFactory = tfs;
        this.unitService = us;
        this.myPlaSrv = plaSrv;

        IMbusRecord rec = myConn
                .getRecord("InputType-" + myInput.getMbusIndex() + "-0-0-0");
        // A missing record keeps type 0, so the line starts hidden and uses the state
        // configurator.
        if (rec != null) {
            inputType.set(rec.getValueAsInteger());
        }

        try {
            // If binding fails, the trace is printed and construction goes on without the binding.
            myConn.bindProperty(inputType, this,
                                Arrays.asList(getMbusName()));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Passes one more than the M-Bus index, so index 0 gives 1.
        vds = new VisibleDataSupport(myConn, visible, 1+myInput.getMbusIndex());
        visible.set(inputType.get() != 0);

        inputType.addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable,
                                Number oldValue, Number newValue) {
                visible.set(newValue.intValue() != 0);
            }
        });

        inputType.addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable,
                                Number oldValue, Number newValue) {
                // Makes sure the list is built before it is indexed.
                getConfigurators();

                // A type value outside 0 to 2 makes List.get throw IndexOutOfBoundsException.
                setCurrentConfigurator(myConfigurators.get(newValue.intValue()));
            }

        });
    }


    /**
     * No configurator is built during the delegated constructor, so the stage service is set
     * before getConfigurators hands it to the pulse configurators.
     */
    public Sc5ImpulseInput(Supercal5Input input,
                           Supercal731DataConnection myConn, PlaServiceSc5 plaSrv,
                           TranslatorFactoryService tfs, FxUnitService us,
                           StageService stageService) {
        this(input, myConn, plaSrv, tfs, us);
        this.stageService = stageService;
    }

    private String getMbusName() {
        return "InputType-" + getIndex() + "-0-0-0";
    }

    public String getName() {
        return myInput.getName();
    }

    @Override
    public boolean isInput() {
        return true;
    }

    @Override
    public boolean isOutput() {
        return false;
    }

    @Override
    public Collection<Configurator<Sc5IoLine>> getConfigurators() {
        // Built only once. Both pulse configurators get the unit service keyed
        // Energy-<index>-0-0-0, so for index 2 the key is Energy-2-0-0-0.
        if (myConfigurators.size() == 0) {
            myConfigurators.add(new Sc5StateInputConfigurator(this, myConn,
                                                              myPlaSrv,translatorFactory));
            myConfigurators.add(new Sc5ImpulseConfigurator(this, myConn,
                                                           Supercal5InputMode.PULSE_INPUT_SLOW,
                                                           translatorFactory,unitService.getUnitService("Energy-"+getIndex()+"-0-0-0"),
                                                           stageService));
            myConfigurators.add(new Sc5ImpulseConfigurator(this, myConn,
                                                           Supercal5InputMode.PULSE_INPUT_FAST,
                                                           translatorFactory,unitService.getUnitService("Energy-"+getIndex()+"-0-0-0"),
                                                           stageService));
        }
        return myConfigurators;
    }

    public Configurator<Sc5IoLine> getCurrentConfigurator() {
        if (myConfigurator == null) {
            // Falls back to the first configurator when the type has no matching position. For
            // example, type 5 with three configurators selects the state configurator, and
            // setCurrentConfigurator then writes 0 back to inputType.
            if(getConfigurators().size()>inputType.get())
                setCurrentConfigurator(myConfigurators.get(inputType.get()));
            else
                setCurrentConfigurator(myConfigurators.get(0));

            if (LOG.isDebugEnabled())
                LOG.debug("Reset config to " + myConfigurator.getName());
        }
        return myConfigurator;
    }

    public String getTypeName() {
        return getCurrentConfigurator().getName();
    }

    public String getConfiguration() {
        return getCurrentConfigurator().getConfigurationString();
    }

    @Override
    public int getIndex() {
        return myInput.getMbusIndex();
    }


    public Supercal5Input getInput() {
        return myInput;
    }

    public void setCurrentConfigurator(
            Configurator<Sc5IoLine> configurator) {
        myConfigurator = configurator;

        // The value written here fires the inputType listeners, which set the visibility and pick
        // the configurator again.
        if (configurator instanceof Sc5ImpulseConfigurator) {
            inputType.set((int) ((Sc5ImpulseConfigurator) configurator).getMode()
                                  .getValue());
        } else {
            inputType.set(0);
        }
    }

    Supercal5InputMode getMode() {
        return Supercal5InputMode.fromIntegerValue(inputType.get());
    }


    /**
     * A null configurator gets legend-fill-1, the same as the pulse configurators.
     */
    public String getStyleClass(){
        return myConfigurator instanceof Sc5StateInputConfigurator ? "legend-fill-9" : "legend-fill-1";
    }
}
