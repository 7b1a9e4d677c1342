/*
 * Declarative Services component that provides the installation-protocol use cases. Once its four
 * mandatory services are bound, activate builds one InstallationProtocolInteractor from them and
 * stores it. getInteractor hands that same object to every caller.
 */
package com.prividex.fuji.osgi.intallation.impl;

import com.prividex.fuji.osgi.intallation.api.InstallationProtocolService;
import com.prividex.fuji.osgi.intallation.api.InstallationProtocolUiService;
import com.prividex.fuji.osgi.intallation.api.InstallationProtocolUseCases;
import com.prividex.fuji.osgi.intallation.useCases.InstallationProtocolInteractor;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.ui.info.DeviceDetailsService;
import com.prividex.osgi.export.fop.api.FopPdfService;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

@Component
public class InstallationProtocolUiServiceImpl implements InstallationProtocolUiService {

	/**
	 * Static and mandatory: the component activates only after all four services are bound, and is
	 * deactivated if a bound service goes away.
	 */
	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
	private InstallationProtocolService installService;

	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
	private FopPdfService fopService;
	
	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
	private DeviceDetailsService detailService;
	
	@Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
	private ProgressService progressService;
	
	/**
	 * Null until activate runs; one instance is built per activation and shared by all callers of
	 * getInteractor.
	 */
	InstallationProtocolUseCases interactor;

	@Override
	public InstallationProtocolUseCases getInteractor() {
		return interactor;
	}

	/**
	 * Runs after field injection, so all four references are set when the interactor is built; the
	 * context argument is not used.
	 */
	@Activate
	public void activate(ComponentContext context) {
		interactor = new InstallationProtocolInteractor(installService, fopService, detailService, progressService);
	}

}
