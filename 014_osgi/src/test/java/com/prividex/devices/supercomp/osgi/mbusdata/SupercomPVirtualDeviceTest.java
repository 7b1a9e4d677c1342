package com.prividex.devices.supercomp.osgi.mbusdata;

import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.clockWritten;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.framework;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.keyTranslators;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.nextDay;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.onFx;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.shown;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.whileFxBusy;
import static com.prividex.fuji.osgi.virtualdevice.settings.VirtualDevices.license;
import static com.prividex.fuji.osgi.virtualdevice.settings.VirtualDevices.service;
import static com.prividex.fuji.osgi.virtualdevice.settings.VirtualDevices.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.devices.supercomp.osgi.dataset.SupercomPCustomFrameService;
import com.prividex.devices.supercomp.osgi.history.SupercomPHistoryService;
import com.prividex.devices.supercomp.osgi.info.SupercomPDeviceDetails;
import com.prividex.devices.supercomp.osgi.info.SupercomPErrorsDisplay;
import com.prividex.devices.supercomp.osgi.info.SupercomPErrorsDisplayStrategies;
import com.prividex.devices.supercomp.osgi.info.SupercomPParameters;
import com.prividex.devices.supercomp.osgi.info.SupercomPUnitService;
import com.prividex.devices.supercomp.osgi.info.menuitems.LoraRejoinMenuBarItem;
import com.prividex.devices.supercomp.osgi.info.menuitems.WireMbusPowerMenuBarItem;
import com.prividex.devices.supercomp.osgi.inputsoutputs.IoLineServiceSupercomP;
import com.prividex.devices.supercomp.osgi.inputsoutputs.SupercomPImpulseInput;
import com.prividex.fuji.osgi.datasetservice.api.DatasetService;
import com.prividex.fuji.osgi.datasetservice.entities.CustomFrame;
import com.prividex.fuji.osgi.datetimeservice.DateTimeService;
import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryDisplayData;
import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryRowData;
import com.prividex.fuji.osgi.mbusdata.impl.DataSrvImpl;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.virtualdevice.settings.VirtualDevices;
import com.prividex.fxcomponents.FxToolkit;
import com.prividex.fxcomponents.SonDatePicker;
import com.prividex.fxcomponents.SonErrorsListComponent;
import com.prividex.fxcomponents.utils.DateRange;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.osgi.accesslevel.api.AccessLevelService;
import com.prividex.superprog.license.SuperProgLicense;
import com.prividex.tasks.api.TaskError;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.supercomp.SupercomPMbusRecordId;
import com.prividex.tasks.supercomp.SupercomPInputUnit;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;


import javafx.beans.property.SimpleObjectProperty;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.ThrowingConsumer;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.event.Event;

/**
 * The Supercom P virtual device from connect to its guard and data connection, as the framework wires them.
 * Needs the JavaFX toolkit (a display): the connection hands read values to the FX thread.
 */
class SupercomPVirtualDeviceTest {

    private final List<Event> events = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();
    private final CountDownLatch readDone = new CountDownLatch(1);

    private final IStatusService status = service(IStatusService.class, (p, m, a) -> {
        calls.add(m.getName() + (a != null && a.length > 0 ? ":" + a[0] : ""));
        return null;
    });

    private final ProgressService progress = service(ProgressService.class,
            (p, m, a) -> m.getReturnType() == boolean.class ? false : null);

    private final ComponentContext context = service(ComponentContext.class, (p, m, a) -> {
        calls.add(m.getName() + (a != null && a.length > 0 ? ":" + a[0] : ""));
        return null;
    });

    @BeforeAll
    static void toolkit() throws Exception {
        FxToolkit.start();
    }

    /** What the program sent to the virtual device (SND_UD user data, in hex). */
    private final List<String> sent = Collections.synchronizedList(new ArrayList<>());

    private DataSrvImpl connect() throws Exception {
        return connect("internal");
    }

    private DataSrvImpl connect(String directory) throws Exception {
        DataSrvImpl srv = VirtualDevices.connect("SupercomP.svdx", directory, "MBUS:SON:14000006:12:0", sent, events,
                status, progress);
        calls.clear();
        return srv;
    }

    private SupercomPGuard guard(DataSrvImpl srv, String deviceRestriction) throws Exception {
        SupercomPGuard guard = new SupercomPGuard();
        set(guard, "dataSrv", srv);
        set(guard, "statusService", status);
        set(guard, "license", license(deviceRestriction));
        set(guard, "context", context);
        return guard;
    }

    @Test
    void detectedSupercomPIsEnabledByItsGuardAndItsConnectionReadsAndWritesTheDevice() throws Exception {
        DataSrvImpl srv = connect();
        guard(srv, "none smp").handleEvent(events.get(0));
        assertEquals(List.of("enableComponent:SupercomPDataConnection"), calls);

        // the connection the guard enables, activated as the framework does
        SupercomPDataConnection conn = new SupercomPDataConnection();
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
        conn.activate(context);
        assertTrue(readDone.await(20, TimeUnit.SECONDS));
        assertEquals("6.789", conn.getRecord("Volume-0-0-0-0").getValueAsString());
        IMbusRecord clock = conn.getRecord("DateAndTime-0-0-0-0");
        assertEquals("2025-12-14T12:42", clock.getValueAsString());
        assertTrue(srv.isConnected(), calls.toString());

        // a parameter written back: the Supercom P write task sends it and reads the answer
        assertEquals(TaskStatus.DONE, conn.writeDirect(List.of(new MbusRecord(clock.getKey(), clock.getValueAsObject()))));
    }

    @Test
    void licenceWithoutSupercomPKeepsTheConnectionOffAndWarns() throws Exception {
        DataSrvImpl srv = connect();
        guard(srv, "all smp").handleEvent(events.get(0));
        assertEquals(List.of("setWarning:License doesn't\nsupport\nthis type of device", "disableComponent:SupercomPDataConnection"), calls);
    }

    /** The connection on the connected device, activated as the framework does, its first read done. */
    private SupercomPDataConnection activated(DataSrvImpl srv) throws Exception {
        return activated(srv, conn -> { });
    }

    /**
     * As above; the given job (the screens that reference the connection coming up) runs once the
     * connection is active and before its first read hands on the device's values.
     */
    private SupercomPDataConnection activated(DataSrvImpl srv, ThrowingConsumer<SupercomPDataConnection> beforeRead) throws Exception {
        SupercomPDataConnection conn = new SupercomPDataConnection();
        set(conn, "dataSrv", srv);
        set(conn, "statusService", status);
        set(conn, "accessLevelSrv", service(AccessLevelService.class, (p, m, a) -> null));
        set(conn, "translatorFactory", service(TranslatorFactoryService.class,
                (p, m, a) -> service(Translator.class, (p2, m2, a2) -> m2.getReturnType() == String.class ? String.valueOf(a2[0]) : null)));
        return VirtualDevices.activated(conn, c -> c.activate(context), beforeRead, null);
    }

    @Test
    void aChangedClockIsWrittenToTheDevice() throws Exception {
        // the main window's Write: the changed value goes out in an SND_UD, the answer holds no error
        SupercomPDataConnection conn = activated(connect());
        conn.writeRecords(List.of(nextDay(conn.getRecord("DateAndTime-0-0-0-0"))));
        conn.writeValues();
        assertEquals(List.of(), conn.getLastErrors());
        assertTrue(clockWritten(sent), sent.toString());
    }

    @Test
    void aCloneWithoutTheOptionalAccessLevelServiceIsCheckedAsWithIt() throws Exception {
        // the access level service is optional: without it the clone task is built with no access
        // records and its own checks decide, as with a service that grants none
        SupercomPDataConnection conn = activated(connect());
        List<IMbusRecord> device = new ArrayList<>(conn.getDeviceRecords().values());
        List<IMbusRecord> copied = List.of(nextDay(conn.getRecord("DateAndTime-0-0-0-0")));
        conn.cloneValues(copied, device, device, List.of());
        List<String> withService = conn.getLastErrors().stream().map(TaskError::getMessageKey).toList();
        set(conn, "accessLevelSrv", null);
        conn.cloneValues(copied, device, device, List.of());
        assertEquals(withService, conn.getLastErrors().stream().map(TaskError::getMessageKey).toList());
    }

    @Test
    void theInputsOutputsAndTheMenuItemsWorkOnTheDevice() throws Exception {
        IoLineServiceSupercomP ioLines = new IoLineServiceSupercomP();
        LoraRejoinMenuBarItem rejoin = new LoraRejoinMenuBarItem();
        WireMbusPowerMenuBarItem mbusPower = new WireMbusPowerMenuBarItem();
        ProgressService noProgress = service(ProgressService.class, (p, m, a) -> null);
        // the menu items find their translators through the framework
        try (AutoCloseable framework = framework()) {
            SupercomPDataConnection conn = activated(connect(), c -> {
                SupercomPUnitService units = new SupercomPUnitService();
                set(units, "dataConn", c);
                set(ioLines, "myConn", c);
                set(ioLines, "translatorFactory", keyTranslators());
                set(ioLines, "unitService", units);
                set(ioLines, "customFrameService", service(DatasetService.class, (p, m, a) -> null));
                ioLines.activate(context);
                for (Object item : List.of(rejoin, mbusPower)) {
                    set(item, "dataConn", c);
                    set(item, "statusService", status);
                    set(item, "progressService", noProgress);
                }
                rejoin.activate(context);
                mbusPower.activate(context);
            });
            // inputs/outputs: the two complementary counters of the device
            List<String> counters = ioLines.getItems().stream().map(i -> ((SupercomPImpulseInput) (Object) i).getConfiguration()).toList();
            assertTrue(counters.get(0).startsWith(" Identification = 11111111 ;"), counters.toString());
            assertTrue(counters.get(0).contains("Total = 5.001"), counters.toString());
            assertTrue(counters.get(1).startsWith(" Identification = 22222222 ;"), counters.toString());

            // the wired M-Bus power needs version 13 on; the device has 12
            assertTrue(onFx(() -> mbusPower.getContent().isDisable()));

            // LoRa rejoin: the command goes to the device
            sent.clear();
            onFx(() -> {
                rejoin.getContent().fire();
                return null;
            });
            for (int i = 0; i < 100 && sent.stream().noneMatch(s -> s.startsWith("51")); i++) {
                Thread.sleep(100);
            }
            assertTrue(sent.stream().anyMatch(s -> s.startsWith("51") && s.endsWith("cc")), sent.toString());
        }
    }

    /** The history page: the device's monthly history of counter 1, newest first. */
    @Test
    void monthlyHistoryIsReadFromTheDevice() throws Exception {
        SupercomPDataConnection conn = activated(connect());
        SupercomPUnitService units = new SupercomPUnitService();
        set(units, "dataConn", conn);
        SupercomPHistoryService<?> history = new SupercomPHistoryService<>();
        set(history, "dataConn", conn);
        set(history, "translatorFactory", keyTranslators());
        set(history, "unitService", units);
        set(history, "progressService", progress);
        history.activate(context);

        List<? extends HistoryDisplayData<?>> shown = history.refresh();
        List<HistoryRowData> rows = shown.get(0).getRowDataList();
        assertEquals(15, rows.size());
        assertEquals("2025-11-30T00:00", rows.get(0).getDate());
        assertEquals("4.750 m3", rows.get(0).values[0][1]);
        assertEquals("2024-09-30T00:00", rows.get(14).getDate());
    }

    @Test
    void theMainScreenShowsTheCounterTotalizerTheDeviceHolds() throws Exception {
        // counter 1's totalizer binds Energy, Volume and Mass; the device holds Volume (5.001 m3) only
        SupercomPDataConnection conn = activated(connect());
        SupercomPUnitService units = new SupercomPUnitService();
        set(units, "dataConn", conn);
        // the counter's unit, as the inputs' configurator sets it from the device
        ((SupercomPUnitService.SupercomPInputUnitService) units.getUnitService("Volume-1-0-0-0")).setUnit(SupercomPInputUnit.UNIT_0_001_M3);
        SupercomPDeviceDetails[] details = new SupercomPDeviceDetails[1];
        assertEquals("5.001", onFx(() -> {
            details[0] = new SupercomPDeviceDetails(conn, keyTranslators(), units);
            return conn.getRecord("Volume-1-0-0-0").getValueAsString();
        }));
        assertEquals("00005.001", shown(details[0], "qlCounter1Totalizer"));
    }

    @Test
    void theDevicePagesErrorListIsBuiltOnTheFxThread() throws Exception {
        // the Device page comes up on the SCR thread while the main screen's list, which shares
        // the default rules list that the generic mode sorts, updates on the FX thread
        SupercomPDataConnection conn = activated(connect());
        SonErrorsListComponent list = onFx(SonErrorsListComponent::new);
        whileFxBusy(() -> {
            new SupercomPErrorsDisplay(new SupercomPErrorsDisplayStrategies.NoButtonStrategy(),
                    new SupercomPErrorsDisplayStrategies.DefaultErrorListStrategy(list), keyTranslators(), true).initialize(conn);
            assertEquals(0, list.getContentVBox().getChildren().size());
            return null;
        });
        assertEquals(9, (int) onFx(() -> list.getContentVBox().getChildren().size()));
    }

    /** The Device page of the connected device, as the program activates it: its set-day picker's day. */
    private DateRange setDayShown(SupercomPDataConnection conn) throws Exception {
        SupercomPParameters params = new SupercomPParameters();
        set(params, "myConn", conn);
        set(params, "myLicense", service(SuperProgLicense.class, (p, m, a) -> null));
        set(params, "deviceDateTimeService", service(DateTimeService.class,
                (p, m, a) -> m.getName().equals("getTimeZoneTypeProperty") ? new SimpleObjectProperty<>() : null));
        try (AutoCloseable framework = framework()) {
            onFx(() -> {
                params.activate(context);
                return null;
            });
        }
        Field picker = SupercomPParameters.class.getDeclaredField("dpSetDay");
        picker.setAccessible(true);
        return ((SonDatePicker) picker.get(params)).getRange();
    }

    /** Device > Set day: the page shows the device's set day, and a day picked there is queued for writing. */
    @Test
    void theSetDayIsShownAndAPickedDayIsQueued() throws Exception {
        SupercomPDataConnection conn = activated(connect());
        DateRange day = setDayShown(conn);
        assertEquals(LocalDate.of(2018, 6, 30), onFx(day::getIniDate));
        onFx(() -> {
            day.setIniDate(LocalDate.of(2018, 12, 31));
            day.setEndDate(day.getIniDate());
            return null;
        });
        assertEquals(List.of("2025-12-31"), conn.getRecordsToWrite().stream()
                .filter(r -> r.getKey().toString().equals("Date-0-0-20-0")).map(IMbusRecord::getValueAsString).toList());
    }

    /** Device > Set day of a device whose set day is February 29: the page shows February 28 and queues no write. */
    @Test
    void aLeapDaySetDayIsShownAndNotRewritten() throws Exception {
        // the shipped device with its set day 2025-06-30 (type G 3E36) made 2024-02-29 (1D32)
        Path dir = Files.createTempDirectory("device");
        Files.writeString(dir.resolve("SupercomP.svdx"), new String(getClass().getResourceAsStream("/virtualdevices/SupercomP.svdx")
                .readAllBytes(), StandardCharsets.UTF_8).replace("820A6C3E36", "820A6C1D32"));
        SupercomPDataConnection conn = activated(connect(dir.toString()));
        assertEquals(LocalDate.of(2018, 2, 28), onFx(setDayShown(conn)::getIniDate));
        assertEquals(List.of(), conn.getRecordsToWrite().stream()
                .filter(r -> conn.needWrite(r.getKey().toString())).map(IMbusRecord::getValueAsString).toList());
    }

    /** Device > Dataset: a record added to a frame the page offers is queued for writing. */
    @Test
    void aRecordAddedToAnOfferedFrameIsQueued() throws Exception {
        SupercomPDataConnection conn = activated(connect());
        SupercomPCustomFrameService frames = new SupercomPCustomFrameService();
        set(frames, "dataConn", conn);
        set(frames, "translatorFactory", keyTranslators());
        frames.activate(context);
        List<CustomFrame<SupercomPMbusRecordId>> offered = frames.readDeviceCustomFrames();
        assertEquals(6, offered.size());
        // Current date & time put after the first record of the counters short frame
        CustomFrame<SupercomPMbusRecordId> counters = offered.get(0);
        counters.getFrames().add(1, SupercomPMbusRecordId.REAL_TIME_CLOCK);
        onFx(() -> {
            frames.writeCustomFrameToMBus(counters);
            return null;
        });
        assertEquals(List.of("DeviceSpecificValue4-0-1-1-0=1", "DeviceSpecificValue4-0-1-2-0=7",
                "DeviceSpecificValue4-0-1-3-0=22", "DeviceSpecificValue4-0-1-4-0=24"), conn.getRecordsToWrite().stream()
                .filter(r -> conn.needWrite(r.getKey().toString()))
                .map(r -> r.getKey() + "=" + r.getValueAsString()).distinct().sorted().toList());
    }
}
