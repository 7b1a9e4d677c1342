/*
 * Publishes the 7x9's two complementary counters as I/O lines for a details table. getItems
 * creates the two Ss7x9ImpulseInput items, indices 1 and 2, on its first call and returns the same
 * list on later calls. getColumnDescriptors builds four translated columns once and caches them.
 * When the data connection reports a "Records" change, the service fires "IoLines" to its own
 * listeners so the table can reload. activate must run before listeners are added or columns are
 * requested, because it creates the support object and the translator.
 */
package com.prividex.fuji.osgi.ioline.superstatic7x9;

import com.prividex.fuji.osgi.mbusdata.supercal7x9.Superstatic7x9DataConnection;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.DetailsItem;
import com.prividex.osgi.details.api.IColumnDescriptor;
import com.prividex.osgi.details.api.SimpleColumnDescriptor;
import com.prividex.osgi.ioline.api.IoLineService;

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

@Component
public class IoLineService7x9 implements IoLineService<Ss7x9ImpulseInput>, PropertyChangeListener {

    @Reference
    Superstatic7x9DataConnection myConn;

    /**
     * Filled lazily by getItems and returned as is, so every caller shares this list and its
     * items.
     */
    List<DetailsItem<Ss7x9ImpulseInput>> myIoLines = new ArrayList<DetailsItem<Ss7x9ImpulseInput>>(2);
    private PropertyChangeSupport support;
    /**
     * Stays null until the first getColumnDescriptors call, which also fixes the header texts.
     */
    private Collection<IColumnDescriptor> myColumnDesctiptors = null;
    
    
    /**
     * Keys handed to the translator for the four column headers.
     */
    public final @TranslationKey("Name") String KEY_NAME = "key.name";
    public final @TranslationKey("Type") String KEY_TYPE = "key.type";
    public final @TranslationKey("I/O") String KEY_IO = "key.io";
    public final @TranslationKey("Configuration") String KEY_CONFIGURATION = "key.configuration";
    
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    TranslatorFactoryService translatorFactory; 
    Translator translator;
    
    @Activate
    public void activate(ComponentContext context) {
        support = new PropertyChangeSupport(this);
        myConn.addPropertyChangeListener(this);
        translator = translatorFactory.getTranslator(IoLineService7x9.class);
    }
    
    @Override
    public List<DetailsItem<Ss7x9ImpulseInput>> getItems() {
        // Only the first call fills the list, so the items and the configurators they create
        // persist across calls.
        if (myIoLines.size() == 0) {
            myIoLines.add(new Ss7x9ImpulseInput(1, myConn));
            myIoLines.add(new Ss7x9ImpulseInput(2, myConn));

        }
        return myIoLines;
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
        // With both values null, PropertyChangeSupport fires every time, so each records refresh
        // reaches the listeners.
        if (evt.getPropertyName().equals("Records"))
            support.firePropertyChange("IoLines", null, null);
    }
    
    @Override
    public Collection<IColumnDescriptor> getColumnDescriptors() {
        if (myColumnDesctiptors == null) {
            myColumnDesctiptors = new ArrayList<>();
            // Headers are translated once; later translator changes do not reach the cached
            // descriptors.
            myColumnDesctiptors.add(new SimpleColumnDescriptor(translator.getString(KEY_NAME), "name"));
            myColumnDesctiptors.add(new SimpleColumnDescriptor(translator.getString(KEY_TYPE), "typeName"));
            myColumnDesctiptors.add(new SimpleColumnDescriptor(translator.getString(KEY_IO), "direction"));
            myColumnDesctiptors.add(new SimpleColumnDescriptor(translator.getString(KEY_CONFIGURATION), "configuration"));
        }
        return myColumnDesctiptors;
    }

}
