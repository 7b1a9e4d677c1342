/*
 * Registers a history service for the device as an OSGi Declarative Services component and hands
 * its four required services to the shared base class on activation. It then tells the base class
 * which app reset to request, which totalizer series to read and which data logs exist, all drawn
 * from the device's enums.
 */
package com.prividex.devices.supercomp.osgi.history;

import com.prividex.devices.supercomp.osgi.enums.SupercomPDataLog;
import com.prividex.devices.supercomp.osgi.enums.SupercomPDataLogTotalizers;
import com.prividex.devices.supercomp.osgi.mbusdata.SupercomPDataConnection;
import com.prividex.fuji.osgi.history.api.AbstractDeviceHistoryService;
import com.prividex.fuji.osgi.history.api.HistoryService;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.api.DataLogSeriesEnum;
import com.prividex.tasks.supercomp.SupercomPApplicationReset;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Immediate, so it is activated as soon as its references are satisfied rather than on first
 * lookup.
 */
@Component(service = HistoryService.class, immediate = true, enabled = true, name = "SupercomPHistoryService")
public class SupercomPHistoryService<T> extends AbstractDeviceHistoryService<SupercomPDataLog> {


	protected final static Logger logs = LoggerFactory.getLogger(SupercomPHistoryService.class);

	/**
	 * Mandatory static references: the component stays inactive until all four are bound, and
	 * losing or replacing one deactivates and reactivates it instead of swapping the field in
	 * place.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SupercomPDataConnection dataConn;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;
	
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)	
	FxUnitService unitService;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private ProgressService progressService;

	
	Translator translator;
	
	@Activate
	public void activate(ComponentContext context) {
		
		// Declarative Services injects the referenced fields before calling this method, so none
		// of them is null here.
		super.activate(context, dataConn, unitService, translatorFactory, progressService);
	}

	@Override
	public int[] getAppResets() {
		// A single app reset, the DATA value.
		return new int[] { SupercomPApplicationReset.DATA.getValue() };
	}
	
	@Override
	public Set<DataLogSeriesEnum<?>> getDatalogSeries() {
		// A HashSet, so iteration order does not follow the order of the add calls; all twelve
		// totalizer constants are added.
		Set<DataLogSeriesEnum<?>> series = new HashSet<>();
		series.add(SupercomPDataLogTotalizers.VOLUME_C1);
		series.add(SupercomPDataLogTotalizers.ENERGY_C1);
		series.add(SupercomPDataLogTotalizers.MASS_C1);
		series.add(SupercomPDataLogTotalizers.VOLUME_C2);
		series.add(SupercomPDataLogTotalizers.ENERGY_C2);
		series.add(SupercomPDataLogTotalizers.MASS_C2);
		series.add(SupercomPDataLogTotalizers.VOLUME_RC1);
		series.add(SupercomPDataLogTotalizers.ENERGY_RC1);
		series.add(SupercomPDataLogTotalizers.MASS_RC1);
		series.add(SupercomPDataLogTotalizers.VOLUME_RC2);
		series.add(SupercomPDataLogTotalizers.ENERGY_RC2);
		series.add(SupercomPDataLogTotalizers.MASS_RC2);
		return series;
	}
	
	
	@Override
	public List<SupercomPDataLog> getDatalogValues() {
		// A fixed-size list backed by the values array; add or remove throws
		// UnsupportedOperationException.
		return Arrays.asList(SupercomPDataLog.values());
	}
	
}
