/*
 * Gives the device info UI this meter's picture and a details panel built from the data
 * connection, translator factory and unit service. It can also return the same picture encoded as
 * PNG bytes.
 */
package com.prividex.fuji.osgi.ui.info.supercal731;

import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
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

@Component(immediate=true)
public class Supercal731DetailsService implements DeviceDetailsService{
	/**
	 * Built on the first getDetails call and then reused, so every caller gets the same node
	 * instance.
	 */
	Node detailsUi = null;
	private static final Logger logs = LoggerFactory.getLogger(Supercal731DetailsService.class);

	@Reference(cardinality=ReferenceCardinality.MANDATORY,policy=ReferencePolicy.STATIC)
	private Supercal731DataConnection dataConn;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	FxUnitService unitService;
	
	/**
	 * Loaded from the bundle classpath. If the resource is missing, getResource returns null and
	 * toExternalForm throws.
	 */
	public ImageView getDeviceImage() {
		URL icon = Supercal731DetailsService.class.getResource("/resources/supercal731/supercal731.png"); 
		return new ImageView(icon.toExternalForm());
	}
	


	public Node getDetails() {
		if (this.detailsUi == null) {
			this.detailsUi = new DeviceDetails(this.dataConn, this.translatorFactory,this.unitService);
		}
		return this.detailsUi;
	}
	
	/**
	 * Converts the FX image to an AWT image through SwingFXUtils and writes it as PNG into memory.
	 * On any failure the stack trace is printed and null is returned.
	 */
	public byte[] getDeviceImageFile() {
		BufferedImage tempImg = SwingFXUtils.fromFXImage(getDeviceImage().getImage(), null);
		byte[] imageInByte = null;
		ByteArrayOutputStream baos;
		try {
			baos = new ByteArrayOutputStream();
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
