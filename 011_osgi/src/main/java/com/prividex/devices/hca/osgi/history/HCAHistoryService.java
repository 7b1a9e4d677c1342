/*
 * Provides history data for HCA devices as a HistoryService built on the inherited device-history
 * base. Activation passes the injected data connection, unit, translator and progress services to
 * that base. The overrides describe the device: a single monthly application reset, three unit
 * series to plot and every HCADataLog entry.
 */
package com.prividex.devices.hca.osgi.history;

import com.prividex.devices.hca.osgi.mbusdata.HCADataConnection;
import com.prividex.fuji.osgi.history.api.AbstractDeviceHistoryService;
import com.prividex.fuji.osgi.history.api.HistoryService;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.superprog.license.SuperProgPrividexLicense;
import com.prividex.tasks.api.DataLogSeriesEnum;
import com.prividex.tasks.hca.HCAApplicationReset;
import com.prividex.tasks.hca.HCADataLog;
import com.prividex.tasks.hca.HCADataLogTotalizer;
import com.prividex.tasks.hca.HCADataLogTotalizerAmbientTemp;
import com.prividex.tasks.hca.HCADataLogTotalizerMonthly;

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
 * Enabled and immediate, so it activates as soon as all the mandatory static references below are
 * satisfied.
 */
@Component(service = HistoryService.class, immediate = true, enabled = true, name = "HCAHistoryService")
public class HCAHistoryService<T> extends AbstractDeviceHistoryService<HCADataLog> {

	/**
	 * Logger
	 */
	protected final static Logger logs = LoggerFactory.getLogger(HCAHistoryService.class);

	/**
	 * HCA mbus connection configured
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	HCADataConnection dataConn;

	/**
	 * With the static policy, replacing any of these mandatory services deactivates and
	 * reactivates this component rather than rebinding in place.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	FxUnitService unitService;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SuperProgPrividexLicense license;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private ProgressService progressService;

	/**
	 * References are injected before this method runs, so every argument passed on is non-null.
	 */
	@Activate
	public void activate(ComponentContext context) {
		super.activate(context, dataConn, unitService, translatorFactory, progressService);
	}

	/**
	 * Monthly reset is the only value configurable
	 */
	@Override
	public int[] getAppResets() {
		// A one-element array, so the monthly reset value is the only one offered.
		return new int[] { HCAApplicationReset.MONTHLY.getValue() };
	}

	/**
	 * Create a list of series to display, the corresponding unit is retrieved from
	 * each of the enum entries
	 */
	
	@Override
	public Set<DataLogSeriesEnum<?>> getDatalogSeries() {
		// A HashSet keeps no insertion order, so consumers cannot rely on series order. Each UNITS
		// comes from a different enum type, so all three entries stay distinct.
		Set<DataLogSeriesEnum<?>> series = new HashSet<>();
		series.add(HCADataLogTotalizer.UNITS);
		series.add(HCADataLogTotalizerAmbientTemp.UNITS);
		series.add(HCADataLogTotalizerMonthly.UNITS);
		return series;
	}

	/**
	 * All HCA data log values
	 */
	@Override
	public List<HCADataLog> getDatalogValues() {
		// Arrays.asList wraps a fresh values() copy in a fixed-size list, so adding or removing
		// entries throws UnsupportedOperationException.
		return Arrays.asList(HCADataLog.values());
	}

}
