/*
 * Checks which configurator each hardware-module slot gets from the meter's records. Each
 * configure() call builds a fresh data connection that reads the records map through a proxy, and
 * a fresh slot factory with every module factory injected by reflection and registered. It then
 * builds a hardware module on the JavaFX thread and returns the class of its current configurator.
 * Tests put records under group 3 for slot 1, group 5 for slot 2, or group 0 for the built-in
 * radio and supply before configuring. The LoRa factory gets a fake bundle context that logs its
 * registrations into registrations.
 */
package com.prividex.fuji.osgi.hwmodule.supercal5;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.prividex.fuji.osgi.hwmodule.supercal5.bacnet.Sc5BacNetModuleConfigurator;
import com.prividex.fuji.osgi.hwmodule.supercal5.bacnet.Sc5BacNetModuleConfiguratorFactory;
import com.prividex.fuji.osgi.hwmodule.supercal5.bacnet.Sc5StxBacNetModuleCfgUI;
import com.prividex.fuji.osgi.hwmodule.supercal5.da.Sc5DAConfigurator;
import com.prividex.fuji.osgi.hwmodule.supercal5.da.Sc5DAModuleConfiguratorFactory;
import com.prividex.fuji.osgi.hwmodule.supercal5.da.Sc5StxDaModuleCfgUI;
import com.prividex.fuji.osgi.datasetservice.api.DatasetService;
import com.prividex.fuji.osgi.hwmodule.supercal5.input.Sc5InputModuleConfigurator;
import com.prividex.fuji.osgi.hwmodule.supercal5.input.Sc5InputModuleConfiguratorFactory;
import com.prividex.fuji.osgi.hwmodule.supercal5.lora.Sc5LoraParametersConfigurator;
import com.prividex.fuji.osgi.hwmodule.supercal5.lora.Sc5LoraParametersModuleCfNodeFactory;
import com.prividex.fuji.osgi.hwmodule.supercal5.lora.Sc5LoraTimeZoneService;
import com.prividex.fuji.osgi.hwmodule.supercal5.mbus.Sc5MbusModuleConfigurator;
import com.prividex.fuji.osgi.hwmodule.supercal5.mbus.Sc5MbusModuleConfiguratorFactory;
import com.prividex.fuji.osgi.hwmodule.supercal5.modbus.Sc5ModbusModuleConfigurator;
import com.prividex.fuji.osgi.hwmodule.supercal5.modbus.Sc5ModbusModuleConfiguratorFactory;
import com.prividex.fuji.osgi.hwmodule.supercal5.modbus.Sc5StxModbusModuleCfgUI;
import com.prividex.fuji.osgi.hwmodule.supercal5.relay.Sc5RelayModuleConfigurator;
import com.prividex.fuji.osgi.hwmodule.supercal5.relay.Sc5RelayModuleConfiguratorFactory;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataConnection;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.superprog.license.SuperProgLicense;
import com.prividex.tasks.supercal5.Supercal5Module;
import com.prividex.tasks.supercal5.Supercal5Slot;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.component.ComponentContext;

/**
 * The hardware modules in the Supercal 5's slots: each module type the meter reports gets its own
 * configurator from the module factories the framework hands to the slot factory. Needs the
 * JavaFX toolkit (a display; the CI runs under Xvfb).
 */
class Sc5SlotConfiguratorFactoryTest {

    /**
     * Records by key string, such as "InterfaceType-3-0-0-0". Tests clear or overwrite entries
     * between steps, and each configure() reads the map afresh.
     */
    private final Map<String, Object> records = new HashMap<>();
    /** The LoRa factory of the last slot factory built, and the services it (un)registered. */
    private Sc5LoraParametersModuleCfNodeFactory lora;
    /**
     * Log of "register X" and "unregister X" entries in call order, where X is the simple name of
     * the registered interface; loraSlotMarkerGoesWithTheDevice compares it in full.
     */
    private final List<String> registrations = new ArrayList<>();

    /**
     * Dynamic proxy implementing only type, defined in type's own class loader; every call goes to
     * h, which picks the return value by method name.
     */
    @SuppressWarnings("unchecked")
    private static <T> T service(Class<T> type, InvocationHandler h) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, h);
    }

    /**
     * Searches the target's class and then each superclass, since a field may be declared in a
     * base class, and reaches private fields through setAccessible. If no class in the chain
     * declares the name, it throws NoSuchFieldException, which slotFactory catches for optional
     * services.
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
     * Default result for proxy calls: false, 0, 0L or 0d for boolean, int, long and double
     * returns, and null for anything else. This keeps unhandled methods with those primitive
     * returns from failing when the proxy unboxes null.
     */
    private static Object none(java.lang.reflect.Method m) {
        Class<?> r = m.getReturnType();
        return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : r == double.class ? (Object) 0d : null;
    }

    /**
     * One translator service, shared by the slot factory, each module factory and every
     * Sc5HwModule built here.
     */
    private final TranslatorFactoryService translators = DeviceScreens.keyTranslators();
    /** A unit service that converts nothing: a field keeps its own unit. */
    private final FxUnitService units = service(FxUnitService.class, (p, m, a) -> m.getName().equals("getUnitBinding")
            ? Bindings.createObjectBinding(((ObjectProperty<?>) a[0])::get, (ObjectProperty<?>) a[0]) : none(m));
    /**
     * Every method of this stage service returns its none() default.
     */
    private final StageService stages = service(StageService.class, (p, m, a) -> none(m));

    /**
     * Platform.startup throws IllegalStateException when the toolkit is already running, for
     * instance because another test class in the same JVM started it; in that case the future is
     * completed at once. The 30-second wait makes a toolkit that never comes up fail the run
     * instead of hanging it.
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
        // Keeps the FX thread alive after the last window closes, so later tests can still post
        // work to it.
        Platform.setImplicitExit(false);
    }

    /**
     * Runs job on the FX application thread and blocks the caller until it finishes. A failure of
     * the job comes back through get as an ExecutionException, and a job that takes longer than 30
     * seconds gives a TimeoutException. Called from the FX thread itself, it would wait on its own
     * queue.
     */
    private static <T> T onFx(Callable<T> job) throws Exception {
        CompletableFuture<T> done = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                done.complete(job.call());
            } catch (Throwable t) {
                // Throwable is caught so that errors also reach the waiting caller, instead of
                // only the FX thread's handler.
                done.completeExceptionally(t);
            }
        });
        return done.get(30, TimeUnit.SECONDS);
    }

    /** The meter's data connection, reading the records of {@link #records}. */
    private Supercal731DataConnection connection() {
        Supercal731DataConnection conn = new Supercal731DataConnection();
        SimpleBooleanProperty busy = new SimpleBooleanProperty(false);
        // Only getRecord reads the records map. getRecords returns an empty map whatever keys are
        // asked for, and other methods get their none() default.
        conn.setDataConnection(service(MBusDataConnection.class, (p, m, a) -> {
            switch (m.getName()) {
            case "getRecord":
                Object v = records.get(String.valueOf(a[0]));
                // A missing key gives null, as for a record the meter did not report.
                return v == null ? null : new MbusRecord(new MbusKey(String.valueOf(a[0])), v);
            case "getBusyProperty":
                return busy;
            case "getRecords":
                return new HashMap<String, IMbusRecord>();
            default:
                return none(m);
            }
        }));
        return conn;
    }

    /** The slot factory with the module factories registered, as the framework wires them. */
    private Sc5SlotConfiguratorFactory slotFactory(Supercal731DataConnection conn) throws Exception {
        Sc5SlotConfiguratorFactory slots = new Sc5SlotConfiguratorFactory();
        set(slots, "translatorFactory", translators);
        set(slots, "stageService", stages);
        // The slot factory is activated before any module factory is registered; its component
        // context answers null to every call.
        slots.activate(service(ComponentContext.class, (p, m, a) -> null));
        Object[] factories = { new Sc5MbusModuleConfiguratorFactory(), new Sc5DAModuleConfiguratorFactory(),
                new Sc5RelayModuleConfiguratorFactory(), new Sc5InputModuleConfiguratorFactory(),
                new Sc5BacNetModuleConfiguratorFactory(), new Sc5ModbusModuleConfiguratorFactory() };
        for (Object f : factories) {
            set(f, "myConn", conn);
            // Each factory gets whichever of these three services it declares. set throws
            // NoSuchFieldException for a field the factory lacks, and Field.set throws
            // IllegalArgumentException when the value's type does not fit the field; both are
            // skipped.
            for (String field : new String[] { "translatorFactory", "unitService", "stageService" }) {
                try {
                    set(f, field, field.equals("translatorFactory") ? translators : field.equals("unitService") ? units : stages);
                } catch (NoSuchFieldException | IllegalArgumentException notThere) {
                    // this factory does not take it
                }
            }
            // Registered with empty service properties, in the order of the array.
            slots.setModuleFactory((Sc5ModuleConfiguratorFactory) f, Map.of());
        }
        // the LoRa factory waits for the slot's time zone service, which the framework starts once
        // the factory has registered the slot marker
        lora = new Sc5LoraParametersModuleCfNodeFactory();
        set(lora, "myConn", conn);
        set(lora, "translatorFactory", translators);
        set(lora, "unitService", units);
        set(lora, "myLicense", service(SuperProgLicense.class, (p, m, a) -> none(m)));
        set(lora, "datasetService", service(DatasetService.class, (p, m, a) -> none(m)));
        // Time zone service that the fake bundle context hands out for every getService call.
        Sc5LoraTimeZoneService zones = service(Sc5LoraTimeZoneService.class, (p, m, a) -> none(m));
        // registerService logs "register" plus the interface's simple name and returns a
        // registration whose unregister logs "unregister" with the same name. getServiceReference
        // gives a reference that answers only defaults.
        BundleContext bc = service(BundleContext.class, (p, m, a) -> {
            switch (m.getName()) {
            case "registerService":
                String name = ((Class<?>) a[0]).getSimpleName();
                registrations.add("register " + name);
                // For unregister, the proxy returns the boolean from List.add; a dynamic proxy
                // ignores the value returned for a void method.
                return service(ServiceRegistration.class, (p2, m2, a2) -> m2.getName().equals("unregister")
                        ? registrations.add("unregister " + name) : none(m2));
            case "getServiceReference":
                return service(ServiceReference.class, (p2, m2, a2) -> none(m2));
            case "getService":
                return zones;
            default:
                return none(m);
            }
        });
        set(lora, "context", service(ComponentContext.class, (p, m, a) -> m.getName().equals("getBundleContext") ? bc : null));
        // Registered last; the lora field keeps this instance so a test can deactivate it
        // afterwards.
        slots.setModuleFactory(lora, Map.of());
        return slots;
    }

    /**
     * Builds a new connection and a new slot factory on every call, so records changed between
     * calls are read fresh and no configurator carries over. The hardware module is built on the
     * FX thread.
     */
    private Class<?> configure(Supercal5Slot slot) throws Exception {
        Supercal731DataConnection conn = connection();
        Sc5SlotConfiguratorFactory slots = slotFactory(conn);
        return onFx(() -> new Sc5HwModule(slot, conn, translators, null, units, slots, null, stages).getCurrentConfigurator().getClass());
    }

    /**
     * Puts one module's four records under a key group: interface type, error word, a
     * configuration record of 100 "00" pairs (200 characters), and software version "1.2". Calling
     * it again for the same group overwrites all four values.
     */
    private void module(String group, int type, int error) {
        records.put("InterfaceType-" + group + "-0-0-0", type);
        records.put("DeviceSpecificValue17-" + group + "-0-0-0", error);
        records.put("DeviceSpecificValue19-" + group + "-0-0-0", "00".repeat(100));
        records.put("OtherSoftwareVersion-" + group + "-0-0-0", "1.2");
    }

    @Test
    void eachModuleTypeInASlotGetsItsConfigurator() throws Exception {
        // LinkedHashMap keeps the module order when the maps are filled; assertEquals on maps
        // compares their contents only.
        Map<Supercal5Module, Class<?>> expected = new LinkedHashMap<>();
        expected.put(Supercal5Module.MBUS, Sc5MbusModuleConfigurator.class);
        expected.put(Supercal5Module.DA, Sc5DAConfigurator.class);
        expected.put(Supercal5Module.RELAY, Sc5RelayModuleConfigurator.class);
        expected.put(Supercal5Module.INPUT, Sc5InputModuleConfigurator.class);
        expected.put(Supercal5Module.BACKNET, Sc5BacNetModuleConfigurator.class);
        expected.put(Supercal5Module.MODBUS, Sc5ModbusModuleConfigurator.class);
        expected.put(Supercal5Module.LORA, Sc5LoraParametersConfigurator.class);
        Map<String, Class<?>> got = new LinkedHashMap<>();
        for (Map.Entry<Supercal5Module, Class<?>> e : expected.entrySet()) {
            // The map is cleared before each slot, so only this module's records are present:
            // group 3 for slot 1, group 5 for slot 2.
            records.clear();
            // Uses the first valid id of the module type, with error word 0.
            module("3", e.getKey().getValidModuleIds()[0], 0);
            got.put("SLOT1 " + e.getKey(), configure(Supercal5Slot.SLOT1));
            records.clear();
            module("5", e.getKey().getValidModuleIds()[0], 0);
            got.put("SLOT2 " + e.getKey(), configure(Supercal5Slot.SLOT2));
        }
        // The expected map holds the same configurator class for both slots of each type; its keys
        // name the slot and the module, so a failure shows which pair differs.
        Map<String, Class<?>> want = new LinkedHashMap<>();
        expected.forEach((k, v) -> {
            want.put("SLOT1 " + k, v);
            want.put("SLOT2 " + k, v);
        });
        assertEquals(want, got);
    }

    /** Only one LoRaWAN module may be installed: the one in slot 1 is kept, the one in slot 2 refused. */
    @Test
    void secondLoraModuleIsRefused() throws Exception {
        // Both slots report a LoRa module, with different valid ids. The records stay in the map
        // across the three configure calls, so slot 2's result depends on what group 3 reports, as
        // the last step shows.
        module("3", Supercal5Module.LORA.getValidModuleIds()[0], 0);
        module("5", Supercal5Module.LORA.getValidModuleIds()[1], 0);
        assertEquals(Sc5LoraParametersConfigurator.class, configure(Supercal5Slot.SLOT1));
        assertEquals(Sc5InvalidConfigurator.class, configure(Supercal5Slot.SLOT2));
        // a LoRaWAN module in slot 1 that is not installed leaves the one in slot 2 alone
        module("3", Supercal5Module.LORA.getValidModuleIds()[0], 1);
        assertEquals(Sc5LoraParametersConfigurator.class, configure(Supercal5Slot.SLOT2));
    }

    /** The slot marker that brings up a LoRa slot's menus goes with the device it was registered for. */
    @Test
    void loraSlotMarkerGoesWithTheDevice() throws Exception {
        module("3", Supercal5Module.LORA.getValidModuleIds()[0], 0);
        // Configuring slot 1 registers services through the fake bundle context, and the check
        // below expects them in the log.
        assertEquals(Sc5LoraParametersConfigurator.class, configure(Supercal5Slot.SLOT1));
        // deactivate is looked up by reflection and made accessible, so the test can call it
        // directly with a null context.
        Method deactivate = Sc5LoraParametersModuleCfNodeFactory.class.getDeclaredMethod("deactivate", ComponentContext.class);
        deactivate.setAccessible(true);
        deactivate.invoke(lora, (Object) null);
        assertEquals(List.of("register Sc5LoraSlot1", "register FxRtcSynchInfo", "unregister Sc5LoraSlot1", "unregister FxRtcSynchInfo"),
                registrations);
    }

    @Test
    void builtInRadioAndSupplyFollowTheirTypeRecords() throws Exception {
        // The built-in radio's type record is in group 0 and each put overwrites the last one. The
        // test expects 0x01 and 0x02 to give two different radio configurators and 0x05 the empty
        // one.
        records.put("InterfaceType-0-0-0-0", 0x01);
        assertEquals(Sc5MioRadioConfigurator.class, configure(Supercal5Slot.MET_RADIO));
        records.put("InterfaceType-0-0-0-0", 0x02);
        assertEquals(Sc5OmsRadioConfigurator.class, configure(Supercal5Slot.MET_RADIO));
        records.put("InterfaceType-0-0-0-0", 0x05);
        assertEquals(Sc5EmptyConfigurator.class, configure(Supercal5Slot.MET_RADIO));
        // The power supply reads a different record, device-specific value 18 in group 0, while
        // the radio's type record is still 0x05.
        records.put("DeviceSpecificValue18-0-0-0-0", 0x06);
        assertEquals(Sc5PsConfigurator.class, configure(Supercal5Slot.PWR_SUPPLY));
    }

    @Test
    void slotErrorsAndUnknownModulesGetTheirPlaceholders() throws Exception {
        // no records yet: not defined, asked again later
        assertEquals(Sc5NotDefinedConfigurator.class, configure(Supercal5Slot.SLOT1));
        // With an empty records map, the built-in radio is also not defined.
        assertEquals(Sc5NotDefinedConfigurator.class, configure(Supercal5Slot.MET_RADIO));
        // A valid DA id with error word 1 gives the empty configurator.
        module("3", Supercal5Module.DA.getValidModuleIds()[0], 1);
        assertEquals(Sc5EmptyConfigurator.class, configure(Supercal5Slot.SLOT1));
        // a slot error (bit 0 set with the reason bits) keeps the module out
        module("3", Supercal5Module.DA.getValidModuleIds()[0], 0x201);
        assertEquals(Sc5UnsupportedSlotConfigurator.class, configure(Supercal5Slot.SLOT1));
        // The test expects error word 0x5 to give the power-supply placeholder.
        module("3", Supercal5Module.DA.getValidModuleIds()[0], 0x5);
        assertEquals(Sc5IncompatiblePowerSupplyConfigurator.class, configure(Supercal5Slot.SLOT1));
        // An interface type of 0x1234 with no error is expected to match no module and stays not
        // defined.
        module("3", 0x1234, 0);
        assertEquals(Sc5NotDefinedConfigurator.class, configure(Supercal5Slot.SLOT1));
        // an unknown module in a slot that does not support it
        module("3", 0x1234, 0x201);
        assertEquals(Sc5UnsupportedSlotConfigurator.class, configure(Supercal5Slot.SLOT1));
    }

    /** A slot the meter refuses (unsupported, or a module the power supply cannot run) shows why in its panel. */
    @Test
    void refusedSlotShowsItsMessage() throws Exception {
        // Keys are the error word in lower-case hex without leading zeros, so 0x5 becomes "5" and
        // 0x201 becomes "201".
        Map<String, String> got = new LinkedHashMap<>();
        for (int error : new int[] { 0x5, 0x201 }) {
            module("3", Supercal5Module.LORA.getValidModuleIds()[0], error);
            Supercal731DataConnection conn = connection();
            Sc5SlotConfiguratorFactory slots = slotFactory(conn);
            // DeviceScreens.framework() is held open while the pane is built, and
            // try-with-resources closes it after each error case.
            try (AutoCloseable framework = DeviceScreens.framework()) {
                got.put(Integer.toHexString(error), onFx(() -> {
                    Configurator<Sc5HwModule> cfg = new Sc5HwModule(Supercal5Slot.SLOT1, conn, translators, null, units, slots, null, stages)
                            .getCurrentConfigurator();
                    // The configurator's node factory builds the pane, which for a refused slot is
                    // an Sc5InvalidHwModuleCfgUI; its validationMessage field is read directly.
                    return ((Sc5InvalidHwModuleCfgUI) cfg.getNodeFactory().createUi(cfg)).validationMessage.getText();
                }));
            }
        }
        assertEquals(Map.of("5", "Incompatible Power Supply", "201", "Unsupported slot"), got);
    }

    /**
     * A module read without its configuration record: its pane shows the defaults, and a change
     * made there has no configuration to go into. Returns what the change threw.
     */
    private List<Throwable> changeWithoutConfiguration(Supercal5Module type, Consumer<Object> change) throws Exception {
        module("3", type.getValidModuleIds()[0], 0);
        // Removing the 200-character configuration record leaves only the module's type, error
        // word and version.
        records.remove("DeviceSpecificValue19-3-0-0-0");
        Supercal731DataConnection conn = connection();
        Sc5SlotConfiguratorFactory slots = slotFactory(conn);
        // Filled on the FX thread and read after onFx has waited for the job to finish.
        List<Throwable> thrown = new ArrayList<>();
        onFx(() -> {
            var cfg = new Sc5HwModule(Supercal5Slot.SLOT1, conn, translators, null, units, slots, null, stages).getCurrentConfigurator();
            Object pane = cfg.getNodeFactory().createUi(cfg);
            // JavaFX passes exceptions thrown by property listeners to the thread's
            // uncaught-exception handler instead of letting them leave accept. The handler is
            // therefore swapped to collect them, and restored in finally so later FX work keeps
            // the previous one.
            Thread.UncaughtExceptionHandler was = Thread.currentThread().getUncaughtExceptionHandler();
            Thread.currentThread().setUncaughtExceptionHandler((t, e) -> thrown.add(e));
            try {
                change.accept(pane);
            } finally {
                Thread.currentThread().setUncaughtExceptionHandler(was);
            }
            return null;
        });
        return thrown;
    }

    @Test
    void daChannelChangeWithoutConfigurationRecordIsIgnored() throws Exception {
        // An empty list means setting channel 0's range to 1 raised nothing, even though there is
        // no configuration record to write into.
        assertEquals(List.of(), changeWithoutConfiguration(Supercal5Module.DA, pane -> ((Sc5StxDaModuleCfgUI) pane).getCh0Range().setValue(1)));
    }

    @Test
    void modbusChangeWithoutConfigurationRecordIsIgnored() throws Exception {
        // Same check for the Modbus pane: setting its parity to 1 must raise nothing.
        assertEquals(List.of(), changeWithoutConfiguration(Supercal5Module.MODBUS, pane -> ((Sc5StxModbusModuleCfgUI) pane).getParity().setValue(1)));
    }

    @Test
    void bacnetChangeWithoutConfigurationRecordIsIgnored() throws Exception {
        // Same check for the BACnet pane's parity.
        assertEquals(List.of(), changeWithoutConfiguration(Supercal5Module.BACKNET, pane -> ((Sc5StxBacNetModuleCfgUI) pane).getParity().setValue(1)));
    }
}
