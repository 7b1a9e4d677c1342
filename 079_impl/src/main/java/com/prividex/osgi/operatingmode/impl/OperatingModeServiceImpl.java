package com.prividex.osgi.operatingmode.impl;

import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.operatingmode.api.AbstractOperatingModeService;
import com.prividex.osgi.operatingmode.api.OpModeConnectionProvider;
import com.prividex.osgi.operatingmode.api.OperatingModeService;

import java.util.Arrays;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * Service implementing OperatingModeService. Used for handling of device's
 * operating mode.<br>
 * <br>
 * Registers following features:<br>
 * FORCE_NORMAL_MODE_COMMAND - enforcing normal mode on device<br>
 * FORCE_STORAGE_MODE_COMMAND - enforcing storage mode on device<br>
 */
@Component
public class OperatingModeServiceImpl extends AbstractOperatingModeService
		implements OperatingModeService {

	/** static initializer code list of supported features */
	static {
		// supportedFeatures is inherited and filled once at class load, before any instance
		// exists; every instance of this class shares the same two features.
		supportedFeatures.addAll(Arrays.asList(
				CommandFeature.FORCE_NORMAL_MODE_COMMAND,
				CommandFeature.FORCE_STORAGE_MODE_COMMAND));
	}

	/**
	 * Static policy means a replaced or lost provider deactivates and recreates this component
	 * instead of swapping the field in place.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	OpModeConnectionProvider dataConnProvider;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	protected IStatusService statusSrv;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	protected TranslatorFactoryService translatorFactorySrv;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	protected StageService stageSrv;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	protected ProgressService progressSrv;

	/**
	 * Activate handler; hands the injected services to the base class.
	 *
	 * @param context component context
	 */
	@Override
	@Activate
	public void activate(ComponentContext context) {
		// Static mandatory references are bound before activation, so the providers are non-null
		// here; the connection is fetched once and kept until the component is deactivated.
		dataConn = dataConnProvider.getDataConnection();
		progressService = progressSrv;
		stageService = stageSrv;
		statusService = statusSrv;
		translatorFactoryService = translatorFactorySrv;
		// Fields are copied first because the base activate may use them; calling super before
		// these assignments would give it unset services.
		super.activate(context);
	}

}
