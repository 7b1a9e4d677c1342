/*
 * Registers the SQ1 device's history service as an OSGi component and plugs SQ1-specific data into
 * a shared base class. On activation it passes its four mandatory references to the base class's
 * activate method. The three overrides then tell the base class which application reset code,
 * which datalog series and which datalog values apply to this device.
 */
package com.prividex.devices.sq1.osgi.history;

import com.prividex.devices.sq1.osgi.mbusdata.SQ1DataConnection;
import com.prividex.fuji.osgi.history.api.AbstractDeviceHistoryService;
import com.prividex.fuji.osgi.history.api.HistoryService;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.api.DataLogSeriesEnum;
import com.prividex.tasks.sq1.SQ1ApplicationReset;
import com.prividex.tasks.sq1.SQ1DataLog;
import com.prividex.tasks.sq1.SQ1DataLogTotalizers;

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

@Component(service = HistoryService.class, immediate = true, enabled = true, name = "SQ1HistoryService")
public class SQ1HistoryService<T> extends AbstractDeviceHistoryService<SQ1DataLog> {

	protected static final Logger logs = LoggerFactory.getLogger(SQ1HistoryService.class);

	/**
	 * Each reference is MANDATORY and STATIC, so the component is activated only once all four
	 * services are bound. If one of them goes away, the component is deactivated rather than
	 * rebound in place.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SQ1DataConnection dataConn;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	FxUnitService unitService;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private ProgressService progressService;

	@Activate
	public void activate(ComponentContext context) {
		// The injected references are already set when activate runs, so the base class receives
		// non-null services.
		super.activate(context, dataConn, unitService, translatorFactory, progressService);
	}

	@Override
	public int[] getAppResets() {
		// This is a single-element array holding the numeric value of the reset that covers
		// everything.
		return new int[] { SQ1ApplicationReset.ALL.getValue() };
	}

	@Override
	public Set<DataLogSeriesEnum<?>> getDatalogSeries() {
		// A new set is built on every call, so callers may change it freely. It holds only the
		// volume totalizer series.
		Set<DataLogSeriesEnum<?>> series = new HashSet<>();
		series.add(SQ1DataLogTotalizers.VOLUME);
		return series;
	}

	@Override
	public List<SQ1DataLog> getDatalogValues() {
		// Lists every SQ1DataLog constant in declaration order. Arrays.asList gives a fixed-size
		// list, so add or remove on it throws UnsupportedOperationException.
		return Arrays.asList(SQ1DataLog.values());
	}

}
