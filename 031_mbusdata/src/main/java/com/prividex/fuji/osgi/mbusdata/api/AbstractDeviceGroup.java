/*
 * Base for device groups that keeps a group's translation key and turns its image stream into a
 * JavaFX Image on first request, then caches it.
 */
package com.prividex.fuji.osgi.mbusdata.api;

import java.io.InputStream;

import javafx.scene.image.Image;

public abstract class AbstractDeviceGroup implements DeviceGroup {

    private String nameKey;
    private InputStream imageStream;
    private Image missingImage;
    private Image image;

    public AbstractDeviceGroup(String nameKey, InputStream imageStream){
        this.nameKey = nameKey;
        this.imageStream = imageStream;
    }
    @Override
    public String getNameKey(){
        return nameKey;
    }

    @Override
    public Image getImage() {
        // The stream can be read only once, so later calls reuse the cached image.
        if (image == null) image = new Image(imageStream);
        if (image == null) return missingImage; else return image;
    }

}
