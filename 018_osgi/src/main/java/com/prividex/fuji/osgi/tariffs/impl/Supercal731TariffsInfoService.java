/*
 * Publishes the same tariff list logic under the info service interface, and unlike its parent it
 * is enabled as soon as it starts. It gets its own injected references and copies them into the
 * parent's fields before running the parent's activate. The parent's activate uses those fields to
 * get the translator, register with the data connection and check the license. So the copying must
 * come first, or the parent would find them unset.
 */
package com.prividex.fuji.osgi.tariffs.impl;

import com.prividex.fuji.osgi.ioline.supercal5.PlaServiceSc5;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.tariffs.api.TariffsInfoService;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.superprog.license.SuperProgLicense;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

@Component(service = TariffsInfoService.class, immediate = true, enabled = true, name = "Supercal731TariffsInfoService")
public final class Supercal731TariffsInfoService extends SuperCal731TariffsService implements TariffsInfoService {

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private Supercal731DataConnection dataConn;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private PlaServiceSc5 plaService;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private TranslatorFactoryService translatorFactory;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private FxUnitService unitService;

	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SuperProgLicense license;

	@Override
	@Activate
	public void activate(ComponentContext ctx) {
		// Each parent field the parent's activate or tariff building reads is set here, before the
		// parent runs.
		super.dataConn = dataConn;
		super.plaService = plaService;
		super.translatorFactory = translatorFactory;
		super.unitService = unitService;
		super.license = license;
		super.activate(ctx);
	}

}
