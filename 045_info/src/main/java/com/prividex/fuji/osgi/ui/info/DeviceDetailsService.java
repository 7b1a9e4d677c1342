package com.prividex.fuji.osgi.ui.info;

import javafx.scene.Node;
import javafx.scene.image.ImageView;

public interface DeviceDetailsService {
	ImageView getDeviceImage();
	/** Same as getDeviceImage(), but more suitable for serialization */
	byte[] getDeviceImageFile();
	Node getDetails();
}
