/*
 * Publishes an AppMenu component for the LoRa module in slot 2, giving
 * BaseLoraForceSendingMenuBarItem the slot-specific UI key and device parameter key through its
 * overrides. The mandatory static reference to the Sc5LoraSlot2 marker keeps this component
 * inactive until that marker is registered. Sc5LoraParametersModuleCfNodeFactory registers it when
 * it configures a SLOT2 module. On activation the injected services are copied into the base
 * class's fields, and then the base activation runs with the license.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5.lora;

import com.prividex.fuji.osgi.hwmodule.supercal5.Sc5HwModule;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.ui.main.AppMenu;
import com.prividex.fuji.osgi.ui.main.AppMenuBarContent;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.ioline.api.HwModuleService;
import com.prividex.superprog.license.SuperProgLicense;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

@Component(
	immediate = true,
	enabled = true,
	name = "LoraForceSendingMenuBarItemSlot2",
	service = AppMenu.class)
public class LoraForceSendingMenuBarItemSlot2 extends BaseLoraForceSendingMenuBarItem implements AppMenu, AppMenuBarContent {
    /**
     * These fields shadow same-named base-class fields, and DS injects into these ones, so
     * activate has to copy them upward.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private Supercal731DataConnection dataConn;
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private IStatusService statusService; // Used by parent class.
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private TranslatorFactoryService translatorFactoryService; // Used by parent class.
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private HwModuleService<Sc5HwModule> hwModuleService; // Used by parent class.
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private SuperProgLicense license; // Used by parent class.
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    protected Sc5LoraSlot2 slot; // Not used directly (but ensures existence of Sc5LoraSlot2)...
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    ProgressService progressService; // Used by parent class.

    @Override
    protected String getUiKey() {
        // Slot-specific UI key handed to the base class through this override.
        return "key.lora2";
    }

    @Override
    protected String getModuleParamKey() {
        return "DeviceSpecificValue19-5-0-0-0";
    }

    @Activate
    public void activate(ComponentContext context) {
        // It's ugly to have to set these fields. Maybe they should be "moved" to this parent class...
        super.dataConn = dataConn;
        super.hwModuleService = hwModuleService;
        super.statusService = statusService;
        super.translatorFactoryService = translatorFactoryService;
        super.progressService = progressService;
        // Runs last so the base class already holds every copied service; the license is passed as
        // an argument rather than copied.
        super.activate(context, license);
    }

    @Override
    @Deactivate
    public void deactivate(ComponentContext context) {
        // The @Deactivate on this override makes DS call it, and it only delegates to the base.
        super.deactivate(context);
    }
}
