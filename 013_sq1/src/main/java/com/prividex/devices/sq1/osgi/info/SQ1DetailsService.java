/*
 * Supplies the SQ1 device's picture and details pane as an OSGi component. The picture is chosen
 * from the manufacturer field of the M-Bus type id string and set on one shared ImageView.
 * getDeviceImageFile re-encodes that same picture as PNG bytes. The details pane is built on first
 * request and reused afterwards.
 */
package com.prividex.devices.sq1.osgi.info;

import com.prividex.devices.sq1.osgi.mbusdata.SQ1DataConnection;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.ui.info.DeviceDetailsService;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.api.KnownManufacturer;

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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(immediate = true)
public class SQ1DetailsService implements DeviceDetailsService {

	Node detailsUi = null;
	StringProperty manufacturer = new SimpleStringProperty();
	private static final Logger logs = LoggerFactory.getLogger(SQ1DetailsService.class);

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SQ1DataConnection dataConn;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	MBusDataService dataSrvImpl;

	/**
	 * Loaded during construction with the default picture. If the resource is missing, getResource
	 * returns null and toExternalForm throws, which fails construction.
	 */
	ImageView imageView = new ImageView(SQ1DetailsService.class.getResource("/resources/sq1/sq1.png").toExternalForm());

	@Override
	public ImageView getDeviceImage() {
		String typeIdstr = dataSrvImpl.getTypeIdStr();
		Image image;

		// Takes the second colon-separated field, so "a:b:c" yields "b". A string with no colon
		// throws ArrayIndexOutOfBoundsException.
		String mfg = typeIdstr.split(":")[1];

		if (KnownManufacturer.Wehrle.getMfgId().equals(mfg)) {
			image = new Image(SQ1DetailsService.class.getResourceAsStream("/resources/sq1/EWZ.png"));
		} else if (KnownManufacturer.Sensus.getMfgId().equals(mfg)) {
			image = new Image(SQ1DetailsService.class.getResourceAsStream("/resources/sq1/sensus_domo_sp.png"));
		} else {
			image = new Image(SQ1DetailsService.class.getResourceAsStream("/resources/sq1/sq1.png"));
		}
		// Every caller gets the same ImageView. Each call reloads the picture from the resource
		// and replaces the image that view shows.
		imageView.setImage(image);
		return imageView;
	}

	@Override
	public Node getDetails() {
		if (detailsUi == null) {
			// Built once and then returned on every later call. No unit service is passed to it.
			detailsUi = new SQ1DeviceDetails(dataConn, translatorFactory, null);
		}
		return detailsUi;
	}

	@Override
	public byte[] getDeviceImageFile() {
		// Goes through getDeviceImage, so the bytes match the current type id.
		BufferedImage tempImg = SwingFXUtils.fromFXImage(getDeviceImage().getImage(), null);
		byte[] imageInByte = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ImageIO.write(tempImg, "png", baos);
			// Flush and close have no effect on a ByteArrayOutputStream, so the bytes are complete
			// once write returns.
			baos.flush();
			imageInByte = baos.toByteArray();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageInByte;
	}

}
