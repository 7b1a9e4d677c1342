/*
 * Enables the tariffs service component only while the license is good enough, and disables it
 * otherwise. It gives the data connection, the professional license and its own context to the
 * inherited register logic. That logic decides and calls back OnLicenseSufficient or
 * OnLicenseInsufficient, which switch the component by its configured name. deactivate removes the
 * registration again.
 */
package com.prividex.fuji.osgi.tariffs.impl;

import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.tariffs.api.AbstractTariffsServiceGuard;
import com.prividex.superprog.license.SuperProgProfessionalLicense;

import org.osgi.service.component.ComponentConstants;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(immediate = true)
public class SuperCal731TariffsServiceGuard extends AbstractTariffsServiceGuard {

	protected final static Logger LOG = LoggerFactory.getLogger(SuperCal731TariffsServiceGuard.class);

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private Supercal731DataConnection dataConnection;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SuperProgProfessionalLicense proLicense;

	@Activate
	void activate(ComponentContext ctx) {
		LOG.debug("registering licence");
		// Both references are mandatory and static, so they are set before this call.
		register(dataConnection, proLicense, ctx);
	}

	@Deactivate
	void deactivate(ComponentContext ctx) {
		// Deregistering first stops further license callbacks for a context that is going away.
		deregister(ctx);
		LOG.info("Deactivated component " + ctx.getProperties().get(ComponentConstants.COMPONENT_ID));
	}

	@Override
	protected void OnLicenseSufficient(ComponentContext context) {
		LOG.info("SuperCal731TariffsServiceGuard: Enable Supercal731TariffsService");
		// Must match the name in the tariffs service's component annotation.
		context.enableComponent("Supercal731TariffsService");
	}

	@Override
	protected void OnLicenseInsufficient(ComponentContext context) {
		LOG.info("SuperCal731TariffsServiceGuard: Disable Supercal731TariffsService due to insufficient licence");
		context.disableComponent("Supercal731TariffsService");
	}

}
