package com.prividex.fuji.osgi.mbusdata.api;

import javafx.scene.image.Image;

/**
 * A named group of devices with an image to show for it.
 */
public interface DeviceGroup {
    /**
     * @return the translation key of the group name
     */
    public String getNameKey();

    /**
     * The image to show for this group.
     */
    public Image getImage();
}
