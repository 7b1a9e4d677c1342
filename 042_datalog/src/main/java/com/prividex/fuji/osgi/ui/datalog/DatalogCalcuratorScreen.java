/*
 * Provides an OSGi declarative-services component that plugs the datalog service and a translator
 * factory into the generic details UI base class through its two provider hooks. Once both
 * references are bound, activation logs the component id and subscribes to the datalog service's
 * property-change events, which this class receives but does not act on.
 */
package com.prividex.fuji.osgi.ui.datalog;

import com.prividex.fuji.osgi.datalog.api.DatalogService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.DetailedItemsService;
import com.prividex.osgi.details.ui.AbstractDetailsUI;
import com.prividex.prog000.data.datalog.DatalogContent;
import com.prividex.tasks.api.BitMaskEnum;
import com.prividex.tasks.api.DataLogEnum;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handle datalog entries.
 */
@Component
public class DatalogCalcuratorScreen<T extends Enum<T> & DataLogEnum<T> & BitMaskEnum> extends AbstractDetailsUI<T> implements
        DatalogContent, PropertyChangeListener
{

    /**
     * Mandatory and static: the component is not activated until this is bound, so activate and
     * the getters can use it without a null check, and a rebind restarts the component.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private DatalogService<T> datalogService;
    
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private TranslatorFactoryService translatorService;

    @TranslationKey("Datalog")
    private static final String DATALOG = "key.datalog";
    protected static final Logger logs = LoggerFactory.getLogger(DatalogCalcuratorScreen.class);

    public DatalogCalcuratorScreen()
    {
        super("Datalog", 2000, DATALOG);
    }
    
    @Activate
    public void activate(ComponentContext ctx)
    {
        logs.info("Activated component " + ctx.getProperties().get("component.id"));
        // Registration happens here rather than in the constructor because the injected field is
        // only set after construction and before activation.
        datalogService.addPropertyChangeListener(this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Only the "DatalogReady" property is matched; every other event falls through and is
        // ignored.
        if(evt.getPropertyName().equals("DatalogReady")){
            // nothing to do when the datalog becomes ready
        }
    }

    @Override
    protected DetailedItemsService<T> getDetailsService()
    {
        return datalogService;
    }

    @Override
    protected TranslatorFactoryService getTranslatorFactory()
    {
        return this.translatorService;
    }

}
