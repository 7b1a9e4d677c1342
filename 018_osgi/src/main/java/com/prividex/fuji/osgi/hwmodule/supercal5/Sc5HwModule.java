/*
 * Represents one Supercal5 slot as a row in the hardware module table. It holds the slot and the
 * shared services, and asks Sc5SlotConfiguratorFactory for the configurator that describes what is
 * fitted. That result is cached, except an Sc5NotDefinedConfigurator, which is requested again on
 * each access. Type name, configuration, error, firmware version and IO lines all come from the
 * current configurator.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5;

import com.prividex.fuji.osgi.ioline.supercal5.PlaServiceSc5;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.license.SonLicense;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.ioline.api.HwModuleDetailsItem;
import com.prividex.osgi.ioline.api.IoLine;
import com.prividex.tasks.supercal5.Supercal5Slot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Class to represent slots in Supercal5 application
 */
public class Sc5HwModule implements HwModuleDetailsItem<Sc5HwModule> {
    /**
     * Cached configurator. It is null until the first getCurrentConfigurator call and is replaced
     * only while it is an Sc5NotDefinedConfigurator.
     */
    Sc5SlotConfigurator<Sc5HwModule> myConfigurator = null;
    /**
     * Holds at most one entry, which getConfigurators keeps in step with myConfigurator.
     */
    Collection<Configurator<Sc5HwModule>> myConfigurators = new ArrayList<>(1);
    private Supercal731DataConnection myConn;
    private Supercal5Slot mySlot;
    private TranslatorFactoryService translatorFactory;
    private PlaServiceSc5 plaService;
    private FxUnitService unitService;
	private Sc5SlotConfiguratorFactory slotConfiguratorFactory;
	private SonLicense license;
	private StageService stageService;
	
    /**
     * With this constructor stageService stays null.
     */
    public Sc5HwModule(Supercal5Slot slot, Supercal731DataConnection myConn,
    		TranslatorFactoryService tf, PlaServiceSc5 plaService, FxUnitService unitService
    		,Sc5SlotConfiguratorFactory slotConfiguratorFactory, SonLicense license ) {
        mySlot = slot;
        translatorFactory = tf;
        this.myConn = myConn;
        this.plaService = plaService;
        this.unitService = unitService;
        this.slotConfiguratorFactory = slotConfiguratorFactory;
        this.license=license;
    }
    
    public Sc5HwModule(Supercal5Slot slot, Supercal731DataConnection myConn,
    		TranslatorFactoryService tf, PlaServiceSc5 plaService, FxUnitService unitService,
    		Sc5SlotConfiguratorFactory slotConfiguratorFactory,SonLicense license,StageService stageService) {
    	this(slot,myConn,tf,plaService,unitService,slotConfiguratorFactory,license);
        this.stageService = stageService;
    }

    public Supercal5Slot getSlot() {
        return mySlot;
    }

    public String getName() {
        // Falls back to the enum constant name when no translator is found; for example, SLOT1
        // then shows as "SLOT1".
        Translator t = translatorFactory.getTranslator(Supercal5Slot.class);
        return t!=null?t.getString(mySlot):mySlot.name();
    }

    /**
     * Adds the current configurator when the collection is empty or holds only a
     * Sc5NotDefinedConfigurator. That placeholder is replaced by the new entry.
     */
    public Collection<Configurator<Sc5HwModule>> getConfigurators() {
        if(myConfigurators.size() == 0 || 
        		myConfigurators.size() == 1 && myConfigurators.toArray()[0] instanceof Sc5NotDefinedConfigurator ) {
            myConfigurators.clear();
            myConfigurators.add(getCurrentConfigurator());
        }
        return myConfigurators;
    }

    public Configurator<Sc5HwModule> getCurrentConfigurator() {
    	// A configurator other than Sc5NotDefinedConfigurator stays for the life of this object.
    	// HwModuleServiceSc5 drops these objects on an Identification event so that new ones ask
    	// again.
    	if(myConfigurator==null || myConfigurator instanceof Sc5NotDefinedConfigurator) {
    		// stageService is not passed to the factory.
    		myConfigurator = slotConfiguratorFactory.getConfigurator(this, myConn, translatorFactory, plaService, unitService,license);
       	}
        return myConfigurator;
    }


	public String getTypeName() {
		return getCurrentConfigurator().getName();
	}

	public String getConfiguration() {
		return getCurrentConfigurator().getConfigurationString();
	}

	public void setCurrentConfigurator(Configurator<Sc5HwModule> configurator) {
	}

	public String getError() {
		// The cast cannot fail, because myConfigurator is declared as Sc5SlotConfigurator, so the
		// factory result must already be that type to compile.
		return ((Sc5SlotConfigurator<?>)getCurrentConfigurator()).getError();
	}

	public String getFwVersion() {
		return ((Sc5SlotConfigurator<?>)getCurrentConfigurator()).getFwVersion();
	}
	
	@Override
	public List<IoLine> getIoLines(){
		return ((Sc5SlotConfigurator<?>)getCurrentConfigurator()).getIoLines();
	}
}
