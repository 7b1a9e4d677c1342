/*
 * Drives a simulated Supercom W1 through the wiring the framework normally performs. connect opens
 * the virtual device and fills events, and guard hands the first event to a W1Guard whose enable
 * and disable requests land in calls. activated builds a W1DataConnection and returns once its
 * first read is done. The tests then read records, write the clock and inspect what reached the
 * device through sent. The stubs record into instance lists, so each test starts from fresh state.
 */
package com.prividex.devices.supercomw1.osgi.mbusdata;

import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.clockWritten;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.deviceAnswering;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.framework;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.nextDay;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.screen;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.shown;
import static com.prividex.fuji.osgi.virtualdevice.settings.VirtualDevices.license;
import static com.prividex.fuji.osgi.virtualdevice.settings.VirtualDevices.service;
import static com.prividex.fuji.osgi.virtualdevice.settings.VirtualDevices.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.devices.supercomw1.osgi.radio.W1OmsRadioParameters;
import com.prividex.devices.supercomw1.osgi.radio.W1RadioParameters;
import com.prividex.fuji.osgi.mbusdata.impl.DataSrvImpl;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.virtualdevice.settings.VirtualDevices;
import com.prividex.fxcomponents.FxToolkit;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.osgi.accesslevel.api.AccessLevelService;
import com.prividex.tasks.api.TaskError;
import com.prividex.tasks.api.TaskStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.ThrowingConsumer;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.event.Event;

/**
 * The Supercom W1 virtual device from connect to its guard and data connection, as the framework wires them.
 * Needs the JavaFX toolkit (a display): the connection hands read values to the FX thread.
 */
class SupercomW1VirtualDeviceTest {

    /**
     * Filled by VirtualDevices.connect; the tests give its first entry to the guard as the
     * device-detected event.
     */
    private final List<Event> events = new ArrayList<>();
    /**
     * Each entry is a method name, followed by ":" and the first argument when there is one, e.g.
     * "enableComponent:W1DataConnection". The status and context stubs both append here, so their
     * calls appear in one shared order.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Released once, when the connection's own progress stub sees unregisterTask, which the first
     * test takes as the end of the initial read.
     */
    private final CountDownLatch readDone = new CountDownLatch(1);

    /**
     * Status stub that only records each call and always answers null.
     */
    private final IStatusService status = service(IStatusService.class, (p, m, a) -> {
        calls.add(m.getName() + (a != null && a.length > 0 ? ":" + a[0] : ""));
        return null;
    });

    /**
     * Progress stub: methods with a primitive boolean result answer false, all others null.
     */
    private final ProgressService progress = service(ProgressService.class,
            (p, m, a) -> m.getReturnType() == boolean.class ? false : null);

    /**
     * Context stub; the guard's enableComponent and disableComponent requests show up in calls in
     * the form described above.
     */
    private final ComponentContext context = service(ComponentContext.class, (p, m, a) -> {
        calls.add(m.getName() + (a != null && a.length > 0 ? ":" + a[0] : ""));
        return null;
    });

    /**
     * One toolkit start serves every test, since the connections hand read values to the FX
     * thread.
     */
    @BeforeAll
    static void toolkit() throws Exception {
        FxToolkit.start();
    }

    /** What the program sent to the virtual device (SND_UD user data, in hex). */
    private final List<String> sent = Collections.synchronizedList(new ArrayList<>());

    /**
     * Uses the default "internal" directory.
     */
    private DataSrvImpl connect() throws Exception {
        return connect("internal");
    }

    /**
     * The directory decides how the virtual device replies; one built by deviceAnswering gives a
     * device with a different answer.
     */
    private DataSrvImpl connect(String directory) throws Exception {
        DataSrvImpl srv = VirtualDevices.connect("SupercomW1.svdx", directory, "MBUS:SON:15000007:32:7", sent, events,
                status, progress);
        // Cleared so the assertions see only the calls made after connecting.
        calls.clear();
        return srv;
    }

    /**
     * Builds a W1Guard with its fields set by reflection, as the framework would inject them.
     * deviceRestriction becomes its license, and the license decides whether the guard enables or
     * disables the connection.
     */
    private W1Guard guard(DataSrvImpl srv, String deviceRestriction) throws Exception {
        W1Guard guard = new W1Guard();
        set(guard, "dataSrv", srv);
        set(guard, "statusService", status);
        set(guard, "license", license(deviceRestriction));
        set(guard, "context", context);
        return guard;
    }

    @Test
    void detectedSupercomW1IsEnabledByItsGuardAndItsConnectionReadsAndWritesTheDevice() throws Exception {
        DataSrvImpl srv = connect();
        // With the "none w1" license, the guard enables only the W1 connection.
        guard(srv, "none w1").handleEvent(events.get(0));
        assertEquals(List.of("enableComponent:W1DataConnection"), calls);

        // the connection the guard enables, activated as the framework does
        W1DataConnection conn = new W1DataConnection();
        set(conn, "dataSrv", srv);
        set(conn, "statusService", status);
        set(conn, "accessLevelSrv", service(AccessLevelService.class, (p, m, a) -> null));
        set(conn, "translatorFactory", service(TranslatorFactoryService.class,
                (p, m, a) -> service(Translator.class, (p2, m2, a2) -> m2.getReturnType() == String.class ? String.valueOf(a2[0]) : null)));
        set(conn, "progressService", service(ProgressService.class, (p, m, a) -> {
            if (m.getName().equals("unregisterTask")) {
                readDone.countDown();
            }
            return m.getReturnType() == boolean.class ? false : null;
        }));
        // Activation starts the first read; the latch below waits for its task to be unregistered.
        conn.activate(context);
        // Twenty seconds bounds the wait, so a stalled read fails the test instead of hanging it.
        assertTrue(readDone.await(20, TimeUnit.SECONDS));
        // The values come from SupercomW1.svdx; the volume reads back as "4.321".
        assertEquals("4.321", conn.getRecord("Volume-0-0-0-0").getValueAsString());
        IMbusRecord clock = conn.getRecord("DateAndTime-0-0-0-0");
        assertEquals("2025-12-14T12:42", clock.getValueAsString());
        // calls is the failure message, so the status calls made so far are shown if the device is
        // no longer connected.
        assertTrue(srv.isConnected(), calls.toString());

        // a parameter written back: the W1 write task sends it and reads the answer
        assertEquals(TaskStatus.DONE, conn.writeDirect(List.of(new MbusRecord(clock.getKey(), clock.getValueAsObject()))));
    }

    @Test
    void licenceWithoutSupercomW1KeepsTheConnectionOffAndWarns() throws Exception {
        DataSrvImpl srv = connect();
        // With the "all w1" license, the guard never enables anything.
        guard(srv, "all w1").handleEvent(events.get(0));
        // Order matters: first the warning, then the W1 connection is disabled, then the W2
        // connection. The warning text must match exactly, including its line breaks.
        assertEquals(List.of("setWarning:License doesn't\nsupport\nthis type of device", "disableComponent:W1DataConnection", "disableComponent:W2DataConnection"), calls);
    }

    /** The connection on the connected device, activated as the framework does, its first read done. */
    private W1DataConnection activated(DataSrvImpl srv) throws Exception {
        // A no-op job: no screen needs to come up before the first read.
        return activated(srv, conn -> { });
    }

    /**
     * As above; the given job (the screens that reference the connection coming up) runs once the
     * connection is active and before its first read hands on the device's values.
     */
    private W1DataConnection activated(DataSrvImpl srv, ThrowingConsumer<W1DataConnection> beforeRead) throws Exception {
        // Unlike the first test's connection, this access-level stub answers every call with an
        // operator access code record, and the connection is given no progress stub here.
        W1DataConnection conn = new W1DataConnection();
        set(conn, "dataSrv", srv);
        set(conn, "statusService", status);
        set(conn, "accessLevelSrv", service(AccessLevelService.class,
                (p, m, a) -> List.of(new MbusRecord(new MbusKey("AccessCodeOperator-0-0-0-0"), "12345678"))));
        set(conn, "translatorFactory", service(TranslatorFactoryService.class,
                (p, m, a) -> service(Translator.class, (p2, m2, a2) -> m2.getReturnType() == String.class ? String.valueOf(a2[0]) : null)));
        // The job passed as beforeRead runs after activate(context) and before the first read
        // hands on its values; the last argument is null.
        return VirtualDevices.activated(conn, c -> c.activate(context), beforeRead, null);
    }

    @Test
    void aChangedClockIsWrittenToTheDeviceAndARefusedAccessGivesTheAccessRightViolation() throws Exception {
        // the main window's Write: the changed value goes out in an SND_UD, the answer holds no error
        W1DataConnection conn = activated(connect());
        // nextDay moves the clock record one day on; writeRecords takes the changed record and
        // writeValues sends it to the device.
        conn.writeRecords(List.of(nextDay(conn.getRecord("DateAndTime-0-0-0-0"))));
        conn.writeValues();
        // An empty list means the device's answer carried no error.
        assertEquals(List.of(), conn.getLastErrors());
        // sent is the failure message, so the hex that actually went out is shown.
        assertTrue(clockWritten(sent), sent.toString());

        // a device that refuses the access answers with bit 3 of its error flags
        sent.clear();
        // A fresh connection on a device that answers with the given data instead of the default
        // reply.
        conn = activated(connect(deviceAnswering("SupercomW1.svdx", "02FD170800")));
        conn.writeRecords(List.of(nextDay(conn.getRecord("DateAndTime-0-0-0-0"))));
        conn.writeValues();
        // The write still goes out; only the answer differs.
        assertTrue(clockWritten(sent), sent.toString());
        // Only the message keys are compared, so other fields of each TaskError do not affect the
        // result.
        assertEquals(List.of("alert_accessrightviolation"), conn.getLastErrors().stream().map(TaskError::getMessageKey).toList());
    }

    @Test
    void theW1RadioAndOmsScreensShowTheDevicesValues() throws Exception {
        // Screens keyed by controller class, filled inside the beforeRead job.
        Map<Class<?>, Object> screens = new HashMap<>();
        // their radio calendars find their translators through the framework
        try (AutoCloseable framework = framework()) {
            // The screens are created before the first read, so they receive its values the way
            // screens do when they reference a running connection.
            activated(connect(), conn -> {
                for (Class<?> type : List.of(W1RadioParameters.class, W1OmsRadioParameters.class)) {
                    // Each screen is built with its controller bound to conn.
                    screens.put(type, screen(type, conn));
                }
            });
            // the radio address is the fabrication number; OMS also shows the transmission period
            assertEquals("15000007", shown(screens.get(W1RadioParameters.class), "radioAddress"));
            // Both radio screens must show the same address.
            assertEquals("15000007", shown(screens.get(W1OmsRadioParameters.class), "radioAddress"));
            // Only the OMS screen has the txInterval field; it shows "900".
            assertEquals("900", shown(screens.get(W1OmsRadioParameters.class), "txInterval"));
        }
    }
}
