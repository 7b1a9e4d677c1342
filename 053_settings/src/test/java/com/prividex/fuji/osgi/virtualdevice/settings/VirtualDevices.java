/*
 * Helpers for tests that wire a virtual device in place of the framework. `service` builds JDK
 * proxies whose handler answers every call. `set` injects references by reflection. `connect`
 * builds a data service around a proxied connector and event admin, then checks detection.
 * `activated` uses two latches, driven by a proxied progress service, to hold the connection's
 * first read until `beforeRead` has run, and then waits for that read to end.
 */
package com.prividex.fuji.osgi.virtualdevice.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.fuji.osgi.mbusdata.impl.DataSrvImpl;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens.RecordingDevice;
import com.prividex.license.SonFeature;
import com.prividex.license.SonProductFeature;
import com.prividex.superprog.license.SuperProgBasicLicense;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.junit.jupiter.api.function.ThrowingConsumer;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.io.ConnectorService;

/**
 * How the device families' tests wire a virtual device as the framework does: services as
 * proxies, references set into their fields, the data service connected to the device and the
 * family's data connection activated until its first read is done.
 */
public final class VirtualDevices {

    private VirtualDevices() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T service(Class<T> type, InvocationHandler h) {
        // The proxy implements only `type`, and every call on it goes to `h`, including
        // `toString`, `equals` and `hashCode`; a handler returning null for a primitive return
        // type makes that call throw.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, h);
    }

    /** Sets a reference as the framework injects it: the field of that name in the class or a superclass. */
    public static void set(Object target, String name, Object value) throws Exception {
        // Walks from the runtime class upwards, so a field declared in a subclass hides a
        // superclass field of the same name.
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
        // Reached only when no class up to `Object` declares the name.
        throw new NoSuchFieldException(name);
    }

    /** A licence whose device restriction is the given one. */
    public static SuperProgBasicLicense license(String deviceRestriction) {
        // Every other call, including `getFeature` for any other feature, answers null; `a[0]` is
        // read only once the name matched, because `&&` short-circuits.
        return service(SuperProgBasicLicense.class, (p, m, a) -> m.getName().equals("getFeature")
                && a[0] == SonFeature.DEVICE_RESTRICTION ? new SonProductFeature(SonFeature.DEVICE_RESTRICTION, deviceRestriction) : null);
    }

    /**
     * The data service connected to the virtual device file in directory, which keeps what the
     * program sends it in sent; the events it posts go to events. The device must be detected as
     * detected.
     */
    public static DataSrvImpl connect(String file, String directory, String detected, List<String> sent, List<Event> events,
            IStatusService status, ProgressService progress) throws Exception {
        DataSrvImpl srv = new DataSrvImpl();
        set(srv, "connector", service(ConnectorService.class,
                (p, m, a) -> new RecordingDevice(file, directory, sent)));
        set(srv, "eventAdmin", service(EventAdmin.class, (p, m, a) -> events.add((Event) a[0])));
        set(srv, "statusBar", status);
        set(srv, "progressSrv", progress);
        // The factory needs the same progress service as the data service, set before it is handed
        // over.
        VirtualDataConnectionFactory factory = DeviceScreens.recordingFactory();
        set(factory, "progressService", progress);
        srv.setDataConnectionFactory(factory, Collections.emptyMap());
        // The connector proxy ignores this URL and every argument: any call opens a new
        // `RecordingDevice` on `file` and `directory`, which records into `sent`.
        srv.connect("virtualSettings://device=" + file + ";directory=" + directory);
        // The test fails here unless `detect` returns exactly `detected`.
        assertEquals(detected, srv.detect());
        return srv;
    }

    /**
     * The connection (its other references set) activated by activate as the framework does, its
     * first read done; beforeRead (the screens that reference the connection coming up) runs once
     * the connection is active and before that read hands on the device's values. message, if
     * given, tells what went on when the read doesn't end.
     */
    public static <C> C activated(C conn, Consumer<C> activate, ThrowingConsumer<C> beforeRead, Supplier<String> message)
            throws Exception {
        // Released in the finally below, once `beforeRead` has run or failed.
        CountDownLatch up = new CountDownLatch(1);
        // Released when the connection unregisters its task, taken as the end of the first read.
        CountDownLatch read = new CountDownLatch(1);
        set(conn, "progressService", service(ProgressService.class, (p, m, a) -> {
            // Blocks the thread registering the task, for up to 20 s, so the read cannot hand on
            // values before `beforeRead` is done; after a timeout the read goes on anyway, since
            // the await result is ignored.
            if (m.getName().equals("registerMainTask")) {
                up.await(20, TimeUnit.SECONDS);
            } else if (m.getName().equals("unregisterTask")) {
                read.countDown();
            }
            // Methods returning boolean answer false, all others null; a method with another
            // primitive return type would fail on the null.
            return m.getReturnType() == boolean.class ? false : null;
        }));
        // `activate` must start the read on another thread: if it registered the task on this
        // thread, it would wait the full 20 s, because `up` is only counted down afterwards.
        activate.accept(conn);
        try {
            beforeRead.accept(conn);
        } catch (Throwable t) {
            // Any failure, checked ones included, reaches the test as an `AssertionError`.
            throw new AssertionError(t);
        } finally {
            // In finally, so the connection's thread is released even when `beforeRead` fails.
            up.countDown();
        }
        // Fails if `unregisterTask` does not come within 20 s; the message supplier is called only
        // on that failure.
        assertTrue(read.await(20, TimeUnit.SECONDS), message);
        return conn;
    }
}
