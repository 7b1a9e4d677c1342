/*
 * Models one configurable PLA input of a Supercal5 device. It holds the input's type, numeric
 * value and inverted flag as JavaFX properties, offers a fixed set of configurators that each edit
 * the value in a different way, and tracks which one is current. Configurators bind to the value
 * property and call informChanged, which notifies java.util.Observable observers.
 */
package com.prividex.fuji.osgi.pla.supercal5;

import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.ConfigurableItem;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.ioline.api.PlaInput;
import com.prividex.tasks.supercal5.Supercal5PlaInputSelector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observable;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sc5PlaInput extends Observable implements PlaInput, ConfigurableItem<Sc5PlaInput> {
    private static final Logger LOG = LoggerFactory.getLogger(Sc5PlaInput.class);

    /**
     * Zero-based, although the constructor takes a one-based index.
     */
    private int myIndex;
    Configurator<Sc5PlaInput> myConfigurator;
    List<Configurator<Sc5PlaInput>> myConfigurators = new ArrayList<>();
    private Supercal731DataConnection myConn;
    private ObjectProperty<Supercal5PlaInputSelector> typeProperty = new SimpleObjectProperty<>();
    private Property<Number> valueProperty = new SimpleLongProperty(0);
    private BooleanProperty invertedProperty = new SimpleBooleanProperty(false);


    private FxUnitService unitService;
    private TranslatorFactoryService translatorFactory;

    public Sc5PlaInput(int index, Supercal731DataConnection myConn, TranslatorFactoryService translatorFactory, FxUnitService unitService) {
        // Index 1 is stored as 0, and getName adds 1 back to give "PlaInput-1".
        this.myIndex = index -1;
        this.myConn = myConn;
        this.translatorFactory = translatorFactory;
        this.unitService = unitService;
    }

    public void informChanged() {
        // setChanged must come first, or notifyObservers does nothing.
        this.setChanged();
        notifyObservers();
    }

    @Override
    public String getName() {
        return "PlaInput-"+(myIndex+1);
    }

    @Override
    public Collection<Configurator<Sc5PlaInput>> getConfigurators() {
        // Builds the list lazily on the first call and reuses it afterwards; the none configurator
        // comes first, which makes it the default that getCurrentConfigurator chooses.
        if (myConfigurators.size() == 0) {

            myConfigurators.add(new Sc5PlaNoneConfigurator());
            myConfigurators.add(new Sc5PlaTimeRangeConfigurator(this, myConn));
            myConfigurators.add(new Sc5PlaDateRangeConfigurator(this, myConn));
            myConfigurators.add(new Sc5PlaQuantifiedDoubleConfigurator(this, myConn, Supercal5PlaInputSelector.POWER, translatorFactory, unitService));
            myConfigurators.add(new Sc5PlaQuantifiedDoubleConfigurator(this, myConn, Supercal5PlaInputSelector.FLOW, translatorFactory, unitService));
            myConfigurators.add(new Sc5PlaQuantifiedDoubleConfigurator(this, myConn, Supercal5PlaInputSelector.LOW_TEMP, translatorFactory, unitService));
            myConfigurators.add(new Sc5PlaQuantifiedDoubleConfigurator(this, myConn, Supercal5PlaInputSelector.HIGH_TEMP, translatorFactory, unitService));
            myConfigurators.add(new Sc5PlaQuantifiedDoubleConfigurator(this, myConn, Supercal5PlaInputSelector.DELTA_TEMP, translatorFactory, unitService));
            myConfigurators.add(new Sc5PlaErrorConfigurator(this, myConn, translatorFactory));
            myConfigurators.add(new Sc5PlaINxInputConfigurator(this, myConn, translatorFactory));
        }

        return myConfigurators;
    }

    @Override
    public Configurator<Sc5PlaInput> getCurrentConfigurator() {
        // With nothing chosen, the first configurator is selected through setCurrentConfigurator
        // so that typeProperty is set as well.
        if ( myConfigurator == null) {
            setCurrentConfigurator(getConfigurators().iterator().next()); // make sure objectproperty is set
            LOG.debug("Reset config to {}", myConfigurator.getName());
        }
        return myConfigurator;
    }

    public int getIndex() {
        return myIndex;
    }

    @Override
    public void setCurrentConfigurator(Configurator<Sc5PlaInput> configurator) {
        LOG.trace("Set config to {}", configurator == null ? "null": configurator.getName());
        // Only Sc5PlaInputConfigurator instances update typeProperty; any other configurator, or
        // null, leaves the previous type in place while still replacing the current configurator.
        if (configurator != null && configurator instanceof Sc5PlaInputConfigurator) this.typeProperty.setValue(((Sc5PlaInputConfigurator) configurator).getSelector());
        this.myConfigurator = configurator;
    }

    /**
     * Searches the list as already built, so it finds nothing until getConfigurators has run; with
     * no match the current configurator stays unchanged. Every entry is cast to
     * Sc5PlaInputConfigurator.
     */
    public void setCurrentConfigurator(Supercal5PlaInputSelector configurator) {
        for (Configurator<Sc5PlaInput> c : myConfigurators) {
            if (((Sc5PlaInputConfigurator)c).getSelector().equals(configurator)) {
                setCurrentConfigurator(c);
                return;
            }
        }
    }

    public ObjectProperty<Supercal5PlaInputSelector> getCurrentTypeProperty() {
        return typeProperty;
    }

    public Property<Number> getCurrentValueProperty() {
        return valueProperty;
    }

    public BooleanProperty isInvertedProperty() {
        return invertedProperty;
    }

    /**
     * Bidirectional bindings made by configurators pass the new value on to them.
     */
    public void setCurrentValue(long value) {
        LOG.trace("Set value to {}", value);
        this.valueProperty.setValue(value);
    }
}
