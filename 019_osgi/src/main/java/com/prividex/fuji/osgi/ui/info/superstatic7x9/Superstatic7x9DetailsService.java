/*
 * Serves as an OSGi device details service that supplies the device image, a DeviceDetails pane
 * built on demand around the injected data connection, and the image encoded as PNG bytes.
 */
package com.prividex.fuji.osgi.ui.info.superstatic7x9;

import com.prividex.fuji.osgi.mbusdata.supercal7x9.Superstatic7x9DataConnection;
import com.prividex.fuji.osgi.ui.info.DeviceDetailsService;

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
public class Superstatic7x9DetailsService implements DeviceDetailsService {
	private static final int VERIFICATION_FRAME_ID = 1;

	Node detailsUi = null;

	// Logging utility.
	protected static final Logger logs = LoggerFactory.getLogger(Superstatic7x9DetailsService.class);

	/**
	 * Static mandatory reference: the component activates only once a connection is bound, so
	 * dataConn is set before any method here runs.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private Superstatic7x9DataConnection dataConn;

	@Override
	public ImageView getDeviceImage() {
		URL icon = Superstatic7x9DetailsService.class.getResource("/resources/superstatic7x9/superstatic7x9.png");
		return new ImageView(icon.toExternalForm());
	}

	@Override
	public Node getDetails() {
		// Create the UI if necessary.
		if (detailsUi == null) {
			// Built on the first call and reused afterwards, so every caller gets the same node
			// and the pane registers with the connection only once.
			detailsUi = new DeviceDetails(dataConn);
		}
		return detailsUi;
	}
	
	/**
	 * Loads the image again and PNG-encodes it; any failure prints the stack trace and returns
	 * null.
	 */
	public byte[] getDeviceImageFile() {
		BufferedImage tempImg = SwingFXUtils.fromFXImage(this.getDeviceImage().getImage(), null);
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
