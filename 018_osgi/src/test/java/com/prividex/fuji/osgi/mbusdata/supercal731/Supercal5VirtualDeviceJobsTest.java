/*
 * Runs the meter's write jobs end to end against a virtual device loaded from a shipped device
 * file. connect builds the data service around a recording connection, wires the meter's data
 * connection by reflection with proxy services, and waits for the initial read to end. Each test
 * then activates one screen or menu component on the JavaFX thread and triggers it as a user
 * would. It checks the records queued for writing, the status notifications and the hex frames the
 * device received. Job threads write to sent, status and progressCalls while tests read them,
 * which is why they are synchronized lists.
 */
package com.prividex.fuji.osgi.mbusdata.supercal731;

import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.keyTranslators;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.fuji.osgi.hwmodule.supercal5.lora.BaseLoraForceSendingMenuBarItem;
import com.prividex.fuji.osgi.hwmodule.supercal5.lora.LoraForceSendingMenuBarItemSlot1;
import com.prividex.fuji.osgi.hwmodule.supercal5.lora.LoraForceSendingMenuBarItemSlot2;
import com.prividex.fuji.osgi.hwmodule.supercal5.lora.Sc5LoraSlot1;
import com.prividex.fuji.osgi.ioline.supercal5.PlaServiceSc5;
import com.prividex.fuji.osgi.ioline.supercal5.Sc5IoLine;
import com.prividex.fuji.osgi.ioline.supercal5.Sc5StateOutputCfgUI;
import com.prividex.fuji.osgi.ioline.supercal5.Sc5StateOutputConfigurator;
import com.prividex.fuji.osgi.mbusdata.impl.DataSrvImpl;
import com.prividex.fuji.osgi.pla.PlaMatrixButton;
import com.prividex.fuji.osgi.pla.supercal5.Sc5PlaInputConfigurator;
import com.prividex.fuji.osgi.pla.supercal5.Sc5PlaOutput;
import com.prividex.fuji.osgi.ioline.supercal5.Sc5ImpulseOutCfgUI;
import com.prividex.fuji.osgi.ioline.supercal5.Sc5ImpulseOutConfigurator;
import com.prividex.tasks.supercal5.Supercal5InputMode;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.ui.info.supercal731.LockUnlockDisplayMenuBarItem;
import com.prividex.fuji.osgi.ui.info.supercal731.Supercal731DateTimeServiceController;
import com.prividex.fxcomponents.FxToolkit;
import com.prividex.fxcomponents.SonDatePicker;
import com.prividex.fxcomponents.utils.DateRange;
import com.prividex.fuji.osgi.ui.info.supercal731.Supercal731Parameters;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fuji.osgi.ui.main.api.IMainFrameService;
import com.prividex.fuji.osgi.units.impl.Sc5UnitService;
import com.prividex.fuji.osgi.virtualdevice.settings.VirtualDataConnectionFactory;
import com.prividex.fuji.osgi.virtualdevice.settings.VirtualMbusConnection;
import com.prividex.fxcomponents.SonRadioAddressField;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.license.SonEdition;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscomm.datalink.DatalinkException;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.osgi.accesslevel.impl.AccessLevelServiceImpl;
import com.prividex.osgi.appdef.superprog.ApplicationDefinition;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.ui.DetailsLine;
import com.prividex.superprog.license.SuperProgLicense;
import com.prividex.tasks.supercal5.Supercal5PlaOutput;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Semaphore;
import java.time.LocalDate;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.TextField;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DateCell;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.control.skin.DatePickerSkin;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.io.ConnectorService;

/**
 * The jobs that write to the Supercal 5: the shipped virtual devices connected through the data
 * service and the meter's data connection as the framework wires them, each job started from its
 * screen or menu item; the frames the device receives are recorded. Needs the JavaFX toolkit (a
 * display; the CI runs under Xvfb).
 */
class Supercal5VirtualDeviceJobsTest {

    /** The frames sent to the device (SND_UD), as hex. */
    private final List<String> sent = Collections.synchronizedList(new ArrayList<>());
    /**
     * Every call the proxy status service receives, stored as "method:first argument", or with an
     * empty argument for calls without arguments. Tests poll it for "setNotification:..." entries,
     * and connect clears it both before and after the initial read.
     */
    private final List<String> status = Collections.synchronizedList(new ArrayList<>());
    /**
     * Starts with no permits and gains one per unregisterTask call on the progress proxy. A
     * tryAcquire therefore waits for one job to end, and connect drains leftover permits before it
     * waits.
     */
    private final Semaphore tasksDone = new Semaphore(0);

    /** The virtual device of the file, recording what it is sent. */
    public class RecordingDevice extends VirtualMbusConnection {
        /**
         * The second constructor argument is always null here; only the device file varies.
         */
        public RecordingDevice(String file) {
            super(file, null);
        }

        /**
         * The frame is recorded before it reaches the device, so it is captured even when the
         * device throws. The hex is uppercased and stripped of spaces so sentContains can match a
         * fragment as a plain substring.
         */
        @Override
        public void snd_ud(byte fcb, byte primaryAddress, byte[] sdu) throws DatalinkException {
            sent.add(ByteUtils.toHexString(sdu).replace(" ", "").toUpperCase());
            super.snd_ud(fcb, primaryAddress, sdu);
        }
    }

    /**
     * Every call on the proxy goes to h, including equals, hashCode and toString, so handlers that
     * answer with none(m) give 0 for hashCode. The unchecked cast holds because the proxy
     * implements exactly the one requested interface.
     */
    @SuppressWarnings("unchecked")
    private static <T> T service(Class<T> type, InvocationHandler h) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, h);
    }

    /**
     * Walks from the runtime class up to Object and sets the first field declared under that name,
     * so a subclass field hides a same-named superclass field. setAccessible reaches private
     * injection fields. When no class declares the name, it throws NoSuchFieldException, so a
     * misspelt wiring step fails the test instead of being skipped.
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
     * Same lookup as set, but reads the field. Tests use it to reach private controls of the
     * screens, such as raIdNumber, dpSetDay1 and gpMainGrid.
     */
    private static Object get(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * The default answer of the proxy stubs: false, 0, 0L or 0d for those four primitive return
     * types, and null for void and object return types.
     */
    private static Object none(java.lang.reflect.Method m) {
        Class<?> r = m.getReturnType();
        return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : r == double.class ? (Object) 0d : null;
    }

    /**
     * One translator factory goes to every component and to the view bundle, so screens, menus and
     * the data connection all resolve texts through the same service.
     */
    private final TranslatorFactoryService translators = keyTranslators();
    /**
     * Records each call in status, then answers with the type's default.
     */
    private final IStatusService statusService = service(IStatusService.class, (p, m, a) -> {
        status.add(m.getName() + ":" + (a == null ? "" : a[0]));
        return none(m);
    });
    /** The calls the jobs make to the progress service, by name. */
    private final List<String> progressCalls = Collections.synchronizedList(new ArrayList<>());
    /**
     * Records method names in order. unregisterTask also releases a permit, which is the only
     * signal tests use to know that a job has ended.
     */
    private final ProgressService progress = service(ProgressService.class, (p, m, a) -> {
        progressCalls.add(m.getName());
        if (m.getName().equals("unregisterTask")) {
            tasksDone.release();
        }
        return none(m);
    });
    /** The settings the program stores at its start (general configuration defaults). */
    private final Configuration settings = service(Configuration.class,
            (p, m, a) -> m.getName().equals("getProperties") ? new Hashtable<>(Map.of("selectDateAndTime", false)) : null);
    /**
     * Answers every ConfigurationAdmin call with the same settings stub. Its getProperties map
     * holds only selectDateAndTime=false, and every other Configuration method returns null.
     */
    private final ConfigurationAdmin configAdmin = service(ConfigurationAdmin.class, (p, m, a) -> settings);
    /**
     * Passed to every activate call; all its methods return null.
     */
    private final ComponentContext context = service(ComponentContext.class, (p, m, a) -> null);

    /**
     * Starts the JavaFX toolkit once for the class. Platform.startup throws IllegalStateException
     * when the toolkit is already running, and that case also counts as ready. The toolkit gets 30
     * seconds to come up. setImplicitExit(false) keeps the FX thread alive after tests close their
     * last window, because later tests still need it.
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
        Platform.setImplicitExit(false);
    }

    /**
     * Queues the job on the FX thread and blocks the caller until it finishes, waiting at most 30
     * seconds. Anything the job throws, assertion errors included, is rethrown on the test thread
     * wrapped in ExecutionException, so assertions inside FX jobs fail the test. It must not be
     * called from the FX thread: the queued job could not run while that thread waits, and the
     * wait would end in a timeout.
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
     * Polls every 100 ms for up to 200 rounds, about 20 seconds, then checks once more inside the
     * assertion. Passing a live list as what, such as status, shows its content in the failure
     * message.
     */
    private static void await(BooleanSupplier condition, Object what) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean(), String.valueOf(what));
    }

    /** The shipped device file connected, detected and read by the meter's data connection. */
    private Supercal731DataConnection connect(String file) throws Exception {
        status.clear();
        // Every ConnectorService call returns a new RecordingDevice for the same file, and each
        // one records into the shared sent list.
        DataSrvImpl srv = new DataSrvImpl();
        set(srv, "connector", service(ConnectorService.class, (p, m, a) -> new RecordingDevice(file)));
        set(srv, "eventAdmin", service(EventAdmin.class, (p, m, a) -> null));
        set(srv, "statusBar", statusService);
        set(srv, "progressSrv", progress);
        // The factory reports RecordingDevice as its supported connection class, which is the
        // class the connector proxy hands out.
        VirtualDataConnectionFactory factory = new VirtualDataConnectionFactory() {
            @Override
            public Class<RecordingDevice> getSupportedConnection() {
                return RecordingDevice.class;
            }
        };
        set(factory, "progressService", progress);
        srv.setDataConnectionFactory(factory, Collections.emptyMap());
        // The connection string names the device file and the internal directory; the same file
        // name goes to the connector proxy above.
        srv.connect("virtualSettings://device=" + file + ";directory=internal");
        assertFalse(srv.detect().isEmpty(), file);

        // The meter's data connection, with its collaborators injected the way the framework would
        // inject them.
        Supercal731DataConnection conn = new Supercal731DataConnection();
        set(conn, "translatorFactory", translators);
        set(conn, "dataSrv", srv);
        set(conn, "statusService", statusService);
        set(conn, "progressService", progress);
        set(conn, "configAdmin", configAdmin);
        AccessLevelServiceImpl accessLevel = new AccessLevelServiceImpl();
        set(accessLevel, "statusService", statusService);
        // Goes through the setter rather than set, so whatever setAccessLevelService does besides
        // storing the service also runs.
        conn.setAccessLevelService(accessLevel);
        tasksDone.drainPermits();
        conn.activate(context);
        assertTrue(tasksDone.tryAcquire(30, TimeUnit.SECONDS), "device read");
        assertEquals(List.of(), status.stream().filter(s -> s.startsWith("setNotification")).toList());
        sent.clear();
        status.clear();
        return conn;
    }

    /** The records the write button offers: those whose value differs from the one read. */
    private static Map<String, String> changed(Supercal731DataConnection conn) {
        Map<String, String> ret = new TreeMap<>();
        for (IMbusRecord rec : conn.getRecordsToWrite()) {
            if (!conn.getRecord(rec.getKey()).equals(conn.getOldValue(rec.getKey()))) {
                ret.put(rec.getKey().toString(), rec.getValueAsString());
            }
        }
        return ret;
    }

    /** The meter's unit service, as the framework starts it. */
    private static Sc5UnitService unitService(Supercal731DataConnection conn) throws Exception {
        Sc5UnitService meterUnits = new Sc5UnitService();
        set(meterUnits, "dataConn", conn);
        onFx(() -> {
            meterUnits.Activate();
            return null;
        });
        return meterUnits;
    }

    /**
     * Streaming a synchronized list does not lock it, so the scan takes the list's lock itself.
     * Job threads then cannot add frames during the scan. A match may sit anywhere inside any
     * recorded frame.
     */
    private boolean sentContains(String hex) {
        synchronized (sent) {
            return sent.stream().anyMatch(s -> s.contains(hex));
        }
    }

    /**
     * The identification number is read as 70000001 from the device file. Setting it to 12345678
     * queues only that record. A day picked in the set-day-1 calendar then queues the date.
     * Finally writeValues must report no errors and send a frame holding the expected bytes.
     */
    @Test
    void changedParameterIsWrittenToTheDevice() throws Exception {
        Supercal731DataConnection conn = connect("Supercal5.svdx");
        Sc5UnitService meterUnits = unitService(conn);
        Supercal731DateTimeServiceController<?> dateTime = new Supercal731DateTimeServiceController<>();
        set(dateTime, "sc5Conn", conn);
        set(dateTime, "translatorFactory", translators);
        set(dateTime, "configAdmin", configAdmin);
        // the meter's clock controller serves once the LoRa module in slot 1 is known, with the
        // module's clock synchronisation state
        dateTime.setLoRaService1(new Sc5LoraSlot1() {
        });
        // The module's clock synchronisation state, held at false for the whole test.
        SimpleBooleanProperty synchronised = new SimpleBooleanProperty(false);
        dateTime.setFxRtcSynchInfoService(() -> synchronised);
        Supercal731Parameters params = new Supercal731Parameters();
        set(params, "myConn", conn);
        set(params, "unitService", meterUnits);
        set(params, "translatorFactory", translators);
        set(params, "configAdmin", configAdmin);
        set(params, "deviceDateTimeService", dateTime);
        // The views of both screens load while the helper bundle is set. It is cleared in finally
        // so no other test runs with it.
        viewBundle(true);
        try {
            onFx(() -> {
                dateTime.activate(context);
                params.activate(context);
                return null;
            });
        } finally {
            viewBundle(false);
        }
        SonRadioAddressField idNumber = (SonRadioAddressField) get(params, "raIdNumber");
        // The value shown is the number read from the device file, before any edit.
        assertEquals(70000001L, onFx(() -> idNumber.getValue()).longValue());
        onFx(() -> {
            idNumber.setValue(12345678L);
            return null;
        });
        // Exactly one record differs from its read value after the edit.
        assertEquals(Map.of("IdentificationNumber-0-0-0-0", "12345678"), changed(conn));
        // set day 1 picked in the calendar: one click on a day leaves that day in the field, closes
        // the calendar and queues the day; leaving the field keeps it
        SonDatePicker picker = (SonDatePicker) get(params, "dpSetDay1");
        // The parameter screen is shown in a stage before the picker opens. It is closed inside
        // the same FX job once the value is committed.
        Stage page = FxToolkit.shown(() -> params);
        LocalDate picked = onFx(() -> {
            picker.show();
            // the 21st cell is always a day of the month shown
            DateCell day = (DateCell) new ArrayList<>(((DatePickerSkin) picker.getSkin()).getPopupContent()
                    .lookupAll(".day-cell")).get(20);
            // The event is fired at the cell directly, without hit-testing, so all coordinates are
            // 0. It has click count 1, the primary button and every modifier and button-down flag
            // false, as a click looks after release.
            Event.fireEvent(day, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                    false, false, false, false, false, false, false, false, false, false, null));
            assertFalse(picker.isShowing());
            assertEquals(day.getItem().format(DateRange.DayAndMonth), picker.getEditor().getText());
            // Commits the editor text as the picker's value, as leaving the field would.
            picker.commitValue();
            page.close();
            return day.getItem();
        });
        // The record's value is the picked day and month with the year set to 2025, in ISO form,
        // under the key of set day 1.
        assertEquals(picked.withYear(2025).toString(), changed(conn).get("Date-0-0-1-0"));
        // The picker's own range keeps the picked date unchanged, year included.
        assertEquals(picked, picker.getRange().getIniDate());

        conn.writeValues();
        assertEquals(List.of(), conn.getLastErrors());
        // Any frame containing the fragment passes; the full list of frames is the failure
        // message.
        assertTrue(sentContains("0C7978563412"), sent.toString());
    }

    /**
     * A small stage that is never shown, with one focusable button. The stage and main frame stubs
     * hand it out as the owner for dialogs.
     */
    private Stage stage() throws Exception {
        return onFx(() -> {
            Stage stage = new Stage();
            stage.setScene(new Scene(new StackPane(new Button("focus")), 200, 100));
            return stage;
        });
    }

    @Test
    void sealMenuItemSealsTheDevice() throws Exception {
        Supercal731DataConnection conn = connect("Supercal5.svdx");
        Stage stage = stage();
        SealSc5MenuBarItem seal = new SealSc5MenuBarItem();
        set(seal, "translatorFactory", translators);
        set(seal, "stageService", service(StageService.class, (p, m, a) -> m.getName().equals("getStylesheets") ? List.of() : stage));
        set(seal, "statusService", statusService);
        set(seal, "dataConn", conn);
        set(seal, "mainFrameService", service(IMainFrameService.class, (p, m, a) -> stage.getScene().getRoot()));
        set(seal, "progressService", progress);
        // A 1 by 1 image. The definition stub returns it for every method whose return type
        // accepts an image, so icon lookups get a non-null value, and returns the type's default
        // for the rest.
        WritableImage icon = new WritableImage(1, 1);
        set(seal, "applicationDef", service(ApplicationDefinition.class, (p, m, a) -> m.getReturnType().isInstance(icon) ? icon : none(m)));
        onFx(() -> {
            seal.activate(context);
            return null;
        });
        MenuItem item = seal.getContent();
        // With a connected device, the menu item is enabled once activation has run.
        assertFalse(item.isDisable());

        // the item asks first; the device is sealed once the answer is yes
        Platform.runLater(item::fire);
        // The item is queued rather than run through onFx, so a confirmation that does not return
        // until answered cannot block the test thread. await then polls for a showing window
        // holding a #yesButton.
        await(() -> yesButton() != null, "confirmation");
        onFx(() -> {
            findYesButton().fire();
            return null;
        });
        // The seal job is done once its notification appears; only then is the frame checked.
        await(() -> status.contains("setNotification:key.sealDevice key.done"), status);
        assertTrue(sentContains("01FF24B3"), sent.toString());
    }

    /**
     * Looks through every showing window's scene for the first node with id yesButton that is a
     * Button, and gives null when there is none. It reads FX state, so callers run it on the FX
     * thread.
     */
    private static Button findYesButton() {
        return Window.getWindows().stream().filter(Window::isShowing).map(w -> w.getScene().lookup("#yesButton"))
                .filter(n -> n instanceof Button).map(n -> (Button) n).findFirst().orElse(null);
    }

    /**
     * Adapts findYesButton to await: a failure or timeout on the FX thread counts as not found, so
     * the polling goes on.
     */
    private static Button yesButton() {
        try {
            return onFx(Supercal5VirtualDeviceJobsTest::findYesButton);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The first menu entry locks the display and the second unlocks it. Each must raise its
     * notification and send its own frame. The permit taken between them shows that the lock
     * command ended before unlock is fired.
     */
    @Test
    void displayIsLockedAndUnlockedThroughItsMenu() throws Exception {
        Supercal731DataConnection conn = connect("Supercal5.svdx");
        Stage stage = stage();
        LockUnlockDisplayMenuBarItem display = new LockUnlockDisplayMenuBarItem();
        set(display, "translatorFactory", translators);
        set(display, "stageService", service(StageService.class, (p, m, a) -> m.getName().equals("getStage") ? stage : none(m)));
        set(display, "statusService", statusService);
        set(display, "dataConn", conn);
        set(display, "progressService", progress);
        onFx(() -> {
            display.activate(context);
            return null;
        });
        List<MenuItem> items = ((Menu) display.getContent()).getItems();
        // Exactly two entries, so items.get(0) and items.get(1) below are lock and unlock.
        assertEquals(2, items.size());

        onFx(() -> {
            items.get(0).fire();
            return null;
        });
        await(() -> status.contains("setNotification:key.lockdisplay done"), status);
        assertTrue(sentContains("01FFFF1101"), sent.toString());
        // the command's progress ends with it, so its progress dialog closes
        assertTrue(tasksDone.tryAcquire(30, TimeUnit.SECONDS), "command ends");

        onFx(() -> {
            items.get(1).fire();
            return null;
        });
        await(() -> status.contains("setNotification:key.unlockdisplay done"), status);
        assertTrue(sentContains("01FFFF1100"), sent.toString());
    }

    /**
     * Send telegram on the LoRaWAN module in each slot: the request flag is set in the module's
     * parameter buffer. The reset entry is offered to the Prividex edition only, and the refused
     * licence of the basic tier (no edition) builds the menu without it.
     */
    @Test
    void loraSendingIsForcedOnEitherSlot() throws Exception {
        // An uncaught exception on the FX thread would otherwise only be printed. The handler
        // collects such exceptions, and the test fails unless none were thrown while either slot
        // ran.
        List<Throwable> failures = Collections.synchronizedList(new ArrayList<>());
        onFx(() -> {
            Thread.currentThread().setUncaughtExceptionHandler((t, e) -> failures.add(e));
            return null;
        });
        // Each row holds the menu item for the slot, the device file, the frame prefix expected
        // before the parameter buffer, and the edition the licence reports. Null stands for no
        // edition.
        for (Object[] c : new Object[][] { { new LoraForceSendingMenuBarItemSlot1(), "Supercal5.svdx", "8DC040FF53F5", null },
                { new LoraForceSendingMenuBarItemSlot2(), "Supercal5LoRaSlot2.svdx", "8DC08040FF53F5", SonEdition.PRIVIDEX } }) {
            BaseLoraForceSendingMenuBarItem lora = (BaseLoraForceSendingMenuBarItem) c[0];
            // The licence stub returns the row's edition from getEdition and defaults from every
            // other method.
            SuperProgLicense license = service(SuperProgLicense.class, (p, m, a) -> m.getName().equals("getEdition") ? c[3] : none(m));
            Supercal731DataConnection conn = connect((String) c[1]);
            // getDeclaredFields lists only the fields of the slot's own class, not inherited ones.
            // Each field is filled by its type, and fields of other types stay as they are.
            Field[] own = lora.getClass().getDeclaredFields();
            for (Field f : own) {
                f.setAccessible(true);
                if (f.getType() == Supercal731DataConnection.class) {
                    f.set(lora, conn);
                } else if (f.getType() == IStatusService.class) {
                    f.set(lora, statusService);
                } else if (f.getType() == TranslatorFactoryService.class) {
                    f.set(lora, translators);
                } else if (f.getType() == SuperProgLicense.class) {
                    f.set(lora, license);
                } else if (f.getType() == ProgressService.class) {
                    f.set(lora, progress);
                }
            }
            // getMethod finds the public activate, inherited or declared, so both slot classes are
            // activated the same way.
            lora.getClass().getMethod("activate", ComponentContext.class).invoke(lora, context);
            List<MenuItem> items = onFx(() -> ((Menu) lora.getContent()).getItems());
            // Finds the entry by its exact text; get throws if the menu has no send-telegram
            // entry.
            MenuItem sendTelegram = items.stream().filter(i -> i.getText().equals(BaseLoraForceSendingMenuBarItem.SEND_TELEGRAM)).findFirst().get();
            // The reset entry appears exactly when the licence reports an edition, so it is absent
            // in the first row and present in the second.
            assertEquals(c[3] != null, items.stream().anyMatch(i -> i.getText().equals(BaseLoraForceSendingMenuBarItem.RESET_LORAWAN)));
            // Cleared just before firing, so the first recorded call belongs to the command.
            progressCalls.clear();
            onFx(() -> {
                sendTelegram.fire();
                return null;
            });
            // The slot's file and the status list go into the message, so a failure shows which
            // row failed.
            await(() -> status.contains("setNotification:" + BaseLoraForceSendingMenuBarItem.SEND_TELEGRAM + " key.done"), c[1] + " " + status);
            // The expected buffer after the prefix is 39 zero bytes, then 10 00, then 7 zero
            // bytes: 48 bytes in all.
            assertTrue(tasksDone.tryAcquire(30, TimeUnit.SECONDS), "command ends");
            // the command's read is part of its progress, not of a default task left behind
            assertEquals("registerMainTask", progressCalls.get(0), progressCalls.toString());
            // bytes 39 and 40 of the 48 byte buffer hold the request flags: send telegram is bit 12
            assertTrue(sentContains(c[2] + "00".repeat(39) + "1000" + "00".repeat(7)), c[1] + " " + sent);
        }
        // Checked once after both rows, so a failure in either slot's FX handlers fails the test.
        assertEquals(List.of(), failures);
    }

    /** The bundle the views are loaded from, with the translator service (the views look it up there). */
    private void viewBundle(boolean on) throws Exception {
        Bundle[] bundle = new Bundle[1];
        BundleWiring wiring = service(BundleWiring.class, (p, m, a) -> m.getName().equals("getClassLoader") ? getClass().getClassLoader() : none(m));
        BundleContext bc = service(BundleContext.class, (p, m, a) -> switch (m.getName()) {
            case "getServiceReference" -> a[0] == TranslatorFactoryService.class || TranslatorFactoryService.class.getName().equals(a[0])
                    ? service(ServiceReference.class, (p2, m2, a2) -> none(m2)) : null;
            case "getService" -> translators;
            case "getBundle" -> bundle[0];
            default -> none(m);
        });
        bundle[0] = service(Bundle.class, (p, m, a) -> switch (m.getName()) {
            case "getBundleContext" -> bc;
            case "adapt" -> wiring;
            default -> none(m);
        });
        // The bundle is stored in the static bundle field of the helper class loaded by name, so
        // the null target applies. Passing false puts null back.
        Field f = Class.forName("com.prividex.osgi.license.impl.TestBundleHelper").getDeclaredField("bundle");
        f.setAccessible(true);
        f.set(null, on ? bundle[0] : null);
    }

    /** An input chosen on the first line of output B1's matrix and its cell pressed: the PLA records to write follow. */
    @Test
    void plaMatrixButtonsChangeTheConfigurationThatIsWritten() throws Exception {
        Supercal731DataConnection conn = connect("Supercal5.svdx");
        Sc5UnitService meterUnits = unitService(conn);
        PlaServiceSc5 pla = new PlaServiceSc5();
        set(pla, "myConn", conn);
        set(pla, "unitService", meterUnits);
        set(pla, "translatorFactory", translators);
        pla.activate(context);
        // Output number 1, with the PLA service activated above.
        Sc5PlaOutput b1 = new Sc5PlaOutput(1, conn, pla, Supercal5PlaOutput.OUTPUT_B1, translators, meterUnits);
        Configurator<Sc5IoLine> state = b1.getConfigurators().iterator().next();
        viewBundle(true);
        try {
            Sc5StateOutputCfgUI ui = onFx(() -> (Sc5StateOutputCfgUI) ((Sc5StateOutputConfigurator) state).getNodeFactory().createUi(state));
            GridPane grid = (GridPane) get(ui, "gpMainGrid");
            // The first input line is the DetailsLine with the smallest row index anywhere in the
            // grid.
            int firstInputRow = onFx(() -> grid.getChildren().stream().filter(n -> n instanceof DetailsLine).mapToInt(GridPane::getRowIndex).min().getAsInt());
            onFx(() -> {
                DetailsLine<?> line = (DetailsLine<?>) node(grid, 0, firstInputRow);
                @SuppressWarnings("unchecked")
                ChoiceBox<Configurator<?>> choice = (ChoiceBox<Configurator<?>>) get(line, "configurator");
                // pressing the choice reserves a PLA input for the line, then its type is chosen
                Event.fireEvent(choice, new MouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                        false, false, false, false, true, false, false, false, false, false, null));
                // The first PLA input configurator whose selector is named STATE_INPUT; get throws
                // if none is offered.
                choice.getSelectionModel().select(choice.getItems().stream().filter(cf -> cf instanceof Sc5PlaInputConfigurator
                        && "STATE_INPUT".equals(((Sc5PlaInputConfigurator) cf).getSelector().name())).findFirst().get());
                PlaMatrixButton cell = (PlaMatrixButton) node(grid, 2, firstInputRow);
                // The cell in column 2 of the same row stays disabled until the line has an input,
                // so this checks that the choice took effect.
                assertFalse(cell.isDisable());
                cell.fire();
                return null;
            });
        } finally {
            viewBundle(false);
        }
        // input 1 (index 0) is a state input, AND row 0 holds it alone, and output B1 ORs that row
        assertEquals(Map.of("DeviceSpecificValue24-0-0-0-0", "9", "DeviceSpecificValue24-0-3-0-0", "1",
                "DeviceSpecificValue24-0-4-2-0", "1"), changed(conn));
        conn.writeValues();
        assertEquals(List.of(), conn.getLastErrors());
        // The write must send a frame containing this fragment.
        assertTrue(sentContains("FFD81E"), sent.toString());
    }

    /** Device > Inputs/Outputs, impulse output 1 (energy tariff 0, multiplier 1): its pulse factor in the meter's energy unit. */
    @Test
    void anImpulseOutputShowsItsPulseFactor() throws Exception {
        Supercal731DataConnection conn = connect("Supercal5.svdx");
        Sc5UnitService meterUnits = unitService(conn);
        // No PLA service is passed here; only the output number, connection, translators and units
        // are needed.
        Sc5PlaOutput b1 = new Sc5PlaOutput(1, conn, null, Supercal5PlaOutput.OUTPUT_B1, translators, meterUnits);
        Sc5ImpulseOutConfigurator impulse = new Sc5ImpulseOutConfigurator(b1, conn, Supercal5InputMode.PULSE_INPUT_SLOW, translators, meterUnits);
        Sc5ImpulseOutCfgUI ui = onFx(() -> new Sc5ImpulseOutCfgUI(impulse, translators));
        // "%7.6f" gives six decimals and at least seven characters, so 1.0 gives 1.000000 with the
        // default locale's decimal separator.
        assertEquals(String.format("%7.6f", 1.0), onFx(() -> ((TextField) get(ui, "tfPulseFactor")).getText()));
    }

    /**
     * Returns the first grid child placed at that column and row, or null. Children without a
     * column index are skipped. The Integer indexes are unboxed for the comparison, so equal
     * values match even when they are distinct objects.
     */
    private static Node node(GridPane grid, int col, int row) {
        return grid.getChildren().stream().filter(n -> GridPane.getColumnIndex(n) != null && GridPane.getColumnIndex(n) == col
                && GridPane.getRowIndex(n) == row).findFirst().orElse(null);
    }
}
