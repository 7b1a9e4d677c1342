/*
 * Gates Supercal731VerifyService on the professional licence. On activation it passes the data
 * connection, the licence and its context to the inherited register method, and on deactivation it
 * calls deregister. The two overridden callbacks enable or disable that component by name.
 * Verify731Service is declared enabled = false, so it stays unavailable until OnLicenseSufficient
 * enables it.
 */
package com.prividex.fuji.osgi.verify.impl;

import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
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

@Component(immediate = true)
public class Verify731ServiceGuard extends AbstractVerifyServiceGuard {
  protected static final Logger LOG = LoggerFactory.getLogger(Verify731ServiceGuard.class);

  @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
  private IStatusService statusService;
  @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
  private Supercal731DataConnection dataConnection;
  @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
  private SuperProgProfessionalLicense proLicense;

  @Activate
  void activate(ComponentContext ctx){
    LOG.debug("registering licence");

    // Under the static, mandatory policy all three references are bound before activate runs, so
    // none of them is null here.
    register(dataConnection, proLicense, ctx);
  }

  @Deactivate
  void deactivate(ComponentContext ctx){
    deregister(ctx);
    // component.id is a property set by Declarative Services, logged to tell instances apart.
    LOG.info("Deactivated component " + ctx.getProperties().get("component.id"));
  }

  @Override
  protected void OnLicenseSufficient(ComponentContext context) {
    LOG.info("Verify731ServiceGuard: Enable Supercal731VerifyService");
    // The string must equal the name attribute in Verify731Service's @Component annotation, or a
    // different component would be enabled.
    context.enableComponent("Supercal731VerifyService");
  }

  @Override
  protected void OnLicenseInsufficient(ComponentContext context) {
    LOG.info("Verify731ServiceGuard: Disable Supercal731VerifyService due to insufficient licence");
    // Disabling withdraws the service, which leaves VerifyFlowmeterScreen, with its mandatory
    // static reference to Verify731Service, unsatisfied.
    context.disableComponent("Supercal731VerifyService");
  }

}
