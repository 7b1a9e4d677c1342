/*
 * Represents one averaging datalog of a given type. It holds the log's index and translator and
 * owns a single AverageConfigurator built on the supplied M-Bus connection. Name and configuration
 * text come from the inherited Datalog helpers, and the current configurator defaults to the first
 * one registered.
 */
package com.prividex.fuji.osgi.datalog.entities;

import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.i18n.translate.Translator;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.tasks.api.BitMaskEnum;
import com.prividex.tasks.api.DataLogEnum;
import com.prividex.tasks.supercal5.Supercal5DataLogAverage;

import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Average<T extends Enum<T> & DataLogEnum<T> & BitMaskEnum> extends Datalog<T> {
    private static final Logger LOG = LoggerFactory.getLogger(Average.class);

    private int myIndex;

    AverageConfigurator<T> myConfigurator;
    Collection<Configurator<Datalog<T>>> myConfigurators;

    public Average(int index,
                   BufferedMBusDataConnection myConn,
                   Translator translator,
                   T type) {
        this.myConfigurators = new ArrayList<>();
        this.myIndex = index;
        this.type = type;
        this.translator = translator;
        // The list was just created, so this always adds exactly one configurator;
        // getCurrentConfigurator relies on the list being non-empty.
        if (this.myConfigurators.size() == 0) {
            this.myConfigurators.add(new AverageConfigurator<>(this, myConn));
        }
    }

    @Override
    public int getIndex() {
        return myIndex;
    }

    public String getConfiguration() {
        return getCurrentConfigurator().getConfigurationString();
    }

    @Override
    public String getName() {
        return getUiString(getType());
    }

    public Collection<Configurator<Datalog<T>>> getConfigurators() {
        return this.myConfigurators;
    }

    @Override
    public AverageConfigurator<T> getCurrentConfigurator() {
        // Lazily selects the first configurator on first use, so later calls return that same
        // instance until setCurrentConfigurator replaces it.
        if (this.myConfigurator == null) {
            setCurrentConfigurator(getConfigurators().iterator().next());
            LOG.debug("Reset config to " + myConfigurator.getName());

        }
        return myConfigurator;
    }

    public void setCurrentConfigurator(Configurator<Datalog<T>> configurator) {
        this.myConfigurator = (AverageConfigurator) configurator;
    }

    @Override
    public int getRecordStorageSize(BitMaskEnum bitMaskEnum) {
        // Precondition: the enum must be a Supercal5DataLogAverage, otherwise this cast throws
        // ClassCastException.
        return ((Supercal5DataLogAverage) bitMaskEnum).getStorageSize();
    }
}
