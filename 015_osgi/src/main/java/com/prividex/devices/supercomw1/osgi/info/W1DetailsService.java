/*
 * Provides the device details view and the device picture for W1 and W2 devices. The picture is
 * chosen by the concrete type of the injected connection, the details view is built once and
 * reused, and the picture can be exported as PNG bytes.
 */
package com.prividex.devices.supercomw1.osgi.info;

import com.prividex.devices.supercomw1.osgi.mbusdata.W1DataConnection;
import com.prividex.devices.supercomw1.osgi.mbusdata.W2DataConnection;
import com.prividex.devices.supercomw1.osgi.mbusdata.WXDataConnection;
import com.prividex.fuji.osgi.ui.info.DeviceDetailsService;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.superprog.license.SuperProgProfessionalLicense;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.embed.swing.SwingFXUtils;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import javax.imageio.ImageIO;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * Basic implementation of the view displaying quantified device details. For all W1 and W2 devices, a picture of the
 * device is provided here.
 */
@Component(immediate = true)
public class W1DetailsService implements DeviceDetailsService {

	/**
	 * Caches the details view built on the first getDetails call.
	 */
	Node detailsUi = null;

	StringProperty manufacturer = new SimpleStringProperty();

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private WXDataConnection dataConn;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SuperProgProfessionalLicense myLicense;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private FxUnitService myUnitService;

	/**
	 * Starts with the W1 picture; getDeviceImage replaces the image on each call and returns this
	 * same instance.
	 */
	ImageView imageView = new ImageView(
			W1DetailsService.class.getResource("/resources/w1/supercom_w1.png").toExternalForm());

	public ImageView getDeviceImage() {
		Image image = null;
		// A connection that is neither W1 nor W2 leaves the view with a null image.
		if (dataConn instanceof W1DataConnection) {
			image = new Image(W1DetailsService.class.getResourceAsStream("/resources/w1/supercom_w1.png"));
		} else if (dataConn instanceof W2DataConnection) {
			image = new Image(W1DetailsService.class.getResourceAsStream("/resources/w2/supercom_w2.png"));
		}
		imageView.setImage(image);
		return imageView;
	}

	public Node getDetails() {
		if (detailsUi == null) {
			// Built only on the first call, with the injected services, and returned unchanged
			// afterwards.
			detailsUi = new SupercomW1DeviceDetails(dataConn, translatorFactory, myUnitService, myLicense);
		}
		return detailsUi;
	}

	public byte[] getDeviceImageFile() {
		// ImageIO works on AWT images, so the FX image is converted first.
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
