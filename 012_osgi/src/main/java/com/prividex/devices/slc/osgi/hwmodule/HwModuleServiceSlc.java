/*
 * An OSGi component that publishes the SLC's hardware slots as detail items for a details table.
 * Activation creates the listener support, subscribes to the data connection and fetches the
 * translator. The four slot items are built on the first getItems call and reused after that. A
 * "Records" change on the connection is passed on to this service's own listeners as a "HwModules"
 * event, telling them to re-read the items. Column descriptors link translated headers to the
 * property names of SlcHwModule.
 */
package com.prividex.devices.slc.osgi.hwmodule;

import com.prividex.devices.slc.osgi.mbusdata.SuperlinkCDataConnection;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.DetailsItem;
import com.prividex.osgi.details.api.IColumnDescriptor;
import com.prividex.osgi.details.api.SimpleColumnDescriptor;
import com.prividex.osgi.ioline.api.HwModuleService;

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

/**
 * With immediate = true, Declarative Services activates the component as soon as its references
 * are satisfied, not when something first uses it.
 */
@Component (service = HwModuleService.class, immediate = true, enabled = true)
public class HwModuleServiceSlc implements HwModuleService<SlcHwModule>, PropertyChangeListener {
    @Reference
    SuperlinkCDataConnection myConn;
    // Activation empties this list and the first getItems call fills it, so every caller receives
    // this same list instance.
    List<DetailsItem<SlcHwModule>> mySlots = new ArrayList<>(6);
    // This is created in activate, so the listener methods and propertyChange depend on activation
    // having run first.
    private PropertyChangeSupport support;
    // A null value means not built yet; getColumnDescriptors fills it once and then keeps
    // returning it.
    private Collection<IColumnDescriptor> myColumnDesctiptors = null;
        
    @TranslationKey("Slot")
    public final String KEY_SLOT = "key.slot";
    @TranslationKey("Module")
    public final String KEY_MODULE = "key.module";
    @TranslationKey("Error")
    public final String KEY_ERROR = "key.error";
    @TranslationKey("Description")
    public final String KEY_DESCRIPTION = "key.hwdescription";
    public final String KEY_FW_VERSION = "key.fw_version";
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    TranslatorFactoryService translatorFactory;
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    FxUnitService unitService;
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    SlcSlotConfiguratorFactory slotConfiguratorFactory;
    Translator translator;

    @Activate
    public void activate(ComponentContext context) {
        // The support object must exist before this component subscribes to the connection, or an
        // early "Records" event would reach a null support.
        support = new PropertyChangeSupport(this);
        myConn.addPropertyChangeListener(this);
        // getColumnDescriptors needs this translator to label its headers.
        translator = translatorFactory.getTranslator(HwModuleServiceSlc.class);
        // After this, the next getItems call rebuilds the slot items against the references of
        // this activation.
        mySlots.clear();
    }

    @Override
    public List<DetailsItem<SlcHwModule>> getItems() {
        // Items are built only while the list is empty, and insertion order sets the row order:
        // main, radio, WAN, then power supply.
        if (mySlots.size() == 0) {
            mySlots.add(new SlcHwModule(SlcSlot.SLC_MAIN, myConn, translatorFactory, unitService, slotConfiguratorFactory));
            mySlots.add(new SlcHwModule(SlcSlot.MB_RADIO, myConn, translatorFactory, unitService, slotConfiguratorFactory));
            mySlots.add(new SlcHwModule(SlcSlot.WAN_MODULE, myConn, translatorFactory, unitService, slotConfiguratorFactory));
            mySlots.add(new SlcHwModule(SlcSlot.PWR_SUPPLY, myConn, translatorFactory, unitService, slotConfiguratorFactory));        
        }
        return mySlots;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        support.addPropertyChangeListener(pcl);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        support.removePropertyChangeListener(pcl);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only the "Records" property is forwarded and all other connection properties are
        // ignored. Passing null for both old and new values still delivers the event, because
        // PropertyChangeSupport drops an event only when both values are non-null and equal.
        if (evt.getPropertyName().equals("Records")) {
            support.firePropertyChange("HwModules", null, null);
        }
    }

    @Override
    public Collection<IColumnDescriptor> getColumnDescriptors() {
        // Headers are translated on the first call only. The second argument names an item
        // property, for example "typeName", which is read through SlcHwModule.getTypeName.
        if (myColumnDesctiptors == null) {
            myColumnDesctiptors = new ArrayList<>();
            myColumnDesctiptors.add(new SimpleColumnDescriptor(translator.getString(KEY_SLOT), "name"));
            myColumnDesctiptors.add(new SimpleColumnDescriptor(translator.getString(KEY_MODULE), "typeName"));
            myColumnDesctiptors.add(new SimpleColumnDescriptor(translator.getString(KEY_ERROR), "error"));
            myColumnDesctiptors.add(new SimpleColumnDescriptor(translator.getString(KEY_FW_VERSION), "fwVersion"));
            myColumnDesctiptors.add(new SimpleColumnDescriptor(translator.getString(KEY_DESCRIPTION), "configuration"));
        }
        return myColumnDesctiptors;
    }
}
