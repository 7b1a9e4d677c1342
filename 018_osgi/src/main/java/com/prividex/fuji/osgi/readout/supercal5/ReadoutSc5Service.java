/*
 * Supplies the Supercal5 readout types to the shared device readout base class as an OSGi service.
 * On activation it hands the base class the three injected services, the data connection,
 * translator factory and unit service, and then stores a translator for the readout-type enum.
 * Callers list every readout type and ask each one for its frame count.
 */
package com.prividex.fuji.osgi.readout.supercal5;

import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.readout.api.AbstractDeviceReadoutService;
import com.prividex.fuji.osgi.readout.api.ReadoutService;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.supercal5.Supercal5ReadOutType;

import java.util.Arrays;
import java.util.List;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as a ReadoutService under the component name "Supercal5ReadoutService"; it is
 * created only when some consumer asks for it, since immediate is false.
 */
@Component(service = ReadoutService.class, immediate = false, enabled = true, name = "Supercal5ReadoutService")
public class ReadoutSc5Service<T> extends AbstractDeviceReadoutService<Supercal5ReadOutType>{

    protected final static Logger logs = LoggerFactory.getLogger(ReadoutSc5Service.class);

    /**
     * With mandatory cardinality and the static policy, the component is not activated until all
     * three references are bound, and a change in any of them deactivates and recreates it.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private Supercal731DataConnection dataConn;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private FxUnitService unitService;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private TranslatorFactoryService translatorFactoryService;

    public ReadoutSc5Service() {
        super();
    }

    @Activate
    public void activate(ComponentContext context) {
        // Base activation runs first, and only then is the inherited readoutTypeTranslator
        // assigned from the same translator factory.
        super.activate(context, dataConn, translatorFactoryService, unitService);
        this.readoutTypeTranslator = translatorFactoryService.getTranslator(Supercal5ReadOutType.class);
    }

    public List<Supercal5ReadOutType> getReadoutTypes()
    {
        // Each call wraps a fresh values() array in a fixed-size list in declaration order, so
        // callers can't add or remove entries.
        return  Arrays.asList(Supercal5ReadOutType.values());
    }

    public int getNumberOfFrames(IntegerValueEnum type)
    {
        // The type must be a Supercal5ReadOutType; any other IntegerValueEnum throws
        // ClassCastException here.
        return ((Supercal5ReadOutType)type).getNumberOfFrames();
    }
}
