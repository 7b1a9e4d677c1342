/*
 * Supplies the device picture and the details panel for a device view. The picture depends on the
 * runtime class of the injected data connection: a SupercomW1LDataConnection gets the W1L image,
 * and any other connection gets the W2L image. The details node is built on first request and then
 * reused. getDeviceImageFile turns the same picture into PNG bytes.
 */
package com.prividex.devices.w2l.osgi.info;

import com.prividex.devices.w2l.osgi.mbusdata.SupercomW1LDataConnection;
import com.prividex.devices.w2l.osgi.mbusdata.SupercomWXLDataConnection;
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
public class SupercomW2LDetailsService implements DeviceDetailsService {
  
    /**
     * Stays null until the first getDetails call, and is then returned unchanged on every later
     * call.
     */
    Node detailsUi = null;
  
    private static final Logger logs = LoggerFactory.getLogger(SupercomW2LDetailsService.class);
    
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private SupercomWXLDataConnection dataConn;
    
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    TranslatorFactoryService translatorFactory;

    @Override
    public ImageView getDeviceImage() {
        // The choice is made on every call, so a new ImageView, loaded from the class path, is
        // returned each time.
        if (dataConn instanceof SupercomW1LDataConnection) {
            URL icon = SupercomW2LDetailsService.class.getResource("/resources/supercomw1l/supercom_w1l.png");
            return new ImageView(icon.toExternalForm());
        } else {
            URL icon = SupercomW2LDetailsService.class.getResource("/resources/supercomw2l/supercom_w2l.png");
            return new ImageView(icon.toExternalForm());
        }
    }

    @Override
    public Node getDetails() {
      if (detailsUi == null) {
        // Built with the injected connection and translator factory, and null as the third
        // argument.
        detailsUi = new SupercomW2LDeviceDetails(dataConn, translatorFactory, null);
      }
      return detailsUi;
    }

    public byte[] getDeviceImageFile() {
        // Converts the JavaFX image into a BufferedImage so that ImageIO can encode it.
        BufferedImage tempImg = SwingFXUtils.fromFXImage(getDeviceImage().getImage(), null);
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
