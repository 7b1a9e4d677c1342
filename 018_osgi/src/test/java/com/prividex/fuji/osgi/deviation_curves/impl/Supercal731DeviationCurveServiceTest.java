/*
 * Tests the deviation curve service against a meter whose M-Bus records come from a map the test
 * fills. curves() builds a data connection over a proxy that answers getRecord and getRecords from
 * that map, injects stub services by field name, and activates the service on the JavaFX thread.
 * One test writes a curve to a temporary file and loads it back, then checks the identification
 * string and the first two data points. The other test puts the pulse factor records before
 * calling curves() and checks the factor straight after, and again after the custom curve is
 * selected again.
 */
package com.prividex.fuji.osgi.deviation_curves.impl;

import static com.prividex.fuji.osgi.virtualdevice.settings.VirtualDevices.service;
import static com.prividex.fuji.osgi.virtualdevice.settings.VirtualDevices.set;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.prividex.deviationcurves.api.DeviationCurveUtils;
import com.prividex.deviationcurves.api.SimpleDeviationCurve;
import com.prividex.deviationcurves.api.SimpleFlowError;
import com.prividex.deviationcurves.api.SimpleFlowMeterInfo;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataConnection;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.storage.api.CurveStorageService;
import com.prividex.fxcomponents.FxToolkit;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.superprog.license.SuperProgProfessionalLicense;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.service.component.ComponentContext;

/**
 * The Supercal 5's deviation curve service on a meter whose records are those of {@link #records}.
 * Needs the JavaFX toolkit (a display; the CI runs under Xvfb).
 */
class Supercal731DeviationCurveServiceTest {

    /**
     * Record values keyed by the string form of the record key. This is an instance field, so each
     * test starts with an empty map, because JUnit creates a fresh instance for each test method
     * by default.
     */
    private final Map<String, Object> records = new HashMap<>();

    @BeforeAll
    static void toolkit() throws Exception {
        FxToolkit.start();
    }

    /**
     * The key is turned into a string both for the lookup and for the MbusKey, so any key object
     * whose toString matches finds its value; an absent key gives null.
     */
    private IMbusRecord record(Object key) {
        Object v = records.get(String.valueOf(key));
        return v == null ? null : new MbusRecord(new MbusKey(String.valueOf(key)), v);
    }

    /** The service activated on the meter's data connection, as the framework starts it. */
    private Supercal731DeviationCurveService curves() throws Exception {
        Supercal731DataConnection conn = new Supercal731DataConnection();
        SimpleBooleanProperty busy = new SimpleBooleanProperty(false);
        conn.setDataConnection(service(MBusDataConnection.class, (p, m, a) -> switch (m.getName()) {
            case "getRecord" -> record(a[0]);
            // Keeps only the keys that have a value, so records the map lacks are left out of the
            // result rather than mapped to null.
            case "getRecords" -> {
                Map<String, IMbusRecord> ret = new HashMap<>();
                for (Object key : (Collection<?>) a[0]) {
                    if (record(key) != null) {
                        ret.put(String.valueOf(key), record(key));
                    }
                }
                yield ret;
            }
            // Returns the same property, false at the start, on each call.
            case "getBusyProperty" -> busy;
            // Every other method returns null.
            default -> null;
        }));
        Supercal731DeviationCurveService curves = new Supercal731DeviationCurveService();
        set(curves, "dataConn", conn);
        set(curves, "translatorFactory", service(TranslatorFactoryService.class, (p, m, a) -> null));
        set(curves, "storageService", service(CurveStorageService.class, (p, m, a) -> FXCollections.observableArrayList()));
        set(curves, "myLicense", service(SuperProgProfessionalLicense.class, (p, m, a) -> null));
        // Component properties are an empty Hashtable on every call.
        ComponentContext ctx = service(ComponentContext.class, (p, m, a) -> new Hashtable<>());
        // Activation runs on the JavaFX application thread through FxToolkit.onFx; the lambda
        // returns null because the job has to yield a value.
        FxToolkit.onFx(() -> {
            curves.activate(ctx);
            return null;
        });
        return curves;
    }

    /** A curve loaded from a file is shown at once: its points and its (custom) identification. */
    @Test
    void curveLoadedFromFileIsShown() throws Exception {
        Supercal731DeviationCurveService curves = curves();
        // Two points, flow 0.1 with error 1.5 and flow 1.0 with error -0.5. The last assertion
        // expects them back in this order, flattened to 0.1, 1.5, 1.0, -0.5.
        SimpleDeviationCurve curve = new SimpleDeviationCurve("Mine",
                List.of(new SimpleFlowError(0.1, 1.5), new SimpleFlowError(1.0, -0.5)), 20.0, false, 0, 0, 0);
        SimpleFlowMeterInfo meter = new SimpleFlowMeterInfo();
        meter.setArticle("A1");
        curve.addFlowMeter("A1", meter);
        // Temporary file, deleted when the JVM exits; the curve is written to it together with its
        // flow meter A1.
        File file = File.createTempFile("curve", ".xml");
        file.deleteOnExit();
        DeviationCurveUtils.writeDeviationCurve(file.toString(), curve);

        FxToolkit.onFx(() -> {
            curves.loadCustomCurveFrom(file);
            return null;
        });
        // Only the first two data points are compared, each flattened to its flow and then its
        // error.
        assertEquals("0.0.0", curves.identificationStringProperty().get());
        assertEquals(List.of(0.1, 1.5, 1.0, -0.5), curves.getDataPoints().stream().limit(2)
                .flatMap(d -> java.util.stream.Stream.of(d.getFlow(), d.getError())).toList());
    }

    /** The custom curve on the meter chosen again (after another one) keeps the meter's pulse factor. */
    @Test
    void customCurveChosenAgainKeepsItsPulseFactor() throws Exception {
        // These records have to be in the map before curves() is called, since the pulse factor is
        // asserted right after it, to 0.00001 within 1e-12.
        records.put("DeviceSpecificValue13-0-0-0-0", 1L);
        records.put("DeviceSpecificValue11-0-0-0-0", "A1");
        records.put("Volume_PerInputPulseOnChannel0-0-0-0-0", 0.00001);
        Supercal731DeviationCurveService curves = curves();
        assertEquals(0.00001, curves.pulseFactorProperty().get(), 1e-12);

        FxToolkit.onFx(() -> {
            // The custom curve is selected again with null as the second argument; the pulse
            // factor must stay at the meter's value.
            curves.select(curves.getCustomCurve(), null);
            return null;
        });
        assertEquals(0.00001, curves.pulseFactorProperty().get(), 1e-12);
    }
}
