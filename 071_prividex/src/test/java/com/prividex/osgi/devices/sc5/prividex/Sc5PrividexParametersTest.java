/*
 * Two tests around Sc5PrividexParameters. The first asks the product definition which licence tier
 * a licence with INVALID status maps to. The second wires the component to a
 * Supercal731DataConnection backed by a map-driven MBusDataConnection proxy, activates it on the
 * JavaFX thread, fills the map and refreshes, then reads the choice boxes back. Proxies built by
 * service() answer every other method through none(). All control access goes through onFx,
 * because JavaFX controls must be used on the FX application thread.
 */
package com.prividex.osgi.devices.sc5.prividex;

import static com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.keyTranslators;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.prividex.fuji.osgi.mbusdata.api.MBusDataConnection;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.license.SonEdition;
import com.prividex.license.SonLicense;
import com.prividex.license.SonLicenseStatus;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.superprog.license.SuperProgLicense;
import com.prividex.superprog.license.SuperProgPrividexLicense;
import com.prividex.superprog.license.impl.SuperProgProductDefinition;
import com.prividex.tasks.supercal5.Supercal5ApprovalType;
import com.prividex.tasks.supercal5.Supercal5Type;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.ChoiceBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Supercal 5 Prividex parameters on the Prividex screen: they need the Prividex licence tier,
 * which a licence the checker refused never reaches; behind that check they show the meter's
 * values. Needs the JavaFX toolkit (a display; the CI runs under Xvfb).
 */
class Sc5PrividexParametersTest {

    @SuppressWarnings("unchecked")
    private static <T> T service(Class<T> type, InvocationHandler h) {
        // A JDK dynamic proxy, so type must be an interface; every call goes to h.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, h);
    }

    private static Object none(Method m) {
        Class<?> r = m.getReturnType();
        // Gives boolean, int, long and double returns a zero value, because a proxy returning null
        // for a primitive type throws NullPointerException; every other return type gets null.
        return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : r == double.class ? (Object) 0d : null;
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // getDeclaredField searches only the runtime class itself, so a field declared in a
        // superclass gives NoSuchFieldException.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    @BeforeAll
    static void toolkit() throws Exception {
        CompletableFuture<Void> up = new CompletableFuture<>();
        try {
            // startup throws IllegalStateException when the toolkit already runs, so both paths
            // complete the future.
            Platform.startup(() -> up.complete(null));
        } catch (IllegalStateException alreadyRunning) {
            up.complete(null);
        }
        up.get(30, TimeUnit.SECONDS);
        // Keeps the FX runtime alive when no window is open between tests.
        Platform.setImplicitExit(false);
    }

    /**
     * Runs the job on the FX thread and waits up to 30 s; an exception from the job comes back
     * from get() wrapped in ExecutionException.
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

    /** The tier the program's product definition gives a licence. */
    static final class Tiers extends SuperProgProductDefinition {
        SuperProgLicense tier(SonLicense licence) {
            // The subclass lets the test call getImplementation directly.
            return getImplementation(licence);
        }
    }

    @Test
    void aLicenceTheCheckerRefusedNeverReachesThePrividexTier() {
        // what the licence library hands out for a licence file it could not verify, even one
        // that names the Prividex edition
        SonLicense refused = service(SonLicense.class, (p, m, a) -> m.getName().equals("getStatus") ? SonLicenseStatus.INVALID
                : m.getName().equals("getEdition") ? SonEdition.PRIVIDEX : none(m));
        // The licence proxy reports INVALID status together with the PRIVIDEX edition, and every
        // other method answers through none().
        SuperProgLicense tier = new Tiers().tier(refused);
        // Only checks that the tier is not the SuperProgPrividexLicense type; which tier it is
        // instead is left open.
        assertFalse(tier instanceof SuperProgPrividexLicense);
    }

    @Test
    void behindTheLicenceCheckTheParametersShowTheMetersValues() throws Exception {
        Map<String, Object> records = new HashMap<>();
        Supercal731DataConnection conn = new Supercal731DataConnection();
        SimpleBooleanProperty busy = new SimpleBooleanProperty(false);
        conn.setDataConnection(service(MBusDataConnection.class, (p, m, a) -> {
            switch (m.getName()) {
            case "getRecord":
                // Keys go through String.valueOf, so any key object matches as long as its string
                // form matches a map key; a missing key gives null.
                Object v = records.get(String.valueOf(a[0]));
                return v == null ? null : new MbusRecord(new MbusKey(String.valueOf(a[0])), v);
            case "getRecords":
                Map<String, IMbusRecord> all = new HashMap<>();
                // Keys without a value are left out of the returned map, not mapped to null.
                for (Object k : (Iterable<?>) a[0]) {
                    Object v2 = records.get(String.valueOf(k));
                    if (v2 != null) {
                        all.put(String.valueOf(k), new MbusRecord(new MbusKey(String.valueOf(k)), v2));
                    }
                }
                return all;
            case "getBusyProperty":
                // Always the same property, which stays false.
                return busy;
            default:
                return none(m);
            }
        }));

        // the component as the framework activates it once the Prividex screen is there; its
        // licence reference is left empty: no licence is made for it
        Sc5PrividexParameters content = new Sc5PrividexParameters();
        set(content, "myConn", conn);
        set(content, "translatorFactory", keyTranslators());
        onFx(() -> {
            // Activation runs on the FX thread with a null argument.
            content.activate(null);
            return null;
        });
        // the connection's read of the meter, which runs once the content is there
        records.put("DeviceSpecificValue45-0-0-0-0", Supercal5Type.SUPERCAL_5U.getIntegerValue());
        records.put("DeviceSpecificValue46-0-0-0-0", Supercal5ApprovalType.values()[1].getIntegerValue());
        conn.refresh();
        // Lookup by node id; the cast is unchecked, so a node of another type fails here with
        // ClassCastException.
        ChoiceBox<?> type = onFx(() -> (ChoiceBox<?>) content.lookup("#supercalType"));
        ChoiceBox<?> approval = onFx(() -> (ChoiceBox<?>) content.lookup("#approvalType"));
        // All Supercal5Type values in declaration order, compared with the items of the choice
        // box.
        assertEquals(List.of(Supercal5Type.values()), onFx(() -> List.copyOf(type.getItems())));
        assertSame(Supercal5Type.SUPERCAL_5U, onFx(type::getValue));
        assertSame(Supercal5ApprovalType.values()[1], onFx(approval::getValue));
        // getContent() returns the component itself.
        assertSame(content, content.getContent());
    }
}
