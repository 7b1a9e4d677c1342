/*
 * A Declarative Services component that offers the five Supercal5 slots as detail items for a
 * hardware module table and supplies that table's column descriptors. activate registers it as a
 * listener on the M-Bus data connection and creates its own PropertyChangeSupport. getItems builds
 * the slot list lazily. propertyChange empties the list on an "Identification" event, so the next
 * getItems call rebuilds it for the newly identified device. Both "Identification" and "Records"
 * events are passed on to this component's listeners as a "HwModules" change.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5;

import com.prividex.fuji.osgi.ioline.supercal5.PlaServiceSc5;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.DetailsItem;
import com.prividex.osgi.details.api.IColumnDescriptor;
import com.prividex.osgi.details.api.SimpleColumnDescriptor;
import com.prividex.osgi.ioline.api.HwModuleService;
import com.prividex.superprog.license.SuperProgLicense;
import com.prividex.tasks.supercal5.Supercal5Slot;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = HwModuleService.class, immediate = true, enabled = true)
public class HwModuleServiceSc5 implements HwModuleService<Sc5HwModule>, PropertyChangeListener{
    private static final Logger LOG = LoggerFactory.getLogger(HwModuleServiceSc5.class);

    @Reference
    Supercal731DataConnection myConn;

    /**
     * Holds the slot items. It is empty until the first getItems call and again after each
     * Identification event; getItems fills it with five entries.
     */
    List<DetailsItem<Sc5HwModule>> mySlots = new ArrayList<>(6);

    private PropertyChangeSupport support;
    
    /**
     * Built on the first getColumnDescriptors call and reused after that, so the header texts keep
     * the translation that was current at that time.
     */
    private Collection<IColumnDescriptor> myColumnDesctiptors = null;

    /**
     * These keys are looked up through translator to produce the column headers in
     * getColumnDescriptors.
     */
    @TranslationKey("Slot")
    public final String KEY_SLOT= "key.slot";

    @TranslationKey("Module")
    public final String KEY_MODULE = "key.module";

    @TranslationKey("Error")
    public final String KEY_ERROR = "key.error";
    
    @TranslationKey("Description")
    public final String KEY_DESCRIPTION = "key.hwdescription";
    
    @TranslationKey("Fw version")
    public final String KEY_FW_VERSION = "key.fw_version";
    
    @Reference(cardinality = ReferenceCardinality.MANDATORY,policy = ReferencePolicy.STATIC)
    TranslatorFactoryService translatorFactory;
    @Reference(cardinality = ReferenceCardinality.MANDATORY,policy = ReferencePolicy.STATIC)
    PlaServiceSc5 plaService;
    @Reference(cardinality = ReferenceCardinality.MANDATORY,policy = ReferencePolicy.STATIC)
    FxUnitService unitService;
    @Reference(cardinality = ReferenceCardinality.MANDATORY,policy = ReferencePolicy.STATIC)
    SuperProgLicense license;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	Sc5SlotConfiguratorFactory slotConfiguratorFactory;
    
	@Reference(cardinality = ReferenceCardinality.MANDATORY,policy = ReferencePolicy.STATIC)
	public StageService stageService;
	
    Translator translator; 

    @Activate
    public void activate(ComponentContext context){
        // support is created here and not at the field, so addPropertyChangeListener and
        // removePropertyChangeListener throw NullPointerException if called before activation.
        support = new PropertyChangeSupport(this);
        // This registration is what delivers connection events to propertyChange.
        myConn.addPropertyChangeListener(this);
        translator = translatorFactory.getTranslator(HwModuleServiceSc5.class);
        // Clearing forces getItems to build new items that use the references injected for this
        // activation.
        mySlots.clear();
    }

    @Override
    public List<DetailsItem<Sc5HwModule>> getItems() {
        // The adds run in this order, which sets the row order: native M-Bus, radio, slot 1, slot
        // 2, power supply. Every item shares the same connection and services.
        if(mySlots.size()==0){
            mySlots.add(new Sc5HwModule(Supercal5Slot.NATIVE_MBUS, myConn,translatorFactory,plaService, unitService,slotConfiguratorFactory,license,stageService));
            mySlots.add(new Sc5HwModule(Supercal5Slot.MET_RADIO, myConn,translatorFactory,plaService,unitService,slotConfiguratorFactory,license,stageService));
            mySlots.add(new Sc5HwModule(Supercal5Slot.SLOT1, myConn,translatorFactory,plaService,unitService,slotConfiguratorFactory,license,stageService));
            mySlots.add(new Sc5HwModule(Supercal5Slot.SLOT2, myConn,translatorFactory,plaService,unitService,slotConfiguratorFactory,license,stageService));
            mySlots.add(new Sc5HwModule(Supercal5Slot.PWR_SUPPLY, myConn,translatorFactory,plaService,unitService,slotConfiguratorFactory,license,stageService));
        }
        // The live list is returned, not a copy, so a later Identification event also clears the
        // list a caller already holds.
        return mySlots;
    }

    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        support.addPropertyChangeListener(pcl);
    }

    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        support.removePropertyChangeListener(pcl);
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if(evt.getPropertyName().equals("Identification")){
            LOG.debug("Clear hw-module list");
            // Dropping the items also drops each item's cached configurator, so the rebuilt items
            // ask the configurator factory again.
            mySlots.clear();
            // PropertyChangeSupport fires when either value is null, so null/null always reaches
            // listeners even though nothing is compared.
            support.firePropertyChange("HwModules", null, null);
        }
        // A record update keeps the current items and only tells listeners to read the values
        // again.
        if(evt.getPropertyName().equals("Records") ){
            support.firePropertyChange("HwModules", null, null);
        }
    }

	public Collection<IColumnDescriptor> getColumnDescriptors(){
		if(myColumnDesctiptors==null){
			myColumnDesctiptors = new ArrayList<>();
			// The second argument names a property, and Sc5HwModule has a matching getter for each
			// one: getName, getTypeName, getError, getFwVersion and getConfiguration.
			myColumnDesctiptors.add(new SimpleColumnDescriptor(translator.getString(KEY_SLOT), "name"));
			myColumnDesctiptors.add(new SimpleColumnDescriptor(translator.getString(KEY_MODULE), "typeName"));
			myColumnDesctiptors.add(new SimpleColumnDescriptor(translator.getString(KEY_ERROR), "error"));
			myColumnDesctiptors.add(new SimpleColumnDescriptor(translator.getString(KEY_FW_VERSION), "fwVersion"));
			myColumnDesctiptors.add(new SimpleColumnDescriptor(translator.getString(KEY_DESCRIPTION), "configuration"));
		}
		return myColumnDesctiptors;
	}
}
