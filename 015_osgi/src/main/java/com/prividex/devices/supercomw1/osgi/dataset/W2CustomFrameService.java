/*
 * Offers editing of W2 custom frames both as a dataset service and as an operating-mode connection
 * provider, with records identified by W1MbusRecordId and frame kinds taken from W2UserFrame. The
 * component starts disabled, so Declarative Services will not activate it until it is enabled. On
 * activation it gives the injected W2 data connection and translator factory to the base class.
 * Two boolean bindings watch the base class's custom frame list to report an empty short or long
 * frame.
 */
package com.prividex.devices.supercomw1.osgi.dataset;

import com.prividex.devices.supercomw1.osgi.mbusdata.W2DataConnection;
import com.prividex.fuji.osgi.datasetservice.api.DatasetService;
import com.prividex.fuji.osgi.datasetservice.impl.AbstractDeviceCustomFrameService;
import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.operatingmode.api.OpModeConnectionProvider;
import com.prividex.tasks.devices.api.CustomFrameEnum;
import com.prividex.tasks.supercomw1.W1MbusRecordId;
import com.prividex.tasks.supercomw1.W2UserFrame;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * W2CustomFrameService class.
 */
@Component(service = { DatasetService.class,
        OpModeConnectionProvider.class }, name = W2CustomFrameService.SERVICE_NAME, immediate = true, enabled = false)
public class W2CustomFrameService
        extends AbstractDeviceCustomFrameService<W1MbusRecordId, W2UserFrame>
        implements OpModeConnectionProvider {

    /** Device service name */
    public static final String SERVICE_NAME = "W2" + "CustomFrameService";

    /**
     * The data connection model associated with the service.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private W2DataConnection dataConn;

    /**
     * The OSGi service providing (tf) TranslatorFactory instances to translate
     * java keys
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    TranslatorFactoryService translatorFactory;

    /**
     * W2CustomFrameService Class constructor
     */
    public W2CustomFrameService() {
        super();
    }

    @Activate
    public void activate(ComponentContext context) {
        // The static mandatory references are bound before activation, so the connection and the
        // factory passed here are present.
        super.activate(context, dataConn, translatorFactory);
    }

    @Override
    protected CustomFrameEnum<W2UserFrame>[] getEnumValues() {
        // The base class builds its frame choices from every W2UserFrame constant.
        return W2UserFrame.values();
    }

    // Recomputes whenever myCustomFrames reports a change. It is true when any entry is a
    // SHORT_FRAME whose frame list has size zero.
    public BooleanBinding hasEmptyShortFrame() {
        return Bindings.createBooleanBinding(() -> {
            return this.myCustomFrames.stream().anyMatch(f -> f.getFrames().size() == 0
                    && f.getUserFrame().equals(W2UserFrame.SHORT_FRAME));
        }, this.myCustomFrames);
    }

    // Behaves like hasEmptyShortFrame but tests for an empty LONG_FRAME entry.
    public BooleanBinding hasEmptyLongFrame() {
        return Bindings.createBooleanBinding(() -> {
            return this.myCustomFrames.stream().anyMatch(f -> f.getFrames().size() == 0
                    && f.getUserFrame().equals(W2UserFrame.LONG_FRAME));
        }, this.myCustomFrames);
    }

    // Returns true unconditionally.
    public boolean hasPredefinedRecordsOrder() {
        return true;
    }

    // Returns the W2 connection injected into this component.
    @Override
    public BufferedMBusDataConnection getDataConnection() {
        return this.dataConn;
    }

}
