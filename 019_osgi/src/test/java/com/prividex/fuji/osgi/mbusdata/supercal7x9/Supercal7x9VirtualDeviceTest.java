/*
 * Connects to the Supercal 7x9 virtual device through DataSrvImpl and then drives what follows
 * detection. That covers the guard that switches components on or off for the licence, the data
 * connection's first read, and the history, readout, datalog, verify and details screens built on
 * that read. OSGi services are dynamic proxies. The recorder appends each call's method name and
 * first argument to calls, and the ServiceComponentRuntime proxy appends enable and disable calls
 * with the component's name, so a test can assert the exact order of these effects. EventAdmin
 * posts are kept in events, and the first one, from detection, is the event a guard is handed.
 * connect clears calls after detection, so each list holds only what came later. JavaFX work runs
 * on the FX thread through onFx.
 */
package com.prividex.fuji.osgi.mbusdata.supercal7x9;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.fuji.osgi.datalog.impl.Datalog7x9Service;
import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryDisplayData;
import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryRowData;
import com.prividex.fuji.osgi.history.impl.History7x9Service;
import com.prividex.fuji.osgi.mbusdata.impl.DataSrvImpl;
import com.prividex.fuji.osgi.readout.deliveryMechanismBoundary.ReadoutDisplayData;
import com.prividex.fuji.osgi.readout.entities.ReadoutData;
import com.prividex.fuji.osgi.readout.impl.Readout7x9Service;
import com.prividex.fuji.osgi.ui.datalog.DatalogCalcuratorScreen;
import com.prividex.fuji.osgi.ui.info.superstatic7x9.DeviceDetails;
import com.prividex.fuji.osgi.ui.readout.ReadoutGraphView;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.verify.impl7x9.Verify7x9ServiceGuard;
import com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens;
import com.prividex.fuji.osgi.virtualdevice.settings.VirtualConnectionFactory;
import com.prividex.fuji.osgi.virtualdevice.settings.VirtualDataConnectionFactory;
import com.prividex.license.SonEdition;
import com.prividex.license.SonFeature;
import com.prividex.license.SonProductFeature;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.osgi.details.ui.DetailsGrid;
import com.prividex.osgi.details.ui.DetailsPane;
import com.prividex.superprog.license.SuperProgBasicLicense;
import com.prividex.superprog.license.SuperProgProfessionalLicense;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.LoadException;
import com.prividex.fxcomponents.QuantifiedFieldBase;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.runtime.ServiceComponentRuntime;
import org.osgi.service.component.runtime.dto.ComponentDescriptionDTO;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.io.ConnectorService;

/**
 * The shipped Supercal 7x9 virtual device from connect to its guard, its data connection and its
 * screens, wired as the framework wires them. Needs the JavaFX toolkit (a display; the CI runs under Xvfb).
 */
class Supercal7x9VirtualDeviceTest {

    /**
     * Package of the info screen controllers; view prefixes it to a simple class name.
     */
    private static final String INFO = "com.prividex.fuji.osgi.ui.info.superstatic7x9.";

    /**
     * Events posted through EventAdmin during connect, oldest first.
     */
    private final List<Event> events = new ArrayList<>();
    /**
     * Entries of the form name or name:firstArgument in call order, shared by the status, context
     * and component runtime proxies.
     */
    private final List<String> calls = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private static <T> T service(Class<T> type, InvocationHandler h) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, h);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(target, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Reads a field declared on the object's own class only; set, by contrast, also searches
     * superclasses.
     */
    private static Object get(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /**
     * Records the call and answers null, so it fits only methods whose results the code under test
     * can do without.
     */
    private final InvocationHandler recorder = (p, m, a) -> {
        calls.add(m.getName() + (a != null && a.length > 0 ? ":" + a[0] : ""));
        return null;
    };
    private final IStatusService status = service(IStatusService.class, recorder);
    /**
     * getBundleContext answers a context whose every method returns one bundle, and that bundle's
     * methods all return null. Every other context call is recorded.
     */
    private final ComponentContext context = service(ComponentContext.class, (p, m, a) -> m.getName().equals("getBundleContext")
            ? service(BundleContext.class, (p2, m2, a2) -> new Bundle[] { service(Bundle.class, (p3, m3, a3) -> null) })
            : recorder.invoke(p, m, a));
    /** The component runtime holding the Metering and Metrology screens. */
    private final ServiceComponentRuntime scr = service(ServiceComponentRuntime.class, (p, m, a) -> {
        // Builds the description from the second argument, the component name. A later enable or
        // disable call made with that description then records the name.
        if (m.getName().equals("getComponentDescriptionDTO")) {
            ComponentDescriptionDTO dto = new ComponentDescriptionDTO();
            dto.name = (String) a[1];
            return dto;
        }
        calls.add(m.getName() + ":" + ((ComponentDescriptionDTO) a[0]).name);
        return null;
    });
    /**
     * Answers false from boolean methods and null from all others, so no progress task is reported
     * as running or cancelled.
     */
    private final ProgressService progress = service(ProgressService.class,
            (p, m, a) -> m.getReturnType() == boolean.class ? false : null);

    /**
     * Only getFeature for DEVICE_RESTRICTION gets an answer, which carries the given restriction
     * text. With "none 7x9" the guard enables the 7x9 components, and with "all 7x9" it refuses
     * them.
     */
    private static SuperProgBasicLicense license(String deviceRestriction) {
        return service(SuperProgBasicLicense.class, (p, m, a) -> m.getName().equals("getFeature")
                && a[0] == SonFeature.DEVICE_RESTRICTION ? new SonProductFeature(SonFeature.DEVICE_RESTRICTION, deviceRestriction) : null);
    }

    @BeforeAll
    static void toolkit() throws Exception {
        CompletableFuture<Void> up = new CompletableFuture<>();
        try {
            Platform.startup(() -> up.complete(null));
        } catch (IllegalStateException alreadyRunning) {
            up.complete(null);
        }
        up.get(30, TimeUnit.SECONDS);
        Platform.setImplicitExit(false);
    }

    private static <T> T onFx(Callable<T> job) throws Exception {
        CompletableFuture<T> done = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                done.complete(job.call());
            } catch (Throwable t) {
                done.completeExceptionally(t);
            }
        });
        return done.get(30, TimeUnit.SECONDS);
    }

    /** A screen's view loaded onto its controller, allocated without the constructor that needs the program's services. */
    private static Object view(String name) throws Exception {
        Class<?> type = Class.forName(INFO + name);
        // allocateInstance creates the controller without running any constructor, so its fields
        // keep their defaults until the loader injects the nodes.
        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        Object controller = unsafe.getType().getMethod("allocateInstance", Class.class).invoke(unsafe.get(null), type);
        // The view is looked up as views/<SimpleName>.fxml beside the controller class; a missing
        // resource fails with the screen's name.
        URL url = type.getResource("views/" + type.getSimpleName() + ".fxml");
        assertTrue(url != null, name);
        FXMLLoader loader = new FXMLLoader(url);
        loader.setController(controller);
        loader.setResources(ResourceBundle.getBundle("com_prividex_superprog"));
        loader.setRoot(new AnchorPane());
        try {
            loader.load();
        } catch (LoadException e) {
            // only the controller's own initialize may fail: it runs after the nodes are injected
            if (!(e.getCause() instanceof InvocationTargetException) || Stream.of(e.getCause().getCause().getStackTrace())
                    .noneMatch(s -> s.getClassName().equals(type.getName()) && s.getMethodName().equals("initialize"))) {
                // Anything else is rethrown, including a failure while the nodes themselves are
                // built.
                throw e;
            }
        }
        // Every @FXML field must have been injected, which proves the view declares each node the
        // controller binds; the assertion message names the screen and the field.
        for (Field f : type.getDeclaredFields()) {
            if (f.isAnnotationPresent(FXML.class)) {
                f.setAccessible(true);
                assertTrue(f.get(controller) != null, name + "." + f.getName());
            }
        }
        return controller;
    }

    private DataSrvImpl connect() throws Exception {
        DataSrvImpl srv = new DataSrvImpl();
        set(srv, "connector", service(ConnectorService.class,
                (p, m, a) -> new VirtualConnectionFactory().createConnection((String) a[0], ConnectorService.READ_WRITE, false)));
        set(srv, "eventAdmin", service(EventAdmin.class, (p, m, a) -> events.add((Event) a[0])));
        set(srv, "statusBar", status);
        set(srv, "progressSrv", progress);
        VirtualDataConnectionFactory factory = new VirtualDataConnectionFactory();
        set(factory, "progressService", progress);
        srv.setDataConnectionFactory(factory, Collections.emptyMap());
        srv.connect("virtualSettings://device=Supercal7x9.svdx;directory=internal");
        // detect must return this identification before any guard or connection is built on the
        // device.
        assertEquals("MBUS:SON:71900002:25:4", srv.detect());
        // Detection has already made status calls; clearing them leaves only what the guard or the
        // screens do afterwards.
        calls.clear();
        return srv;
    }

    private Superstatic7x9Guard guard(DataSrvImpl srv, SuperProgBasicLicense license) throws Exception {
        Superstatic7x9Guard guard = new Superstatic7x9Guard();
        set(guard, "statusService", status);
        set(guard, "dataSrv", srv);
        set(guard, "license", license);
        set(guard, "scr", scr);
        // activate itself records nothing in calls: the expected lists hold only what handleEvent
        // does with the detection event.
        guard.activate(context);
        return guard;
    }

    @Test
    void detected7x9IsEnabledByItsGuardAndItsScreensShowTheDevice() throws Exception {
        DataSrvImpl srv = connect();
        // events.get(0) is the event that detection posted during connect.
        guard(srv, license("none 7x9")).handleEvent(events.get(0));
        // Metrology, which holds the 7x9's metrology parameters, stands in place of Metering
        assertEquals(List.of("disableComponent:MeteringScreen", "enableComponent:MetrologyScreen",
                "enableComponent:Supercal7x9DataConnection"), calls);

        Superstatic7x9DataConnection conn = read(srv);
        // Records are looked up by key; this one is the flow temperature that the main page also
        // shows.
        assertEquals("64.8", conn.getRecord("FlowTemperature-0-0-0-0").getValueAsString());

        // the metrology screen and the device details, bound to the connection as their components do
        Object metrology = onFx(() -> view("Superstatic7x9MetParameters"));
        Object details = onFx(() -> view("DeviceDetails"));
        // Registering binds the controllers' fields to the connection's records, and it runs on
        // the FX thread like the loading did.
        onFx(() -> {
            conn.register(metrology);
            conn.register(details);
            return null;
        });
        // Each field shows its record's value as text, with no unit attached.
        assertEquals("3412", onFx(() -> ((QuantifiedFieldBase<?>) get(metrology, "energyTotHeating")).getText()));
        assertEquals("187.65", onFx(() -> ((QuantifiedFieldBase<?>) get(metrology, "volumeTot")).getText()));
        // the main page binds the same energy and volume records as numbers too
        assertEquals(List.of("3412", "187.65"), onFx(() -> List.of(((QuantifiedFieldBase<?>) get(details, "energyHeating")).getText(),
                ((QuantifiedFieldBase<?>) get(details, "volume")).getText())));
        // temperatureHigh shows the same 64.8 that was read from FlowTemperature above.
        assertEquals("64.8", onFx(() -> ((QuantifiedFieldBase<?>) get(details, "temperatureHigh")).getText()));
        assertEquals("41.2", onFx(() -> ((QuantifiedFieldBase<?>) get(details, "temperatureLow")).getText()));
    }

    /** The connection the guard enables, activated as the framework does, its first read done. */
    private Superstatic7x9DataConnection read(DataSrvImpl srv) throws Exception {
        // its read ends when it unregisters its progress task
        CountDownLatch readDone = new CountDownLatch(1);
        // A fresh connection for each test, wired with the recording context, so no read result
        // carries over between tests.
        Superstatic7x9DataConnection conn = new Superstatic7x9DataConnection();
        set(conn, "dataSrv", srv);
        set(conn, "progressService", service(ProgressService.class, (p, m, a) -> {
            if (m.getName().equals("unregisterTask")) {
                readDone.countDown();
            }
            return null;
        }));
        conn.activate(context);
        // Fails instead of hanging if the first read takes longer than 20 seconds.
        assertTrue(readDone.await(20, TimeUnit.SECONDS));
        return conn;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Test
    void theHistoryScreenGetsTheDevicesStoredValues() throws Exception {
        Superstatic7x9DataConnection conn = read(connect());
        History7x9Service<?, ?> history = new History7x9Service<>();
        set(history, "dataConn", conn);
        history.activate(context);
        List<Object> ready = new ArrayList<>();
        // Each property change the service fires adds its new value; the first one is the list of
        // history sets.
        history.addPropertyChangeListener(e -> ready.add(e.getNewValue()));
        // the connection's records came in: the history screen is handed the two history sets
        history.propertyChange(new PropertyChangeEvent(conn, "Records", null, null));
        List<HistoryDisplayData> sets = (List<HistoryDisplayData>) ready.get(0);
        assertEquals(List.of("History 1", "History 2"), sets.stream().map(HistoryDisplayData::getSourceKey).toList());
        // Each row is mapped to its date and the second entry of its first two values, energy then
        // volume, and the newest month comes first.
        assertEquals(List.of("2025-11-30T00:00 00003300 kWh 180 m3", "2025-10-31T00:00 00003200 kWh 175 m3"),
                ((List<HistoryRowData>) sets.get(0).getRowDataList()).stream()
                        .map(r -> r.date + " " + r.values[0][1] + " " + r.values[1][1]).toList());
        // the number the graph plots for a value
        assertEquals(3300.0, history.getValueAsNumber("Energy", "00003300 kWh"));
    }

    @Test
    void readNowGetsTheDevicesValuesAndAGraphWithNothingToPlotComesUp() throws Exception {
        Superstatic7x9DataConnection conn = read(connect());
        Readout7x9Service<?, ?> readout = new Readout7x9Service<>();
        set(readout, "dataConn", conn);
        readout.activate(context);
        List<ReadoutDisplayData> read = readout.readDevice("");
        assertEquals(1, read.size());
        // Only the energy and flow temperature rows are kept, and they are sorted so the device's
        // row order doesn't affect the assertion.
        assertEquals(List.of("Energy 00003412 kWh", "FlowTemperature 64.8 \u00b0C"), read.get(0).rowDataList.stream()
                .filter(d -> d.nameKey.endsWith("Energy") || d.nameKey.equals("FlowTemperature"))
                .map(d -> d.nameKey + " " + d.getValueString() + " " + d.getPhysicalUnitString()).sorted().toList());
        // a read with no number in it: the graph comes up empty
        onFx(() -> {
            ReadoutGraphView graph = new ReadoutGraphView();
            graph.setTranslationFactory(DeviceScreens.keyTranslators());
            // The test passes if building the graph from an empty array throws nothing on the FX
            // thread.
            graph.initReadoutGraphData(new ReadoutData[0]);
            return null;
        });
    }

    /**
     * Data > Datalog: the 7x9 has no configurable datalog, so its page comes up without rows, with
     * no placeholder title and no empty choice of configurations.
     */
    @Test
    void theDatalogPageComesUpWithoutDatalogs() throws Exception {
        // The screen is not activated: only its datalog service and translators are set.
        DatalogCalcuratorScreen<?> screen = new DatalogCalcuratorScreen<>();
        set(screen, "datalogService", new Datalog7x9Service());
        set(screen, "translatorService", DeviceScreens.keyTranslators());
        try (AutoCloseable framework = DeviceScreens.framework()) {
            DetailsGrid<?> grid = onFx(() -> (DetailsGrid<?>) screen.getContent());
            assertEquals(0, (int) onFx(() -> grid.getTableView().getItems().size()));
            DetailsPane<?> pane = onFx(() -> grid.getDetailsPane());
            // The pane's private title label and type selector are read by reflection and turned
            // into text, so both can be compared in one list.
            assertEquals(List.of("", "false"), onFx(() -> List.of(String.valueOf(((Label) get(pane, "lbTitle")).getText()),
                    String.valueOf(((HBox) get(pane, "hbTypeSelector")).isVisible()))));
        }
    }

    /** Data > Readout > Graphs: every value read has its series colour. */
    @Test
    void everyValueReadHasItsSeriesColour() throws Exception {
        Readout7x9Service<?, ?> readout = new Readout7x9Service<>();
        set(readout, "dataConn", read(connect()));
        readout.activate(context);
        List<ReadoutData> values = readout.readDevice("").get(0).rowDataList;
        // Collecting the keys of rows with no colour, rather than counting them, makes a failure
        // name each value that lacks one.
        assertEquals(List.of(), values.stream().filter(d -> d.color == null).map(d -> d.nameKey).toList());
    }

    /** Main page: the counters' pulse factors as the device holds them, down to 0.001 m3/p. */
    @Test
    void theMainPageShowsTheCountersPulseFactors() throws Exception {
        Superstatic7x9DataConnection conn = read(connect());
        try (AutoCloseable framework = DeviceScreens.framework()) {
            // DeviceDetails is built straight from the read connection, on the FX thread, and its
            // two pulse factor fields are printed to three decimals.
            DeviceDetails details = onFx(() -> new DeviceDetails(conn));
            assertEquals(List.of("0.010", "0.001"), onFx(() -> List.of(((QuantifiedFieldBase<?>) get(details, "cntOnePulseFactor")).getText(),
                    ((QuantifiedFieldBase<?>) get(details, "cntTwoPulseFactor")).getText())));
        }
    }

    @Test
    void licenceWithout7x9KeepsTheConnectionOffAndWarns() throws Exception {
        guard(connect(), license("all 7x9")).handleEvent(events.get(0));
        // The warning comes first, then the connection is disabled, and only after that are the
        // screens swapped back.
        assertEquals(List.of("setWarning:License doesn't\nsupport\nthis type of device",
                "disableComponent:Supercal7x9DataConnection", "disableComponent:MetrologyScreen", "enableComponent:MeteringScreen"), calls);
    }

    /** The verify screen comes with a Prividex licence, or on an unsealed device. */
    @Test
    void verifyScreenFollowsTheSealAndTheLicence() throws Exception {
        // Each case is an edition, the DeviceWriteProtect value the connection reports, and the
        // first component call expected. A value of 1 counts as sealed, so only the professional
        // edition on a sealed device loses the verify screen.
        for (Object[] c : new Object[][] { { SonEdition.PROFESSIONAL, 1, "disableComponent:Supercal7x9VerifyService" },
                { SonEdition.PROFESSIONAL, 0, "enableComponent:Supercal7x9VerifyService" },
                { SonEdition.PRIVIDEX, 1, "enableComponent:Supercal7x9VerifyService" } }) {
            // Answers only the write-protect key and returns null for every other record, so the
            // guard sees nothing else of the device.
            Superstatic7x9DataConnection conn = new Superstatic7x9DataConnection() {
                @Override
                public IMbusRecord getRecord(String key) {
                    return key.equals("DeviceWriteProtect-0-0-0-0") ? new MbusRecord(new MbusKey(key), c[1]) : null;
                }
            };
            Verify7x9ServiceGuard guard = new Verify7x9ServiceGuard();
            set(guard, "statusService", status);
            set(guard, "dataConnection", conn);
            set(guard, "proLicense", service(SuperProgProfessionalLicense.class,
                    (p, m, a) -> m.getName().equals("getEdition") ? c[0] : null));
            // Clears calls left by earlier cases, so index 0 is this case's first call.
            calls.clear();
            // activate is fetched by reflection and made accessible, so it can be invoked whatever
            // its access modifier.
            var activate = Verify7x9ServiceGuard.class.getDeclaredMethod("activate", ComponentContext.class);
            activate.setAccessible(true);
            activate.invoke(guard, context);
            assertEquals(c[2], calls.get(0), c[0] + " sealed=" + c[1]);
        }
    }

    @Test
    void every7x9ScreenViewHoldsTheNodesItsControllerBinds() throws Exception {
        // Each controller's view must load and inject all of its @FXML nodes, or view throws or
        // fails.
        for (String name : new String[] { "Superstatic7x9MetParameters", "DeviceDetails", "Superstatic7x9Parameters" }) {
            onFx(() -> view(name));
        }
    }
}
