/*
 * Checks the HCA virtual device end to end: a simulated device is connected, and then its guard,
 * data connection, details service and screens are set up by reflection the way the framework
 * would inject them. Stub services are dynamic proxies, and the recorder proxy turns every call
 * into a "name:firstArg" string in calls, which the tests then compare. The connect helper clears
 * calls, so each test sees only what happens after the connection. The connection must be
 * activated and its first read finished before records, screens or writes are checked; the
 * activated helpers and latches enforce that order.
 */
package com.prividex.devices.hca.osgi.mbusdata;

import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.clockWritten;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.framework;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.keyTranslators;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.nextDay;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.onFx;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.programTranslators;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.screen;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.shown;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.whileFxBusy;
import static com.prividex.fuji.osgi.virtualdevice.settings.VirtualDevices.license;
import static com.prividex.fuji.osgi.virtualdevice.settings.VirtualDevices.service;
import static com.prividex.fuji.osgi.virtualdevice.settings.VirtualDevices.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.devices.hca.osgi.info.HCADetailsService;
import com.prividex.devices.hca.osgi.info.HCAParameters;
import com.prividex.devices.hca.osgi.metrology.HCAMetParameters;
import com.prividex.devices.hca.osgi.radio.HCARadioParameters;
import com.prividex.devices.hca.osgi.wMbus.HCAWMbusParameters;
import com.prividex.fuji.osgi.mbusdata.impl.DataSrvImpl;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.virtualdevice.settings.VirtualDevices;
import com.prividex.fxcomponents.FxToolkit;
import com.prividex.fxcomponents.QuantifiedText;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.accesslevel.api.AccessLevelService;
import com.prividex.superprog.license.SuperProgBasicLicense;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.LoadException;
import javafx.scene.layout.AnchorPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.ThrowingConsumer;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.event.Event;

/**
 * The shipped HCA virtual device from connect to its guard, its data connection and its screens, wired
 * as the framework wires them. Needs the JavaFX toolkit (a display; the CI runs under Xvfb).
 */
class HCAVirtualDeviceTest {

    /**
     * The screens' views; the radio, wM-Bus and LoRa views are left out: their calendar and LoRa
     * nodes find their translators and views through the running OSGi framework only.
     */
    private static final String[] VIEWS = { "info.HCAParameters", "info.HCADeviceDetails",
            "radio.HCARadioCalendarDaysModule", "metrology.HCAMetParameters", "prividex.HCAPrividexParameters" };

    /**
     * Filled by VirtualDevices.connect; a test passes its first entry to a guard as the detection
     * event.
     */
    private final List<Event> events = new ArrayList<>();
    /**
     * Holds what the recorder saw, in call order; tests compare it against exact lists, so an
     * extra or reordered call fails them.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Counted down once, when the first test's connection unregisters its progress task, which
     * marks the end of its first read.
     */
    private final CountDownLatch readDone = new CountDownLatch(1);

    /**
     * Records the method name plus its first argument if there is one, e.g. enableComponent with
     * "HCADataConnection" gives "enableComponent:HCADataConnection". It returns null for every
     * method, so it only suits methods that return objects or void.
     */
    private final InvocationHandler recorder = (p, m, a) -> {
        calls.add(m.getName() + (a != null && a.length > 0 ? ":" + a[0] : ""));
        return null;
    };
    private final IStatusService status = service(IStatusService.class, recorder);
    private final ComponentContext context = service(ComponentContext.class, recorder);
    /**
     * Boolean methods get false because a proxy that returns null for a primitive return type
     * throws a NullPointerException; every other method gets null.
     */
    private final ProgressService progress = service(ProgressService.class,
            (p, m, a) -> m.getReturnType() == boolean.class ? false : null);

    /** Translators that give each text its key. */
    private final TranslatorFactoryService translators = keyTranslators();

    /**
     * Starts the JavaFX toolkit once for the class, because onFx, screens and views all need its
     * thread.
     */
    @BeforeAll
    static void toolkit() throws Exception {
        FxToolkit.start();
    }

    /** A screen's view loaded onto its controller, allocated without the constructor that needs the program's services. */
    private static Object view(String name) throws Exception {
        // The name is taken relative to the HCA osgi package, e.g. "info.HCAParameters" becomes
        // com.prividex.devices.hca.osgi.info.HCAParameters.
        Class<?> type = Class.forName("com.prividex.devices.hca.osgi." + name);
        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        // allocateInstance creates the controller without running any constructor, so its service
        // fields stay null and only the FXML injection fills it.
        Object controller = unsafe.getType().getMethod("allocateInstance", Class.class).invoke(unsafe.get(null), type);
        // The FXML is looked up next to the class under views/, with the class's simple name; the
        // assertion reports the view's name if it is absent.
        URL url = type.getResource("views/" + type.getSimpleName() + ".fxml");
        assertTrue(url != null, name);
        FXMLLoader loader = new FXMLLoader(url);
        loader.setController(controller);
        loader.setResources(ResourceBundle.getBundle("com_prividex_superprog"));
        // The loader gets a root of the controller's superclass type, created with its no-argument
        // constructor, or a plain AnchorPane when the superclass is AnchorPane.
        loader.setRoot(type.getSuperclass() == AnchorPane.class ? new AnchorPane() : type.getSuperclass().getConstructor().newInstance());
        try {
            loader.load();
        } catch (LoadException e) {
            // only the controller's own initialize may fail (it needs the services the constructor
            // sets): it runs after the nodes are injected
            if (!(e.getCause() instanceof InvocationTargetException) || Stream.of(e.getCause().getCause().getStackTrace())
                    .noneMatch(s -> s.getClassName().equals(type.getName()) && s.getMethodName().equals("initialize"))) {
                // Any other load failure is rethrown. Only an InvocationTargetException whose
                // cause was thrown inside this controller's own initialize is tolerated, because
                // injection is already complete by then.
                throw e;
            }
        }
        // After loading, every @FXML field must be non-null, which proves the FXML holds a node
        // for each one the controller binds.
        for (Field f : type.getDeclaredFields()) {
            if (f.isAnnotationPresent(FXML.class)) {
                f.setAccessible(true);
                assertTrue(f.get(controller) != null, name + "." + f.getName());
            }
        }
        return controller;
    }

    /** What the program sent to the virtual device (SND_UD user data, in hex). */
    private final List<String> sent = Collections.synchronizedList(new ArrayList<>());

    private DataSrvImpl connect() throws Exception {
        return connect("internal");
    }

    private DataSrvImpl connect(String directory) throws Exception {
        DataSrvImpl srv = VirtualDevices.connect("HCA.svdx", directory, "MBUS:SON:56600003:22:8", sent, events,
                status, progress);
        calls.clear();
        return srv;
    }

    private HCAGuard guard(DataSrvImpl srv, SuperProgBasicLicense license) throws Exception {
        HCAGuard guard = new HCAGuard();
        set(guard, "statusService", status);
        set(guard, "dataSrv", srv);
        set(guard, "license", license);
        set(guard, "context", context);
        return guard;
    }

    @Test
    void detectedHcaIsEnabledByItsGuardAndItsConnectionAndDetailsShowTheDevice() throws Exception {
        DataSrvImpl srv = connect();
        // The first recorded event goes to a guard holding the "none hca" license; the next line
        // expects exactly one call, enabling the data connection.
        guard(srv, license("none hca")).handleEvent(events.get(0));
        assertEquals(List.of("enableComponent:HCADataConnection"), calls);

        // the connection the guard enables, activated as the framework does; its read ends when it
        // unregisters its progress task
        HCADataConnection conn = new HCADataConnection();
        set(conn, "dataSrv", srv);
        set(conn, "statusService", status);
        set(conn, "progressService", service(ProgressService.class, (p, m, a) -> {
            if (m.getName().equals("unregisterTask")) {
                readDone.countDown();
            }
            return null;
        }));
        set(conn, "translatorFactory", translators);
        // Activation starts the first read; the latch waits up to 20 seconds for unregisterTask,
        // and the message shows the recorded calls if the connection is down.
        conn.activate(context);
        assertTrue(readDone.await(20, TimeUnit.SECONDS));
        assertTrue(srv.isConnected(), calls.toString());
        // The allocator record's value comes straight from the simulated device after the first
        // read.
        assertEquals("000125", conn.getRecord("HeatCostAllocator-0-0-0-0").getValueAsString());

        // the device details the main screen shows
        HCADetailsService detailsService = new HCADetailsService();
        set(detailsService, "dataConn", conn);
        set(detailsService, "translatorFactory", translators);
        Object details = onFx(detailsService::getDetails);
        // The totalizer node is private to the details object, so it is read by reflection and its
        // text is fetched through onFx.
        Field totalizer = details.getClass().getDeclaredField("qtTotalizer");
        totalizer.setAccessible(true);
        assertEquals("000125", onFx(() -> ((QuantifiedText) totalizer.get(details)).getText()));
        // Passes if the device image file is non-empty.
        assertTrue(onFx(detailsService::getDeviceImageFile).length > 0);
    }

    @Test
    void licenceWithoutHcaKeepsTheConnectionOffAndWarns() throws Exception {
        // With the "all hca" license, the expected calls are a three-line warning followed by
        // disabling the data connection, in that order.
        guard(connect(), license("all hca")).handleEvent(events.get(0));
        assertEquals(List.of("setWarning:License doesn't\nsupport\nthis type of device", "disableComponent:HCADataConnection"), calls);
    }

    @Test
    void everyHcaScreenViewHoldsTheNodesItsControllerBinds() throws Exception {
        List<String> problems = new ArrayList<>();
        for (String name : VIEWS) {
            try {
                // Failures are collected with their innermost cause instead of stopping at the
                // first one, so a single assertion names every broken view.
                onFx(() -> view(name));
            } catch (Exception e) {
                Throwable c = e;
                while (c.getCause() != null) {
                    c = c.getCause();
                }
                problems.add(name + ": " + c);
            }
        }
        assertEquals(List.of(), problems);
    }

    @Test
    void theParametersScreenIsNamedByItsText() throws Exception {
        HCAParameters parameters = (HCAParameters) onFx(() -> view("info.HCAParameters"));
        set(parameters, "translator", programTranslators().getTranslator(HCAParameters.class));
        // The translator is set after loading because the allocated controller never got one;
        // getName must resolve to "Parameters" through the program's translators.
        assertEquals("Parameters", parameters.getName());
    }

    /** The connection on the connected device, activated as the framework does, its first read done. */
    private HCADataConnection activated(DataSrvImpl srv) throws Exception {
        return activated(srv, conn -> { });
    }

    /**
     * As above; the given job (the screens that reference the connection coming up) runs once the
     * connection is active and before its first read hands on the device's values.
     */
    private HCADataConnection activated(DataSrvImpl srv, ThrowingConsumer<HCADataConnection> beforeRead) throws Exception {
        HCADataConnection conn = new HCADataConnection();
        set(conn, "dataSrv", srv);
        set(conn, "statusService", status);
        set(conn, "accessLevelSrv", service(AccessLevelService.class, (p, m, a) -> null));
        set(conn, "translatorFactory", keyTranslators());
        // The access level stub returns null for every method; the context passed to activate is
        // the recording one, so component calls land in calls.
        return VirtualDevices.activated(conn, c -> c.activate(context), beforeRead, null);
    }

    @Test
    void aChangedClockIsWrittenToTheDevice() throws Exception {
        // the main window's Write: the changed value goes out in an SND_UD, the answer holds no error
        HCADataConnection conn = activated(connect());
        // The clock record is moved on one day and queued; writeValues sends it, and then the sent
        // user data must contain the clock write and no errors must be reported.
        conn.writeRecords(List.of(nextDay(conn.getRecord("DateAndTime-0-0-0-0"))));
        conn.writeValues();
        assertEquals(List.of(), conn.getLastErrors());
        assertTrue(clockWritten(sent), sent.toString());
    }

    @Test
    void theHcaRadioWMbusAndMetrologyScreensShowTheDevicesValues() throws Exception {
        Map<Class<?>, Object> screens = new HashMap<>();
        // the radio calendars find their translators through the framework
        try (AutoCloseable framework = framework()) {
            // The screens are built in the beforeRead job, so they already reference the
            // connection when its first read hands over the values they display.
            activated(connect(), conn -> {
                for (Class<?> type : List.of(HCARadioParameters.class, HCAWMbusParameters.class, HCAMetParameters.class)) {
                    screens.put(type, screen(type, conn));
                }
            });
            // the radio address is the fabrication number; wM-Bus also shows the long telegram the
            // device sends; metrology the totalizer
            assertEquals("56600003", shown(screens.get(HCARadioParameters.class), "radioAddress"));
            assertEquals("56600003", shown(screens.get(HCAWMbusParameters.class), "radioAddress"));
            assertEquals("true", shown(screens.get(HCAWMbusParameters.class), "longTelegramRb"));
            assertEquals("000125", shown(screens.get(HCAMetParameters.class), "qtTotalizer"));
        }
    }

    /**
     * The first detect: the communication type guard enables the radio menu the device reports
     * (Prividex radio), also when a screen binds the record it reads on the framework's thread
     * after the first read handed its values to the JavaFX thread and before they are shown.
     */
    @Test
    void theFirstReadEnablesTheRadioMenuOfTheDevice() throws Exception {
        DataSrvImpl srv = connect();
        HCACommunicationTypeGuard guard = new HCACommunicationTypeGuard();
        set(guard, "dataSrv", srv);
        // The metrology screen binds its record while the FX thread is held busy, and the guard is
        // activated in the beforeRead job, which reproduces the ordering described in the method's
        // comment.
        whileFxBusy(() -> screen(HCAMetParameters.class, activated(srv, conn -> {
            set(guard, "dataConn", conn);
            guard.activate(context);
        })));
        // An empty job through onFx lets FX work that was already queued run before calls is
        // checked.
        onFx(() -> null);
        assertTrue(calls.contains("enableComponent:HCARadioParameters"), calls.toString());
    }
}
