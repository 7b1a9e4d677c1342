package com.prividex.fuji.osgi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.LoadException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Supercal 5 family's views: each loads onto its controller and holds every node the
 * controller binds. Needs the JavaFX toolkit (a display; the CI runs under Xvfb).
 */
class Supercal5ViewsTest {

    private static final String[] CONTROLLERS = {
            "com.prividex.fuji.osgi.ui.info.supercal731.Supercal731Parameters",
            "com.prividex.fuji.osgi.ui.info.supercal731.Supercal731Data",
            "com.prividex.fuji.osgi.ui.info.supercal731.Supercal731MetParameters",
            "com.prividex.fuji.osgi.ui.info.supercal731.DeviceDetails",
            "com.prividex.fuji.osgi.ui.info.supercal731.Supercal731DisplayParameters",
            "com.prividex.fuji.osgi.ioline.supercal5.Sc5StateOutputCfgUI",
            "com.prividex.fuji.osgi.ioline.supercal5.Sc5StateCfgUI",
            "com.prividex.fuji.osgi.ioline.supercal5.Sc5TariffOutCfgUI",
            "com.prividex.fuji.osgi.ioline.supercal5.Sc5ImpulseCfgHeaderUI",
            "com.prividex.fuji.osgi.hwmodule.supercal5.Sc5MetCfgUI",
            "com.prividex.fuji.osgi.hwmodule.supercal5.Sc5VdcPsCfgUI",
            "com.prividex.fuji.osgi.hwmodule.supercal5.bacnet.Sc5StxBacNetModuleCfgUI",
            "com.prividex.fuji.osgi.hwmodule.supercal5.mbus.Sc5StxMbusModuleCfgUI",
            "com.prividex.fuji.osgi.hwmodule.supercal5.Sc5StxRadioModuleCfgUI",
            "com.prividex.fuji.osgi.hwmodule.supercal5.da.Sc5StxDaModuleCfgUI",
            "com.prividex.fuji.osgi.hwmodule.supercal5.lora.Sc5LoraParametersCfgUI",
            "com.prividex.fuji.osgi.hwmodule.supercal5.lora.Sc5LoraModuleParameters",
            "com.prividex.fuji.osgi.hwmodule.supercal5.modbus.Sc5StxModbusModuleCfgUI",
            "com.prividex.fuji.osgi.hwmodule.supercal5.relay.Sc5RelayModuleCfgUI",
            "com.prividex.fuji.osgi.hwmodule.supercal5.input.Sc5InputModuleCfgUI",
            "com.prividex.fuji.osgi.hwmodule.supercal5.Sc5VacPsCfgUI",
            "com.prividex.fuji.osgi.hwmodule.supercal5.Sc5InvalidHwModuleCfgUI",
            "com.prividex.fuji.osgi.hwmodule.supercal5.Sc5OmsRadioModuleCfgUI",
            "com.prividex.fuji.osgi.hwmodule.supercal5.Sc5EmptyHwModuleCfgUI",
            "com.prividex.fuji.osgi.hwmodule.supercal5.Sc5DCellPsCfgUI",
            "com.prividex.fuji.osgi.verify.impl.VerifyFlowmeterGrid",
            "com.prividex.fuji.osgi.pla.supercal5.Sc5EmptyStateOutputCfgUI",
            "com.prividex.fuji.osgi.pla.supercal5.Sc5PlaDateRangeCfgUI",
            "com.prividex.fuji.osgi.pla.supercal5.Sc5PlaListCfgUI",
            "com.prividex.fuji.osgi.pla.supercal5.Sc5PlaQuantifiedDoubleCfgUI",
            "com.prividex.fuji.osgi.pla.supercal5.Sc5PlaTimeRangeCfgUI",
    };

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

    /** Loads the view onto a controller allocated without the constructor that needs the program's services. */
    private static String load(String name) throws Exception {
        Class<?> type = Class.forName(name);
        URL url = type.getResource("views/" + type.getSimpleName() + ".fxml");
        if (url == null) {
            return name + ": no view";
        }
        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        Object controller = unsafe.getType().getMethod("allocateInstance", Class.class).invoke(unsafe.get(null), type);
        FXMLLoader loader = new FXMLLoader(url);
        loader.setController(controller);
        Class<?> root = type;
        while (!root.getName().startsWith("javafx.")) {
            root = root.getSuperclass();
        }
        loader.setRoot(root.getConstructor().newInstance());
        try {
            loader.load();
        } catch (LoadException e) {
            // only the controller's own initialize may fail (it needs the services the constructor
            // sets): it runs after the nodes are injected
            if (!(e.getCause() instanceof InvocationTargetException) || Stream.of(e.getCause().getCause().getStackTrace())
                    .noneMatch(s -> s.getMethodName().equals("initialize"))) {
                return name + ": " + e;
            }
        }
        List<String> missing = new ArrayList<>();
        for (Class<?> c = type; c != null && c.getName().startsWith("com.prividex"); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(FXML.class)) {
                    f.setAccessible(true);
                    if (f.get(controller) == null) {
                        missing.add(f.getName());
                    }
                }
            }
        }
        return missing.isEmpty() ? null : name + " lacks " + missing;
    }

    @Test
    void everyViewHoldsTheNodesItsControllerBinds() throws Exception {
        List<String> problems = new ArrayList<>();
        for (String name : CONTROLLERS) {
            CompletableFuture<String> done = new CompletableFuture<>();
            Platform.runLater(() -> {
                try {
                    done.complete(load(name));
                } catch (Throwable t) {
                    done.complete(name + ": " + t);
                }
            });
            String problem = done.get(30, TimeUnit.SECONDS);
            if (problem != null) {
                problems.add(problem);
            }
        }
        assertEquals(List.of(), problems);
    }
}
