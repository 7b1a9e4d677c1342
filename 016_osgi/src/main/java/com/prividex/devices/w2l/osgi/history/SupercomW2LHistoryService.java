/*
 * Serves the stored-data history of one device type as an OSGi history component. Activation hands
 * the four injected services to the shared base class, which does the general work. The class then
 * adds fixed device facts: one application-reset value, one data-log series (the volume
 * totalizer), the full list of data-log entries, and the rounding of each record value to its
 * unit's number of decimals.
 */
package com.prividex.devices.w2l.osgi.history;

import com.prividex.devices.w2l.osgi.mbusdata.SupercomWXLDataConnection;
import com.prividex.fuji.osgi.history.api.AbstractDeviceHistoryService;
import com.prividex.fuji.osgi.history.api.HistoryService;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.api.DataLogSeriesEnum;
import com.prividex.tasks.supercomw1.W1ApplicationReset;
import com.prividex.tasks.w2l.SupercomW2LDataLog;
import com.prividex.tasks.w2l.SupercomW2LDataLogTotalizers;
import com.prividex.units.conversion.FixedDecimalUnit;
import com.prividex.units.conversion.PhysicalQuantity;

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
 * * Implementation of HistoryService abstract class containing methods for
 * retrieving device records history.
 */
@Component(
        service = HistoryService.class,
        immediate = true,
        enabled = true,
        name = "SupercomW2LHistoryService")
public class SupercomW2LHistoryService<T> 
    extends AbstractDeviceHistoryService<SupercomW2LDataLog> {

    protected static final Logger logs = LoggerFactory.getLogger(SupercomW2LHistoryService.class);
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private SupercomWXLDataConnection dataConn;
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    TranslatorFactoryService translatorFactory;
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    FxUnitService unitService;
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private ProgressService progressService;

    /**
     *
     * @param context ComponentContext Component context which provides access
     * to the component's execution context and the bundle context of the
     * component.
     */
    @Activate
    public void activate(ComponentContext context) {
        // All four references are mandatory and static, so they are bound before activate runs and
        // stay bound for the component's life; the base class gets them in this fixed order.
        super.activate(context, dataConn, unitService, translatorFactory, progressService);
    }

    @Override
    public int[] getAppResets() {
        // Always a one-element array holding the numeric value of the reset constant named ALL.
        return new int[]{W1ApplicationReset.ALL.getValue()};
    }

    @Override
    public Set<DataLogSeriesEnum<?>> getDatalogSeries() {
        // A new set is built on each call, so callers get their own copy and changes to it do not
        // carry over.
        final Set<DataLogSeriesEnum<?>> series = new HashSet<>();
        series.add(SupercomW2LDataLogTotalizers.VOLUME);
        return series;
    }

    @Override
    protected Double getFormattedValue(
            final IMbusRecord record,
            final PhysicalQuantity<PhysicalQuantity<?>> pq) {

        // The raw record value is first converted for the given physical quantity; the rounding
        // below works on the converted value.
        final double value = unitService
                .getValue(record.getValueAsDouble(), pq);

        // Format the value according to the number of decimals
        if (unitService.getUnit(pq) instanceof FixedDecimalUnit) {
            // The decimal count comes from the same unit that passed the instanceof test, so the
            // cast cannot fail.
            int ndecimals = (
                (FixedDecimalUnit) unitService.getUnit(pq)).getNumDecimals();

            // mul is one step at the last kept decimal. With 2 decimals, mul is about 0.01, and
            // 12.3456 / 0.01 = 1234.56, which rounds to 1235 and gives about 12.35. The result is
            // a double, so it may carry tiny binary error.
            double mul = Math.pow(0.1, ndecimals);
            return Math.round(value / mul) * mul;
        } else {
            // Fallback in case unit of this quantity is not a decimal unit:
            // round to 4 decimals.
            return Math.round(value / 0.0001) * 0.0001;
        }
    }

    @Override
    public List<SupercomW2LDataLog> getDatalogValues() {
        // Wraps the values() array in a fixed-size list: elements can be read or replaced, but not
        // added or removed.
        return Arrays.asList(SupercomW2LDataLog.values());
    }

}
