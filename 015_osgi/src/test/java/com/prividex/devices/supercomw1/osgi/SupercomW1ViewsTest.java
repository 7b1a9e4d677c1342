/*
 * Checks that each W1/W2 FXML view loads against its controller class and that both device
 * pictures exist and decode. Every problem goes into one list, so a single assertion reports them
 * all. The toolkit must be running before any view or Image is built.
 */
package com.prividex.devices.supercomw1.osgi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.prividex.fxcomponents.FxToolkit;
import com.prividex.fxcomponents.FxmlViews;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.image.Image;

import org.junit.jupiter.api.Test;

/**
 * Every Supercom W1/W2 screen view loads against its controller class and gives each @FXML field its
 * node (see FxmlViews); the device pictures decode. Needs the JavaFX toolkit (a display).
 */
class SupercomW1ViewsTest {

    /**
     * Shared resource prefix that each view path in VIEWS is built on.
     */
    private static final String V = "/com/prividex/devices/supercomw1/osgi/";

    /**
     * Each row gives the view resource first and the fully qualified name of its controller class
     * second.
     */
    private static final String[][] VIEWS = {
            { V + "radio/views/W1EmptyRadioParameters.fxml", "com.prividex.devices.supercomw1.osgi.radio.W1EmptyRadioParameters" },
            { V + "info/views/SupercomW1MetParameters.fxml", "com.prividex.devices.supercomw1.osgi.info.SupercomW1MetParameters" },
            { V + "info/views/SupercomW1Parameters.fxml", "com.prividex.devices.supercomw1.osgi.info.SupercomW1Parameters" },
            { V + "info/views/SupercomW1DeviceDetails.fxml", "com.prividex.devices.supercomw1.osgi.info.SupercomW1DeviceDetails" } };

    /**
     * Classpath locations, resolved through this test's class.
     */
    private static final String[] IMAGES = { "/resources/w1/supercom_w1.png", "/resources/w2/supercom_w2.png" };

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
