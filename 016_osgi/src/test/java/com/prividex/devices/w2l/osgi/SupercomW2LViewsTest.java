/*
 * Checks that each W1-L/W2-L FXML view loads against its controller class and that both device
 * pictures exist and decode. Every problem goes into one list, so a single assertion reports them
 * all. The toolkit must be running before any view or Image is built.
 */
package com.prividex.devices.w2l.osgi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.prividex.fxcomponents.FxToolkit;
import com.prividex.fxcomponents.FxmlViews;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.image.Image;

import org.junit.jupiter.api.Test;

/**
 * Every Supercom W1-L/W2-L screen view loads against its controller class and gives each @FXML field its
 * node (see FxmlViews); the device pictures decode. Needs the JavaFX toolkit (a display).
 */
class SupercomW2LViewsTest {

    /**
     * Shared resource prefix that each view path in VIEWS is built on.
     */
    private static final String V = "/com/prividex/devices/w2l/osgi/";

    /**
     * Each row gives the view resource first and the fully qualified name of its controller class
     * second.
     */
    private static final String[][] VIEWS = {
            { V + "lora/views/SupercomW2LModuleParameters.fxml", "com.prividex.devices.w2l.osgi.lora.SupercomW2LModuleParameters" },
            { V + "info/views/SupercomW2LMetParameters.fxml", "com.prividex.devices.w2l.osgi.info.SupercomW2LMetParameters" },
            { V + "info/views/SupercomW2LParameters.fxml", "com.prividex.devices.w2l.osgi.info.SupercomW2LParameters" },
            { V + "info/views/SupercomW2LDeviceDetails.fxml", "com.prividex.devices.w2l.osgi.info.SupercomW2LDeviceDetails" } };

    /**
     * Classpath locations, resolved through this test's class.
     */
    private static final String[] IMAGES = { "/resources/supercomw1l/supercom_w1l.png", "/resources/supercomw2l/supercom_w2l.png" };

    @Test
    void everyViewBindsItsControllerAndThePicturesLoad() throws Exception {
        FxToolkit.start();
        List<String> problems = new ArrayList<>();
        // the handlers are not checked here
        FxmlViews.checkAll(VIEWS, null, problems);
        for (String image : IMAGES) {
            URL url = getClass().getResource(image);
            // A missing resource and an image that fails to decode both count as problems. The
            // null check comes first, so toExternalForm is never called on a missing resource.
            if (url == null || new Image(url.toExternalForm()).isError()) {
                problems.add("missing or broken image " + image);
            }
        }
        // Comparing with an empty list, rather than asserting a boolean, prints every collected
        // problem when the test fails.
        assertEquals(List.of(), problems);
    }
}
