package com.prividex.devices.w2l.osgi.mbusdata;

import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.clockWritten;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.deviceAnswering;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.keyTranslators;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.nextDay;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.onFx;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.programTranslators;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.screen;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.shown;
import static com.prividex.fuji.osgi.virtualdevice.settings.VirtualDevices.service;
import static com.prividex.fuji.osgi.virtualdevice.settings.VirtualDevices.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.devices.w2l.osgi.info.CommandMenuBarItem;
import com.prividex.devices.w2l.osgi.info.SupercomW2LMetParameters;
import com.prividex.devices.w2l.osgi.installationProtocol.W2LInstallationProtocolService;
import com.prividex.fuji.osgi.history.api.HistoryService;
import com.prividex.fuji.osgi.history.entityGateway.HistoryDisplayDataGateway;
import com.prividex.fuji.osgi.mbusdata.impl.DataSrvImpl;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.virtualdevice.settings.VirtualDevices;
import com.prividex.fxcomponents.FxToolkit;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.osgi.accesslevel.api.AccessLevelService;
import com.prividex.tasks.api.TaskStatus;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.ThrowingConsumer;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.event.Event;

/**
 * The Supercom W2-L virtual device from connect to its guard and data connection, as the framework wires them.
 * Needs the JavaFX toolkit (a display): the connection hands read values to the FX thread.
 */
class SupercomW2LVirtualDeviceTest {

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
        DataSrvImpl srv = VirtualDevices.connect("SupercomW2L.svdx", directory, "MBUS:SON:16000008:65:7", sent, events,
                status, progress);
        calls.clear();
        return srv;
    }

    private SupercomW2LGuard guard(DataSrvImpl srv) throws Exception {
        SupercomW2LGuard guard = new SupercomW2LGuard();
        set(guard, "dataSrv", srv);
        set(guard, "statusService", status);
        set(guard, "context", context);
        return guard;
    }

    @Test
    void detectedSupercomW2LIsEnabledByItsGuardAndItsConnectionReadsAndWritesTheDevice() throws Exception {
        DataSrvImpl srv = connect();
        guard(srv).handleEvent(events.get(0));
        assertEquals(List.of("enableComponent:SupercomW2LDataConnection"), calls);

        // the connection the guard enables, activated as the framework does
        SupercomW2LDataConnection conn = new SupercomW2LDataConnection();
        set(conn, "dataSrv", srv);
        set(conn, "statusService", status);
        set(conn, "accessLevelSrv", service(AccessLevelService.class, (p, m, a) -> null));
        set(conn, "progressService", service(ProgressService.class, (p, m, a) -> {
            if (m.getName().equals("unregisterTask")) {
                readDone.countDown();
            }
            return m.getReturnType() == boolean.class ? false : null;
        }));
        conn.activate(context);
        assertTrue(readDone.await(20, TimeUnit.SECONDS));
        assertEquals("6.543", conn.getRecord("Volume-0-0-0-0").getValueAsString());
        IMbusRecord clock = conn.getRecord("DateAndTime-0-0-0-0");
        assertEquals("2025-12-14T12:42", clock.getValueAsString());
        assertTrue(srv.isConnected(), calls.toString());

        // a parameter written back: the W2-L write task sends it and reads the answer
        assertEquals(TaskStatus.DONE, conn.writeDirect(List.of(new MbusRecord(clock.getKey(), clock.getValueAsObject()))));
    }


    /** The connection on the connected device, activated as the framework does, its first read done. */
    private SupercomW2LDataConnection activated(DataSrvImpl srv) throws Exception {
        return activated(srv, conn -> { });
    }

    /**
     * As above; the given job (the screens that reference the connection coming up) runs once the
     * connection is active and before its first read hands on the device's values.
     */
    private SupercomW2LDataConnection activated(DataSrvImpl srv, ThrowingConsumer<SupercomW2LDataConnection> beforeRead) throws Exception {
        SupercomW2LDataConnection conn = new SupercomW2LDataConnection();
        set(conn, "dataSrv", srv);
        set(conn, "statusService", status);
        set(conn, "accessLevelSrv", service(AccessLevelService.class, (p, m, a) -> List.of(new MbusRecord(new MbusKey("AccessCodeOperator-0-0-0-0"), "12345678"))));
        return VirtualDevices.activated(conn, c -> c.activate(context), beforeRead, null);
    }

    @Test
    void aChangedClockIsWrittenToTheDevice() throws Exception {
        // the main window's Write: the changed value goes out in an SND_UD, the answer holds no error
        SupercomW2LDataConnection conn = activated(connect());
        conn.writeRecords(List.of(nextDay(conn.getRecord("DateAndTime-0-0-0-0"))));
        conn.writeValues();
        assertEquals(List.of(), conn.getLastErrors());
        assertTrue(clockWritten(sent), sent.toString());
    }

    @Test
    void theMeteringScreenAndTheCommandMenuShowTheDevicesValues() throws Exception {
        Map<Class<?>, Object> screens = new HashMap<>();
        CommandMenuBarItem commands = new CommandMenuBarItem();
        // a device in storage mode (bit 14 of its LoRa parameters)
        activated(connect(deviceAnswering("SupercomW2L.svdx", "02FF480040")), conn -> {
            screens.put(SupercomW2LMetParameters.class, screen(SupercomW2LMetParameters.class, conn));
            set(commands, "dataConn", conn);
            set(commands, "statusService", status);
            set(commands, "progressService", service(ProgressService.class, (p, m, a) -> null));
            set(commands, "translatorFaactoryService", keyTranslators());
            commands.activate(context);
        });
        assertEquals("00006.543", shown(screens.get(SupercomW2LMetParameters.class), "qdTotalizer"));
        // the LoRa commands are greyed out while the device is in storage mode
        assertEquals(List.of("key.rejoin", "key.sendtelegram", "key.disableloraradio"),
                onFx(() -> ((Menu) commands.getContent()).getItems().stream().map(MenuItem::getText).toList()));
        assertEquals(List.of(true, true, true),
                onFx(() -> ((Menu) commands.getContent()).getItems().stream().map(MenuItem::isDisable).toList()));
    }

    @Test
    void theInstallationProtocolsRadioLabelsAreTexts() throws Exception {
        W2LInstallationProtocolService protocol = new W2LInstallationProtocolService();
        set(protocol, "translatorFactory", programTranslators());
        Properties extra = new Properties();
        protocol.setExtraRecords(extra);
        assertEquals("Rejoin interval", extra.get("RADIO_ROW-6-0"));
        assertEquals(List.of(), extra.values().stream().filter(v -> v.toString().startsWith("!")).toList());
    }

    /** The installation protocol (Export PDF) of the device the server reads. */
    private String protocol(DataSrvImpl srv) throws Exception {
        W2LInstallationProtocolService protocol = new W2LInstallationProtocolService();
        set(protocol, "dataConn", activated(srv));
        set(protocol, "historyService", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HistoryService.class, HistoryDisplayDataGateway.class }, (p, m, a) -> List.of()));
        set(protocol, "translatorFactory", programTranslators());
        protocol.activate(context);
        Properties typed = new Properties();
        typed.put("NumberOfHistoryRecords", 0);
        return new String(protocol.readProtocol("SuperProg", "0.0", typed).readAllBytes());
    }

    /** The installation protocol (Export PDF) gives the operating mode the device reports, as the Device page does. */
    @Test
    void theInstallationProtocolGivesTheDevicesOperatingMode() throws Exception {
        String xml = protocol(connect());
        assertTrue(xml.contains("<Property Key=\"OPERATING_MODE\">Normal</Property>"), xml);
    }

    /** A device that also reports its battery type: the installation protocol is still made, and gives that value. */
    @Test
    void theInstallationProtocolOfADeviceReportingItsBatteryTypeGivesIt() throws Exception {
        String xml = protocol(connect(deviceAnswering("SupercomW2L.svdx", "01FF4203")));
        assertTrue(xml.contains("<Property Key=\"BATTERY_TYPE\">3"), xml);
    }
}
