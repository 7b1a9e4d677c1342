/*
 * A details item for one hardware slot. It gets its configurator from SlcSlotConfiguratorFactory
 * and asks the factory again whenever the cached configurator is null or a
 * SlcNotDefinedConfigurator, so an unknown module is looked up again on each access. The type
 * name, configuration, error, firmware version and I/O lines all go through
 * getCurrentConfigurator, so they reflect the factory's most recent answer. The display name is
 * the translation of the slot.
 */
package com.prividex.devices.slc.osgi.hwmodule;

import com.prividex.devices.slc.osgi.mbusdata.SuperlinkCDataConnection;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.ioline.api.HwModuleDetailsItem;
import com.prividex.osgi.ioline.api.IoLine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SlcHwModule implements HwModuleDetailsItem<SlcHwModule> {
    SlcSlotConfigurator<SlcHwModule> myConfigurator = null;
    /**
     * This list holds one or two configurators; see getConfigurators.
     */
    Collection<Configurator<SlcHwModule>> myConfigurators = new ArrayList<>(1);
    private SuperlinkCDataConnection myConn;
    private SlcSlot mySlot;
    private TranslatorFactoryService translatorFactory;
    private FxUnitService unitService;
    private SlcSlotConfiguratorFactory slotConfiguratorFactory;
    private Translator translator;
    
    public SlcHwModule(SlcSlot slot, SuperlinkCDataConnection myConn, 
            TranslatorFactoryService tf, FxUnitService unitService,
            SlcSlotConfiguratorFactory slotConfiguratorFactory) {
        mySlot = slot;
        translatorFactory = tf;
        // The translator is keyed on SlcSlot, and getName uses it to turn the slot constant into a
        // display name.
        translator = tf.getTranslator(SlcSlot.class);
        this.myConn = myConn;
        this.unitService = unitService;
        this.slotConfiguratorFactory = slotConfiguratorFactory;
    }
    
    public SlcSlot getSlot() {
        return mySlot;
    }
    
    @Override
    public String getName() {
        return translator.getString(mySlot);
    }

    @Override
    public Collection<Configurator<SlcHwModule>> getConfigurators() {
        // Example: the first call adds a SlcNotDefinedConfigurator. The next call sees one entry
        // of that type and adds the factory's fresh answer, giving two entries. Once the list
        // holds two entries it is never added to again.
        if (myConfigurators.size() == 0) {
            myConfigurators.add(getCurrentConfigurator());
        } else if ((myConfigurators.size() == 1) && (myConfigurators.toArray()[0] instanceof SlcNotDefinedConfigurator)) {
            myConfigurators.add(getCurrentConfigurator());
        }
        return myConfigurators;
    }

    @Override
    public Configurator<SlcHwModule> getCurrentConfigurator() {
        // A known configurator is cached for good, while a SlcNotDefinedConfigurator triggers a
        // new factory request on every call.
        if (myConfigurator == null || myConfigurator instanceof SlcNotDefinedConfigurator) {
            myConfigurator = slotConfiguratorFactory.getConfigurator(this, myConn, translatorFactory, unitService);
        }
        return myConfigurator;
    }

    @Override
    public String getTypeName() {
        return getCurrentConfigurator().getName();
    }

    @Override
    public String getConfiguration() {
        return getCurrentConfigurator().getConfigurationString();
    }

    @Override
    public void setCurrentConfigurator(Configurator<SlcHwModule> configurator) {
    }

    @Override
    public String getError() {
        // The cast holds because getCurrentConfigurator returns the myConfigurator field, which is
        // declared as a SlcSlotConfigurator.
        return ((SlcSlotConfigurator)getCurrentConfigurator()).getError();
    }

    @Override
    public String getFwVersion() {
        return ((SlcSlotConfigurator)getCurrentConfigurator()).getFwVersion();
    }

    @Override
    public List<IoLine> getIoLines() {
        return ((SlcSlotConfigurator)getCurrentConfigurator()).getIoLines();
    }
}
