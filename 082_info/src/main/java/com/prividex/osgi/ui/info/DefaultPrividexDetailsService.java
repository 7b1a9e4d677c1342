/*
 * Serves a fixed device image and a details pane that is created on first request and reused
 * afterwards. It forwards identification arrays to that pane. setIdentification has no effect
 * until getDetails has been called once, because the pane does not exist before then.
 * getDeviceImageFile reuses getDeviceImage and encodes its image as PNG bytes.
 */
package com.prividex.osgi.ui.info;

import com.prividex.fuji.osgi.ui.info.DeviceDetailsService;
import com.prividex.fuji.osgi.ui.info.SuperprogDeviceDetailsService;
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

	// Default UI
	private DefaultDeviceDetails detailsUi;

	private TranslatorFactoryService translatorFactory;

	public DefaultPrividexDetailsService(TranslatorFactoryService translatorFactory) {
		super();
		this.translatorFactory = translatorFactory;

	}

	@Override
	public ImageView getDeviceImage() {

		// The leading slash resolves from the classpath root. If the file is absent, icon is null
		// and the next line throws NullPointerException.
		URL icon = DefaultPrividexDetailsService.class.getResource("/resources/disconnected.png");
		return new ImageView(icon.toExternalForm());
	}

	@Override
	public Node getDetails() {
		if(detailsUi == null) {

			detailsUi = new DefaultDeviceDetails(translatorFactory);
			return detailsUi;
		}else {
			return detailsUi;
		}

	}

	@Override
	public void setIdentification(String[] ids) {

		// Identification arriving before the pane exists is dropped, not stored.
		if(detailsUi != null) {
			detailsUi.setIdentification(ids);
		}
	}

	@Override
	public byte[] getDeviceImageFile() {

		BufferedImage tempImg = SwingFXUtils.fromFXImage(getDeviceImage().getImage(), null);
		byte[] imageInByte = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Any exception while converting or encoding prints the stack trace, and the method
			// returns null instead of bytes.
			ImageIO.write(tempImg, "png", baos);
			baos.flush();
			imageInByte = baos.toByteArray();
			baos.close();

		}catch(Exception e) {
			e.printStackTrace();
		}
		return imageInByte;
	}

}
