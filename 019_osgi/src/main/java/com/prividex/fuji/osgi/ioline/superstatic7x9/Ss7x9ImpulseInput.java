/*
 * Represents one complementary counter of the 7x9 as an input-only I/O line. Its single
 * configurator is created on first need and then reused. The type and configuration text the table
 * shows come from that configurator. The index names the counter and selects its records.
 */
package com.prividex.fuji.osgi.ioline.superstatic7x9;

import com.prividex.fuji.osgi.mbusdata.supercal7x9.Superstatic7x9DataConnection;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.ioline.api.IoLine;
import com.prividex.osgi.ioline.api.IoLineDetailsItem;

import java.util.ArrayList;
import java.util.Collection;

public class Ss7x9ImpulseInput implements IoLine, IoLineDetailsItem<Ss7x9ImpulseInput> {

    private int myIndex;
    /**
     * Built by getCurrentConfigurator; building it reads the counter's records, so this is
     * deferred until first use.
     */
    Configurator<Ss7x9ImpulseInput> myConfigurator;
    Collection<Configurator<Ss7x9ImpulseInput>> myConfigurators = new ArrayList<>(1);
    
    private Superstatic7x9DataConnection myConn;

    public Ss7x9ImpulseInput(int index, Superstatic7x9DataConnection myConn) {
        myIndex = index;
        this.myConn = myConn;
    }

    @Override
    public String getName() {
        // Index 1 gives "Complementary Counter 1".
        return "Complementary Counter " + myIndex;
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
    public Collection<Configurator<Ss7x9ImpulseInput>> getConfigurators() {
        // Filled once with the current configurator, so the collection holds exactly one entry.
        if (myConfigurators.size() == 0) {
            myConfigurators.add(getCurrentConfigurator());
        }
        return myConfigurators;
    }

    @Override
    public Configurator<Ss7x9ImpulseInput> getCurrentConfigurator() {
        if (myConfigurator == null){
            myConfigurator = new Ss7x9ImpulseConfigurator(this, myConn);
        }
        return myConfigurator;
    }

    @Override
    public void setCurrentConfigurator(Configurator<Ss7x9ImpulseInput> configuration) {
        // currently not needed, configurator always returns the same Configurator
    }

    @Override
    public String getTypeName() {
        return getCurrentConfigurator().getName();
    }

    @Override
    public String getConfiguration() {
        return getCurrentConfigurator().getConfigurationString();
    }

    public int getIndex() {
        return myIndex;
    }

}
