/*
 * Builds the IO line service for the Supercal 7x9 virtual device, with services replaced by
 * dynamic proxies and private fields filled by reflection. It then checks what the service's table
 * screen and a counter's configuration page show. connect opens the virtual device through
 * DataSrvImpl, activates the data connection and waits until its background read has finished.
 * lines hands that connection and a translator factory to the IO line service. Anything that
 * touches JavaFX nodes runs on the FX application thread through onFx, after the toolkit has been
 * started once for the class.
 */
package com.prividex.fuji.osgi.ioline.superstatic7x9;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.fuji.osgi.mbusdata.impl.DataSrvImpl;
import com.prividex.fuji.osgi.mbusdata.supercal7x9.Superstatic7x9DataConnection;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens;
import com.prividex.fuji.osgi.virtualdevice.settings.VirtualConnectionFactory;
import com.prividex.fuji.osgi.virtualdevice.settings.VirtualDataConnectionFactory;
import com.prividex.fxcomponents.QuantifiedFieldBase;
import com.prividex.i18n.translate.Translator;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.ioline.ui.IoLineServiceUI;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.io.ConnectorService;

/**
 * The inputs/outputs screen on the connected Supercal 7x9 virtual device: the IO line service and its
 * screen wired as the framework wires them. Needs the JavaFX toolkit (a display; the CI runs under Xvfb).
 */
class IoLine7x9ScreenTest {

    @SuppressWarnings("unchecked")
    private static <T> T service(Class<T> type, InvocationHandler h) {
        // Makes a proxy for one interface that routes every call to the handler; the cast is
        // unchecked because newProxyInstance returns Object.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, h);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // Searches the object's class and then each superclass, so fields declared in a base class
        // can be set too. It throws NoSuchFieldException once it passes Object and reaches null.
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
     * Answers false from methods that return boolean and null from all others.
     */
    private final InvocationHandler nothing = (p, m, a) -> m.getReturnType() == boolean.class ? false : null;
    /**
     * Every translator the factory hands out returns its first argument as text from String
     * methods, so screens show exactly the keys and texts they pass in.
     */
    private final TranslatorFactoryService translators = service(TranslatorFactoryService.class,
            (p, m, a) -> service(Translator.class, (p2, m2, a2) -> m2.getReturnType() == String.class ? String.valueOf(a2[0]) : null));

    @BeforeAll
    static void toolkit() throws Exception {
        CompletableFuture<Void> up = new CompletableFuture<>();
        try {
            // Platform.startup throws IllegalStateException when the toolkit is already running,
            // for example when another test class in the same JVM started it; either way the
            // future completes.
            Platform.startup(() -> up.complete(null));
        } catch (IllegalStateException alreadyRunning) {
            up.complete(null);
        }
        up.get(30, TimeUnit.SECONDS);
        // Keeps the toolkit alive while no window is open, because these tests never show one.
        Platform.setImplicitExit(false);
    }

    /**
     * Runs the job on the FX application thread and waits up to 30 seconds. An exception thrown
     * there completes the future exceptionally, and get rethrows it wrapped in an
     * ExecutionException.
     */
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

    private Superstatic7x9DataConnection connect() throws Exception {
        ProgressService progress = service(ProgressService.class, nothing);
        DataSrvImpl srv = new DataSrvImpl();
        set(srv, "connector", service(ConnectorService.class,
                (p, m, a) -> new VirtualConnectionFactory().createConnection((String) a[0], ConnectorService.READ_WRITE, false)));
        set(srv, "eventAdmin", service(EventAdmin.class, nothing));
        set(srv, "statusBar", service(IStatusService.class, nothing));
        set(srv, "progressSrv", progress);
        VirtualDataConnectionFactory factory = new VirtualDataConnectionFactory();
        set(factory, "progressService", progress);
        srv.setDataConnectionFactory(factory, Collections.emptyMap());
        // The device comes from the internal virtual device file, and detect must report this
        // identification before the data connection is built on it.
        srv.connect("virtualSettings://device=Supercal7x9.svdx;directory=internal");
        assertEquals("MBUS:SON:71900002:25:4", srv.detect());

        // the connection reads the device when activated; its read ends when it unregisters its task
        CountDownLatch readDone = new CountDownLatch(1);
        Superstatic7x9DataConnection conn = new Superstatic7x9DataConnection();
        set(conn, "dataSrv", srv);
        set(conn, "progressService", service(ProgressService.class, (p, m, a) -> {
            // unregisterTask is the only sign here that the connection's read has ended, so the
            // progress proxy counts the latch down on it.
            if (m.getName().equals("unregisterTask")) {
                readDone.countDown();
            }
            return null;
        }));
        conn.activate(service(ComponentContext.class, nothing));
        // Fails the test instead of hanging if the read takes longer than 20 seconds.
        assertTrue(readDone.await(20, TimeUnit.SECONDS));
        return conn;
    }

    /** The input/output service of the read device, as the program activates it. */
    private IoLineService7x9 lines() throws Exception {
        IoLineService7x9 lines = new IoLineService7x9();
        set(lines, "myConn", connect());
        set(lines, "translatorFactory", translators);
        // Activation runs after both fields are set, because the service reads the connection and
        // translators only from those fields.
        lines.activate(service(ComponentContext.class, nothing));
        return lines;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Test
    void ioLineScreenShowsBothCountersWithTheirConfiguration() throws Exception {
        IoLineService7x9 lines = lines();
        IoLineServiceUI<Ss7x9ImpulseInput> screen = new IoLineServiceUI<>();
        set(screen, "srv", lines);
        set(screen, "translatorService", translators);

        List<String> shown = onFx(() -> {
            Node grid = screen.getContent();
            // The grid keeps its TableView in a private field named table. Cells are collected row
            // by row and then column by column, using each column's cell value for that row.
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
        // Eight cells make two rows of four, so indices 0 to 3 belong to counter 1 and 4 to 7 to
        // counter 2, with each row's configuration text last.
        assertEquals(8, shown.size(), shown.toString());
        assertEquals(List.of("Complementary Counter 1", "Impulse", "Input"), shown.subList(0, 3));
        // The configuration cell is checked with contains, because it holds more text than these
        // parts.
        assertTrue(shown.get(3).contains("Identification = 12345678 ; pulse factor = 0.01"), shown.get(3));
        assertTrue(shown.get(3).contains("Total = 12.345"), shown.get(3));
        assertEquals("Complementary Counter 2", shown.get(4));
        assertTrue(shown.get(7).contains("Identification = 87654321 ; pulse factor = 0.001"), shown.get(7));
        assertTrue(shown.get(7).contains("Total = 0.5"), shown.get(7));
    }

    /** A counter's page: the medium, unit and pulse factor the device reports for it. */
    @Test
    void aCountersPageShowsItsMediumUnitAndPulseFactor() throws Exception {
        IoLineService7x9 lines = lines();
        // The cast goes through Object, so the compiler accepts it whatever the list's declared
        // element type is.
        Configurator<Ss7x9ImpulseInput> counter1 = ((Ss7x9ImpulseInput) (Object) lines.getItems().get(0)).getCurrentConfigurator();
        // The framework resource stays open while the page is built and read, and closes when the
        // block ends.
        try (AutoCloseable framework = DeviceScreens.framework()) {
            Ss7x9ImpulseCfgUI ui = onFx(() -> (Ss7x9ImpulseCfgUI) counter1.getNodeFactory().createUi(counter1));
            // The pulse factor is read from the page's field text, where it is printed with six
            // decimals.
            assertEquals(List.of("WATER", "UNIT_0_01_M3", "0.010000"), onFx(() -> List.of(String.valueOf(ui.getDeviceType().getValue()),
                    String.valueOf(ui.getTotalizerUnit().getValue()), ((QuantifiedFieldBase<?>) ui.getPulseFactor()).getText())));
        }
    }
}
