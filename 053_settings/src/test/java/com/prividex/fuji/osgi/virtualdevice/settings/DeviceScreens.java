/*
 * Static helpers for the device families' tests. A recording virtual device appends every SND_UD's
 * user data to a caller's list; deviceAnswering writes a shipped device file into a temporary
 * folder with extra records in its last answer frame. The screen helpers build a program screen by
 * reflection, setting its connection and translators and calling its activate, and open a stand-by
 * bundle through the FrameworkUtil helper while it runs so that lookups in the framework find
 * translators. onFx and whileFxBusy move work onto the JavaFX thread and control when it runs, and
 * pdfTexts runs an XSL template to read the texts of a protocol's PDF.
 */
package com.prividex.fuji.osgi.virtualdevice.settings;

import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.impl.SonTranslator;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscomm.datalink.DatalinkException;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.mbusutils.MbusDateTime;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.microedition.io.Connection;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import javafx.application.Platform;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.service.component.ComponentConstants;
import org.osgi.service.component.ComponentContext;

/**
 * What the device families' tests share: the virtual device keeping what the program sends it, a
 * copy of a shipped device whose answer holds more records, the program's screens brought up on
 * a device connection as the framework brings them up, and what an installation protocol's PDF shows.
 */
public final class DeviceScreens {

    /**
     * Only static members; never instantiated.
     */
    private DeviceScreens() {
    }

    /** The virtual device of a shipped file (directory "internal") or of a folder, keeping what it is sent (SND_UD user data, in hex). */
    public static final class RecordingDevice extends VirtualMbusConnection {

        /**
         * Owned by the caller, which reads it after the run; this device only appends to it.
         */
        private final List<String> sent;

        public RecordingDevice(String file, String directory, List<String> sent) {
            // "internal" becomes a null directory, which selects the shipped resource; any other
            // value is a folder path.
            super(file, directory.equals("internal") ? null : directory);
            this.sent = sent;
        }

        @Override
        public void snd_ud(byte fcb, byte primaryAddress, byte[] sdu) throws DatalinkException {
            // Recorded before the device handles the frame, so a frame is kept even when handling
            // it throws.
            sent.add(ByteUtils.toHexString(sdu));
            super.snd_ud(fcb, primaryAddress, sdu);
        }
    }

    /** The virtual data connection factory, for the recording device. */
    public static VirtualDataConnectionFactory recordingFactory() {
        // Names the recording device as the connection class this factory supports.
        return new VirtualDataConnectionFactory() {
            @Override
            public Class<? extends Connection> getSupportedConnection() {
                return RecordingDevice.class;
            }
        };
    }

    /** A copy of a shipped device in a folder of its own, whose answer's last frame also holds the given records. */
    public static String deviceAnswering(String file, String records) throws Exception {
        // Each call makes a new temporary folder, holding one file under the shipped name; the
        // returned folder goes into a URI's directory part.
        Path dir = Files.createTempDirectory("device");
        String svdx = new String(VirtualMbusConnection.class.getResourceAsStream("/virtualdevices/" + file).readAllBytes(),
                StandardCharsets.UTF_8);
        // The lookahead matches only the last </Pdu>, the one with no later </Pdu>, so for
        // "<Pdu>a</Pdu><Pdu>b</Pdu>" and records "R" the result is "<Pdu>a</Pdu><Pdu>bR</Pdu>".
        // The records go in as a replacement string, so a $ or backslash in them is read as a
        // group reference or escape.
        Files.writeString(dir.resolve(file), svdx.replaceFirst("</Pdu>(?![\\s\\S]*</Pdu>)", records + "</Pdu>"));
        return dir.toString();
    }

    /** The clock set one day on. */
    public static IMbusRecord nextDay(IMbusRecord clock) {
        // Same key, with the time moved by 86,400,000 ms.
        return new MbusRecord(clock.getKey(), new MbusDateTime(clock.getValueAsDateTime().getTime() + TimeUnit.DAYS.toMillis(1)));
    }

    /** Whether an SND_UD carried a clock other than the shipped devices' (2025-12-14 12:42). */
    public static boolean clockWritten(List<String> sent) {
        // Looks at every recorded SND_UD that starts with "51" and holds "046d", and counts it
        // only if the shipped clock's hex is not in it.
        return sent.stream().anyMatch(s -> s.startsWith("51") && s.contains("046d") && !s.contains("046d2a0c2e3c"));
    }

    /**
     * Waits up to 30 seconds; a job's exception comes back wrapped in an ExecutionException.
     * Called on the FX thread itself it could only time out, since the job queued behind the
     * waiting caller never runs.
     */
    public static <T> T onFx(Callable<T> job) throws Exception {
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

    /** Runs the job while the FX thread is held busy, so that what the job hands to it has not run yet. */
    public static void whileFxBusy(Callable<?> job) throws Exception {
        // Queued first, so everything the job hands to runLater lines up behind this blocker; it
        // holds the FX thread for at most 20 seconds.
        CompletableFuture<Void> fxBusy = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                fxBusy.get(20, TimeUnit.SECONDS);
            } catch (Exception e) {
                // released by the job's end, or given up
            }
        });
        try {
            job.call();
        } finally {
            // Released even when the job throws, so the FX thread never stays held past the job.
            fxBusy.complete(null);
        }
    }

    /** Texts that give their keys. */
    private static final ResourceBundle KEYS = new ResourceBundle() {
        @Override
        public Enumeration<String> getKeys() {
            return Collections.emptyEnumeration();
        }

        @Override
        public boolean containsKey(String key) {
            return true;
        }

        @Override
        protected Object handleGetObject(String key) {
            return key;
        }
    };

    /** The bundle the framework would give the program's classes, while a test asks for it. */
    private static volatile Bundle bundle;

    /**
     * The framework's answer to which bundle a class is in (FrameworkUtil asks its helpers when no
     * bundle loaded the class): the program's bundle, whose context holds the translators, while a
     * test has it on. Listed, with the licence tests' helper, in
     * 001_prividex/src/test/resources/META-INF/services.
     */
    public static final class Framework implements FrameworkUtilHelper {

        @Override
        public Optional<Bundle> getBundle(Class<?> classFromBundle) {
            return Optional.ofNullable(bundle);
        }
    }

    /**
     * Lets the screens' nodes that look their translators up in the framework find them, until
     * closed.
     */
    public static AutoCloseable framework() {
        TranslatorFactoryService translators = keyTranslators();
        // A one-element holder, so the context's handler can return the bundle that is created
        // after it.
        Bundle[] program = new Bundle[1];
        BundleWiring wiring = proxy(BundleWiring.class, (p, m, a) -> m.getName().equals("getClassLoader") ? DeviceScreens.class.getClassLoader() : null);
        // The context gives the bundle, a service reference whose every call answers null, and the
        // key translators as the service; any other call answers null.
        BundleContext context = proxy(BundleContext.class, (p, m, a) -> m.getName().equals("getBundle") ? program[0]
                : m.getName().equals("getServiceReference") ? proxy(ServiceReference.class, (p2, m2, a2) -> null)
                : m.getName().equals("getService") ? translators : null);
        // The bundle gives the context, and adapt(BundleWiring.class) gives a wiring whose class
        // loader is this class's.
        program[0] = proxy(Bundle.class, (p, m, a) -> m.getName().equals("getBundleContext") ? context
                : m.getName().equals("adapt") && a[0] == BundleWiring.class ? wiring : null);
        bundle = program[0];
        return () -> bundle = null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler h) {
        return (T) Proxy.newProxyInstance(DeviceScreens.class.getClassLoader(), new Class<?>[] { type }, h);
    }

    /** Translators that give each text its key. */
    public static TranslatorFactoryService keyTranslators() {
        // Every String-returning translator method returns its first argument, so a key is shown
        // as itself, and a ResourceBundle-returning one returns KEYS.
        return proxy(TranslatorFactoryService.class, (p, m, a) -> proxy(Translator.class,
                (p2, m2, a2) -> m2.getReturnType() == String.class ? String.valueOf(a2[0])
                        : m2.getReturnType() == ResourceBundle.class ? KEYS : null));
    }

    /** Translators of the program's own texts (the bundle's English texts). */
    public static TranslatorFactoryService programTranslators() {
        return programTranslators(Locale.ROOT);
    }

    /** Translators of the program's own texts in the locale. */
    public static TranslatorFactoryService programTranslators(Locale locale) {
        // Every factory call builds a new translator of the program's message bundle, loaded
        // through this class's loader, with a fixed locale.
        return proxy(TranslatorFactoryService.class,
                (p, m, a) -> new SonTranslator("com.prividex.superprog", DeviceScreens.class.getClassLoader(), () -> locale));
    }

    /**
     * A screen of the program on the connection, as the framework activates it on its own thread:
     * the connection and translators set, then its activate (which loads its view and binds it to
     * the connection), or, for a screen without one, its view loaded.
     */
    public static <T> T screen(Class<T> type, Object conn) throws Exception {
        TranslatorFactoryService translators = keyTranslators();
        T screen = type.getConstructor().newInstance();
        Method activate = null;
        // Walks from the type up to its first javafx ancestor, so the type must extend a JavaFX
        // class, or the walk runs past Object into null.
        for (Class<?> c = type; !c.getName().startsWith("javafx."); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Checked in order: any field whose type accepts the connection gets it, including
                // an Object field, then translator factory and translator fields; all other fields
                // keep their values.
                Object value = f.getType().isInstance(conn) ? conn
                        : f.getType() == TranslatorFactoryService.class ? translators
                        : f.getType() == Translator.class ? translators.getTranslator(type) : null;
                if (value != null) {
                    f.setAccessible(true);
                    f.set(screen, value);
                }
            }
            try {
                // The first activate(ComponentContext) found from the type upward wins, so a
                // subclass's method hides its superclass's.
                activate = activate != null ? activate : c.getDeclaredMethod("activate", ComponentContext.class);
            } catch (NoSuchMethodException e) {
                // activated by its superclass, or not at all
            }
        }
        if (activate == null) {
            // A screen without activate gets its view loaded with KEYS, so each text shows its
            // key.
            FxUtils.loadFxml(screen, KEYS);
            return screen;
        }
        // some look their translators up in the framework while activated
        boolean framework = bundle == null;
        // Opened only when no framework is on, so an outer framework() a test holds stays on after
        // this activation.
        AutoCloseable on = framework ? framework() : null;
        try {
            activate.setAccessible(true);
            // The context answers getProperties with component id 1 and every other call with
            // null.
            activate.invoke(screen, proxy(ComponentContext.class,
                    (p, m, a) -> m.getName().equals("getProperties") ? new Hashtable<>(Map.of(ComponentConstants.COMPONENT_ID, 1L)) : null));
        } finally {
            if (on != null) {
                on.close();
            }
        }
        return screen;
    }

    /** What a control of the screen shows, once the values handed to the JavaFX thread are in. */
    public static String shown(Object screen, String control) throws Exception {
        Field f = null;
        // Searches the superclasses in turn; a name no class declares runs the walk into null.
        for (Class<?> c = screen.getClass(); f == null; c = c.getSuperclass()) {
            try {
                f = c.getDeclaredField(control);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        f.setAccessible(true);
        Object node = f.get(screen);
        // Run through onFx, so the values earlier work handed to runLater are in before reading.
        return onFx(() -> {
            // The first getter the node has wins: a CheckBox gives "true" or "false" through
            // isSelected, a ComboBox its value, and a node with none of these its toString.
            for (String getter : new String[] { "isSelected", "getText", "getValue" }) {
                try {
                    return String.valueOf(node.getClass().getMethod(getter).invoke(node));
                } catch (NoSuchMethodException e) {
                    // a control of another kind
                }
            }
            return String.valueOf(node);
        });
    }

    /** The texts an installation protocol's PDF shows (Export PDF), in order: the blocks its template makes of it. */
    public static List<String> pdfTexts(String protocol, String template) throws Exception {
        TransformerFactory factory = TransformerFactory.newInstance();
        // The template and everything it includes load as classpath resources of this class, so a
        // name without a leading slash is relative to this package.
        factory.setURIResolver((href, base) -> new StreamSource(DeviceScreens.class.getResourceAsStream(href)));
        StringWriter fo = new StringWriter();
        factory.newTransformer(factory.getURIResolver().resolve(template, null))
                .transform(new StreamSource(new StringReader(protocol)), new StreamResult(fo));
        // Keeps only text that runs straight up to a closing block, in document order:
        // "<fo:block>Total</fo:block>" gives "Total", but a block whose text sits in an inner
        // element gives nothing, and entities stay escaped.
        return Pattern.compile(">([^<]+)</fo:block>").matcher(fo.toString()).results().map(m -> m.group(1)).toList();
    }
}
