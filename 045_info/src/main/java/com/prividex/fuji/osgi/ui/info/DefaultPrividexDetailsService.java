/*
 * Default device-details service providing a fixed disconnected icon, its PNG bytes, and a lazily
 * built DefaultDeviceDetails pane. The pane receives identification updates only once it exists.
 */
package com.prividex.fuji.osgi.ui.info;

import com.prividex.i18n.translate.TranslatorFactoryService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URL;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.Node;
import javafx.scene.image.ImageView;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultPrividexDetailsService implements DeviceDetailsService, SuperprogDeviceDetailsService {

	protected static final Logger logs = LoggerFactory.getLogger(DefaultPrividexDetailsService.class);

	private DefaultDeviceDetails detailsUi;
	private TranslatorFactoryService translatorFactory;
	
	public DefaultPrividexDetailsService(TranslatorFactoryService translatorFactory) {
		this.translatorFactory=translatorFactory;
	}

	@Override
	public ImageView getDeviceImage() {
		// The icon is resolved from the classpath root, and each call builds a new ImageView.
		URL icon = DefaultPrividexDetailsService.class.getResource("/resources/disconnected.png");
		return new ImageView(icon.toExternalForm());
	}

	@Override
	public Node getDetails() {
		if (this.detailsUi == null) {
			this.detailsUi = new DefaultDeviceDetails(this.translatorFactory);
		}
		return this.detailsUi;
	}

	@Override
	public void setIdentification(String[] ids) {
		// Identification sent before getDetails() has built the pane is dropped, not stored.
		if (this.detailsUi != null) {
			this.detailsUi.setIdentification(ids);
		}
	}

	@Override
	public byte[] getDeviceImageFile() {
		// The icon's image is not loaded in the background, so it is complete here. It is
		// converted to a BufferedImage and written as PNG, and any exception leaves the result
		// null.
		BufferedImage tempImg = SwingFXUtils.fromFXImage(getDeviceImage().getImage(), null);
		byte [] imageInByte = null;
		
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
