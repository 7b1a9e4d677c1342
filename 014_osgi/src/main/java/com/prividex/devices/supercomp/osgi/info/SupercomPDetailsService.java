/*
 * Supplies the SupercomP device image and its details panel to the UI as an OSGi component.
 * getDeviceImage loads a PNG from the bundle into an ImageView. getDetails builds a single
 * SupercomPDeviceDetails panel from the three injected services on its first call and returns that
 * same panel afterwards. getDeviceImageFile turns the image from getDeviceImage back into PNG
 * bytes. All three references are mandatory, so the component is not activated until every service
 * is bound.
 */
package com.prividex.devices.supercomp.osgi.info;

import com.prividex.devices.supercomp.osgi.mbusdata.SupercomPDataConnection;
import com.prividex.fuji.osgi.ui.info.DeviceDetailsService;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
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

/**
 * immediate = true makes Declarative Services activate the component as soon as its references are
 * satisfied, not on first lookup.
 */
@Component(
        immediate = true)
public class SupercomPDetailsService implements DeviceDetailsService {

    /**
     * Cached panel, null until the first getDetails call. It is package-private and not reset, so
     * one panel serves for the component's whole life.
     */
    Node detailsUi = null;
    private static final Logger logs = LoggerFactory.getLogger(SupercomPDetailsService.class);

    /**
     * A static, mandatory reference: the field is set before activation, and a change of the bound
     * service restarts the component instead of swapping the field.
     */
    @Reference(
            cardinality = ReferenceCardinality.MANDATORY,
            policy = ReferencePolicy.STATIC)
    private SupercomPDataConnection dataConn;
    @Reference(
            cardinality = ReferenceCardinality.MANDATORY,
            policy = ReferencePolicy.STATIC)
    TranslatorFactoryService translatorFactory;
    @Reference(
            cardinality = ReferenceCardinality.MANDATORY,
            policy = ReferencePolicy.STATIC)
    FxUnitService unitService;

    public SupercomPDetailsService() {
    }

    @Override
    public ImageView getDeviceImage() {
        // The path is absolute in the class loader. If the PNG is absent, getResource returns null
        // and toExternalForm throws a NullPointerException.
        URL icon = SupercomPDetailsService.class.getResource("/resources/supercomp/supercomP.png");
        // Every call builds a new ImageView that loads the image from the URL string.
        return new ImageView(icon.toExternalForm());

    }

    @Override
    public Node getDetails() {
        // The panel's constructor loads FXML and registers with the data connection, so creating
        // it only once keeps that from happening on every request.
        if (detailsUi == null) {
            detailsUi = new SupercomPDeviceDetails(dataConn, translatorFactory, unitService);
        }
        return detailsUi;

    }

    @Override
    public byte[] getDeviceImageFile() {
         // Passing null lets SwingFXUtils allocate a new BufferedImage for the converted pixels.
         BufferedImage tempImg = SwingFXUtils.fromFXImage(
                    getDeviceImage().getImage(), null);
            byte[] imageInByte = null;
            // On any exception the trace is printed and the method returns null, so callers must
            // handle a null array.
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
