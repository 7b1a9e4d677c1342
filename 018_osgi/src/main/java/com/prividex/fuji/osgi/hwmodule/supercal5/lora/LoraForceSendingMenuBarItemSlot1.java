/*
 * Registers the slot 1 LoRaWAN command menu as an OSGi AppMenu service, supplying the slot 1 title
 * key and the record key the base class reads and writes. All references are mandatory and static,
 * so the component activates only once every one of those services, including an Sc5LoraSlot1, is
 * available.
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

@Component(immediate = true, enabled = true, name = "LoraForceSendingMenuBarItemSlot1", service = AppMenu.class)
public class LoraForceSendingMenuBarItemSlot1 extends BaseLoraForceSendingMenuBarItem implements AppMenu, AppMenuBarContent {

	/**
	 * These private fields hide the base class's protected fields of the same names, so activate
	 * copies them across before the base code runs.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private Supercal731DataConnection dataConn;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private IStatusService statusService;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private TranslatorFactoryService translatorFactoryService;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private HwModuleService<Sc5HwModule> hwModuleService;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SuperProgLicense license;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	protected Sc5LoraSlot1 slot;	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	protected ProgressService progressService;


	@Override
    protected String getUiKey() {
      return KEY_LORA1;
    }
	
	@Override
	protected String getModuleParamKey() {
		// Used both to pick the record from the read result and as the key of the record written
		// back.
		return "DeviceSpecificValue19-3-0-0-0";
	}

	@Activate
	public void activate(ComponentContext context) {
		// These assignments must come before super.activate, which resolves the translator and
		// builds menu actions that use these services; the license is passed as an argument
		// instead.
		super.dataConn = dataConn;
		super.hwModuleService = hwModuleService;
		super.statusService = statusService;
		super.translatorFactoryService = translatorFactoryService; 
		super.progressService = progressService;
		super.activate(context, license);
	}

	@Override
	@Deactivate
	public void deactivate(ComponentContext context) {
		super.deactivate(context);
	}
}
