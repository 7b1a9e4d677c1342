/*
 * The Superlink C virtual device is connected through VirtualDevices, which records every frame
 * the program sends in sent and every posted event in events. A guard, given a license stub,
 * reacts to the detection event by enabling or disabling components, and each call it makes on the
 * stub context lands in calls. A data connection is then activated, with an optional job run
 * before its first read, and waited for through the progress stub's unregisterTask. Tests check
 * the records read, the hex frames written, and the values the screens show.
 */
package com.prividex.devices.slc.osgi.mbusdata;

import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.clockWritten;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.deviceAnswering;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.framework;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.keyTranslators;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.nextDay;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.onFx;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.screen;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.shown;
import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.whileFxBusy;
import static com.prividex.fuji.osgi.virtualdevice.settings.VirtualDevices.license;
import static com.prividex.fuji.osgi.virtualdevice.settings.VirtualDevices.service;
import static com.prividex.fuji.osgi.virtualdevice.settings.VirtualDevices.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.devices.slc.osgi.hwmodule.HwModuleServiceSlc;
import com.prividex.devices.slc.osgi.hwmodule.SlcHwModule;
import com.prividex.devices.slc.osgi.hwmodule.SlcSlotConfiguratorFactory;
import com.prividex.devices.slc.osgi.info.SuperlinkCErrorsDisplay;
import com.prividex.devices.slc.osgi.networks.SuperlinkCNetworks;
import com.prividex.devices.slc.osgi.pki.PkiServiceSlc;
import com.prividex.devices.slc.osgi.pki.SlcPkiItem;
import com.prividex.fuji.osgi.mbusdata.impl.DataSrvImpl;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.virtualdevice.settings.VirtualDevices;
import com.prividex.fxcomponents.FxToolkit;
import com.prividex.fxcomponents.TabbedContainer;
import com.prividex.fxcomponents.NotificationButton;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.SonErrorsListComponent;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.osgi.accesslevel.api.AccessLevelService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.security.pki.api.PkiItem;
import com.prividex.osgi.security.pki.ui.ECPrivateKeyConfiguratorFactory;
import com.prividex.osgi.security.pki.ui.PkiItemConfiguratorFactory;
import com.prividex.osgi.security.pki.ui.PkiServiceUI;
import com.prividex.osgi.security.pki.ui.X509CertificateCfgUI;
import com.prividex.osgi.security.pki.ui.X509CertificateConfiguratorFactory;
import com.prividex.osgi.security.pki.ui.X509PublicKeyConfiguratorFactory;
import com.prividex.prog000.device.security.SecurityScreen;
import com.prividex.superprog.license.SuperProgBasicLicense;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.ThrowingConsumer;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.event.Event;

/**
 * The Superlink C virtual device from connect to its guard and data connection, as the framework wires them. The
 * connection hands its values to the JavaFX thread, so the toolkit is needed (a display, e.g. Xvfb).
 */
class SuperlinkCVirtualDeviceTest {

    @BeforeAll
    static void toolkit() throws Exception {
        // Starts the JavaFX toolkit once for all tests, since the connection hands its values to
        // the FX thread.
        FxToolkit.start();
    }

    /**
     * Filled while connecting; tests use the first entry as the detection event the guard handles.
     */
    private final List<Event> events = new ArrayList<>();
    /**
     * Synchronized because the stubs can be called from the connection's threads as well as the
     * test thread. Entries read "method" or "method:firstArgument".
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /**
     * Volatile and replaceable: the progress stub reads this field on each call, so a test can
     * swap in a fresh latch before a new activation.
     */
    private volatile CountDownLatch readDone = new CountDownLatch(1);

    private final InvocationHandler recorder = (p, m, a) -> {
        // A first argument is appended after a colon, so an enable call is recorded as
        // enableComponent:<name>.
        calls.add(m.getName() + (a != null && a.length > 0 ? ":" + a[0] : ""));
        return null;
    };

    private final ProgressService progress = service(ProgressService.class, (p, m, a) -> {
        // The end of a read shows up as unregisterTask, which releases whoever waits on readDone.
        if (m.getName().equals("unregisterTask")) {
            readDone.countDown();
        }
        // Boolean methods get false because the proxy cannot return null for a primitive.
        return m.getReturnType() == boolean.class ? false : null;
    });

    /** What the program sent to the virtual device (SND_UD user data, in hex). */
    private final List<String> sent = Collections.synchronizedList(new ArrayList<>());

    private DataSrvImpl connect() throws Exception {
        return connect("internal");
    }

    /**
     * The directory is internal for the shipped file; tests that need a changed device answer pass
     * the String that deviceAnswering returns. Calls made while connecting are cleared so later
     * assertions see only the guard's or the connection's calls.
     */
    private DataSrvImpl connect(String directory) throws Exception {
        DataSrvImpl srv = VirtualDevices.connect("SuperlinkC.svdx", directory, "MBUS:SON:51000004:50:14", sent, events,
                service(IStatusService.class, recorder), progress);
        calls.clear();
        return srv;
    }

    private SuperlinkCGuard guard(DataSrvImpl srv, SuperProgBasicLicense license) throws Exception {
        // The guard's context is the recorder, so every component it enables or disables appears
        // in calls.
        SuperlinkCGuard guard = new SuperlinkCGuard();
        set(guard, "statusService", service(IStatusService.class, recorder));
        set(guard, "dataSrv", srv);
        set(guard, "license", license);
        set(guard, "context", service(ComponentContext.class, recorder));
        return guard;
    }

    @Test
    void detectedSuperlinkCIsEnabledByItsGuardAndItsConnectionReadsTheDevice() throws Exception {
        DataSrvImpl srv = connect();
        // Under license none slc the guard enables both the data connection and the networks
        // component, in that order.
        guard(srv, license("none slc")).handleEvent(events.get(0));
        assertEquals(List.of("enableComponent:" + SuperlinkCDataConnection.SLC_DATA_CONN_NAME,
                "enableComponent:SuperlinkCNetworks"), calls);
        calls.clear();

        // the connection the guard enables, activated as the framework does
        readDone = new CountDownLatch(1);
        SuperlinkCDataConnection conn = new SuperlinkCDataConnection();
        set(conn, "dataSrv", srv);
        set(conn, "statusService", service(IStatusService.class, recorder));
        set(conn, "progressService", progress);
        conn.activate(service(ComponentContext.class, recorder));
        // The failure message lists the recorded calls, which show how far activation got.
        assertTrue(readDone.await(20, TimeUnit.SECONDS), calls.toString());
        // the D-cell supply the device reports turns the battery-changed menu item on
        assertTrue(calls.contains("enableComponent:BatteryChangedMenuBarItem"), calls.toString());
        assertEquals("51000004", conn.getRecord("FabricationNumber-0-0-0-0").getValueAsString());
        assertEquals("2025-12-14T12:42", conn.getRecord("DateAndTime-0-0-0-0").getValueAsString());
        // The device stays connected after the guard and the read.
        assertTrue(srv.isConnected(), calls.toString());
    }

    @Test
    void licenceWithoutSuperlinkCKeepsTheConnectionOffAndWarns() throws Exception {
        DataSrvImpl srv = connect();
        // Under license all slc the guard warns with the exact text shown, line breaks included,
        // and then disables both components.
        guard(srv, license("all slc")).handleEvent(events.get(0));
        assertEquals(List.of("setWarning:License doesn't\nsupport\nthis type of device",
                "disableComponent:" + SuperlinkCDataConnection.SLC_DATA_CONN_NAME, "disableComponent:SuperlinkCNetworks"), calls);
    }

    /** The connection on the connected device, activated as the framework does, its first read done. */
    private SuperlinkCDataConnection activated(DataSrvImpl srv) throws Exception {
        return activated(srv, conn -> { });
    }

    /**
     * As above; the given job (the screens that reference the connection coming up) runs once the
     * connection is active and before its first read hands on the device's values.
     */
    private SuperlinkCDataConnection activated(DataSrvImpl srv, ThrowingConsumer<SuperlinkCDataConnection> beforeRead) throws Exception {
        // The access-level stub answers null to every call.
        SuperlinkCDataConnection conn = new SuperlinkCDataConnection();
        set(conn, "dataSrv", srv);
        set(conn, "statusService", service(IStatusService.class, recorder));
        set(conn, "accessLevelSrv", service(AccessLevelService.class, (p, m, a) -> null));
        // The job is handed to VirtualDevices.activated along with the activation step, so screens
        // can be built before the device's values arrive.
        return VirtualDevices.activated(conn, c -> c.activate(service(ComponentContext.class, recorder)), beforeRead, null);
    }

    @Test
    void aChangedClockIsWrittenToTheDevice() throws Exception {
        // the main window's Write: the changed value goes out in an SND_UD, the answer holds no error
        SuperlinkCDataConnection conn = activated(connect());
        // The clock record is moved a day ahead and queued; writeValues sends it, and afterwards
        // getLastErrors must be empty.
        conn.writeRecords(List.of(nextDay(conn.getRecord("DateAndTime-0-0-0-0"))));
        conn.writeValues();
        assertEquals(List.of(), conn.getLastErrors());
        assertTrue(clockWritten(sent), sent.toString());

        // the date and time box ticked: the PC's time goes out in place of the request
        sent.clear();
        // A new connection, so the first write's queued record does not carry over into the second
        // check.
        conn = activated(connect());
        // The request record's value is 0, and it still makes the connection send a clock write.
        conn.writeRecords(List.of(new MbusRecord(new MbusKey("_APP_WRITE_DATE_TIME_WITH_OFFSET-0-0-0-0"), 0L)));
        conn.writeValues();
        assertTrue(clockWritten(sent), sent.toString());
    }

    @Test
    void aCertificateAuthorityCopiedFromAnotherDeviceIsWrittenToTheDevice() throws Exception {
        // the configuration copy (its service, Professional tier, calls cloneValues) between devices of one software
        // version: the source's CA A is this device's B
        SuperlinkCDataConnection conn = activated(connect());
        // The device's own records serve as both the source and target sets for cloneValues.
        Collection<IMbusRecord> device = conn.getDeviceRecords().values();
        List<IMbusRecord> copied = new ArrayList<>();
        // Six parts are copied from the entries with index 3 under the keys with index 2, as if
        // the other device's CA A were this device's B.
        for (int part = 0; part < 6; part++) {
            copied.add(new MbusRecord(new MbusKey("SecurityKey-0-2-" + part + "-0"),
                    conn.getRecord("SecurityKey-0-3-" + part + "-0").getValueAsString()));
        }
        conn.cloneValues(copied, device, device, List.of());
        assertEquals(List.of(), conn.getLastErrors());
        String written = String.join("", sent);
        for (int part = 0; part < 6; part++) {
            // Each part must appear in the frames with its own header. Part 0 gives 8d20fd19, part
            // 1 sets bit 6 for cd20fd19, part 2 gives 8d21fd19, and part 5 gives cd22fd19, because
            // the parity picks the first byte and part>>1 is added to 0x20.
            assertTrue(written.contains(String.format("%02x%02xfd19", 0x8d | (part & 1) << 6, 0x20 | part >> 1)), written);
        }
    }

    @Test
    void theNetworksAndHardwareModulesScreensShowTheDevicesValues() throws Exception {
        // Holds the screen built inside the job so it can be read after activation.
        Map<Class<?>, Object> screens = new HashMap<>();
        HwModuleServiceSlc modules = new HwModuleServiceSlc();
        // Everything in the job is built before the first read, so these screens see the device's
        // values arrive as they would on a live connect.
        activated(connect(), conn -> {
            screens.put(SuperlinkCNetworks.class, screen(SuperlinkCNetworks.class, conn));
            set(modules, "myConn", conn);
            set(modules, "translatorFactory", keyTranslators());
            set(modules, "unitService", service(FxUnitService.class, (p, m, a) -> null));
            set(modules, "slotConfiguratorFactory", new SlcSlotConfiguratorFactory());
            modules.activate(service(ComponentContext.class, recorder));
        });
        // networks: the WAN module's server, port, APN and connection timeout (30 s steps)
        Object networks = screens.get(SuperlinkCNetworks.class);
        // The timeout shows 120 as stored, while the connection works in 30 s steps.
        assertEquals(List.of("iot.example", "8080", "internet", "120"), List.of(shown(networks, "tfSonexaAddress"),
                shown(networks, "qiSonexaPort"), shown(networks, "tfApn"), shown(networks, "qiConnectionTimeout")));
        // hardware modules: one row a slot (no WAN module fitted), the power supply the device reports
        assertEquals(List.of("key.mainboard", "Radio", "-", "THREE_D_CELL"),
                modules.getItems().stream().map(i -> ((SlcHwModule) (Object) i).getTypeName()).toList());
    }

    @Test
    void theSecurityScreensPkiTabListsTheDevicesCertificatesAndRefusesAMalformedOne() throws Exception {
        // the shipped device's key, its certificate signed by CA A, CAs A and B; here B's first part reads "malformed"
        String device = deviceAnswering("SuperlinkC.svdx", "8D30FD19096D616C666F726D6564");
        PkiServiceSlc pki = new PkiServiceSlc();
        PkiServiceUI<PkiItem> tab = new PkiServiceUI<>();
        activated(connect(device), conn -> {
            X509CertificateConfiguratorFactory certificates = new X509CertificateConfiguratorFactory();
            X509PublicKeyConfiguratorFactory publicKeys = new X509PublicKeyConfiguratorFactory();
            PkiItemConfiguratorFactory configurators = new PkiItemConfiguratorFactory();
            // The certificate and public-key factories both need the connection, the PKI service
            // and translations.
            for (Object factory : List.of(certificates, publicKeys)) {
                set(factory, "myConn", conn);
                set(factory, "myPkiService", pki);
                set(factory, "translatorFactory", keyTranslators());
            }
            // The private-key factory is given only translations.
            ECPrivateKeyConfiguratorFactory privateKeys = new ECPrivateKeyConfiguratorFactory();
            set(privateKeys, "translatorFactory", keyTranslators());
            // All three factories are registered so each PKI item can find a configurator for its
            // kind.
            configurators.setConfiguratorFactory(certificates);
            configurators.setConfiguratorFactory(publicKeys);
            configurators.setConfiguratorFactory(privateKeys);
            set(pki, "myConn", conn);
            set(pki, "translatorFactory", keyTranslators());
            set(pki, "slotConfiguratorFactory", configurators);
            pki.activate(service(ComponentContext.class, recorder));
            set(tab, "srv", pki);
            set(tab, "translatorService", keyTranslators());
        });
        // Items come in this order: CA A, CA B, public key, private key. CA B, whose data is
        // malformed, is still listed, with a could-not-read message instead of a verification
        // result.
        assertEquals(List.of("key.certificateauthority_a: Unverified valid self signed X509-Certificate",
                "key.certificateauthority_b: key.couldnotreadcert", "key.publickey: X.509 Public key signed with known CA",
                "key.privatekey: Valid EC private key"),
                pki.getItems().stream().map(i -> ((SlcPkiItem) i).getName() + ": " + ((SlcPkiItem) i).getConfiguration()).toList());
        // the certificate's view
        Configurator<PkiItem> ca = pki.getItems().get(0).getCurrentConfigurator();
        // The configurator's view is built on the FX thread, and its subject field shows the CA's
        // name.
        assertEquals("CN=Test CA A", onFx(() -> ((X509CertificateCfgUI) ca.getNodeFactory().createUi(ca)).getSubjectName().getValue()));
        // the security screen shows the tab
        try (AutoCloseable program = framework()) {
            SecurityScreen security = new SecurityScreen();
            security.setSecurityContent(tab);
            Tab shown = onFx(() -> ((TabbedContainer) security.getContent()).getTabs().get(0));
            assertEquals("key.pki", shown.getText());
            // The security screen's first tab holds the PKI tab's own content node, not a copy.
            assertSame(tab.getContent(), shown.getContent());
        }
    }

    @Test
    void addressAndPortTypedInNetworksAreWrittenWhereTheDeviceReadsThem() throws Exception {
        // An array so that the lambda, which needs an effectively final variable, can hand the
        // screen out.
        Object[] networks = new Object[1];
        SuperlinkCDataConnection conn = activated(connect(), c -> networks[0] = screen(SuperlinkCNetworks.class, c));
        // The screen's controls are edited on the FX thread, as a user typing would.
        onFx(() -> {
            ((TextField) field(networks[0], "tfSonexaAddress")).setText("iot.test");
            ((QuantifiedInteger) field(networks[0], "qiSonexaPort")).setValue(9090);
            return null;
        });
        conn.writeValues();
        assertEquals(List.of(), conn.getLastErrors());
        // the configuration record as the device holds it: 168 bytes, the address at byte 0, the port at byte 64
        String record = sent.stream().filter(s -> s.startsWith("518d40ff44")).findFirst().orElse(sent.toString());
        // The prefix is five bytes, or 10 hex characters, so characters 10 to 12 are the byte that
        // follows it.
        assertEquals("a8", record.substring(10, 12), record);
        // After those 12 characters come 336 hex characters, that is 168 bytes.
        assertEquals(2 * 168, record.length() - 12, record);
        assertTrue(record.startsWith("696f742e74657374000000", 12), record);
        // Byte 64 of the record starts 128 hex characters after the 12-character header, and the
        // port takes two bytes, or four characters.
        assertEquals("2382", record.substring(12 + 128, 12 + 132), record);
    }

    /** File > Disregard device with Device > Networks open: the connection goes and its cleared record reaches the page. */
    @Test
    void disregardingTheDeviceWithNetworksOpenEndsWithoutAnException() throws Exception {
        Object[] networks = new Object[1];
        SuperlinkCDataConnection conn = activated(connect(), c -> networks[0] = screen(SuperlinkCNetworks.class, c));
        // Synchronized because it is filled on the FX thread and read on the test thread.
        List<Throwable> failures = Collections.synchronizedList(new ArrayList<>());
        onFx(() -> {
            // Installed on the FX thread itself, so an exception thrown there while the record is
            // cleared is collected here instead of only printed.
            Thread.currentThread().setUncaughtExceptionHandler((t, e) -> failures.add(e));
            return null;
        });
        conn.deactivate(service(ComponentContext.class, recorder));
        // Deactivating does not throw, and the screen keeps showing the address it had.
        assertEquals("iot.example", shown(networks[0], "tfSonexaAddress"));
        assertEquals(List.of(), failures);
    }

    private static Object field(Object screen, String name) throws Exception {
        // Only fields declared by the screen's own class are found, not inherited ones.
        Field f = screen.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(screen);
    }

    @Test
    void theDevicePagesErrorListIsBuiltOnTheFxThread() throws Exception {
        // the Device page comes up on the SCR thread while the main screen's list, which shares
        // the rules list that the generic mode sorts, updates on the FX thread
        SuperlinkCDataConnection conn = activated(connect());
        // The components are created on the FX thread, like every JavaFX control here.
        SonErrorsListComponent list = onFx(SonErrorsListComponent::new);
        NotificationButton button = onFx(NotificationButton::new);
        whileFxBusy(() -> {
            // Right after initialize returns, still inside whileFxBusy, the list must be empty:
            // its rows are not added on the calling thread.
            new SuperlinkCErrorsDisplay(button, list, keyTranslators(), true).initialize(conn);
            assertEquals(0, list.getContentVBox().getChildren().size());
            return null;
        });
        // Once the FX thread has run the queued update, the list holds six rows.
        assertEquals(6, (int) onFx(() -> list.getContentVBox().getChildren().size()));
    }

    /**
     * The Device page's errors for the WAN module's error record: bit 0 no module (not listed there), bit 1
     * insufficient support, bit 2 incompatible power supply.
     */
    @Test
    void theDevicePageShowsTheWanModuleErrorOfItsOwnBit() throws Exception {
        // Each call reconnects with its own device answer, so the three results are independent.
        assertEquals(List.of(), shownErrors("8240FF430100"));
        assertEquals(List.of("slc_insufficentsupport"), shownErrors("8240FF430200"));
        assertEquals(List.of("slc_incompatibleps"), shownErrors("8240FF430400"));
    }

    private List<String> shownErrors(String moduleError) throws Exception {
        // A fresh connection on the device answer carrying the given module error record.
        SuperlinkCDataConnection conn = activated(connect(deviceAnswering("SuperlinkC.svdx", moduleError)));
        SonErrorsListComponent list = onFx(SonErrorsListComponent::new);
        new SuperlinkCErrorsDisplay(onFx(NotificationButton::new), list, keyTranslators(), false).initialize(conn);
        onFx(() -> null); // the display's first update follows its set-up on the FX thread
        // Only visible rows count, so an error that gets a hidden row, like bit 0 here, gives an
        // empty list. Each row is an HBox whose second child is the label with the error text.
        return onFx(() -> list.getContentVBox().getChildren().stream().filter(Node::isVisible)
                .map(n -> ((Label) ((HBox) n).getChildren().get(1)).getText()).toList());
    }
}
