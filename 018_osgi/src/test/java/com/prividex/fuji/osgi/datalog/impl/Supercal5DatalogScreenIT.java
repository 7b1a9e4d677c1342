/*
 * Drives the program end to end on a simulated Supercal 5. It starts the real OSGi framework as
 * the launcher does, registers a stage service, then looks up the program's services by type name
 * and calls their methods reflectively, because those types live inside the program's bundle.
 * Every JavaFX access goes through onFx, which runs a job on the FX thread and waits for its
 * result. Device reads arrive asynchronously, so the tests poll: service waits for a registration,
 * connect waits until the device's records are in, and loops wait for table values. The tests run
 * in method-name order and share one framework and connection; the LoRa test disconnects and
 * reconnects to another file, so it sorts last.
 */
package com.prividex.fuji.osgi.datalog.impl;

import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.pdfTexts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.fuji.osgi.ui.launcher.Main;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fuji.osgi.ui.launcher.StageServiceImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

/**
 * The datalog screen and its calculator, the installation protocol, the default frames and the
 * history on the Supercal 5 virtual device, in the program's framework
 * started as the launcher does (the calculator finds its translator through the framework, and the
 * datalog service needs the family's IO line, slot and default frame services). The program's types
 * belong to its bundle, so they are called by name. Needs a display (Xvfb). The tests share the
 * connected device, the datalog test first.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class Supercal5DatalogScreenIT {

    /**
     * Shared by all tests: started once in start and stopped in stop.
     */
    private static Framework framework;
    private static BundleContext context;

    @BeforeAll
    static void start() throws Exception {
        // install.dir must name a directory holding a superprog-*.jar. The first match is used,
        // and if there is none the array index throws.
        File installDir = new File(System.getProperty("install.dir"));
        File jar = installDir.listFiles((d, n) -> n.startsWith("superprog-") && n.endsWith(".jar"))[0];
        // A fresh temporary directory serves as the user base directory, so no settings from
        // earlier runs are read.
        String userBaseDir = Files.createTempDirectory("superprog").toString();
        // Set before the framework starts, so the arguments are in place when the bundles come up.
        System.setProperty("gosh.args", "--nointeractive --noshutdown");
        try {
            // Platform.startup throws IllegalStateException when the toolkit already runs in this
            // JVM; the catch treats that as success.
            Platform.startup(() -> {
            });
        } catch (IllegalStateException alreadyRunning) {
            // started by another test
        }
        framework = Main.startFramework(installDir.getPath(), userBaseDir, jar);
        context = framework.getBundleContext();
        // A Stage must be created on the FX thread, hence onFx.
        Stage stage = onFx(Stage::new);
        // The program's screens find their stage and directories through this service, registered
        // with no properties.
        context.registerService(StageService.class, new StageServiceImpl(stage, userBaseDir, installDir.getPath()), null);
    }

    @AfterAll
    static void stop() throws Exception {
        // Waits at most 10 seconds for the framework to stop; the result is not checked.
        framework.stop();
        framework.waitForStop(10000);
    }

    /**
     * Posts the job with runLater and blocks the caller for at most 30 seconds. An exception from
     * the job comes back wrapped in an ExecutionException, and a slower job ends in a
     * TimeoutException.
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

    /**
     * Polls the registry every 100 ms, up to 200 times (about 20 seconds), and returns the service
     * behind the first reference found. If none ever appears it fails with an AssertionError.
     */
    private static Object service(String type) throws Exception {
        for (int i = 0; i < 200; i++) {
            ServiceReference<?>[] refs = context.getAllServiceReferences(type, null);
            if (refs != null) {
                return context.getService(refs[0]);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no service " + type);
    }

    /**
     * Finds a method by name and parameter count only, searching the runtime class and then its
     * superclasses, makes it accessible and invokes it. The first declared match wins, so
     * same-arity overloads are not told apart. An exception thrown by the method arrives wrapped
     * in InvocationTargetException.
     */
    private static Object call(Object target, String name, Object... args) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * The data service connected to the Supercal 5 file (once for all tests), the device detected and
     * read by the family's connection: configuration, modules, then all data again (access number 1).
     */
    private static void connect(Object data) throws Exception {
        connect(data, "Supercal5.svdx", "MBUS:SON:70000001:70:4", "TotalizationOutputSource-6-0-0-0");
    }

    /** As above, the given file (detected as given), read when the given record of that device is in. */
    private static void connect(Object data, String file, String detected, String lastRead) throws Exception {
        // Connects only when not yet connected, so later tests reuse the first test's connection;
        // switching to another file needs a disconnect first.
        if (!(Boolean) call(data, "isConnected")) {
            call(data, "connect", "virtualSettings://device=" + file + ";directory=internal");
        }
        // detect must report exactly the expected identity string.
        assertEquals(detected, call(data, "detect"));
        // Waits up to 10 seconds (100 × 100 ms) for a complete record set: it must contain
        // lastRead, have access number 1 and carry this device's identification number. For
        // "MBUS:SON:70000001:70:4" the check looks for ":70000001:", so records left over from
        // another device do not count. On timeout the loop ends silently and the later assertions
        // fail instead.
        for (int i = 0; i < 100; i++) {
            Map<?, ?> read = (Map<?, ?>) call(service("com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection"), "getDeviceRecords");
            if (read.containsKey(lastRead) && "1".equals(call(read.get("AccessNumber-0-0-0-0"), "getValueAsString"))
                    && detected.contains(":" + call(read.get("IdentificationNumber-0-0-0-0"), "getValueAsString") + ":")) {
                break;
            }
            Thread.sleep(100);
        }
        // Queues an empty job behind whatever the read posted to the FX thread and waits for it,
        // so screen updates triggered by the read have run before the caller continues.
        onFx(() -> null);
    }

    /** The cells of the screen's table, row by row. */
    @SuppressWarnings("unchecked")
    private static List<String> cells(Object screen) throws Exception {
        // Reads the table on the FX thread through the grid's private table field, taking each
        // row's value column by column. String.valueOf turns an empty cell into "null".
        return onFx(() -> {
            Object grid = call(screen, "getContent");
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

    @Test
    void datalogIsShownAndItsCalculatorFollowsTheNumberOfRecords() throws Exception {
        // the screens' own failures on the JavaFX thread
        List<Throwable> failures = new CopyOnWriteArrayList<>();
        onFx(() -> {
            // Replaces the FX thread's uncaught exception handler for the rest of the run. Only
            // exceptions whose stack passes through the details or datalog packages are kept, and
            // the test fails at its end if any were.
            Thread.currentThread().setUncaughtExceptionHandler((t, e) -> {
                if (Stream.of(e.getStackTrace()).anyMatch(s -> s.getClassName().startsWith("com.prividex.osgi.details")
                        || s.getClassName().startsWith("com.prividex.fuji.osgi.datalog"))) {
                    failures.add(e);
                }
            });
            return null;
        });
        Object data = service("com.prividex.fuji.osgi.mbusdata.api.MBusDataService");
        connect(data);
        Object datalog = service("com.prividex.fuji.osgi.datalog.api.DatalogService");
        Object screen = service("com.prividex.prog000.data.datalog.DatalogContent");
        // The first datalog item is history 1. Its storage count comes from the device read, so it
        // is polled for up to 10 seconds until it reads 24.
        Object history1 = ((List<?>) call(datalog, "getItems")).get(0);
        for (int i = 0; i < 100 && !Long.valueOf(24).equals(call(history1, "getStorageCount")); i++) {
            Thread.sleep(100);
        }

        // the device's history 1: 24 daily records of energy and volume of tariff 0, 8 bytes each
        List<String> shown = cells(screen);
        // The table holds 56 cells, and the first eight form history 1's row. Its 192 bytes are 24
        // records × 8 bytes.
        assertEquals(7 * 8, shown.size(), shown.toString());
        assertEquals(List.of("History 1", "ACTIVE", "24", "1000", "One day", "192 bytes", "24D", "Energy tariff 0,Volume tariff 0,"),
                shown.subList(0, 8));
        // The asserted free memory is 32768 − 192 = 32576 bytes.
        assertEquals(32768 - 192, call(call(history1, "getMemory"), "getFreeMemory"));

        // the calculator: twice the records take twice the memory and span twice the time
        // a read of the device still under way replaces the configurator, so the change is made on
        // the current one until the table shows it
        for (int i = 0; i < 100 && !"48".equals(cells(screen).get(2)); i++) {
            // The configurator is fetched again on every pass because a read still in progress can
            // replace it; a count set on a replaced configurator would never reach the table. Up
            // to 100 tries of 50 ms each.
            Object configurator = call(history1, "getCurrentConfigurator");
            onFx(() -> call(configurator, "setStorageCount", 48L));
            Thread.sleep(50);
        }
        // 48 records × 8 bytes = 384 bytes, leaving 32768 − 384 = 32384 free. At one record a day
        // the span doubles from 24D to 1M, 18D.
        assertEquals(List.of("48", "1000", "One day", "384 bytes", "1M, 18D"), cells(screen).subList(2, 7));
        assertEquals(32768 - 384, call(call(history1, "getMemory"), "getFreeMemory"));
        Object conn = service("com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection");
        // The new storage count is queued as a record to write on the device connection, and its
        // encoded value is compared as a string.
        assertEquals("[[DeviceSpecificValue16-0-47-0-0] 00002f3ce803300002010300 ]", String.valueOf(call(conn, "getRecordsToWrite")));

        // the Data > Datalog page anchored in a content area as the main frame shows it: the table
        // and the settings pane under it fill the page, and history 2's calculator keeps its size
        Node page = null;
        // Of all DataContent services, the one implemented by DatalogScreen supplies the page;
        // page stays null if none matches.
        for (ServiceReference<?> ref : context.getAllServiceReferences("com.prividex.prog000.data.screen.DataContent", null)) {
            Object s = context.getService(ref);
            page = s.getClass().getSimpleName().equals("DatalogScreen") ? (Node) call(s, "getContent") : page;
        }
        Region grid = (Region) call(screen, "getContent");
        BorderPane details = (BorderPane) call(grid, "getDetailsPane");
        Node onPage = page;
        onFx(() -> {
            // Anchoring all four edges at 0 stretches the page to fill the 900 × 700 scene, as a
            // content area of the main frame would.
            AnchorPane area = new AnchorPane(onPage);
            AnchorPane.setTopAnchor(onPage, 0d);
            AnchorPane.setBottomAnchor(onPage, 0d);
            AnchorPane.setLeftAnchor(onPage, 0d);
            AnchorPane.setRightAnchor(onPage, 0d);
            Stage stage = new Stage();
            stage.setScene(new Scene(area, 900, 700));
            stage.show();
            ((TableView<?>) call(grid, "getTableView")).getSelectionModel().select(1);
            return null;
        });
        // The fixed pauses let layout run. The calculator's height is measured once here and again
        // after a second pause, to check it keeps its size once laid out.
        Thread.sleep(500);
        double calculator = onFx(() -> ((Region) details.getCenter()).getHeight());
        Thread.sleep(500);
        // The page must fill most of the 700-pixel scene, and the calculator must take a real
        // share of it without exceeding it.
        assertTrue(onFx(grid::getHeight) > 600, "page height " + onFx(grid::getHeight));
        assertTrue(calculator > 200 && calculator < 700, "calculator height " + calculator);
        assertEquals(calculator, onFx(() -> ((Region) details.getCenter()).getHeight()));

        // a value ticked in history 2's calculator goes into the configuration the device sent for it
        onFx(() -> {
            // Finds check boxes by style class inside the calculator and ticks the one labelled
            // Energy tariff 0; get() throws if no such box exists.
            details.getCenter().lookupAll(".check-box").stream().map(n -> (CheckBox) n)
                    .filter(c -> "Energy tariff 0".equals(c.getText())).findFirst().get().setSelected(true);
            return null;
        });
        // The tick must appear among the queued records as history 2's record,
        // DeviceSpecificValue16-0-48-0-0.
        assertTrue(String.valueOf(call(conn, "getRecordsToWrite")).contains("[DeviceSpecificValue16-0-48-0-0] 00002f3cd007000002010100"),
                String.valueOf(call(conn, "getRecordsToWrite")));
        // Reports any exception the screens threw on the FX thread during the test.
        assertEquals(List.of(), failures);
    }

    /** The service of the given type whose implementation has the given simple name. */
    private static Object service(String type, String implementation) throws Exception {
        // Waits until at least one service of the type exists, then picks by implementation name.
        // It does not wait for the named implementation itself, so the AssertionError can also
        // mean that one registered later.
        service(type);
        for (ServiceReference<?> ref : context.getAllServiceReferences(type, null)) {
            Object candidate = context.getService(ref);
            if (candidate.getClass().getSimpleName().equals(implementation)) {
                return candidate;
            }
        }
        throw new AssertionError("no " + implementation);
    }

    /**
     * A detected device whose dataset page is not yet opened: the installation protocol holds
     * the typed values and the device's, the default frames show when the page is built, the
     * history page reads the device's history.
     */
    @Test
    void protocolDefaultFramesAndHistoryBeforeTheDatasetPageIsOpened() throws Exception {
        // Reuses the connection left open by the datalog test.
        Object data = service("com.prividex.fuji.osgi.mbusdata.api.MBusDataService");
        connect(data);

        // Values typed for the protocol; NumberOfHistoryRecords is put as an Integer, not a
        // string.
        Properties typed = new Properties();
        typed.put("CustomerName", "Acme Heat");
        typed.put("NumberOfHistoryRecords", 0);
        Object protocol = service("com.prividex.fuji.osgi.intallation.api.InstallationProtocolService", "InstallationProtocol731Service");
        // readProtocol returns the protocol XML as a stream, read whole and decoded with the
        // platform charset.
        String xml = new String(((java.io.InputStream) call(protocol, "readProtocol", "SuperProg", "0.0", typed)).readAllBytes());
        // Each string must appear in the XML: the typed customer name alongside values read from
        // the device.
        for (String shown : new String[] { "Acme Heat", "Wired M-Bus", "Custom Frame 1", "source = 1 ; pulse factor = 1.0",
                "2025-12-31", "Energy-0-0-0-0" }) {
            assertTrue(xml.contains(shown), shown + " missing in " + xml);
        }
        // its PDF shows no property key as it is (each has its text in 028's xml/Language.xml), a date after its label
        List<String> pdf = pdfTexts(xml, "/pdf-resources/fullProtocolTemplate/MainPdfTemplate.xsl");
        // A PDF text that is also the key of a Property element would be a key printed without
        // translation, so the list of such texts must be empty.
        assertEquals(List.of(), pdf.stream().filter(t -> xml.contains("<Property Key=\"" + t + "\"")).toList());
        // The value is the text right after the "Current Date" label.
        assertEquals("2025-12-14T12:42", pdf.get(pdf.indexOf("Current Date") + 1));
        // the number of default frames is that of the default frames it lists
        assertEquals(pdf.stream().filter(t -> t.startsWith("Frames in default frame")).count() + "", pdf.get(pdf.indexOf("Number of default frames") + 1));

        // Building the default frame page's content fills its table even though the dataset page
        // was never opened. Four default frames are expected, the first holding two frames.
        Object defaultFrames = service("com.prividex.prog000.device.dataset.DatasetContent", "DefaultFrameScreen");
        List<?> rows = onFx(() -> ((javafx.scene.control.TableView<?>) call(call(defaultFrames, "getContent"), "getDefaultFramesTableView")).getItems());
        assertEquals(4, rows.size());
        assertEquals(2, ((List<?>) call(rows.get(0), "getFrames")).size());

        // refresh reads the device's history and returns the histories shown; the first must hold
        // 24 rows.
        Object history = service("com.prividex.fuji.osgi.history.api.HistoryService", "History731Service");
        List<?> shown = (List<?>) call(history, "refresh");
        assertEquals(24, ((List<?>) call(shown.get(0), "getRowDataList")).size());
    }

    /**
     * The protocol of a Supercal 5 whose only module, LoRa, is in slot 2: the outputs of no
     * installed module are left out, the base board's outputs are described.
     */
    @Test
    void protocolOfALoRaModuleInSlot2() throws Exception {
        Object data = service("com.prividex.fuji.osgi.mbusdata.api.MBusDataService");
        // Disconnecting first makes connect open the new file instead of keeping the earlier
        // connection.
        call(data, "disconnect");
        // The wait ends once TotalizationOutputSource-2-0-0-0 has arrived with identification
        // number 70000009.
        connect(data, "Supercal5LoRaSlot2.svdx", "MBUS:SON:70000009:70:4", "TotalizationOutputSource-2-0-0-0");
        // the program builds the new device's screens as they come, the default frame page among them
        Object defaultFrames = service("com.prividex.prog000.device.dataset.DatasetContent", "DefaultFrameScreen");
        // The content is built on the FX thread before the protocol is read, as the program builds
        // the device's screens when they arrive.
        onFx(() -> call(defaultFrames, "getContent"));
        Object protocol = service("com.prividex.fuji.osgi.intallation.api.InstallationProtocolService", "InstallationProtocol731Service");
        Properties typed = new Properties();
        typed.put("NumberOfHistoryRecords", 0);
        String xml = new String(((java.io.InputStream) call(protocol, "readProtocol", "SuperProg", "0.0", typed)).readAllBytes());
        // Only the base board's outputs are counted here: two output lines.
        assertTrue(xml.contains("<Property Key=\"OutputLine-Count\">2</Property>"), xml);
    }
}
