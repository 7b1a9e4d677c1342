/*
 * The JavaFX runtime is started once before all tests. Before each test, a DataSrvImpl is wired by
 * reflection to stub services and to a connector that opens the virtual HCA file. An
 * HCADataConnection on it is then activated and awaited until its read unregisters its progress
 * task. Each test builds one HCA service on that connection, drives it through a use-case
 * interactor and inspects what the recording presenter captured in presented. Changes travel
 * through the JavaFX queue, so writing tests call fxSync before they look at the connection's
 * pending records.
 */
package com.prividex.devices.hca.osgi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.devices.hca.osgi.dataset.HCACustomFrameService;
import com.prividex.devices.hca.osgi.display.HCADisplayService;
import com.prividex.devices.hca.osgi.history.HCAHistoryService;
import com.prividex.devices.hca.osgi.info.HCADeviceDetails;
import com.prividex.devices.hca.osgi.mbusdata.HCADataConnection;
import com.prividex.fuji.osgi.datasetservice.deliveryMechanismBoundary.CustomDataListPresenter;
import com.prividex.fuji.osgi.datasetservice.entities.CustomFrame;
import com.prividex.fuji.osgi.datasetservice.usesCases.CustomFrameTabInteractors;
import com.prividex.fuji.osgi.displayservice.entities.CustomMenu;
import com.prividex.fuji.osgi.displayservice.usesCases.CustomMenuTabInteractors;
import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryDataListPresenter;
import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryDisplayData;
import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryRowData;
import com.prividex.fuji.osgi.history.usesCases.GraphViewInteractors;
import com.prividex.fuji.osgi.history.usesCases.TableViewInteractors;
import com.prividex.fuji.osgi.mbusdata.impl.DataSrvImpl;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.virtualdevice.settings.VirtualConnectionFactory;
import com.prividex.fuji.osgi.virtualdevice.settings.VirtualDataConnectionFactory;
import com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.superprog.license.SuperProgPrividexLicense;
import com.prividex.tasks.hca.HCADataLog;
import com.prividex.tasks.hca.HCALCDPositionSequence;
import com.prividex.tasks.hca.HCAMbusRecordId;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.application.Platform;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.io.ConnectorService;

/**
 * The HCA screens shared by all families (custom frames, LCD positions, history) on the connected HCA
 * virtual device, their services wired as the framework wires them and driven through their use cases;
 * the presenters (the views' side) only record what they are handed. The connection hands its values
 * to the JavaFX thread, so the toolkit is needed (a display; the CI runs under Xvfb).
 */
class HCAScreensTest {

    /**
     * Each entry is {method name, first argument, second argument or null}, in call order; tests
     * index it as presented.get(n)[k]. JUnit creates a new instance for each test, so the list
     * starts empty every time.
     */
    private final List<Object[]> presented = new ArrayList<>();
    /**
     * Set by connect before each test and shared by the services the test builds.
     */
    private HCADataConnection conn;

    @SuppressWarnings("unchecked")
    private static <T> T service(Class<T> type, InvocationHandler h) {
        // A dynamic proxy that implements just the one interface and sends every call to h; it
        // stands in for services the framework would inject.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, h);
    }

    /**
     * Walks from the object's own class up through its superclasses and sets the first declared
     * field with that name, even if it is private. This is how dependencies get in without the
     * framework. If no class declares the name, it throws NoSuchFieldException with that name.
     */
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
     * Answers every call with nothing. Boolean methods get false because a proxy returning null
     * for a primitive result throws; other primitive return types are not covered, so stubs built
     * on this handler must not be asked for them.
     */
    private final InvocationHandler nothing = (p, m, a) -> m.getReturnType() == boolean.class ? false : null;
    /**
     * One inert component context, passed to every activate call in this class.
     */
    private final ComponentContext context = service(ComponentContext.class, nothing);
    private final TranslatorFactoryService translators = DeviceScreens.keyTranslators();

    /** A presenter of the given type that records each call with its arguments. */
    private <T> T presenter(Class<T> type) {
        // Every presenter method called must take at least one argument, because a[0] is read
        // unconditionally. The handler returns add's true, which the proxy discards for void
        // methods.
        return service(type, (p, m, a) -> presented.add(new Object[] { m.getName(), a[0], a.length > 1 ? a[1] : null }));
    }

    @BeforeAll
    static void toolkit() throws Exception {
        // Completed once the toolkit is up; the test thread blocks on it for at most 30 seconds.
        CompletableFuture<Void> up = new CompletableFuture<>();
        try {
            // Platform.startup throws IllegalStateException when the runtime is already running,
            // for example when another test class in the same JVM started it. That case is treated
            // as ready.
            Platform.startup(() -> up.complete(null));
        } catch (IllegalStateException alreadyRunning) {
            up.complete(null);
        }
        up.get(30, TimeUnit.SECONDS);
        // Keeps the runtime alive when no window is open, so later tests can still queue work on
        // the FX thread.
        Platform.setImplicitExit(false);
    }

    /** Connects the shipped HCA file and activates its data connection; its read ends when it unregisters its task. */
    @BeforeEach
    void connect() throws Exception {
        // One progress stub is shared by the data service and its connection factory.
        ProgressService progress = service(ProgressService.class, nothing);
        // The connector proxy turns every open call into a read-write virtual connection on the
        // URL passed as its first argument.
        DataSrvImpl srv = new DataSrvImpl();
        set(srv, "connector", service(ConnectorService.class,
                (p, m, a) -> new VirtualConnectionFactory().createConnection((String) a[0], ConnectorService.READ_WRITE, false)));
        set(srv, "eventAdmin", service(EventAdmin.class, nothing));
        set(srv, "statusBar", service(IStatusService.class, nothing));
        set(srv, "progressSrv", progress);
        VirtualDataConnectionFactory factory = new VirtualDataConnectionFactory();
        set(factory, "progressService", progress);
        // The factory is installed with an empty property map, as a framework bind call would
        // pass.
        srv.setDataConnectionFactory(factory, Collections.emptyMap());
        srv.connect("virtualSettings://device=HCA.svdx;directory=internal");
        // Detection must yield this exact identification, which shows that the shipped HCA file,
        // not some other device, is connected.
        assertEquals("MBUS:SON:56600003:22:8", srv.detect());

        // The connection's progress stub below counts this latch down on unregisterTask, which
        // marks the end of its first read.
        CountDownLatch readDone = new CountDownLatch(1);
        conn = new HCADataConnection();
        set(conn, "dataSrv", srv);
        set(conn, "statusService", service(IStatusService.class, nothing));
        set(conn, "progressService", service(ProgressService.class, (p, m, a) -> {
            if (m.getName().equals("unregisterTask")) {
                readDone.countDown();
            }
            return null;
        }));
        set(conn, "translatorFactory", translators);
        // Activation starts the read. Without the wait that follows, tests would run against a
        // connection that holds no device records yet.
        conn.activate(context);
        assertTrue(readDone.await(20, TimeUnit.SECONDS));
    }

    private static void fxSync() throws Exception {
        // Runnables posted with Platform.runLater run in order, so once this empty one has run,
        // everything queued before it has run too. It times out after 10 seconds.
        CompletableFuture<Void> done = new CompletableFuture<>();
        Platform.runLater(() -> done.complete(null));
        done.get(10, TimeUnit.SECONDS);
    }

    private IMbusRecord toWrite(String key) {
        // Returns the first pending write whose key string equals key, or null; a missing write
        // then shows as a NullPointerException in the assertion.
        return conn.getRecordsToWrite().stream().filter(r -> r.getKey().toString().equals(key)).findFirst().orElse(null);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Test
    void customFramesAreShownAndAChangedFrameIsWritten() throws Exception {
        HCACustomFrameService dataset = new HCACustomFrameService();
        set(dataset, "dataConn", conn);
        set(dataset, "translatorFactory", translators);
        dataset.activate(context);
        CustomFrameTabInteractors interactor = new CustomFrameTabInteractors(dataset);
        interactor.presenter = presenter(CustomDataListPresenter.class);

        interactor.showDatasetData();
        // The first presenter call's second argument is the frame list.
        List<CustomFrame> frames = (List<CustomFrame>) presented.get(0)[2];
        // The device holds two frames, IDs 1 and 2; the first lists totalizer and radiator
        // temperature, and the second is empty.
        assertEquals(List.of(1, 2), frames.stream().map(CustomFrame::getID).collect(Collectors.toList()));
        CustomFrame shortFrame = frames.get(0);
        assertEquals(List.of(HCAMbusRecordId.TOTALIZER, HCAMbusRecordId.RADIATOR_TEMPERATURE), shortFrame.getFrames());
        assertEquals(List.of(), frames.get(1).getFrames());

        // the user drops the ambient temperature into the short frame's third place
        shortFrame.getFrames().add(HCAMbusRecordId.AMBIENT_TEMPERATURE);
        // The frame's list is changed before the call and the insert index is zero-based, so 2 is
        // the third place, right after the two existing entries.
        interactor.insertDataIntoFrameColumn(HCAMbusRecordId.AMBIENT_TEMPERATURE, shortFrame, 2);
        fxSync();
        assertEquals(HCAMbusRecordId.AMBIENT_TEMPERATURE.getIntegerValue().intValue(),
                toWrite("DeviceSpecificValue4-0-1-2-0").getValueAsInteger().intValue());
        // The following entry is checked on the device record, not among pending writes, and still
        // holds the list terminator.
        assertEquals(HCAMbusRecordId.RECORD_LIST_TERMINATOR.getIntegerValue().intValue(),
                conn.getRecord("DeviceSpecificValue4-0-1-3-0").getValueAsInteger().intValue());
        // Reading the frames again includes the pending change, so the service builds them from
        // values that are not yet written.
        assertEquals(List.of(HCAMbusRecordId.TOTALIZER, HCAMbusRecordId.RADIATOR_TEMPERATURE, HCAMbusRecordId.AMBIENT_TEMPERATURE),
                ((CustomFrame) dataset.readDeviceCustomFrames().get(0)).getFrames());
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Test
    void lcdPositionsAreShownAndAChangedDurationIsWrittenAndReadBack() throws Exception {
        HCADisplayService display = new HCADisplayService();
        set(display, "dataConn", conn);
        set(display, "license", service(SuperProgPrividexLicense.class, nothing));
        display.activate(context);
        CustomMenuTabInteractors interactor = new CustomMenuTabInteractors(display);
        // The display service has its own presenter interface with the same simple name, hence the
        // qualified name.
        interactor.presenter = presenter(com.prividex.fuji.osgi.displayservice.deliveryMechanismBoundary.CustomDataListPresenter.class);

        interactor.showData();
        // Here the menu is the first argument of the first presenter call.
        CustomMenu<HCALCDPositionSequence> menu = (CustomMenu<HCALCDPositionSequence>) presented.get(0)[1];
        assertEquals(List.of(HCALCDPositionSequence.DEVICE_ERRORS, HCALCDPositionSequence.TOTALIZER, HCALCDPositionSequence.DATE),
                menu.getSelectedValues());
        assertEquals(10, menu.getSelectedTimeDuration().get(HCALCDPositionSequence.TOTALIZER));
        // DATE is already selected, and a selected value is not also offered as available.
        assertTrue(!menu.getAvailableValues().contains(HCALCDPositionSequence.DATE));
        assertEquals(14, menu.getMaximumNuberOfDisplayPositions());

        // the totalizer is shown 12 s instead of 10 s
        menu.getSelectedTimeDuration().put(HCALCDPositionSequence.TOTALIZER, 12);
        interactor.writeData(menu);
        fxSync();
        // The comparison is upper-case so the expected hex prefix matches whatever case the record
        // uses; on failure the message lists every pending write.
        assertTrue(toWrite("DataContainerForManufacturerProtocol-0-0-0-0").getValueAsString().toUpperCase()
                .startsWith("0105040C0B05FF00"), conn.getRecordsToWrite().toString());
        // fetchData rebuilds the menu from the connection, so the 12 s comes back from the pending
        // value rather than the edited map.
        assertEquals(12, display.fetchData().getSelectedTimeDuration().get(HCALCDPositionSequence.TOTALIZER));
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Test
    void historyIsShownAsTableAndAsGraph() throws Exception {
        HCAHistoryService history = new HCAHistoryService();
        set(history, "dataConn", conn);
        set(history, "translatorFactory", translators);
        set(history, "unitService", service(FxUnitService.class, nothing));
        set(history, "license", service(SuperProgPrividexLicense.class, nothing));
        set(history, "progressService", service(ProgressService.class, nothing));
        history.activate(context);

        TableViewInteractors table = new TableViewInteractors();
        table.presenter = presenter(HistoryDataListPresenter.class);
        table.showHistoryData(history.fetchData());
        // The table call is the first one recorded, and its first argument holds one entry per
        // history source.
        List<HistoryDisplayData<?>> shown = (List<HistoryDisplayData<?>>) presented.get(0)[1];
        assertEquals(List.of(HCADataLog.UNITS_HISTORY.toString()), shown.stream().map(HistoryDisplayData::getSourceKey).collect(Collectors.toList()));
        List<HistoryRowData> rows = shown.get(0).getRowDataList();
        // Rows come newest first, from end of November back to end of October.
        assertEquals(List.of("2025-11-30T00:00", "2025-10-31T00:00"), rows.stream().map(HistoryRowData::getDate).collect(Collectors.toList()));

        GraphViewInteractors graph = new GraphViewInteractors();
        // A second recording presenter appends to the same list, so the graph's call is expected
        // at index 1, right after the table's single call.
        graph.presenter = presenter(HistoryDataListPresenter.class);
        graph.showHistoryData(history.fetchData());
        // the graph plots each row's value as the service reads it as a number
        List<Double> points = new ArrayList<>();
        for (HistoryRowData row : ((List<HistoryDisplayData<?>>) presented.get(1)[1]).get(0).getRowDataList()) {
            // Each row's first value pair is converted by the service's own getValueAsNumber, the
            // same conversion the graph uses.
            points.add(history.getValueAsNumber((String) row.values[0][0], (String) row.values[0][1]).doubleValue());
        }
        assertEquals(List.of(110.0, 98.0), points);
    }

    /** The main screen: the device's operating mode (its parameter state) and type. */
    @Test
    void mainScreenShowsTheDeviceStateAndType() throws Exception {
        // The screen is built on the FX thread; fxSync then lets the updates it queued there run
        // before its fields are read.
        HCADeviceDetails details = DeviceScreens.onFx(() -> new HCADeviceDetails(conn, translators, null));
        fxSync();
        assertEquals("NORMAL", DeviceScreens.shown(details, "qtOperatingMode"));
        assertEquals("RADIO_PRIVIDEX", DeviceScreens.shown(details, "qtDeviceType"));
    }

    /** Built on a read device in normal mode, the main screen shows its values, set day and errors. */
    @Test
    void mainScreenOfADeviceInNormalModeShowsItsValues() throws Exception {
        HCADeviceDetails details = DeviceScreens.onFx(() -> new HCADeviceDetails(conn, translators, null));
        fxSync();
        // The node names are field names of HCADeviceDetails, spelling included, read by
        // reflection.
        for (String node : List.of("gbVlalues", "gbSetDay", "gbErrors", "qtTotalizer")) {
            Field f = HCADeviceDetails.class.getDeclaredField(node);
            f.setAccessible(true);
            // Visibility is read on the FX thread, and the failure message names the node that is
            // hidden.
            assertTrue(DeviceScreens.onFx(() -> ((javafx.scene.Node) f.get(details)).isVisible()), node);
        }
    }
}
