/*
 * Drives real screen and service classes against a virtual device loaded from a settings file.
 * Every framework service they need is replaced by a proxy and injected by reflection. connect
 * runs before each test and waits until the data connection has finished its first read. Each test
 * then wires one service and its screen, changes a value on the JavaFX thread and checks which
 * records the connection queues for writing. All UI work goes through onFx, since JavaFX nodes may
 * only be touched on the application thread.
 */
package com.prividex.fuji.osgi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.fuji.osgi.mbusdata.impl.DataSrvImpl;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens;
import com.prividex.fuji.osgi.virtualdevice.settings.VirtualConnectionFactory;
import com.prividex.fuji.osgi.virtualdevice.settings.VirtualDataConnectionFactory;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.osgi.details.ui.AbstractDetailsUI;
import com.prividex.fuji.osgi.liquids.api.SpecialLiquidsModelImpl;
import com.prividex.fuji.osgi.liquids.impl.SuperCal731SpecialLiquidsService;
import com.prividex.fuji.osgi.storage.api.ILiquidDefinition;
import com.prividex.fuji.osgi.storage.specialliquids.SpecialLiquidStorageImpl;
import com.prividex.fuji.osgi.storage.specialliquids.SpecialLiquidsTestFiles;
import com.prividex.fuji.osgi.ui.liquids.LiquidsScreen;
import com.prividex.superprog.license.SuperProgLicense;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.io.ConnectorService;

/**
 * The Supercal 5 screens shared by all families (tariffs, liquids, datalog) on the connected Supercal 5
 * virtual device, their services and screens wired as the framework wires them. Needs the JavaFX
 * toolkit (a display; the CI runs under Xvfb).
 */
class Supercal5ScreensTest {

    /**
     * Created fresh for every test, so records one test queues for writing are not seen by the
     * next.
     */
    private Supercal731DataConnection conn;

    /**
     * Builds a dynamic proxy for one interface whose every call goes to the handler, standing in
     * for a framework service.
     */
    @SuppressWarnings("unchecked")
    static <T> T service(Class<T> type, InvocationHandler h) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, h);
    }

    /**
     * Writes a private field the way injection would, searching from the object's class up through
     * its superclasses. The first class that declares the name wins, and a name found nowhere ends
     * in NoSuchFieldException.
     */
    static void set(Object target, String name, Object value) throws Exception {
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
     * Answers false for boolean methods and null otherwise, so a stub built on it suits only
     * services whose called methods return objects, void or boolean.
     */
    private static final InvocationHandler NOTHING = (p, m, a) -> m.getReturnType() == boolean.class ? false : null;
    /**
     * Activation finds an empty property table, so components start with their defaults.
     */
    private final ComponentContext context = service(ComponentContext.class,
            (p, m, a) -> m.getName().equals("getProperties") ? new Hashtable<>() : null);
    /**
     * With these translators the tariff cells show raw keys such as key.heattariffname.
     */
    private final TranslatorFactoryService translators = DeviceScreens.keyTranslators();
    private final FxUnitService units = service(FxUnitService.class, NOTHING);
    private final SuperProgLicense basicLicense = service(SuperProgLicense.class, NOTHING);

    /**
     * Starts the JavaFX runtime once for the class; startup throws IllegalStateException when the
     * runtime already runs, and that case counts as started.
     */
    @BeforeAll
    static void toolkit() throws Exception {
        CompletableFuture<Void> up = new CompletableFuture<>();
        try {
            Platform.startup(() -> up.complete(null));
        } catch (IllegalStateException alreadyRunning) {
            up.complete(null);
        }
        up.get(30, TimeUnit.SECONDS);
        // Keeps the runtime alive even though no window is ever shown or closed.
        Platform.setImplicitExit(false);
    }

    /**
     * Runs job on the JavaFX thread and returns its result to the test thread. A thrown exception
     * reaches the caller wrapped in an ExecutionException, and a job taking over 30 seconds ends
     * in a TimeoutException.
     */
    static <T> T onFx(Callable<T> job) throws Exception {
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

    /** Connects the shipped Supercal 5 file and activates its data connection, which reads the device. */
    @BeforeEach
    void connect() throws Exception {
        ProgressService progress = service(ProgressService.class, NOTHING);
        // The connector stub below ignores which method is called and always opens a virtual
        // connection for the name in its first argument.
        DataSrvImpl srv = new DataSrvImpl();
        set(srv, "connector", service(ConnectorService.class,
                (p, m, a) -> new VirtualConnectionFactory().createConnection((String) a[0], ConnectorService.READ_WRITE, false)));
        set(srv, "eventAdmin", service(EventAdmin.class, NOTHING));
        set(srv, "statusBar", service(IStatusService.class, NOTHING));
        set(srv, "progressSrv", progress);
        VirtualDataConnectionFactory factory = new VirtualDataConnectionFactory();
        set(factory, "progressService", progress);
        // An empty property map leaves the factory with its defaults.
        srv.setDataConnectionFactory(factory, Collections.emptyMap());
        srv.connect("virtualSettings://device=Supercal5.svdx;directory=internal");
        // The identification string shows that the virtual device file was read.
        assertEquals("MBUS:SON:70000001:70:4", srv.detect());

        // The progress stub counts down when a task is unregistered, which is taken as the end of
        // the read that activate starts.
        CountDownLatch readDone = new CountDownLatch(1);
        conn = new Supercal731DataConnection();
        set(conn, "translatorFactory", translators);
        set(conn, "dataSrv", srv);
        set(conn, "statusService", service(IStatusService.class, NOTHING));
        set(conn, "configAdmin", service(ConfigurationAdmin.class, (p, m, a) -> service(Configuration.class, NOTHING)));
        set(conn, "progressService", service(ProgressService.class, (p, m, a) -> {
            if (m.getName().equals("unregisterTask")) {
                readDone.countDown();
            }
            return null;
        }));
        conn.activate(context);
        // Fails the setup if the read does not finish within 20 seconds.
        assertTrue(readDone.await(20, TimeUnit.SECONDS));
        assertTrue(srv.isConnected());
        // runLater runs jobs in the order they were posted, so waiting for an empty job lets every
        // UI update already queued by the read finish first.
        onFx(() -> null);
    }

    /** The cells of a details screen (tariffs, datalog), row by row, as its table shows them. */
    @SuppressWarnings("unchecked")
    static List<String> cells(AbstractDetailsUI<?> screen) throws Exception {
        // Row by row, all columns of one row before the next; String.valueOf turns an empty cell
        // into the text null.
        return onFx(() -> {
            Node grid = screen.getContent();
            // getDeclaredField looks only at the content node's own class, unlike set, so the
            // table field must be declared there.
            Field tableField = grid.getClass().getDeclaredField("table");
            tableField.setAccessible(true);
            TableView<Object> table = (TableView<Object>) tableField.get(grid);
            List<String> cells = new ArrayList<>();
            for (Object row : table.getItems()) {
                for (TableColumn<Object, ?> column : table.getColumns()) {
                    cells.add(String.valueOf(column.getCellObservableValue(row).getValue()));
                }
            }
            return cells;
        });
    }

    private IMbusRecord toWrite(String key) {
        // First queued record with that key, or null when nothing for it is waiting to be written.
        return conn.getRecordsToWrite().stream().filter(r -> r.getKey().toString().equals(key)).findFirst().orElse(null);
    }

    @Test
    void tariffsAreShownAndATotalizerIsChanged() throws Exception {
        com.prividex.fuji.osgi.tariffs.impl.SuperCal731TariffsService tariffs = new com.prividex.fuji.osgi.tariffs.impl.SuperCal731TariffsService();
        set(tariffs, "dataConn", conn);
        set(tariffs, "translatorFactory", translators);
        set(tariffs, "unitService", units);
        set(tariffs, "license", basicLicense);
        // Activated only after all fields are injected, as the framework would do.
        tariffs.activate(context);
        com.prividex.fuji.osgi.ui.tariffs.TariffsScreen<?> screen = new com.prividex.fuji.osgi.ui.tariffs.TariffsScreen<>();
        set(screen, "tariffsSrv", tariffs);
        set(screen, "translatorService", translators);

        // a heat meter at the basic edition: the heat tariff, without output or configuration of its own
        assertEquals(List.of("key.heattariffname", "key.na", "key.tariffhasnoconfiguration"), cells(screen));

        // The first tariff row's configurator, fetched through onFx like all other screen state.
        com.prividex.fuji.osgi.tariffs.impl.Sc5TariffConfigurator heat = onFx(() -> (com.prividex.fuji.osgi.tariffs.impl.Sc5TariffConfigurator) tariffs
                .getItems().get(0).getCurrentConfigurator());
        // These starting values come from the virtual device file.
        assertEquals(12345.0, heat.getEnergyTotalizer().get());
        assertEquals(3456.78, heat.getVolumeTotalizer().get());
        // The edit is made on the JavaFX thread, where an edit in the view would happen.
        onFx(() -> {
            heat.getEnergyTotalizer().set(12400.0);
            return null;
        });
        // Only the changed energy totalizer is queued; the unchanged volume has no record to
        // write.
        assertEquals(12400.0, toWrite("Energy-0-0-0-0").getValueAsDouble());
        assertEquals(null, toWrite("Volume-0-0-0-0"));
    }
    /** The liquids screen on a heat meter: the user chooses propylene glycol instead of the default water. */
    @SuppressWarnings("unchecked")
    @Test
    void choosingALiquidOnItsScreenWritesItsTypeAndConcentration(@TempDir Path home) throws Exception {
        // setProperty returns the old value, which finally restores; until then user.home points
        // at the test's temporary folder.
        String userHome = System.setProperty("user.home", home.toString());
        try {
            SpecialLiquidStorageImpl storage = SpecialLiquidsTestFiles.storage();
            SuperCal731SpecialLiquidsService liquids = new SuperCal731SpecialLiquidsService();
            set(liquids, "dataConnection", conn);
            liquids.activate(context);
            SpecialLiquidsModelImpl model = new SpecialLiquidsModelImpl();
            set(model, "specialLiquidsStorage", storage);
            set(model, "specialLiquidsService", liquids);
            model.activate();
            LiquidsScreen screen = new LiquidsScreen();
            set(screen, "translatorFactory", translators);
            set(screen, "dataConn", conn);
            set(screen, "license", basicLicense);
            set(screen, "specialLiquidsModel", model);
            // The definition chosen below, looked up by its stored name; orElseThrow fails the
            // test if the storage lacks it.
            ILiquidDefinition glycol = storage.getLiquidDefinitions().stream()
                    .filter(l -> l.getName().equals("PROPYLENE GLYCOL")).findFirst().orElseThrow();

            List<String> shown = onFx(() -> {
                Node view = screen.getContent();
                ChoiceBox<ILiquidDefinition> choice = (ChoiceBox<ILiquidDefinition>) view.lookup("#cbLiquidSelection");
                // The default liquid is read before the change, because setValue replaces it.
                String before = choice.getValue().getName();
                choice.setValue(glycol);
                // The temperature fields are read after the change, so they show the limits of the
                // chosen liquid.
                return List.of(before, ((TextField) view.lookup("#tfMinTemperature")).getText(),
                        ((TextField) view.lookup("#tfMaxTemperature")).getText());
            });
            assertTrue(shown.get(0).startsWith("WATER"), shown.get(0));
            // The expected limits use the same one-decimal format and the concentration of 35 that
            // the record check below expects.
            assertEquals(List.of(String.format("%.1f", glycol.getMinimumTemperature(35f)),
                    String.format("%.1f", glycol.getMaximumTemperature(35f))), shown.subList(1, 3));
            // The record holds ten times the definition's fluid type.
            assertEquals(glycol.getFluidType() * 10, toWrite("SpecialFluidType-0-0-0-0").getValueAsInteger());
            assertEquals(35, toWrite("SpecialFluidConcentration-0-0-0-0").getValueAsInteger());
        } finally {
            System.setProperty("user.home", userHome);
        }
    }
}
