/*
 * Supplies the device picture for HCA devices, both as an image view and as PNG bytes, along with
 * a details panel. The panel is created on the first request with the injected data connection and
 * translator factory, then reused. The image bytes come from re-encoding the image loaded from a
 * classpath resource.
 */
package com.prividex.devices.hca.osgi.info;

import com.prividex.devices.hca.osgi.mbusdata.HCADataConnection;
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

@Component(immediate=true)
public class HCADetailsService implements DeviceDetailsService {
	Node detailsUi = null;
	private static final Logger LOG = LoggerFactory
			.getLogger(HCADetailsService.class);
	@Reference(policy=ReferencePolicy.STATIC,cardinality=ReferenceCardinality.MANDATORY)
	private HCADataConnection dataConn;
	@Reference(policy=ReferencePolicy.STATIC,cardinality=ReferenceCardinality.MANDATORY)
	TranslatorFactoryService translatorFactory;
	

	 
	@Override
	public ImageView getDeviceImage() {
		// getResource returns null when the resource is absent, and toExternalForm then throws a
		// NullPointerException.
		URL icon = HCADetailsService.class
				.getResource("/resources/hca/878.png");
		return new ImageView(icon.toExternalForm());
	}

	 
	@Override
	public Node getDetails() {
		if(detailsUi == null) {
			// No unit service is passed; every later call returns this same panel instance.
			detailsUi = new HCADeviceDetails(dataConn, translatorFactory, null);
		}
		return detailsUi;
	}

	 
	@Override
	public byte[] getDeviceImageFile() {
		LOG.debug("Getting Device Image File");
	    // Reloads the image through getDeviceImage on each call and converts the FX image to an
	    // AWT image so that ImageIO can encode it.
	    BufferedImage tempImg = SwingFXUtils.fromFXImage(getDeviceImage().getImage(), null);
        byte[] imageInByte = null;
        try {
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();       
	        ImageIO.write(tempImg, "png", baos);
	        baos.flush();
	        imageInByte = baos.toByteArray();
	        baos.close();
        } catch(Exception e) {e.printStackTrace();}
		return imageInByte;	
	}

	
	 

}
