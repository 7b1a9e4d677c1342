/*
 * Serves the Supercom W1 history data. At activation it passes the injected data connection, unit
 * service, translator factory and progress service to the abstract base. The series offered is
 * limited to the volume totalizer, and the data log values are all SupercomW1DataLog constants.
 * The application reset codes returned are both the ALL value.
 */
package com.prividex.devices.supercomw1.osgi.history;

import com.prividex.devices.supercomw1.osgi.mbusdata.WXDataConnection;
import com.prividex.fuji.osgi.history.api.AbstractDeviceHistoryService;
import com.prividex.fuji.osgi.history.api.HistoryService;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.api.DataLogSeriesEnum;
import com.prividex.tasks.supercomw1.SupercomW1DataLog;
import com.prividex.tasks.supercomw1.SupercomW1DataLogTotalizers;
import com.prividex.tasks.supercomw1.W1ApplicationReset;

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

@Component(service = HistoryService.class, name = "SupercomW1" + "HistoryService", enabled = true, 
	immediate = true)
public class SupercomW1HistoryService<T> extends AbstractDeviceHistoryService<SupercomW1DataLog> {

    /**
     * Logger
     */
    protected final static Logger logs = LoggerFactory.getLogger(SupercomW1HistoryService.class);

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private WXDataConnection dataConn;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    TranslatorFactoryService translatorFactory;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    FxUnitService unitService;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private ProgressService progressService;

    public SupercomW1HistoryService() {
	super();
    }

    @Activate
    public void activate(ComponentContext context) {
    	// All four references are static and mandatory, so they are bound before this call hands
    	// them to the base class.
    	super.activate(context, dataConn, unitService, translatorFactory, progressService);
    }

    @Override
    public int[] getAppResets() {
	// Both entries are the same ALL code, giving a two-element array.
	return new int[] { W1ApplicationReset.ALL.getValue(), W1ApplicationReset.ALL.getValue() };
    }

    @Override
    public Set<DataLogSeriesEnum<?>> getDatalogSeries() {
	// A new set is built on each call, so a caller that changes it does not affect later results.
	Set<DataLogSeriesEnum<?>> series = new HashSet<>();
	series.add(SupercomW1DataLogTotalizers.VOLUME);
	return series;
    }

    @Override
    public List<SupercomW1DataLog> getDatalogValues() {
	// The list is fixed-size, because Arrays.asList wraps the array returned by values().
	return Arrays.asList(SupercomW1DataLog.values());
    }
}
