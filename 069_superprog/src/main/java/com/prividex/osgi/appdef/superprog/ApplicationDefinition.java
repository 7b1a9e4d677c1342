/*
 * Contract for an application's name, default product release and icon image.
 */
package com.prividex.osgi.appdef.superprog;

import com.prividex.license.SonProductRelease;

import javafx.scene.image.Image;

public interface ApplicationDefinition
{
    public String getName();
    public SonProductRelease getDefaultProduct();
    public Image getIconImage();
}
