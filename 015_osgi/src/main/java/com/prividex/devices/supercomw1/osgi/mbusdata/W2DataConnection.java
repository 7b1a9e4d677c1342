/*
 * Declarative Services component for the W2 model, created disabled and switched on by W1Guard. It
 * has the same structure as the W1 connection: its injected services reach the WXDataConnection
 * base through the getters at the end. createWriteTask builds a W1WriteRecords task with a
 * W1Encoder over this connection, takes access records from the access level service or the
 * argument, and targets a SupercomW1Device numbered from the stored fabrication number record when
 * present. Besides the class name, only the component name, the first service type and the logger
 * class differ from the W1 connection.
 */
package com.prividex.devices.supercomw1.osgi.mbusdata;

import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.osgi.accesslevel.api.AccessLevelService;
import com.prividex.osgi.accesslevel.api.StdInstallerPasswordConnection;
import com.prividex.tasks.api.MBusDeviceTask;
import com.prividex.tasks.api.ParametrizedSupplier;
import com.prividex.tasks.sontexradio.SupercomW1Device;
import com.prividex.tasks.supercomw1.W1Encoder;
import com.prividex.tasks.supercomw1.W1WriteRecords;

import java.util.Collection;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.annotations.ReferencePolicyOption;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data connection for Supercom W2 devices; disabled by default and enabled by W1Guard.
 */
@Component(
        name = "W2DataConnection",
        service = {
            W2DataConnection.class,
            WXDataConnection.class,
            BufferedMBusDataConnection.class,
            StdInstallerPasswordConnection.class},
        immediate = true,
        enabled = false)
public class W2DataConnection extends WXDataConnection implements MBusDataConnection, ParametrizedSupplier<IMbusRecord, String>, StdInstallerPasswordConnection {

    private final Logger LOG = LoggerFactory.getLogger(W2DataConnection.class);

    // Mandatory and static, so the component activates only once a data service is bound and is
    // deactivated if that service goes away.
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    protected MBusDataService dataSrv;

    // Optional, so the component can activate without an access level service; createWriteTask
    // falls back to its access argument when none is bound. Greedy lets a better-ranked service replace the bound one
    // by reactivating the component.
    @Reference(cardinality = ReferenceCardinality.OPTIONAL, policy = ReferencePolicy.STATIC, policyOption = ReferencePolicyOption.GREEDY)
    protected AccessLevelService accessLevelSrv;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    protected IStatusService statusService;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    protected TranslatorFactoryService translatorFactory;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    protected ProgressService progressService;

    // The body only runs the base activation; the annotation makes this override the component's
    // activation method.
    @Override
    @Activate
    public void activate(ComponentContext context) {
        super.activate(context);
    }

    @Override
    protected MBusDeviceTask createWriteTask(Collection<IMbusRecord> recordsToWrite, Collection<IMbusRecord> access) {
        // Logs the inherited noDropAccessRights flag that the write task receives.
        LOG.debug("Create with " + noDropAccessRights);
        // W2 uses the same W1 encoder and write task as W1. Access rights come from the access
        // level service when one is bound, otherwise from the access argument.
        final W1WriteRecords writeTask = new W1WriteRecords(new W1Encoder(this), recordsToWrite,
                accessLevelSrv != null ? accessLevelSrv.getAccessLevelRecords(this) : access, noDropAccessRights);
        final SupercomW1Device dev;
        // When the record exists its long value numbers the device, so a value of 87654321 gives
        // new SupercomW1Device(87654321L); otherwise the no-argument constructor is used.
        if (getRecord("FabricationNumber-0-0-0-0") != null) {
            dev = new SupercomW1Device(getRecord("FabricationNumber-0-0-0-0").getValueAsLong());
        } else {
            dev = new SupercomW1Device();
        }
        writeTask.setDevice(dev);
        return writeTask;
    }

    @Override
    public IStatusService getStatusService() {
        return statusService;
    }

    @Override
    protected TranslatorFactoryService getTranslatorFactory() {
        return translatorFactory;
    }

    // Can return null, as this is the only optional reference; the other getters return mandatory
    // ones.
    @Override
    protected AccessLevelService getAccessLevelService() {
        return accessLevelSrv;
    }

    @Override
    protected MBusDataService getMBusDataService() {
        return dataSrv;
    }

    @Override
    protected ProgressService getProgressService() {
        return progressService;
    }

}
