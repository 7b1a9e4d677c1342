package com.prividex.devices.supercomw1.osgi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.image.Image;

import org.junit.jupiter.api.Test;

/**
 * Every Supercom W1/W2 screen view loads against its controller class and gives each @FXML field its
 * node (the controller is allocated without its constructor, which needs the running program; a
 * failure inside its initialize comes after the injection and is not counted); the device pictures
 * decode. Needs the JavaFX toolkit (a display).
 */
class SupercomW1ViewsTest {

    private static final String V = "/com/prividex/devices/supercomw1/osgi/";

    private static final String[][] VIEWS = {
            { V + "radio/views/W1EmptyRadioParameters.fxml", "com.prividex.devices.supercomw1.osgi.radio.W1EmptyRadioParameters" },
            { V + "info/views/SupercomW1MetParameters.fxml", "com.prividex.devices.supercomw1.osgi.info.SupercomW1MetParameters" },
            { V + "info/views/SupercomW1Parameters.fxml", "com.prividex.devices.supercomw1.osgi.info.SupercomW1Parameters" },
            { V + "info/views/SupercomW1DeviceDetails.fxml", "com.prividex.devices.supercomw1.osgi.info.SupercomW1DeviceDetails" } };

    private static final String[] IMAGES = { "/resources/w1/supercom_w1.png", "/resources/w2/supercom_w2.png" };

    @Test
    void everyViewBindsItsControllerAndThePicturesLoad() throws Exception {
        CountDownLatch up = new CountDownLatch(1);
        try {
            Platform.startup(up::countDown);
        } catch (IllegalStateException alreadyRunning) {
            up.countDown();
        }
        assertTrue(up.await(30, TimeUnit.SECONDS));
        Platform.setImplicitExit(false);
        List<String> problems = new ArrayList<>();
        for (String[] view : VIEWS) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            Platform.runLater(() -> {
                try {
                    check(view[0], Class.forName(view[1]), problems);
                    done.complete(null);
                } catch (Throwable t) {
                    problems.add(view[0] + ": " + t);
                    done.complete(null);
                }
            });
            done.get(30, TimeUnit.SECONDS);
        }
        for (String image : IMAGES) {
            URL url = getClass().getResource(image);
            if (url == null || new Image(url.toExternalForm()).isError()) {
                problems.add("missing or broken image " + image);
            }
        }
        assertEquals(List.of(), problems);
    }

    static void check(String path, Class<?> controllerClass, List<String> problems) throws Exception {
        URL url = SupercomW1ViewsTest.class.getResource(path);
        if (url == null) {
            problems.add("missing view " + path);
            return;
        }
        String fxml;
        try (InputStream in = url.openStream()) {
            fxml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Object controller = allocate(controllerClass);
        FXMLLoader loader = new FXMLLoader(url);
        loader.setController(controller);
        Matcher root = Pattern.compile("<fx:root type=\"([\\w.]+)\"").matcher(fxml);
        if (root.find()) {
            loader.setRoot(Class.forName(root.group(1)).getConstructor().newInstance());
        }
        try {
            loader.load();
        } catch (Exception e) {
            if (!failedInInitialize(e, controllerClass)) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                problems.add(path + ": " + e.getMessage() + " " + cause);
                return;
            }
        }
        for (Class<?> c = controllerClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(FXML.class)) {
                    f.setAccessible(true);
                    if (f.get(controller) == null) {
                        problems.add(path + ": no node for @FXML " + c.getSimpleName() + "." + f.getName());
                    }
                }
            }
        }
    }

    /** The view itself loaded; only the controller's initialize failed (it runs after injection). */
    private static boolean failedInInitialize(Throwable e, Class<?> controllerClass) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof InvocationTargetException && t.getCause() != null) {
                for (StackTraceElement s : t.getCause().getStackTrace()) {
                    for (Class<?> c = controllerClass; c != null; c = c.getSuperclass()) {
                        if (s.getMethodName().equals("initialize") && s.getClassName().startsWith(c.getName())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private static Object allocate(Class<?> c) throws Exception {
        Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
        Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        return unsafeClass.getMethod("allocateInstance", Class.class).invoke(theUnsafe.get(null), c);
    }
}
