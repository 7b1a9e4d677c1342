package com.prividex.devices.w2l.osgi;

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
 * Every Supercom W1-L/W2-L screen view loads against its controller class and gives each @FXML field its
 * node (the controller is allocated without its constructor, which needs the running program; a
 * failure inside its initialize comes after the injection and is not counted); the device pictures
 * decode. Needs the JavaFX toolkit (a display).
 */
class SupercomW2LViewsTest {

    private static final String V = "/com/prividex/devices/w2l/osgi/";

    private static final String[][] VIEWS = {
            { V + "lora/views/SupercomW2LModuleParameters.fxml", "com.prividex.devices.w2l.osgi.lora.SupercomW2LModuleParameters" },
            { V + "info/views/SupercomW2LMetParameters.fxml", "com.prividex.devices.w2l.osgi.info.SupercomW2LMetParameters" },
            { V + "info/views/SupercomW2LParameters.fxml", "com.prividex.devices.w2l.osgi.info.SupercomW2LParameters" },
            { V + "info/views/SupercomW2LDeviceDetails.fxml", "com.prividex.devices.w2l.osgi.info.SupercomW2LDeviceDetails" } };

    private static final String[] IMAGES = { "/resources/supercomw1l/supercom_w1l.png", "/resources/supercomw2l/supercom_w2l.png" };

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
        URL url = SupercomW2LViewsTest.class.getResource(path);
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
