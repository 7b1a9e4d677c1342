/*
 * Runs the SQ1 virtual device end to end. VirtualDevices.connect opens a DataSrvImpl on a
 * simulated device file, collecting the SND_UD payloads in sent and the framework events in
 * events. The first event goes to an SQ1Guard whose OSGi collaborators are dynamic proxies, and
 * those proxies log component switches and status calls as "method:firstArg" strings in calls.
 * Tests compare calls as exact lists, so it is cleared before each phase. The connection is filled
 * field by field with set and activated against the proxied ComponentContext. Screens and the
 * installation protocol are then built on it to check shown values, queued writes and error keys.
 */
package com.prividex.devices.sq1.osgi.mbusdata;

import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.clockWritten;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.deviceAnswering;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.nextDay;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.onFx;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.pdfTexts;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.screen;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.shown;
import static com.prividex.fuji.osgi.virtualdevice.settings.VirtualDevices.license;
import static com.prividex.fuji.osgi.virtualdevice.settings.VirtualDevices.service;
import static com.prividex.fuji.osgi.virtualdevice.settings.VirtualDevices.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.devices.sq1.alarms.SQ1AlarmsParameters;
import com.prividex.devices.sq1.display.SQ1DisplayParameters;
import com.prividex.devices.sq1.errors.SQ1ErrorsParameters;
import com.prividex.devices.sq1.osgi.installationProtocol.InstallationProtocolServiceSQ1;
import com.prividex.devices.sq1.osgi.verification.SQ1VerificationParameters;
import com.prividex.fuji.osgi.history.api.HistoryService;
import com.prividex.fuji.osgi.history.entityGateway.HistoryDisplayDataGateway;
import com.prividex.fuji.osgi.mbusdata.impl.DataSrvImpl;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens;
import com.prividex.fuji.osgi.virtualdevice.settings.VirtualDevices;
import com.prividex.fxcomponents.FxToolkit;
import com.prividex.fxcomponents.SonToggleSwitch;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.osgi.accesslevel.api.AccessLevelService;
import com.prividex.superprog.license.SuperProgBasicLicense;
import com.prividex.tasks.api.TaskError;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.scene.control.Button;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.ThrowingConsumer;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.runtime.ServiceComponentRuntime;
import org.osgi.service.component.runtime.dto.ComponentDescriptionDTO;
import org.osgi.service.event.Event;

/**
 * The SQ1 virtual device from connect to its guard and data connection, as the framework wires them. The
 * connection hands its values to the JavaFX thread, so the toolkit is needed (a display, e.g. Xvfb).
 */
class SQ1VirtualDeviceTest {

    /**
     * Static and run once for the class, so the toolkit is up before any test builds a screen or
     * activates a connection.
     */
    @BeforeAll
    static void toolkit() throws Exception {
        FxToolkit.start();
    }

    /**
     * Filled by VirtualDevices.connect; tests hand events.get(0) to the guard, so connect must run
     * first or the list is empty and get(0) throws.
     */
    private final List<Event> events = new ArrayList<>();
    /**
     * Synchronized because the proxies may add entries from whatever thread the connection reads
     * on while the test thread reads or clears the list.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /**
     * Volatile because the test thread swaps in a fresh latch while the progress proxy counts it
     * down from another thread; a CountDownLatch cannot be reset, so each awaited read needs a new
     * one.
     */
    private volatile CountDownLatch readDone = new CountDownLatch(1);

    /**
     * Logs the method name plus its first argument, e.g. setWarning with the licence text becomes
     * "setWarning:License doesn't…". It answers null to everything, so it can only stand in for
     * methods that return an object or void.
     */
    private final InvocationHandler recorder = (p, m, a) -> {
        calls.add(m.getName() + (a != null && a.length > 0 ? ":" + a[0] : ""));
        return null;
    };

    /**
     * The end of a read is taken to be the moment the progress task is unregistered. Boolean
     * methods get false because a proxy returning null for a primitive return type fails on
     * unboxing.
     */
    private final ProgressService progress = service(ProgressService.class, (p, m, a) -> {
        if (m.getName().equals("unregisterTask")) {
            readDone.countDown();
        }
        return m.getReturnType() == boolean.class ? false : null;
    });

    /** The component runtime holding the two screens, metering on and metrology off. */
    private final ServiceComponentRuntime scr = service(ServiceComponentRuntime.class, (p, m, a) -> {
        // getComponentDescriptionDTO returns a DTO named after its second argument, the component
        // name. isComponentEnabled reports only MeteringScreen as on. Every other call, the enable
        // and disable switches, is logged with the DTO's name, and its first argument must be such
        // a DTO or the cast fails.
        switch (m.getName()) {
        case "getComponentDescriptionDTO":
            ComponentDescriptionDTO dto = new ComponentDescriptionDTO();
            dto.name = (String) a[1];
            return dto;
        case "isComponentEnabled":
            return ((ComponentDescriptionDTO) a[0]).name.equals("MeteringScreen");
        default:
            calls.add(m.getName() + ":" + ((ComponentDescriptionDTO) a[0]).name);
            return null;
        }
    });

    /**
     * getBundleContext yields a context whose every method answers with the same one-bundle array.
     * All other calls, such as enableComponent, go through recorder and so show up in calls.
     */
    private final ComponentContext context = service(ComponentContext.class, (p, m, a) -> m.getName().equals("getBundleContext")
            ? service(BundleContext.class, (p2, m2, a2) -> new Bundle[] { service(Bundle.class, (p3, m3, a3) -> null) })
            : recorder.invoke(p, m, a));

    /** What the program sent to the virtual device (SND_UD user data, in hex). */
    private final List<String> sent = Collections.synchronizedList(new ArrayList<>());

    private DataSrvImpl connect() throws Exception {
        return connect("SQ1.svdx", "internal");
    }

    /**
     * calls is cleared after connecting so that status messages raised while connecting do not
     * enter the assertions.
     */
    private DataSrvImpl connect(String file, String directory) throws Exception {
        DataSrvImpl srv = VirtualDevices.connect(file, directory, "MBUS:SON:13000005:70:7", sent, events,
                service(IStatusService.class, recorder), progress);
        calls.clear();
        return srv;
    }

    /**
     * The fields are set by name through reflection, as the framework would inject them; the guard
     * does nothing until handleEvent is called.
     */
    private SQ1Guard guard(DataSrvImpl srv, SuperProgBasicLicense license) throws Exception {
        SQ1Guard guard = new SQ1Guard();
        set(guard, "statusService", service(IStatusService.class, recorder));
        set(guard, "dataSrv", srv);
        set(guard, "license", license);
        set(guard, "scr", scr);
        set(guard, "context", context);
        return guard;
    }

    @Test
    void detectedSq1IsEnabledByItsGuardAndItsConnectionReadsTheDevice() throws Exception {
        DataSrvImpl srv = connect();
        // With licence "none sq1", the guard switches metering off and metrology on, then enables
        // the connection; the list must match in this exact order.
        guard(srv, license("none sq1")).handleEvent(events.get(0));
        assertEquals(List.of("disableComponent:MeteringScreen", "enableComponent:MetrologyScreen",
                "enableComponent:SQ1DataConnection"), calls);
        // Cleared so the read's status messages start from an empty log when the latch times out
        // and calls is printed.
        calls.clear();

        // the connection the guard enables, activated as the framework does
        readDone = new CountDownLatch(1);
        SQ1DataConnection conn = new SQ1DataConnection();
        set(conn, "dataSrv", srv);
        set(conn, "statusService", service(IStatusService.class, recorder));
        set(conn, "progressService", progress);
        set(conn, "translatorFactory", service(TranslatorFactoryService.class,
                (p, m, a) -> service(Translator.class, (p2, m2, a2) -> m2.getReturnType() == String.class ? String.valueOf(a2[0]) : null)));
        // Activation starts the first read; the latch opens when that read unregisters its
        // progress task.
        conn.activate(context);
        // Waits at most 20 s; on timeout the message shows what the proxies logged.
        assertTrue(readDone.await(20, TimeUnit.SECONDS), calls.toString());
        // Values come from the device file decoded into records, looked up by their key string.
        assertEquals("1.234", conn.getRecord("Volume-0-0-0-0").getValueAsString());
        assertEquals("2025-12-14T12:42", conn.getRecord("DateAndTime-0-0-0-0").getValueAsString());
        // the set day the Device page's calendar takes its year from
        assertEquals("2025-12-31", conn.getRecord("Date-0-0-1-0").getValueAsString());
        assertTrue(srv.isConnected(), calls.toString());
    }

    @Test
    void licenceWithoutSq1KeepsTheConnectionOffAndWarns() throws Exception {
        DataSrvImpl srv = connect();
        // Licence "all sq1" does not cover the device, so the warning comes first and then only
        // the connection is disabled; the newlines in the warning are part of the compared text.
        guard(srv, license("all sq1")).handleEvent(events.get(0));
        // metering is already on and metrology already off, so only the connection is switched
        assertEquals(List.of("setWarning:License doesn't\nsupport\nthis type of device", "disableComponent:SQ1DataConnection"), calls);
    }

    /** The connection the guard enables, activated as the framework does, its first read done. */
    private SQ1DataConnection activated(DataSrvImpl srv) throws Exception {
        // No job runs before the first read.
        return activated(srv, conn -> { });
    }

    /**
     * As above; the given job (the screens that reference the connection coming up) runs once the
     * connection is active and before its first read hands on the device's values.
     */
    private SQ1DataConnection activated(DataSrvImpl srv, ThrowingConsumer<SQ1DataConnection> beforeRead) throws Exception {
        // Every call to the access-level service answers with this single operator access-code
        // record. The translator proxy turns each key into its own text, so screens show keys
        // rather than translations.
        SQ1DataConnection conn = new SQ1DataConnection();
        set(conn, "dataSrv", srv);
        set(conn, "statusService", service(IStatusService.class, recorder));
        set(conn, "accessLevelSrv", service(AccessLevelService.class,
                (p, m, a) -> List.of(new MbusRecord(new MbusKey("AccessCodeOperator-0-0-0-0"), "12345678"))));
        set(conn, "translatorFactory", service(TranslatorFactoryService.class,
                (p, m, a) -> service(Translator.class, (p2, m2, a2) -> m2.getReturnType() == String.class ? String.valueOf(a2[0]) : null)));
        // VirtualDevices.activated runs activate against the proxied context and the job before
        // the first read, returning the connection only after that read.
        return VirtualDevices.activated(conn, c -> c.activate(context), beforeRead, calls::toString);
    }

    @Test
    void aChangedClockIsWrittenToTheDeviceAndARefusedPasswordGivesTheInvalidPasswordError() throws Exception {
        // the main window's Write: the changed value goes out in an SND_UD after the password
        SQ1DataConnection conn = activated(connect());
        // The clock record moved one day on is queued, and writeValues sends every queued record.
        conn.writeRecords(List.of(nextDay(conn.getRecord("DateAndTime-0-0-0-0"))));
        conn.writeValues();
        assertEquals(List.of(), conn.getLastErrors());
        // clockWritten looks through the hex payloads for the written clock; the message lists all
        // of them on failure.
        assertTrue(clockWritten(sent), sent.toString());

        // a device that refuses the password answers with bit 6 of its error flags
        sent.clear();
        // A second device from a directory whose device answers with the given record, so the same
        // write now meets the refused password.
        conn = activated(connect("SQ1.svdx", deviceAnswering("SQ1.svdx", "02FD174000")));
        conn.writeRecords(List.of(nextDay(conn.getRecord("DateAndTime-0-0-0-0"))));
        conn.writeValues();
        assertTrue(clockWritten(sent), sent.toString());
        // Only message keys are compared, so texts or parameters of the error do not matter.
        assertEquals(List.of("invalidpassword"), conn.getLastErrors().stream().map(TaskError::getMessageKey).toList());
    }

    @Test
    void theSq1ScreensShowTheDevicesValues() throws Exception {
        Map<Class<?>, Object> screens = new HashMap<>();
        // The screens are built in the job, before the first read, so they receive its values. The
        // device answers as in the refused-password case, so the errors screen shows 64, that is
        // bit 6 set (2^6 = 64).
        activated(connect("SQ1.svdx", deviceAnswering("SQ1.svdx", "02FD174000")), conn -> {
            for (Class<?> type : List.of(SQ1ErrorsParameters.class, SQ1VerificationParameters.class, SQ1AlarmsParameters.class,
                    SQ1DisplayParameters.class)) {
                screens.put(type, screen(type, conn));
            }
        });
        // errors: the error flags; verification: the volume; alarms: the battery-low alarm on;
        // display: the flow shown
        assertEquals("64", shown(screens.get(SQ1ErrorsParameters.class), "qtDetailedErrors"));
        assertEquals("1.234", shown(screens.get(SQ1VerificationParameters.class), "qdVolume"));
        assertEquals("true", shown(screens.get(SQ1AlarmsParameters.class), "batteryLow"));
        assertEquals("true", shown(screens.get(SQ1DisplayParameters.class), "displayflowbox"));
    }

    /** Device > Alarms: the backflow duration the device holds, - and + in its row; with the backflow alarm on, + raises it by 5 s. */
    @Test
    void theBackflowDurationIsShownAndPlusRaisesIt() throws Exception {
        // A one-element array, because the lambda can only assign into an effectively final
        // holder.
        Object[] alarms = new Object[1];
        activated(connect(), conn -> alarms[0] = screen(SQ1AlarmsParameters.class, conn));
        // 30 s is the backflow duration held in the shipped device file.
        assertEquals("30", shown(alarms[0], "backflowseconds"));
        Map<String, Object> nodes = new HashMap<>();
        // The private FXML-bound nodes are fetched by reflection so the test can press them as a
        // user would.
        for (String name : List.of("backflow", "backflowseconds", "minusbackflow", "plusbackflow")) {
            Field f = SQ1AlarmsParameters.class.getDeclaredField(name);
            f.setAccessible(true);
            nodes.put(name, f.get(alarms[0]));
        }
        // Node changes must run on the FX thread; the alarm is switched on first because + only
        // raises the duration while the backflow alarm is on.
        onFx(() -> {
            ((SonToggleSwitch) nodes.get("backflow")).setSelected(true);
            ((Button) nodes.get("plusbackflow")).fire();
            return null;
        });
        // 30 + 5 = 35 after one press of +.
        assertEquals("35", shown(alarms[0], "backflowseconds"));
        // The three nodes other than the toggle share one parent, so they sit in one row; the
        // parent lookup runs on the FX thread.
        assertEquals(1L, (long) onFx(() -> nodes.values().stream().filter(n -> n != nodes.get("backflow"))
                .map(n -> ((Node) n).getParent()).distinct().count()));
    }

    /** Device > Alarms: a legal life of 800 days shows as 2 years, and reading it leaves nothing to write. */
    @Test
    void aLegalLifeOfPartYearsIsShownAndNotWrittenBack() throws Exception {
        Object[] alarms = new Object[1];
        // The device answers with a legal life of 800 days; the alarms screen is built before the
        // first read.
        SQ1DataConnection conn = activated(connect("SQ1.svdx", deviceAnswering("SQ1.svdx", "02272003")),
                c -> alarms[0] = screen(SQ1AlarmsParameters.class, c));
        // 800 / 365 ≈ 2.19, shown as the whole 2 years.
        assertEquals("2", shown(alarms[0], "legallifeyears"));
        // Showing the rounded years must not put a changed value into the write queue.
        assertEquals(List.of(), conn.getRecordsToWrite().stream().map(r -> r.getKey().toString()).toList());
    }

    /** The installation protocol of the connected SQ1 (Export PDF): the typed values and the device's. */
    @Test
    void installationProtocolHoldsTheTypedValuesAndTheDevices() throws Exception {
        SQ1DataConnection conn = activated(connect());
        // Its collaborators are set by field name, then activate is called once before any
        // protocol is read.
        InstallationProtocolServiceSQ1 protocol = new InstallationProtocolServiceSQ1();
        set(protocol, "statusService", service(IStatusService.class, recorder));
        set(protocol, "dataConn", conn);
        set(protocol, "historyService", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HistoryService.class, HistoryDisplayDataGateway.class }, (p, m, a) -> List.of()));
        set(protocol, "translatorFactory", DeviceScreens.keyTranslators());
        set(protocol, "progressService", progress);
        protocol.activate(context);
        // The values typed into the export dialog; a history record count of 0 matches the empty
        // history.
        Properties typed = new Properties();
        typed.put("CustomerName", "Jane Roe");
        typed.put("NumberOfHistoryRecords", 0);

        // new String without a charset decodes the protocol bytes with the platform default
        // charset.
        String xml = new String(protocol.readProtocol("SuperProg", "0.0", typed).readAllBytes());
        // Each expected fragment must appear: the typed customer name, the operating mode property
        // and the volume read from the device with its unit.
        for (String shown : new String[] { "Jane Roe", "<Property Key=\"OPERATING_MODE\">", "<Property Key=\"WATER_METER_VOLUME\">1.234 m3" }) {
            assertTrue(xml.contains(shown), shown + " missing in " + xml);
        }
        // its PDF shows no property key as it is (each has its text in 028's xml/Language.xml)
        assertEquals(List.of(), pdfTexts(xml, protocol.getPdfTemplate()).stream().filter(t -> xml.contains("<Property Key=\"" + t + "\"")).toList());
    }
}
