/*
 * Loads every Supercom P FXML view against its named controller and checks that the device picture
 * decodes, collecting each problem in one list so a single assertion reports them all.
 */
package com.prividex.devices.supercomp.osgi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.prividex.fxcomponents.FxToolkit;
import com.prividex.fxcomponents.FxmlViews;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.image.Image;

import org.junit.jupiter.api.Test;

/**
 * Every Supercom P screen view loads against its controller class and gives each @FXML field its
 * node (see FxmlViews); the device picture decodes. Needs the JavaFX toolkit (a display).
 */
class SupercomPViewsTest {

    private static final String V = "/com/prividex/devices/supercomp/osgi/";

    /**
     * Pairs of view resource path and fully qualified controller class name.
     */
    private static final String[][] VIEWS = {
            { V + "lora/views/LoraModuleParameters.fxml", "com.prividex.devices.supercomp.osgi.lora.SupercomPModuleParameters" },
            { V + "lora/views/SupercomPModuleStatus.fxml", "com.prividex.devices.supercomp.osgi.lora.SupercomPModuleStatus" },
            { V + "inputsoutputs/views/ImpulseInputConfigUiImpl.fxml", "com.prividex.devices.supercomp.osgi.inputsoutputs.SupercomPImpulseCfgUI" },
            { V + "info/views/SupercomPDeviceDetails.fxml", "com.prividex.devices.supercomp.osgi.info.SupercomPDeviceDetails" },
            { V + "info/views/SupercomPParameters.fxml", "com.prividex.devices.supercomp.osgi.info.SupercomPParameters" } };

    private static final String[] IMAGES = { "/resources/supercomp/supercomP.png" };

    @Test
    void everyViewBindsItsControllerAndThePictureLoads() throws Exception {
        // Started here, since the class has no per-class setup.
        FxToolkit.start();
        List<String> problems = new ArrayList<>();
        // the handlers are not checked here
        FxmlViews.checkAll(VIEWS, null, problems);
        for (String image : IMAGES) {
            URL url = getClass().getResource(image);
            // getResource returns null for a missing resource; an Image built from a URL without
            // background loading has already decoded, so isError is reliable at once.
            if (url == null || new Image(url.toExternalForm()).isError()) {
                problems.add("missing or broken image " + image);
            }
        }
        // An empty list means every view and image passed.
        assertEquals(List.of(), problems);
    }
}
