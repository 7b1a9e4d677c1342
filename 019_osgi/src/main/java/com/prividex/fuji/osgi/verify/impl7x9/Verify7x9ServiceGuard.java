/*
 * Turns the Supercal7x9VerifyService component on or off to match the professional licence. On
 * activation it registers the data connection, the licence and its own context with the base
 * guard, and deregisters on deactivation. The base class then calls the sufficient or insufficient
 * callback, which switches the named component and posts a transient status message.
 */
package com.prividex.fuji.osgi.verify.impl7x9;

import com.prividex.fuji.osgi.mbusdata.supercal7x9.Superstatic7x9DataConnection;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.verify.api.AbstractVerifyServiceGuard;
import com.prividex.superprog.license.SuperProgProfessionalLicense;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(immediate=true)
public class Verify7x9ServiceGuard extends AbstractVerifyServiceGuard {

	protected static final Logger LOG = LoggerFactory.getLogger(Verify7x9ServiceGuard.class);

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private IStatusService statusService;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private Superstatic7x9DataConnection dataConnection;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SuperProgProfessionalLicense proLicense;

	@Activate
	void activate(final ComponentContext ctx) {
		LOG.debug("registering licence");
		register(dataConnection, proLicense, ctx);
	}

	@Deactivate
	void deactivate(final ComponentContext ctx) {
		deregister(ctx);
		LOG.info("Deactivated component " + ctx.getProperties().get("component.id"));
	}

	@Override
	protected void OnLicenseSufficient(ComponentContext context) {
		LOG.info("Verify7x9ServiceGuard: Enable Supercal7x9VerifyService");
		context.enableComponent("Supercal7x9VerifyService");
		statusService.setTransientStatus("licence accepted");
	}

	@Override
	protected void OnLicenseInsufficient(ComponentContext context) {
		LOG.info("Verify7x9ServiceGuard: Disable Supercal7x9VerifyService due to insufficient licence");
		context.disableComponent("Supercal7x9VerifyService");
		statusService.setTransientStatus("licence rejected");
	}

}
