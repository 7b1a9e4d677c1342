/*
 * Builds and shows the main JavaFX window when the component activates, and passes dynamically
 * bound screens and menus to the main frame service. Activation posts one task to the JavaFX
 * thread. That task sets the title and icon, replays the screens and menus stored so far, builds
 * the scene with the app's stylesheets, applies a minimum size scaled by the stored configuration,
 * and shows the stage. Screen binds, screen unbinds and menu unbinds always run on the JavaFX
 * thread. A menu bind is sent to the frame service only once it has a root node, and is stored
 * otherwise.
 */
package com.prividex.fuji.osgi.ui.main;

import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fuji.osgi.ui.main.api.IMainFrameService;
import com.prividex.osgi.appdef.superprog.ApplicationDefinition;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.stage.Stage;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.annotations.ReferencePolicyOption;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component
public class UI {

    /**
     * Holds every bound screen until its unbind, not only those that arrived before start, so the
     * replay in start sees all earlier arrivals.
     */
    private final Set<AppScreen> screens = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Holds only menus that were bound while the frame service had no root node yet; start replays
     * them.
     */
    private final Set<AppMenu> menus = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /** Set once start has replayed the stored screens; only read and written on the JavaFX thread. */
    private boolean screensReplayed;
    /**
     * Initial scene size in pixels, used when the scene is created in start.
     */
    public static final double Width = 1110;
    public static final double Height = 820;
    /**
     * Unscaled minimum window size; start divides it by the configured scaling factor.
     */
    public static final double DEFAULT_MIN_WIDTH = 1024;
    public static final double DEFAULT_MIN_HEIGHT = 786;

    /**
     * Reluctant, so once a stage service is bound a better-ranked service that appears later does
     * not replace it.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policyOption = ReferencePolicyOption.RELUCTANT)
    private volatile StageService stageService;

    /**
     * Static policy, so a change of ConfigurationAdmin deactivates and reactivates this component.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    ConfigurationAdmin configAdmin;

    @Reference
    private IMainFrameService mainFrameService;
    
    @Reference
    private ApplicationDefinition appDef;

    protected static final Logger logs = LoggerFactory.getLogger(UI.class);

    @Activate
    public void start(ComponentContext ctx) {
        logs.info("Activated component " + ctx.getProperties().get("component.id"));
        // All stage and scene work must run on the JavaFX thread, and running there also orders
        // this task against the screen tasks posted by setAppScreen.
        Platform.runLater(() -> {
            Stage primaryStage = stageService.getStage();
            primaryStage.setTitle(mainFrameService.getWindowTitle());
            primaryStage.getIcons().add(mainFrameService.getIconImage());
            // Replay and flag set happen in one FX task. A screen task posted before this one only
            // stores the screen, which is then replayed here. A screen task posted after it sees
            // the flag and forwards the screen directly, so each screen reaches the frame service
            // once.
            screens.forEach(mainFrameService::onScreenAdded);
            screensReplayed = true;
            menus.forEach(mainFrameService::onMenuAdded);
            Scene scene = new Scene(mainFrameService.getParent(), Width, Height);
            // Stylesheets are looked up by the lower-cased application name.
            scene.getStylesheets().addAll(stageService.getStylesheets(appDef.getName().toLowerCase()));
            primaryStage.setScene(scene);
            double scale = 1;
            Configuration config;
            try {
                config = configAdmin.getConfiguration("com.prividex.fuji.osgi.util.GeneralConfiguration");
                // A configuration that has never been updated has null properties, so the default
                // scale of 1 is kept.
                Object scaling = config.getProperties() == null ? null : config.getProperties().get("scaling");
                // The stored value is unboxed from a Double.
                if (scaling != null) scale = (double) scaling;
            } catch (IOException e) {
                // keep the default scale
            }
						    // Example: a scaling of 1.25 gives a minimum height of 786/1.25 =
						    // 628.8 and a minimum width of 1024/1.25 = 819.2.
						    primaryStage.setMinHeight(DEFAULT_MIN_HEIGHT/scale);
						    primaryStage.setMinWidth(DEFAULT_MIN_WIDTH/scale);
            primaryStage.show();
        });
    }

    /**
     * The service properties are received but not used.
     */
    @Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
    public void setAppScreen(AppScreen screen, Map<String, ?> props) {
        // Before start has replayed the stored screens, the screen is only stored and is picked up
        // there. The check runs on the FX thread so it is ordered against that replay.
        Platform.runLater(() -> {
            screens.add(screen);
            if (screensReplayed) mainFrameService.onScreenAdded(screen);
        });
    }

    /**
     * Posts the removal to the FX thread and notifies the frame service whether or not start has
     * replayed the screen yet.
     */
    public void unsetAppScreen(AppScreen screen) {
	   Platform.runLater(() -> {
	        screens.remove(screen);
	        mainFrameService.onScreenRemoved(screen);
	   });
    }

    @Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
    public void setAppMenu(AppMenu menu, Map<String, ?> props) {
        logs.info("setAppMenu " + menu);
        // This check runs on the calling thread. If a root node exists, the menu is forwarded on
        // the FX thread and is not kept in the menus set.
        boolean hasParent = mainFrameService != null && mainFrameService.getParent() != null;
        if (hasParent) Platform.runLater(() -> mainFrameService.onMenuAdded(menu));
        else menus.add(menu);
    }

    /**
     * Removes the menu from the buffer, if it was stored there, and always notifies the frame
     * service on the FX thread.
     */
    public void unsetAppMenu(AppMenu menu) {
        Platform.runLater(() -> {
            menus.remove(menu);
            mainFrameService.onMenuRemoved(menu);
        });
    }
}
