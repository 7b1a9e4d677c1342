/*
 * Details service for the Superlink-C device. It supplies the device picture from a classpath
 * resource, both as an ImageView and as PNG bytes. It also supplies one DeviceDetails panel, built
 * on first request from the injected connection and translator factory and then reused.
 */
package com.prividex.devices.slc.osgi.info;

import com.prividex.devices.slc.osgi.mbusdata.SuperlinkCDataConnection;
import com.prividex.fuji.osgi.ui.info.DeviceDetailsService;
import com.prividex.i18n.translate.TranslatorFactoryService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URL;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.Node;
import javafx.scene.image.ImageView;

import javax.imageio.ImageIO;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(immediate = true)
public class SuperlinkCDetailsService implements DeviceDetailsService {

    /**
     * The cached panel: created by the first getDetails call and returned unchanged on every later
     * call.
     */
    Node detailsUi = null;
    private static final Logger logs = LoggerFactory.getLogger(SuperlinkCDetailsService.class);

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private SuperlinkCDataConnection dataConn;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    TranslatorFactoryService translatorFactory;

    @Override
    public ImageView getDeviceImage() {
        URL icon = SuperlinkCDetailsService.class.getResource("/superlink-c/Superlink-C.png");
        return new ImageView(icon.toExternalForm());
    }

    @Override
    public Node getDetails() {
        if (detailsUi == null) {
            // null is passed as the unit service.
            detailsUi = new DeviceDetails(dataConn, translatorFactory, null);
        }
        return detailsUi;
    }

    @Override
    public byte[] getDeviceImageFile() {

        // Builds a new ImageView from the same resource and encodes its image as PNG bytes. If
        // encoding throws, the stack trace is printed and null is returned.
        BufferedImage tempImg = SwingFXUtils.fromFXImage(getDeviceImage().getImage(),
                null);
        byte[] imageInByte = null;

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(tempImg, "png", baos);
            baos.flush();
            imageInByte = baos.toByteArray();
            baos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageInByte;

    }

}
