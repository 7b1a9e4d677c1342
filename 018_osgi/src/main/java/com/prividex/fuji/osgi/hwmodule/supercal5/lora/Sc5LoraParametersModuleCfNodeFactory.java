/*
 * Serves as the configurator factory for LoRa modules in Supercal5Slot slots and validates a
 * slot's module error state. getConfigurator registers a per-slot marker service once, which lets
 * components with mandatory references to that marker activate, such as the slot-2 menu item and
 * the slot-1 time zone service. It then blocks until an Sc5LoraTimeZoneService is registered and
 * builds an Sc5LoraParametersConfigurator around that service. The configurator is also published
 * as FxRtcSynchInfo, replacing any earlier one. activate stores the ComponentContext that
 * getConfigurator relies on, and deactivate unregisters what was registered here.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5.lora;

import com.prividex.fuji.osgi.datasetservice.api.DatasetService;
import com.prividex.fuji.osgi.datetimeservice.FxRtcSynchInfo;
import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5HwModule;
import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5ModuleConfiguratorFactory;
import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5SlotConfigurator;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.osgi.ioline.api.HwModuleService;
import com.prividex.superprog.license.SuperProgLicense;
import com.prividex.tasks.supercal5.Supercal5Module;
import com.prividex.tasks.supercal5.Supercal5Slot;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(
        name = "Sc5LoraParametersModuleCfNodeFactory",
        immediate = true)
public class Sc5LoraParametersModuleCfNodeFactory implements Sc5ModuleConfiguratorFactory {
    protected static final Logger LOG = LoggerFactory.getLogger(Sc5LoraParametersModuleCfNodeFactory.class);
    /**
     * Lowest error value treated as an error; a value of 0 passes on to the slot conflict check.
     */
    private static final int MODULE_NOT_INSTALLED = 1;

    /**
     * Uses the default DS cardinality, so it is mandatory and static; getValidationMessage also
     * reads the SLOT1 module type through it.
     */
    @Reference
    Supercal731DataConnection myConn;
    
    @Reference(
            cardinality = ReferenceCardinality.MANDATORY,
            policy = ReferencePolicy.STATIC)
    TranslatorFactoryService translatorFactory;

    @Reference(
            cardinality = ReferenceCardinality.MANDATORY,
            policy = ReferencePolicy.STATIC)
    private SuperProgLicense myLicense;

    @Reference(
            cardinality = ReferenceCardinality.MANDATORY,
            policy = ReferencePolicy.STATIC)
    FxUnitService unitService;

    @Reference(
        cardinality = ReferenceCardinality.MANDATORY,
        policy = ReferencePolicy.STATIC)
    DatasetService<?> datasetService;

    @Reference(
            cardinality = ReferenceCardinality.MANDATORY,
            policy = ReferencePolicy.STATIC)
    private IStatusService statusService;

    @Reference(
            cardinality = ReferenceCardinality.MANDATORY,
            policy = ReferencePolicy.STATIC)
    private HwModuleService<Sc5HwModule> hwModuleService;

    @Reference(
            cardinality = ReferenceCardinality.OPTIONAL,
            policy = ReferencePolicy.STATIC)
    private Sc5LoraSlot1 slot1;

    @Reference(
            cardinality = ReferenceCardinality.OPTIONAL,
            policy = ReferencePolicy.STATIC)
    private Sc5LoraSlot2 slot2;

    /**
     * Set in activate; getConfigurator needs it, so it must not run before activation.
     */
    ComponentContext context;

    /**
     * Null until the marker for that slot is first registered; the null checks make registration
     * happen at most once per slot.
     */
    private ServiceRegistration<Sc5LoraSlot1> reference1 = null;
    private ServiceRegistration<Sc5LoraSlot2> reference2 = null;

    /**
     * Holds only the FxRtcSynchInfo from the latest getConfigurator call.
     */
    private ServiceRegistration<FxRtcSynchInfo> rtcReference;

    /**
     * Built once from the LORA module ids for contains lookups, sized to the id count.
     */
    private static final Set<Integer> VALID_MODULE_IDS_SET =  new HashSet<Integer>(Supercal5Module.LORA.getValidModuleIds().length);

    static {
        for (int i : Supercal5Module.LORA.getValidModuleIds()) {
            VALID_MODULE_IDS_SET.add(i);
        }
    }

    @Override
    public Sc5SlotConfigurator<Sc5HwModule> getConfigurator(Sc5HwModule sc5HwModule) {
        LOG.debug("getConfigurator for {}", sc5HwModule.getSlot());
        // Slots other than SLOT1 and SLOT2 register no marker but still get a configurator.
        if (Supercal5Slot.SLOT1.equals(sc5HwModule.getSlot())) {
            if (reference1 == null) {
                LOG.debug("Create menu1");
                // The anonymous instance only marks the slot; the null properties argument
                // registers it without service properties.
                reference1 = context.getBundleContext().registerService(Sc5LoraSlot1.class, new Sc5LoraSlot1() {
                }, null);
            }
        } else if (Supercal5Slot.SLOT2.equals(sc5HwModule.getSlot())) {
            if (reference2 == null) {
                LOG.debug("Create menu2");
                reference2 = context.getBundleContext().registerService(Sc5LoraSlot2.class, new Sc5LoraSlot2() {
                }, null);
            }
        }

        // Wait until a LoRa time zone service is available
        ServiceReference<Sc5LoraTimeZoneService> sr = context.getBundleContext().getServiceReference(Sc5LoraTimeZoneService.class);
        // Polls every 500 ms, blocking the calling thread until any Sc5LoraTimeZoneService is
        // registered. For SLOT1 that can be Sc5LoraTimeZoneService1, which needs the marker
        // registered above. An interrupt is printed and polling continues.
        while (sr == null) {
            try {
            	LOG.trace("Sleep");
                Thread.sleep(500);
            	LOG.trace("Sleep done");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sr = context.getBundleContext().getServiceReference(Sc5LoraTimeZoneService.class);
        }
        Sc5LoraTimeZoneService timeZoneService = context.getBundleContext().getService(sr);
        LOG.debug("timeZoneService is {}", timeZoneService);
        Sc5LoraParametersConfigurator ret = new Sc5LoraParametersConfigurator(sc5HwModule, myConn, translatorFactory, myLicense, unitService, datasetService, timeZoneService);

        // Unregistering first keeps only one FxRtcSynchInfo from this factory registered at a
        // time.
        if (rtcReference != null) {
            rtcReference.unregister();
        }
        rtcReference = context.getBundleContext().registerService(FxRtcSynchInfo.class, ret, null);

        LOG.debug("getConfigurator returns {}", ret);
        return ret;
    }

    @Override
    public int[] getModuleId() {
        // Reports the LORA module ids as the ones this factory configures.
        return Supercal5Module.LORA.getValidModuleIds();
    }

    @Override
    public String getValidationMessage(Supercal5Slot slot, IMbusRecord otherKeyRec, IMbusRecord otherErrRec) {
        LOG.debug("getValidationMessage {} {} {}", slot.name(), otherKeyRec, otherErrRec);
        // Ranges are tested from highest to lowest, so only the highest matching message is
        // returned: 300 gives Frame error, 3 gives Insufficient support and 1 gives Module
        // missing.
        if (otherErrRec.getValueAsInteger() >= 512) {
            return "Unsupported slot";
        } else if (otherErrRec.getValueAsInteger() >= 256) {
            return "Frame error";
        } else if (otherErrRec.getValueAsInteger() >= 4) {
            return "Incompatible Power Supply";
        } else if (otherErrRec.getValueAsInteger() >= 2) {
            return "Insufficient support";
        } else if (otherErrRec.getValueAsInteger() >= MODULE_NOT_INSTALLED) {
            return "Module missing";
        } else if (slot == Supercal5Slot.SLOT2 && VALID_MODULE_IDS_SET.contains(myConn.getInstalledModuleType(Supercal5Slot.SLOT1))) {
            return "Only one LoRaWAN module can be installed, please remove one of the modules";
        }
        return null;
    }

    @Activate
    void activate(ComponentContext context) {
        this.context = context;
    }

    /**
     * The slot markers and the RTC info registered for the device this factory served go with it,
     * so the slot menus of a device connected later are its own.
     */
    @Deactivate
    void deactivate(ComponentContext context) {
        for (ServiceRegistration<?> registration : Arrays.asList(reference1, reference2, rtcReference)) {
            // Null entries are registrations that were never made.
            if (registration != null) {
                registration.unregister();
            }
        }
    }
}
