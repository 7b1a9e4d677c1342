/*
 * Links the special liquids service to the professional license. On activation it passes the data
 * connection, the license and its context to the inherited guard logic through register. Its two
 * hooks enable or disable the component named Supercal731SpecialLiquidsService, which is declared
 * disabled by default. Deactivation deregisters the context.
 */
package com.prividex.fuji.osgi.liquids.impl;

import com.prividex.fuji.osgi.liquids.api.AbstractSpecialLiquidsServiceGuard;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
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

@Component( immediate = true)
public class SuperCal731SpecialLiquidsServiceGuard extends AbstractSpecialLiquidsServiceGuard {


	protected final static Logger LOG = LoggerFactory.getLogger(SuperCal731SpecialLiquidsServiceGuard.class);

	/**
	 * Both references are static and mandatory, so the guard activates only when a connection and
	 * a license service are bound.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private Supercal731DataConnection dataConnection;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SuperProgProfessionalLicense proLicense;

	@Activate
	void activate(ComponentContext ctx) {
		LOG.debug("registering licence");
		register(dataConnection, proLicense, ctx);
	}
	
    @Deactivate
    void deactivate(ComponentContext ctx) {
        deregister(ctx);
        LOG.info("Deactivated component " + ctx.getProperties().get("component.id"));        
    }
	
	protected void OnLicenseSufficient(ComponentContext context) {
		LOG.info("SuperCal731SpecialLiquidsServiceGuard: Enable Supercal731SpecialLiquidsService");
		// This name matches the one declared on SuperCal731SpecialLiquidsService, which starts
		// disabled, so this call is what brings that service up.
		context.enableComponent("Supercal731SpecialLiquidsService");
	}

	protected void OnLicenseInsufficient(ComponentContext context) {
		LOG.info("SuperCal731SpecialLiquidsServiceGuard: Disable Supercal731SpecialLiquidsService due to insufficient licence");
		// Disabling the component deactivates it if it is active, which unregisters it from the
		// data connection.
		context.disableComponent("Supercal731SpecialLiquidsService");
	}
}
