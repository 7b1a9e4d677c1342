/*
 * Connects to the shipped virtual device files through a data service wired by reflection, with
 * proxies answering for the framework services and recording the events and status texts it sends.
 * The identification test feeds the first CONNECTED event to a data connection guard over all
 * known device families and expects exactly one match, then reads records. Further tests cover
 * broken device files, disregarding a device from the menu, the virtual device bar's layout and
 * delete action, and connecting through the settings' stored device file. Tests that touch JavaFX
 * start the toolkit and run screen work on its thread.
 */
package com.prividex.fuji.osgi.virtualdevice.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.fuji.osgi.mbusdata.api.MBusDataConnection;
import com.prividex.fuji.osgi.mbusdata.impl.AbstractDataConnectionGuard;
import com.prividex.fuji.osgi.mbusdata.impl.DataSrvImpl;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.ui.info.DefaultSuperprogDetailsService;
import com.prividex.fuji.osgi.ui.info.DisregardDeviceMenuBarItem;
import com.prividex.fuji.osgi.ui.info.MainScreen;
import com.prividex.fuji.osgi.ui.info.MainScreenGrid;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fuji.osgi.ui.main.api.IMainFrameService;
import com.prividex.fxcomponents.FxToolkit;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sq1.SQ1;
import com.prividex.tasks.supercal5.SUPERCAL_5;
import com.prividex.tasks.supercomp.SUPERCOM_P;
import com.prividex.tasks.supercomw1.SupercomW1;
import com.prividex.tasks.superlinkc.SUPERLINK_C;
import com.prividex.tasks.w2l.SUPERCOM_W2L;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.osgi.framework.BundleContext;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.io.ConnectorService;

/**
 * Connecting to the shipped virtual device files through the data service, as the main screen does,
 * disregarding the device from the menu, and the device's connection pane on the main screen. The
 * menu and pane tests need the JavaFX toolkit.
 */
class VirtualDeviceConnectTest {

    /**
     * The models the guard chooses from; each shipped device must match exactly one of them.
     */
    private static final KnownDevice[] FAMILIES = { SUPERCAL_5.instance, KnownPrividexDevice.SUPERCAL_7x9.instance,
            KnownPrividexDevice.PRIVIDEX_566.instance, SUPERLINK_C.instance, SQ1.instance, SUPERCOM_P.instance,
            SupercomW1.instance, SUPERCOM_W2L.instance };

    /**
     * Every call on the data service's EventAdmin adds its event here, across all connections a
     * test makes.
     */
    private final List<Event> events = new ArrayList<>();
    /**
     * Only setTransientStatus texts are kept.
     */
    private final List<String> status = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private static <T> T service(Class<T> type, InvocationHandler h) {
        // Built with the interface's own class loader; the handler answers every method.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, h);
    }

    private static void set(Object target, String field, Object value) throws Exception {
        // Looks only in the object's own class, so a field declared in a superclass is not found.
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** The data service wired as the framework wires it; the host's connector opens through the factory. */
    private DataSrvImpl dataService() throws Exception {
        ProgressService progress = service(ProgressService.class,
                (p, m, a) -> m.getReturnType() == boolean.class ? false : null);
        DataSrvImpl srv = new DataSrvImpl();
        set(srv, "connector", service(ConnectorService.class,
                (p, m, a) -> new VirtualConnectionFactory().createConnection((String) a[0], ConnectorService.READ_WRITE, false)));
        set(srv, "eventAdmin", service(EventAdmin.class, (p, m, a) -> events.add((Event) a[0])));
        set(srv, "statusBar", service(IStatusService.class, (p, m, a) -> {
            if (m.getName().equals("setTransientStatus")) {
                status.add((String) a[0]);
            }
            return null;
        }));
        set(srv, "progressSrv", progress);
        VirtualDataConnectionFactory factory = new VirtualDataConnectionFactory();
        // The factory shares the service's progress proxy.
        factory.progressService = progress;
        srv.setDataConnectionFactory(factory, Collections.emptyMap());
        return srv;
    }

    static Stream<Arguments> devices() {
        // Each row: shipped file, expected family, the id detect returns, a record key and that
        // record's value as a string.
        return Stream.of(
                Arguments.of("Supercal5.svdx", SUPERCAL_5.instance, "MBUS:SON:70000001:70:4", "Volume-0-0-0-0", "3456.78"),
                Arguments.of("Supercal7x9.svdx", KnownPrividexDevice.SUPERCAL_7x9.instance, "MBUS:SON:71900002:25:4",
                        "FlowTemperature-0-0-0-0", "64.8"),
                Arguments.of("HCA.svdx", KnownPrividexDevice.PRIVIDEX_566.instance, "MBUS:SON:56600003:22:8",
                        "HeatCostAllocator-0-0-0-0", "000125"),
                Arguments.of("SuperlinkC.svdx", SUPERLINK_C.instance, "MBUS:SON:51000004:50:14",
                        "FabricationNumber-0-0-0-0", "51000004"),
                Arguments.of("SQ1.svdx", SQ1.instance, "MBUS:SON:13000005:70:7", "Volume-0-0-0-0", "1.234"),
                Arguments.of("SupercomP.svdx", SUPERCOM_P.instance, "MBUS:SON:14000006:12:0", "Volume-0-0-0-0", "6.789"),
                Arguments.of("SupercomW1.svdx", SupercomW1.instance, "MBUS:SON:15000007:32:7", "Volume-0-0-0-0", "4.321"),
                Arguments.of("SupercomW2L.svdx", SUPERCOM_W2L.instance, "MBUS:SON:16000008:65:7", "Volume-0-0-0-0", "6.543"));
    }

    @ParameterizedTest
    @MethodSource("devices")
    void shippedDeviceIsIdentifiedAndItsRecordsRead(String file, KnownDevice family, String id, String key, String value)
            throws Exception {
        DataSrvImpl srv = dataService();
        srv.connect("virtualSettings://device=" + file + ";directory=internal");

        assertEquals(id, srv.detect());
        // The first event posted after connecting must be CONNECTED; the guard below is fed
        // exactly that event.
        assertEquals("com/prividex/fuji/osgi/mbusdata/api/CONNECTED", events.get(0).getTopic());
        List<KnownDevice> identified = new ArrayList<>();
        // eventConnected collects each model the guard matched among FAMILIES, so one entry that
        // is the expected instance means an unambiguous identification.
        new AbstractDataConnectionGuard() {
            protected KnownDevice[] getModels() {
                return FAMILIES;
            }

            protected void eventConnected(KnownDevice model) {
                identified.add(model);
            }

            protected void eventDisconnected(KnownDevice model) {
            }

            public String getName() {
                return file;
            }

            public Node getContent() {
                return null;
            }

            public int getWeight() {
                return 0;
            }
        }.handleEvent(events.get(0));
        assertEquals(1, identified.size());
        assertSame(family, identified.get(0));

        MBusDataConnection conn = srv.getMBusDataConnection();
        assertEquals(TaskStatus.DONE, conn.refresh());
        assertEquals(value, conn.getRecord(key).getValueAsString());
        // All shipped devices carry the same clock value.
        assertEquals("2025-12-14T12:42", conn.getRecord("DateAndTime-0-0-0-0").getValueAsString());
    }

    @Test
    void missingOrMalformedDeviceFileGivesCommunicationError(@TempDir Path dir) throws Exception {
        // A truncated XML document, so the file exists but cannot be parsed.
        Files.write(dir.resolve("Broken.svdx"), "<VirtualDevice><FrameSet Appl".getBytes(StandardCharsets.UTF_8));
        for (String uri : new String[] { "virtualSettings://device=Missing.svdx;directory=internal",
                "virtualSettings://device=Broken.svdx;directory=" + dir }) {
            DataSrvImpl srv = dataService();
            // Cleared for each URI, while events stays shared, so the final check covers both
            // attempts.
            status.clear();
            srv.connect(uri);
            // Both failures still leave the service connected, with an empty detect result and the
            // communication error in the status.
            assertTrue(srv.isConnected(), uri);
            assertEquals("", srv.detect(), uri);
            assertTrue(status.contains("Communication Error"), uri + " " + status);
        }
        assertTrue(events.isEmpty());
    }

    @Test
    void disregardDeviceDisconnects() throws Exception {
        DataSrvImpl srv = dataService();
        srv.connect("virtualSettings://device=Supercal5.svdx;directory=internal");
        assertEquals("MBUS:SON:70000001:70:4", srv.detect());
        List<String> frame = new ArrayList<>();
        // Records the name of every main frame call, to check that disregarding only selects the
        // default screen.
        IMainFrameService frameSrv = service(IMainFrameService.class, (p, m, a) -> {
            frame.add(m.getName());
            return null;
        });
        // Every configuration the admin gives answers all calls with null.
        ConfigurationAdmin configAdmin = service(ConfigurationAdmin.class, (p, m, a) -> service(Configuration.class, (p2, m2, a2) -> null));
        TranslatorFactoryService translators = DeviceScreens.keyTranslators();
        FxToolkit.start();
        FxToolkit.onFx(() -> {
            MainScreen mainScreen = new MainScreen();
            set(mainScreen, "mainGrid", new MainScreenGrid(translators, configAdmin,
                    service(DefaultSuperprogDetailsService.class, (p, m, a) -> null), frameSrv,
                    service(ProgressService.class, (p, m, a) -> null), service(StageService.class, (p, m, a) -> null), srv));
            DisregardDeviceMenuBarItem disregard = new DisregardDeviceMenuBarItem();
            set(disregard, "translatorFactory", translators);
            set(disregard, "mainScreenService", mainScreen);
            set(disregard, "dataSrv", srv);
            disregard.activate(null);
            disregard.getContent().fire();
            // The menu item must stay enabled after firing.
            assertFalse(disregard.getContent().isDisable());
            return null;
        });
        assertEquals(List.of("selectDefaultScreen"), frame);
        assertFalse(srv.isConnected());
        assertNull(srv.getMBusDataConnection());
        assertEquals("com/prividex/fuji/osgi/mbusdata/api/DISCONNECTED", events.get(events.size() - 1).getTopic());
        // The last event is DISCONNECTED and names the id detected before.
        assertEquals("MBUS:SON:70000001:70:4", events.get(events.size() - 1).getProperty("target"));
    }

    @Test
    void virtualDeviceBarKeepsItsTextsAndLabelsInsideTheMainScreen(@TempDir Path dir) throws Exception {
        // The shipped file is copied so the configurator lists a real file in a folder of the
        // test's own.
        Files.copy(VirtualMbusConnection.class.getResourceAsStream("/virtualdevices/Supercal5LoRaSlot2.svdx"), dir.resolve("Supercal5LoRaSlot2.svdx"));
        TranslatorFactoryService translators = DeviceScreens.programTranslators();
        VirtualDeviceSettingsConfigurator virtualDevice = new VirtualDeviceSettingsConfigurator();
        set(virtualDevice, "translator", translators.getTranslator(VirtualDeviceSettingsConfigurator.class));
        set(virtualDevice, "virtualDevicesDir", dir.toString());
        set(virtualDevice, "directory", dir.toString());
        ConfigurationAdmin configAdmin = service(ConfigurationAdmin.class, (p, m, a) -> service(Configuration.class, (p2, m2, a2) -> null));
        List<Object> whole;
        // the connection names are looked up through the framework
        try (AutoCloseable framework = DeviceScreens.framework()) {
            FxToolkit.start();
            MainScreenGrid grid = FxToolkit.onFx(() -> {
                MainScreenGrid mainGrid = new MainScreenGrid(translators, configAdmin, service(DefaultSuperprogDetailsService.class, (p, m, a) -> null),
                        service(IMainFrameService.class, (p, m, a) -> null), service(ProgressService.class, (p, m, a) -> null),
                        service(StageService.class, (p, m, a) -> null), dataService());
                mainGrid.add(virtualDevice);
                return mainGrid;
            });
            // Each onFx(() -> null) waits for all FX work queued so far, up to 50 round trips,
            // until the configurator has built its save button.
            for (int i = 0; i < 50 && virtualDevice.saveButton == null; i++) {
                FxToolkit.onFx(() -> null);
            }
            // the content area of the program's window beside the navigation, once a file is listed
            whole = FxToolkit.onFx(() -> {
                // An 830 by 700 scene gives the grid its size; applyCss and layout then compute
                // the sizes read below.
                new Scene(grid, 830, 700);
                grid.applyCss();
                grid.layout();
                List<Object> widths = new ArrayList<>();
                for (Button b : List.of(virtualDevice.saveButton, virtualDevice.deleteButton)) {
                    // True when a button is at least its preferred width, with one pixel of
                    // tolerance, so its text is not cut.
                    widths.add(b.getWidth() > b.prefWidth(-1) - 1);
                }
                // the whole bar inside the page, its boxes labelled
                widths.add(virtualDevice.root.localToScene(0, 0).getX() + virtualDevice.root.prefWidth(-1) <= 830);
                virtualDevice.root.lookupAll("Label").forEach(l -> widths.add(((Label) l).getText()));
                return widths;
            });
        }
        assertEquals("Supercal5LoRaSlot2.svdx", DeviceScreens.shown(virtualDevice, "deviceCb"));
        // Two wide enough buttons, a bar that ends within 830, and the labels in order.
        assertEquals(List.of(true, true, true, "Directory", "File"), whole);
    }

    /** Delete, confirmed with Yes, removes the file chosen in the list, also one the list found in a subfolder. */
    @Test
    void deleteRemovesTheChosenFileOfASubfolder(@TempDir Path dir) throws Exception {
        Path file = Files.createDirectories(dir.resolve("sub")).resolve("Zeta.svdx");
        Files.copy(VirtualMbusConnection.class.getResourceAsStream("/virtualdevices/HCA.svdx"), file);
        VirtualDeviceSettingsConfigurator virtualDevice = new VirtualDeviceSettingsConfigurator();
        set(virtualDevice, "translator", DeviceScreens.programTranslators().getTranslator(VirtualDeviceSettingsConfigurator.class));
        set(virtualDevice, "virtualDevicesDir", dir.toString());
        set(virtualDevice, "directory", dir.toString());
        FxToolkit.start();
        FxToolkit.shown(virtualDevice::getContent);
        assertEquals("Zeta.svdx", DeviceScreens.shown(virtualDevice, "deviceCb"));

        // Fired through runLater without waiting, so the test thread stays free to look for the
        // confirmation window while the delete runs.
        Platform.runLater(virtualDevice.deleteButton::fire);
        Button yes = null;
        // Searches all open windows for #yesButton every 50 ms, up to five seconds.
        for (int i = 0; i < 100 && yes == null; i++) {
            Thread.sleep(50);
            yes = FxToolkit.onFx(() -> Window.getWindows().stream().map(w -> (Button) w.getScene().lookup("#yesButton"))
                    .filter(b -> b != null).findFirst().orElse(null));
        }
        // Copied because yes is reassigned in the loop and the lambda needs an effectively final
        // variable.
        Button confirm = yes;
        FxToolkit.onFx(() -> {
            confirm.fire();
            return null;
        });
        // Lets the FX work queued by the confirmation run before the file is checked.
        FxToolkit.onFx(() -> null);

        assertFalse(Files.exists(file));
    }

    /**
     * The README's second way: directory <Internal> (as the configuration stores it) and the file
     * set in Settings > Virtual device > Device File. The main screen connects to the configurator's
     * URI, which also stores the selection again.
     */
    @SuppressWarnings("unchecked")
    @Test
    void deviceFileOfTheSettingsConnectsInTheInternalDirectory(@TempDir Path home) throws Exception {
        // Each dictionary the configurator passes to Configuration.update, in order, so the last
        // is the latest stored selection.
        List<Dictionary<String, Object>> stored = new ArrayList<>();
        VirtualDeviceSettingsConfigurator settings = new VirtualDeviceSettingsConfigurator();
        set(settings, "translatorFactoryService", DeviceScreens.keyTranslators());
        set(settings, "configAdmin", service(ConfigurationAdmin.class, (p, m, a) -> service(Configuration.class, (p2, m2, a2) -> {
            if (m2.getName().equals("update")) {
                stored.add((Dictionary<String, Object>) a2[0]);
            }
            return null;
        })));
        // Every call on this bundle context answers the temporary folder's path.
        BundleContext bundle = service(BundleContext.class, (p, m, a) -> home.toString());
        settings.activate(service(ComponentContext.class, (p, m, a) -> m.getName().equals("getBundleContext") ? bundle : new Hashtable<>()),
                service(VirtualDeviceSettingsConfiguration.class, (p, m, a) -> m.getName().equals("device") ? "Supercal5.svdx"
                        : m.getName().equals("directory") ? new String("internal") : ""));
        FxToolkit.start();
        String uri = FxToolkit.onFx(() -> {
            // Builds the content on the FX thread, which the URI and the stored selection below
            // rely on.
            settings.getContent();
            Field directories = VirtualDeviceSettingsConfigurator.class.getDeclaredField("directoryCb");
            directories.setAccessible(true);
            // "..." empties the list for a moment
            assertEquals(null, ((ComboBox<String>) directories.get(settings)).getConverter().toString(null));
            return settings.getConnectionUri();
        });

        assertEquals("virtualSettings://device=Supercal5.svdx;directory=internal", uri);
        // Getting the URI stored the selected device file again.
        assertEquals("Supercal5.svdx", stored.get(stored.size() - 1).get("device"));
        DataSrvImpl srv = dataService();
        srv.connect(uri);
        assertEquals("MBUS:SON:70000001:70:4", srv.detect());
    }
}
